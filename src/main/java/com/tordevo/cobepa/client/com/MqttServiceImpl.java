/*
 * Runs the MQTT connection as a bindable Android service: bound clients get the instance through
 * the binder and call connect, subscribe, publish and disconnect, which are passed on to an
 * MqttCommunicator. An integer state moves through STOPPED, STARTED, CONNECTING and CONNECTED, and
 * each change is announced by a local broadcast carrying the old and new value. Subscribe,
 * unsubscribe and publish act only while the state is CONNECTED. A failed connect or a lost
 * connection arms a 5-second TimeoutHandler, whose onTimeout keeps calling connect for as long as
 * the state stays CONNECTING. Incoming messages are rebroadcast locally as parcelable intent
 * extras.
 */
package com.tordevo.cobepa.client.com;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.tordevo.cobepa.bec.MqttCommunicator;
import com.tordevo.cobepa.bec.MqttCommunicatorCallback;
import com.tordevo.cobepa.client.gen.TimeoutCallback;
import com.tordevo.cobepa.client.gen.TimeoutHandler;

import java.util.Date;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Class of the MQTT service
 */
public class MqttServiceImpl extends Service implements MqttService, MqttCommunicatorCallback, TimeoutCallback
{

    /**
     * State values returned by getState and sent in every state broadcast, numbered in lifecycle
     * order from idle to connected.
     */
    public static final int MQTT_SERVICE_STATE_STOPPED = 0;
    public static final int MQTT_SERVICE_STATE_STARTED = 1;
    public static final int MQTT_SERVICE_STATE_CONNECTING = 2;
    public static final int MQTT_SERVICE_STATE_CONNECTED = 3;
    private static final String TAG = "MqttService";
    private static final boolean CLEAN_SESSION = true;
    /**
     * Wall-clock millis taken just before each connect attempt, so the success callback can log
     * how long the broker took; -1 until the first attempt.
     */
    private long connectStartTimestamp = -1;
    /**
     * Broker URI used by connect; onStartCommand replaces it when the start intent carries a
     * mqtt_url extra.
     */
    private String MAIN_MQTT_URL = "tcp://203.0.113.10:1883";
    private MqttCommunicator mqttCommunicator;
    private final IBinder mBinder = new MqttServiceBinder();
    private boolean ltpaAuthentication = false;
    private String mClientId = "";
    private String mqttUser = "";
    private String mqttPassword = "";
    /**
     * Drives reconnect retries: armed for 5000 ms after a failed connect or a lost connection, and
     * stopped on success and in onDestroy.
     */
    private TimeoutHandler mAutoReconnectTimeout = new TimeoutHandler();
    /**
     * Written only through setState, but read without locking by publish, subscribe, unSubscribe,
     * onTimeout and getState.
     */
    private int mState = MQTT_SERVICE_STATE_STOPPED;

    /**
     * Sends a broadcast to all registered listeners that the mqtt internal state
     * has changed
     */
    private void notifyStateUpdate(int stateFrom, int stateTo)
    {
        // Receivers registered with LocalBroadcastManager for this action read the from and to
        // states as int extras.
        Intent intent = new Intent("com.tordevo.cobepa.client.mqttstateupdate");
        intent.putExtra("com.tordevo.cobepa.client.mqttstatefrom", stateFrom);
        intent.putExtra("com.tordevo.cobepa.client.mqttstateto", stateTo);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Store the new state and send broadcast to listeners
     *
     * @param state
     */
    private synchronized void setState(int state)
    {
        Log.d(TAG, "switching from state " + mState + " to " + state);
        // A broadcast is sent even when the state does not change, e.g. start from onCreate and
        // again from onStartCommand sends STARTED to STARTED.
        notifyStateUpdate(mState, state);
        mState = state;
    }

    /**
     * Internal binder class
     */
    public class MqttServiceBinder extends Binder
    {
        /**
         * Lets a bound client in the same process call the service methods directly on this
         * instance.
         */
        public MqttServiceImpl getService()
        {
            return MqttServiceImpl.this;
        }
    }

    /**
     * Called when a client binds to the service
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        Log.i("mytag", "onBind");
        return mBinder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.v(TAG, "onCreated called in thread " + Thread.currentThread().getName());
        // Moves the state from STOPPED to STARTED as soon as the service exists; no broker
        // connection is made until connect is called.
        start();
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy received");
        super.onDestroy();
        // Cancels a pending retry so onTimeout cannot call connect after the service is destroyed.
        mAutoReconnectTimeout.stop();
        if (mqttCommunicator != null)
        {
            mqttCommunicator.disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(TAG, "onStartCommand received");

        // START_STICKY lets the system restart the service with a null intent, hence the null
        // check; the field's current URL is then kept.
        if (intent != null && intent.getStringExtra("mqtt_url") != null)
            MAIN_MQTT_URL = intent.getStringExtra("mqtt_url");

        start();

        return START_STICKY;
    }

    @Override
    public void connect(final String user, final String password, final String clientid)
    {
        Log.i("mytag", "执行connect");

        // One listener goes both to the communicator builder and to connect. Success cancels the
        // retry timer and sets CONNECTED; failure only re-arms the 5000 ms timer and leaves the
        // state at CONNECTING, which is what makes onTimeout retry.
        IMqttActionListener listener = new ActionListener(ActionListener.Action.CONNECT)
        {
            @Override
            public void onSuccess(IMqttToken asyncActionToken)
            {
                mAutoReconnectTimeout.stop();
                setState(MQTT_SERVICE_STATE_CONNECTED);
                long diff = new Date().getTime();
                diff = diff - connectStartTimestamp;
                Log.v(TAG, "connect succeeded in " + diff + " ms");
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception)
            {
                mAutoReconnectTimeout.start(MqttServiceImpl.this, 5000);
                Log.v(TAG, "retry connect");
            }
        };

        /* create new MQTTCommunicator */
        mqttCommunicator = MqttCommunicator.buildAsynchronousMqttCommunicator(listener);

        /* check configuration and set user credentials */
        if (ltpaAuthentication)
        {
            mqttUser = "IMA_LTPA_AUTH";
        } else
        {
            mqttCommunicator.setUseSSL(false);
            mqttUser = user;
        }

        /* set client id */
        Log.v(TAG, "mClientId = " + MqttAsyncClient.generateClientId());
        // Stored so onTimeout can reconnect with the same id and getClientId can report it.
        mClientId = clientid;

        mqttPassword = "<mqtt_password>"; // todo set proper password

        Log.v(TAG, "Connecting");
        // Timestamp and CONNECTING are set before the asynchronous connect starts, so a quick
        // onSuccess cannot be overwritten back to CONNECTING.
        connectStartTimestamp = new Date().getTime();
        setState(MQTT_SERVICE_STATE_CONNECTING);
        // Every call builds a fresh communicator above, so a retry from onTimeout replaces the
        // object held in mqttCommunicator.
        mqttCommunicator.connect(MAIN_MQTT_URL, mqttUser, mqttPassword, mClientId, listener);
        Log.v(TAG, "mqttUser = " + mqttUser);
        Log.v(TAG, "mqttPassword = ***");
        Log.v(TAG, "mClientId = " + mClientId);
    }

    @Override
    public void publish(String pubTopic, MqttMessage pubMessage)
    {
        // Messages published while not CONNECTED are dropped with a log entry, not queued; when
        // connected they go out at QoS 0 and not retained.
        if (mState == MQTT_SERVICE_STATE_CONNECTED)
        {
            mqttCommunicator.publish(pubTopic, pubMessage.getPayload(), 0, false);
        } else
        {
            Log.d(TAG, "publish failed => not connected");
        }
    }

    /**
     * Walks the state through STOPPED and STARTED to CONNECTING so listeners see each step, then
     * arms the 5000 ms timer; the reconnect itself happens in onTimeout with the stored
     * credentials.
     */
    public void connectionLost(Throwable cause)
    {
        Log.d(TAG, "conenction lost");
        setState(MQTT_SERVICE_STATE_STOPPED);
        mqttCommunicator.disconnect();
        start();
        setState(MQTT_SERVICE_STATE_CONNECTING);
        mAutoReconnectTimeout.start(this, 5000);
    }

    public void deliveryComplete(IMqttDeliveryToken token)
    {
    }

    @Override
    public void messageArrived(String topic, MqttMessage msg)
    {
        Log.d(TAG, "message arrived");
        // Wrapped so the message can travel as an intent extra; receivers get the topic and the
        // wrapped message under the two keys below.
        ParcelableMqttMessage pmm = new ParcelableMqttMessage(msg);
        Intent intent = new Intent("com.tordevo.cobepa.client.mqttmessagereceived");
        intent.putExtra("com.tordevo.cobepa.client.mqtttopic", topic);
        intent.putExtra("com.tordevo.cobepa.client.mqttmessage", pmm);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    synchronized public boolean isConnected()
    {
        return mState == MQTT_SERVICE_STATE_CONNECTED;
    }

    @Override
    public void unSubscribe(String unsubTopic)
    {
        // Like subscribe and publish, ignored unless CONNECTED.
        if (mState == MQTT_SERVICE_STATE_CONNECTED)
        {
            mqttCommunicator.unsubscribe(unsubTopic);
        }
    }

    @Override
    public void subscribe(String subTopic, int qos)
    {
        if (mState == MQTT_SERVICE_STATE_CONNECTED)
        {
            // Only the topic and this service as callback are handed over, so arrivals are routed
            // to messageArrived.
            mqttCommunicator.subscribe(subTopic, this);
        }
    }

    @Override
    public void disconnect()
    {
        if (mqttCommunicator != null)
        {
            // The success handler sets STARTED again once the broker confirms; the state is
            // already switched to STARTED right after the request below, without waiting.
            IMqttActionListener listener = new ActionListener(ActionListener.Action.DISCONNECT)
            {
                @Override
                public void onSuccess(IMqttToken asyncActionToken)
                {
                    setState(MQTT_SERVICE_STATE_STARTED);
                    Log.v(TAG, "disconnect succeeded");
                }
            };

            mqttCommunicator.disconnect(listener);

            setState(MQTT_SERVICE_STATE_STARTED);
        }
    }

    @Override
    public void start()
    {
        PreferenceManager.getDefaultSharedPreferences(this);
        setState(MQTT_SERVICE_STATE_STARTED);
    }

    /**
     * Same as disconnect: the state goes to STARTED, not STOPPED, and nothing happens if connect
     * was never called.
     */
    @Override
    public void stop()
    {
        /* simple stop == disconnect */
        disconnect();
    }

    @Override
    public int getState()
    {
        return mState;
    }

    @Override
    public void onTimeout()
    {
        Log.v(TAG, "reconnect timeout");
        // Retries only while CONNECTING; any other state ends the retry loop. After a lost
        // connection this gives attempts about 5 s, 10 s, 15 s later, and so on, until onSuccess
        // stops the timer.
        if (mState == MQTT_SERVICE_STATE_CONNECTING)
        {
            connect(mqttUser, mqttPassword, mClientId);
            // If the new attempt fails, onFailure also arms the timer; TimeoutHandler.start
            // removes the pending run before posting, so only one retry stays queued.
            mAutoReconnectTimeout.start(this, 5000);
        } else
        {
            mAutoReconnectTimeout.stop();
        }
    }

    @Override
    public String getClientId()
    {
        return mClientId;
    }

    @Override
    public MqttCommunicator getMqttCommunicator() {
        return mqttCommunicator;
    }

}
