package universal.meeting.push.protocol;

import universal.meeting.push.protocol.core.ClientCore;

/**
 * Thin front over ClientCore. Every call is passed straight through, and results arrive through
 * MqttEventListener callbacks rather than return values.
 */
public class MqttClient {

    /**
     * A new client reports STATE_INIT. It becomes STATE_CONNECTING when the network link is up,
     * STATE_CONNECTED after a CONNACK with code 0, and STATE_DISCONNECT once the core is stopped.
     */
    public static final int STATE_UNKNOW = -1;// Unknown
    public static final int STATE_INIT = 0;// Initialized
    public static final int STATE_CONNECTING = 1;// Connecting
    public static final int STATE_CONNECTED = 2;// Connected
    public static final int STATE_DISCONNECT = 3;// Disconnected

    private ClientCore mClientCore;

    public interface MqttEventListener {

        // ----------- Callback for CONNECT -------------
        public void onMqttConnected();

        // ----------- Callback for DISCONNECT --------------
        /**
         * A callback function to notify the client that the Mqtt Client core thread has stopped, socket's connection is closed.
         * Developer can decide how to retry the session out of library.
         *
         * @param reason The inside reason of why this session is broken.
         * @param suggestRetry A suggestion for calling connect() again by developer.
         *
         */
        public void onMqttDisconnect(String reason, boolean suggestRetry);

        // ----------- Callback for PUBLISH sent-out --------------
        public void onPublished(String topic, byte[] content);

        // ----------- Callback for PUBLISH received --------------
        public void onNotified(String topicName, byte[] content, byte qos);

        // ----------- Callback for SUBSCRIBE -------------
        /**
         * A callback function to notify which subscription is granted to broker. Also the qos may be different of request.
         *
         * @param topic
         * @param qos the granted qos of each topic
         */
        public void onSubscribed(String[] topic, byte[] qos);

        // ----------- Callback for UNSUBSCRIBE -------------
        public void onUnsubscribed(String[] topic);

        /**
         * Called after the matching PINGREQ has been removed from the watch list.
         */
        public void onPingRespReceived();
    }

    /**
     * No thread or socket is created here; that waits for connect().
     */
    public MqttClient(MqttEventListener listener) {
        initClient(listener);
    }

    private void initClient(MqttEventListener listener) {
        mClientCore = new ClientCore(listener);
    }

    /**
     * Try to connect an Mqtt broker. If succeed, its state changes to STATE_CONNECTING. While it return, wait a callback onMqttConnected() by MqttEventListener.
     * If succeed, its state changes to STATE_CONNECTED. If failed or disconnected for other reason, its state changes to STATE_DISCONNECT.
     *
     * When the session ends, a callback onMqttDisconnect() by MqttEventListener is called.
     * MqttClient provides a method getClientState() to return client current state. And getLastSendTime() is provided for reference helping client kept alive correctly.
     *
     */
    public void connect(String clientId, String url, int keepAlive, String userName, String password,
            boolean isWillRetain, byte willQos, boolean isWillFlag, boolean isCleanSession, String willTopic,
            String willMessage) {
        mClientCore.connect(clientId, url, keepAlive, userName, password, isWillRetain, willQos, isWillFlag,
                isCleanSession, willTopic, willMessage);
    }

    /**
     * Send a subscribe requirement to Mqtt broker with a list of topics and its qos what client want to.
     * SUBSCRIBE and UNSUBSCRIBE are able to called multiple times to add or reduce client's subscriptions.
     *
     * The client should get a callback of onSubscribed() by MqttEventListener
     */
    public void subscribe(String[] topics, byte[] qoss) {
        // Here and in publish, unSubscribe, disconnect and ping, a call made while not connected
        // is only logged, and no callback follows.
        mClientCore.subscribe(topics, qoss);
    }

    /**
     * Send a PUBLISH to Mqtt broker as request. The client should get a callback of onPublished() by MqttEventListener when it has been sent out.
     *
     */
    public void publish(String topic, byte[] content, byte qos, boolean retain) {
        mClientCore.publish(topic, content, qos, retain);
    }

    /**
     * Send a UNSUBSCRIBE to Mqtt broker with a list of topics. The client should get a callback of onUnsubscribed() by MqttEventListener
     *
     */
    public void unSubscribe(String[] topics) {
        mClientCore.unSubscribe(topics);
    }

    /**
     * Send a DISCONNECT to Mqtt broker and Mqtt session ended. The client should get a callback of onMqttDisconnect() by MqttEventListener
     *
     */
    public void disconnect() {
        mClientCore.disconnect();

    }

    /**
     * Send a PING_REQ to Mqtt broker. Normally the Mqtt client should send it to servers between interval less than the KeepAlive value.
     * (Notice: but currently, MqttClient don't configure a timer firing send ping. clients' deployment should care about this problem. )
     *
     */
    public void ping() {
        mClientCore.ping();
    }

    /**
     * Stop the Client core thread, close the tcp socket. onMqttDisconnect() will be callback later.
     */
    public void quit() {
        // Always reports suggestRetry as false. The state turns to disconnected at once, and
        // onMqttDisconnect arrives later on another thread.
        mClientCore.stopCore("User call stopRunning()", false);
    }

    public int getClientState() {
        return mClientCore.getClientState();
    }

    /**
     * Returns -1 until connect() has created the sender.
     */
    public long getLastSendTime() {
        return mClientCore.getLastSendTime();
    }

}
