/*
 * Base for MQTT clients built on Paho. The abstract methods declare publish, subscribe and the
 * connect variants, and the two factories return the synchronous or the asynchronous
 * implementation. As the Paho MqttCallback, messageArrived passes each incoming message to every
 * registered callback whose map key TopicComparator reports as matching. Subclasses register
 * callbacks while subscribing, update the connected flag, and use useSSL both to check broker URLs
 * and to add the SSL properties that retrieveSslProperties builds.
 */
package com.tordevo.cobepa.bec;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public abstract class MqttCommunicator implements MqttCallback {
	/**
	 * Package-private so subclasses in this package log through the same logger.
	 */
	Logger logger = Logger.getLogger(MqttCommunicator.class);
	private boolean connected = false;
	/**
	 * True by default, so validateBrokerURL rejects plain tcp URLs unless setUseSSL(false) is
	 * called first.
	 */
	private boolean useSSL = true;
	/**
	 * When null, retrieveSslProperties falls back to a fixed truststore path.
	 */
	private String trustStorePath = null;

	/** holding the MqttCallbacks of the single subscriptions. **/
	protected Map<String, MqttCommunicatorCallback> callbackToTopicMap;

	/**
	 * Null until a subclass connect method builds or receives options; the subclass connect
	 * methods read it.
	 */
	protected MqttConnectOptions connectOptions = null;

	/**
	 * QoS 0 is used by the subclasses when they subscribe.
	 */
	protected int QOS_DEFAULT = 0;

	public static MqttCommunicator buildSynchronousMqttCommunicator() {
		return new SynchronousMqttCommunicator();
	}

	public static MqttCommunicator buildAsynchronousMqttCommunicator(
			IMqttActionListener listener) {
		return new AsyncMqttClientWrapper(listener);
	}

	public abstract boolean publish(String topicName, byte[] payload, int qos,
			boolean retained);

	/**
	 * subscription to the given topicName.
	 *
	 * @param topicName
	 *            topic name. e.g. /sensor/capability_v1
	 * @return true if operation successful.
	 */
	public abstract boolean subscribe(String topicName);

	/**
	 * Removes the subscription to the given topicName.
	 *
	 * @param topicName
	 *            topic name. e.g. /sensor/capability_v1
	 * @return true if operation successful.
	 */
	public abstract boolean unsubscribe(String topicName);

	public abstract boolean subscribe(String topicName,
                                      MqttCommunicatorCallback cbk);

	public abstract boolean disconnect();

	public abstract boolean connect(String brokerAddress, String clientId);

	public abstract boolean connect(MqttConnectOptions connOpts);

	public abstract boolean connect();

	public abstract boolean connect(String brokerUrl, String username,
			String password, String clientId);

	public abstract void connect(String brokerUrl, String username,
                                 String password, String clientId, IMqttActionListener listener);

	public abstract void disconnect(IMqttActionListener listener);
	
	/**
	 * Übergibt die Nachricht an alle Callbacks, deren Topic passt.
	 *
	 * @param topic
	 *            Topic-Identifier.
	 * @param message
	 *            Empfangene Nachricht.
	 * @throws Exception
	 *             The exception.
	 */
	@SuppressWarnings("null")
	@Override
	public void messageArrived(String topic, MqttMessage message)
			throws Exception {
		logger.info("message arrived: " + topic);
		if (topic != null) {
			// A topic can match more than one key, and each matching callback receives the same
			// message.
			Comparator<String> topicComparator = new TopicComparator();
			for (String key : this.callbackToTopicMap.keySet()) {
				if (topicComparator.compare(topic, key) == 0) {
					// An exception thrown by a callback leaves this method, so keys not yet
					// visited are skipped.
					callbackToTopicMap.get(key).messageArrived(topic, message);
				}
			}
		}
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken arg0) {
		// do nothing
	}

	@Override
	public void connectionLost(Throwable cause) {
		// After a lost connection, isConnected() reports false.
		logger.error(cause.toString(), cause);
		setConnected(false);
	}

	/**
	 * Returns false before the first registerCallback, when the map does not exist yet.
	 */
	protected boolean isCallbackRegistered(String topic) {
		if (this.callbackToTopicMap != null) {
			return this.callbackToTopicMap.containsKey(topic);
		}
		return false;
	}

	/**
	 * Callback Topic hinzufügen.
	 *
	 * @param topic
	 *            Topic.
	 * @param callback
	 *            Callback für das Topic.
	 */
	protected void registerCallback(String topic,
                                    MqttCommunicatorCallback callback) {
		// The map is created on the first registration, and put replaces any callback already
		// stored for the same topic.
		if (this.callbackToTopicMap == null) {
			this.callbackToTopicMap = new HashMap<String, MqttCommunicatorCallback>();
		}

		this.callbackToTopicMap.put(topic, callback);
	}

	protected void unregisterCallback(String topic) {
		if (this.callbackToTopicMap != null) {
			this.callbackToTopicMap.remove(topic);
		}
	}

	public boolean isConnected() {
		return this.connected;
	}

	protected void setConnected(boolean isConnected) {
		this.connected = isConnected;
	}

	protected boolean validateBrokerURL(String brokerUrl) {

		boolean result = true;

		if (this.useSSL) {

			if (brokerUrl.contains("tcp://") || brokerUrl.contains(":1883")) {
				logger.error("broker url is not a valid ssl url: " + brokerUrl);
				return false;
			}
		} else {
			if (brokerUrl.contains("ssl://") || brokerUrl.contains(":8883")) {
				logger.error("broker url is not a valid tcp url: " + brokerUrl);
				return false;
			}
		}

		return result;
	}

	/**
	 * Setup SSL connection with JKS.
	 *
	 * @return Properties for ssl handling,
	 *         {@link org.eclipse.paho.client.mqttv3.MqttConnectOptions#setSSLProperties(Properties)}.
	 */
	public Properties retrieveSslProperties() {

		// These com.ibm.ssl keys are the property names that Paho's
		// MqttConnectOptions.setSSLProperties reads.
		Properties sslProps = new Properties();

		// TrustStore properties

		if (this.trustStorePath == null) {
			sslProps.put("com.ibm.ssl.trustStore",
					"ssl/Conti/SimulatorClientTruststore.jks");
		} else {
			sslProps.put("com.ibm.ssl.trustStore", this.trustStorePath);
		}
		sslProps.put("com.ibm.ssl.trustStorePassword", "YOUR_TRUSTSTORE_PASSWORD");
		sslProps.put("com.ibm.ssl.protocol", "TLSv1.2");
		return sslProps;
	}

	public boolean isUseSSL() {
		return this.useSSL;
	}

	/**
	 * Also decides whether the asynchronous connect(MqttConnectOptions) adds the SSL properties to
	 * the options it uses.
	 */
	public void setUseSSL(boolean useSSL) {
		this.useSSL = useSSL;
	}

}
