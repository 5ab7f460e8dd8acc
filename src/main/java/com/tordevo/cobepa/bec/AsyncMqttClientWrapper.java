package com.tordevo.cobepa.bec;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MqttCommunicator built on Paho's MqttAsyncClient with in-memory persistence. The listener given
 * to the constructor receives the disconnect results.
 */
public class AsyncMqttClientWrapper extends MqttCommunicator {
	private boolean isConnected = false;
	private MqttAsyncClient mqttClient; // MQTT library
	private IMqttActionListener listener;

	public AsyncMqttClientWrapper(IMqttActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Publishes message to broker in the given topic.
	 * 
	 * @param topicName
	 *            topic name. e.g. /sensor/capability_v1
	 * @param payload
	 *            payload in form of byte array. Generated with .toByteArray()
	 *            method of corresponding protobuffer object.
	 * @param qos
	 *            QoS value for publish.
	 * @param retained
	 *            flag for retaining the message on the broker.
	 * @return true if operation successful.
	 */
	@Override
	public boolean publish(String topicName, byte[] payload, int qos,
			boolean retained) {
		boolean tmp_return = false;

		// Returns false when there is no client or the topic is empty. A null topic throws here.
		if (topicName.length() > 0 && mqttClient != null) {
			try {
				mqttClient.publish(topicName, payload, qos, retained);
				tmp_return = true;
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}

		return tmp_return;
	}

	@Override
	public boolean subscribe(String topicName, MqttCommunicatorCallback cbk) {
		if (topicName != null && topicName.length() > 0 && mqttClient != null) {
			try {
				// The callback is registered before subscribing, so early messages find it. It
				// stays registered if subscribe throws.
				registerCallback(topicName, cbk);
				mqttClient.subscribe(topicName, QOS_DEFAULT);
				return true;
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean unsubscribe(String topicName) {
		boolean tmp_return = false;

		// Only topics that were registered with a callback can be unsubscribed. The callback is
		// removed only when the broker call did not throw.
		if (isCallbackRegistered(topicName)) {
			try {
				mqttClient.unsubscribe(topicName);
				unregisterCallback(topicName);
				tmp_return = true;
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}

		return tmp_return;
	}

	/**
	 * Disconnect from broker.
	 * 
	 * @return true if the disconnect request was sent.
	 */
	@Override
	public boolean disconnect() {
		boolean tmp_return = false;

		try {
			// The connected flag is cleared once the request is sent, not when the broker confirms
			// it.
			mqttClient.disconnect(this, listener);
			setConnected(false);
			tmp_return = true;
		} catch (MqttException e) {
			e.printStackTrace();
		}
		return tmp_return;
	}

	@Override
	public boolean subscribe(String topicName) {
		boolean tmp_return = false;
		try {
			mqttClient.subscribe(topicName, QOS_DEFAULT);
			tmp_return = true;
		} catch (MqttException e) {
			e.printStackTrace();
		}
		return tmp_return;
	}

	@Override
	public boolean isConnected() {
		return this.isConnected;
	}

	/**
	 * Connects to broker.
	 * 
	 * @param brokerAddress
	 *            address of broker e.g. tcp://127.0.0.1:1883
	 * @param clientId
	 *            this client id.
	 * @return result of {@link #connect()}, false on error.
	 */
	@Override
	public boolean connect(String brokerAddress, String clientId) {
		boolean tmp_return = false;

		try {
			// Every call replaces the client and the options. A clean session makes the broker
			// drop earlier subscriptions.
			mqttClient = new MqttAsyncClient(brokerAddress, clientId,
					new MemoryPersistence());
			connectOptions = new MqttConnectOptions();
			connectOptions.setCleanSession(true);

			tmp_return = connect();

		} catch (MqttException e) {
			e.printStackTrace();
		}

		return tmp_return;
	}

	@Override
	public boolean connect() {
		return connect((IMqttActionListener)null);
	}
	
	/**
	 * Connects to Broker with the current connect options.
	 * @param listener listener of connect action, may be null
	 * @return true only if already connected
	 */
	public boolean connect(IMqttActionListener listener){
		// The callback is set before connecting, so arriving messages reach messageArrived.
		// Returns false even after a request was issued; the listener reports the outcome.
		if(this.isConnected){
			return isConnected;
		}
		if(connectOptions != null){
			try{
				mqttClient.setCallback(this);
				if(listener == null){
					mqttClient.connect(connectOptions);
				}else{
					mqttClient.connect(connectOptions,this,listener);
				}
				setConnected(true);
			}catch(MqttSecurityException mse){
				mse.printStackTrace();
			}catch(MqttException mte){
				mte.printStackTrace();
			}
		}else{
			logger.error("Error connecting to MQTT -> Connection Options must be set first!");
		}
		return false;
	}
	
	@Override
	public void connect(String brokerUrl, String username, String password, String clientId,
			IMqttActionListener listener) {
		// The URL must match the SSL setting. If it does not, the method returns without
		// connecting and without notifying the listener.
		if(!this.validateBrokerURL(brokerUrl)){
			logger.error("broker url is not valid");
			return;
		}
		
		if(!isConnected){
			try{
				mqttClient = new MqttAsyncClient(brokerUrl, clientId, new MemoryPersistence());
				
				if(connectOptions==null){
					connectOptions = new MqttConnectOptions();
				}
				
				connectOptions.setUserName(username);
				// A null password throws a NullPointerException here, and it is not caught.
				// Keep-alive is 30 s.
				connectOptions.setPassword(password.toCharArray());
				connectOptions.setCleanSession(true);
				connectOptions.setKeepAliveInterval(30);
				//set ConnectionTimeout to 1 min
				connectOptions.setConnectionTimeout(60);
				
				this.connect(listener);
			}catch(MqttSecurityException mse){
				logger.error(mse.toString());
			}catch(MqttException mte){
				logger.error(mte.toString());
			}
		}
	}

	@Override
	public boolean connect(String brokerUrl,String username,String password, String clientId) {
		this.connect(brokerUrl, username, password, clientId, null);
		return isConnected;
	}

	/**
	 * Connects with the given options, adding the SSL properties to them if SSL is used.
	 */
	@Override
	public boolean connect(MqttConnectOptions connOpts) {
		boolean tmp_return = false;

		if (!isConnected()) {

			// The SSL properties are written into the caller's options object.
			if (isUseSSL()) {
				connOpts.setSSLProperties(retrieveSslProperties());
			}
			connectOptions = connOpts;

			tmp_return = connect();
		} else {
			tmp_return = isConnected();
		}

		return tmp_return;
	}

	@Override
	public void disconnect(IMqttActionListener listener) {
		try {
			mqttClient.disconnect(this, listener);
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}
	
}
