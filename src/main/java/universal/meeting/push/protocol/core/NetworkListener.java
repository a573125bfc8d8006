package universal.meeting.push.protocol.core;

/**
 * this is the listener between the network threads and ClientCore
 */
public abstract interface NetworkListener {

    /**
     * there is a mqtt message received from network
     * 
     * @param msg
     */
    public void onMqttMessageReceived(MqttToken msg);

    /**
     * there is a mqtt message sent to network
     * 
     * @param msg
     */
    public void onMqttMessageSent(MqttToken msg);

    /**
     * Called once by the sender after the socket connects and the receiver starts, before any
     * queued message is written.
     */
    public void onNetworkConnected();
}
