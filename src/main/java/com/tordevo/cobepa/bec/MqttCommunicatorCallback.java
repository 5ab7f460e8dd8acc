package com.tordevo.cobepa.bec;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Callback für die Subscriptions.
 */
public interface MqttCommunicatorCallback {
	
	/**
	 * Wird bei einer Nachricht auf dem abonnierten Topic aufgerufen.
	 * @param topic
	 *            Topic-Identifier.
	 * @param message
	 *            Empfangene Nachricht.
	 * @throws Exception
	 *             The exception.
	 */
	public void messageArrived(String topic, MqttMessage message)
			throws Exception ;

}
