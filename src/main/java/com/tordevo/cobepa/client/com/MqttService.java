package com.tordevo.cobepa.client.com;

import com.tordevo.cobepa.bec.MqttCommunicator;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Interface of the MQTT Service
 */
public interface MqttService {

    /**
     * Start the service
     */
    void start();

    /**
     * Publish a message to the given topic
     *
     * @param pubTopic    topic for message
     * @param pubMessage  message that will be send
     */
    void publish(String pubTopic, MqttMessage pubMessage);

    /**
     * Stop the service
     */
    void stop();

    /**
     * @return the current state of the service (see MQTT_SERVICE_STATE_* constants)
     */
    int getState();

    /**
     * @return true if service is connected to mqtt broker
     */
    boolean isConnected();

    /**
     * Connect to given broker url
     *
     * @param mUser      username
     * @param mPassword  password
     * @param mClientId  clientid
     */
    void connect(String mUser, String mPassword, String mClientId);

    /**
     * Disconnect a connected service
     */
    void disconnect();

    /**
     * Subscribe to topic using qos level
     *
     * @param Topic topic to be subscribed
     * @param Qos   quality of service level
     */
    void subscribe(String Topic, int Qos);

    /**
     * Unsubscribe to topic using
     *
     * @param Topic topic to be unsubscribed
     */
    void unSubscribe(String Topic);

    public String getClientId();

    /**
     * @return de internal MQTT connector object
     */
    MqttCommunicator getMqttCommunicator();
}
