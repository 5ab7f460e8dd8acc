/*
 * Connects an Android component to a bound background MQTT service and hands each broadcast from
 * that service back through the OnMqttReceive callback. setOnMqttReceive stores the callback,
 * starts a data-collector service and registers one local receiver for the state-update and
 * message-received actions. startMqtt starts and binds the MQTT service with the broker URL as an
 * extra; on binding it connects with the stored credentials and client id unless it is already
 * connected. When a state broadcast reports the connected state, the receiver subscribes to the
 * stored topic. release undoes the registration and binding, and downloadFile queues a file with
 * the system DownloadManager.
 */
package com.tordevo.client.mqtt;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.tordevo.cobepa.client.com.MqttServiceImpl;
import com.tordevo.cobepa.client.com.ParcelableMqttMessage;
import com.tordevo.cobepa.client.pdc.ProbeDataCollectorServiceImpl;

public class MqttMannager {
	/**
	 * Receives every intent the local receiver handles, for both state updates and arrived
	 * messages, after the receiver's own handling.
	 */
	public interface OnMqttReceive {
		void onMqttReceive(Intent intent);
	}

	/**
	 * The receiver calls this without a null check; the receiver is registered only in
	 * setOnMqttReceive, so the callback is assigned before any broadcast can reach it.
	 */
	OnMqttReceive onMqttReceive;
	Context context;

	/**
	 * Field initializers run before this body, so the username and password given here replace the
	 * field defaults and are the ones sent on connect.
	 */
	public MqttMannager(Context mContext, String username, String password) {
		context = mContext;
		this.m_BrokerUsername = username;
		this.m_BrokerPassword = password;
	}

	/**
	 * Call before startMqtt so the receiver is registered before the service starts sending state
	 * broadcasts.
	 */
	public void setOnMqttReceive(OnMqttReceive onMqttReceive) {
		this.onMqttReceive = onMqttReceive;
		Intent pdc_intent_service = new Intent(context,
				ProbeDataCollectorServiceImpl.class);
		context.startService(pdc_intent_service);
		// The same receiver is registered under two filters; the single unregisterReceiver call in
		// release removes it for both.
		LocalBroadcastManager.getInstance(context).registerReceiver(
				mMessageReceiver,
				new IntentFilter("com.tordevo.cobepa.client.mqttstateupdate"));
		LocalBroadcastManager.getInstance(context).registerReceiver(
				mMessageReceiver,
				new IntentFilter("com.tordevo.cobepa.client.mqttmessagereceived"));
	}

	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected; the receiver
	 * checks it before subscribing.
	 */
	private MqttServiceImpl mMqttService;
	private String m_BrokerUsername = "YOUR_BROKER_USERNAME";
	private String m_BrokerPassword = "YOUR_BROKER_PASSWORD";
	String mclientid;
	private ServiceConnection mMqttServiceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			mMqttService = null;
		}

		// Runs asynchronously after bindService; it reads m_BrokerUsername, m_BrokerPassword and
		// mclientid, so startMqtt must set the client id before binding.
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i("mytag", "onServiceConnected");
			mMqttService = ((MqttServiceImpl.MqttServiceBinder) service).getService();

			if (mMqttService != null) {
				Log.v("mytag", "MqttService bound");
				int state = mMqttService.getState();
				if (state != MqttServiceImpl.MQTT_SERVICE_STATE_CONNECTED) {

					mMqttService.connect(m_BrokerUsername, m_BrokerPassword,
							mclientid);
				}

				// Stores the state seen at bind time; the receiver overwrites it with each later
				// state_to.
				mMqttServiceState = state;
			}
		}
	};
	String topic;

	/**
	 * The topic and client id are stored first because the bind callback and the receiver read
	 * them later.
	 */
	public void startMqtt(String mqttUrl, String topic, String clientid) {
		this.topic = topic;
		mclientid = clientid;
		Intent mqtt_svc_intent = new Intent(context, MqttServiceImpl.class);

		mqtt_svc_intent.putExtra("mqtt_url", mqttUrl);

		// Starting the service as well as binding it lets it keep running after release unbinds
		// it.
		context.startService(mqtt_svc_intent);
		// BIND_AUTO_CREATE creates the service if it is not running; the connection callback fires
		// later, not within this call.
		context.bindService(mqtt_svc_intent, mMqttServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Called by the owning screen when it is destroyed, after setOnMqttReceive and startMqtt:
	 * stops the callbacks and unbinds the service.
	 */
	public void release() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
		context.unbindService(mMqttServiceConnection);
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.i("mytag", "on receive mqtt");
			// compareTo returning 0 means the action string is equal to the state-update action.
			if (intent.getAction().compareTo(
					"com.tordevo.cobepa.client.mqttstateupdate") == 0) {
				int state_from = intent.getExtras().getInt(
						"com.tordevo.cobepa.client.mqttstatefrom");
				int state_to = intent.getExtras().getInt(
						"com.tordevo.cobepa.client.mqttstateto");

				Log.v("mytag", "MQTT-Client switched from " + state_from
						+ " to " + state_to);

				switch (state_to) {
				// connected: subscribe to the configured topic
				case MqttServiceImpl.MQTT_SERVICE_STATE_CONNECTED: {
					// A connected broadcast that arrives before binding finishes finds no service,
					// so no subscription is made here, and onServiceConnected does not subscribe
					// either.
					if (mMqttService == null) {

						System.out.println("log here");
					} else {
						Log.i("mytag", "set subscribe");
						mMqttService.subscribe(topic, 0);
					}
					break;
				}

				default:
					break;
				}
				mMqttServiceState = state_to;
			} else if (intent.getAction().compareTo(
					"com.tordevo.cobepa.client.mqttmessagereceived") == 0) {

				ParcelableMqttMessage pmm = (ParcelableMqttMessage) intent
						.getParcelableExtra("com.tordevo.cobepa.client.mqttmessage");
				// This local topic is the one the message arrived on and hides the subscribed
				// topic field.
				String topic = intent.getStringExtra("com.tordevo.cobepa.client.mqtttopic");
				Log.v("mytag", "received new message on topic " + topic + " : "
						+ pmm.toString());
			}
			// Reached for both actions after the branch above, so the callback sees state updates
			// and messages alike.
			onMqttReceive.onMqttReceive(intent);
		}
	};

	int mMqttServiceState;

	public void downloadFile(String url) {
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(url));
		request.setDescription("Downloading CoBePa Client Update");
		request.setTitle("CobepaClinet.apk");

		// The media scanner and completion notification calls are used only on API level 11 and
		// above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

		}
		// The file always goes to the public Downloads folder under one fixed name; the id that
		// enqueue returns is discarded.
		request.setDestinationInExternalPublicDir(
				Environment.DIRECTORY_DOWNLOADS, "CobepaClinet.apk");

		// get download service and enqueue file
		DownloadManager manager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(request);

	}

}
