package universal.meeting.push.protocol.core;

import universal.meeting.push.protocol.message.MqttConnect;
import universal.meeting.push.protocol.message.MqttConnectAck;
import universal.meeting.push.protocol.message.MqttDisconnect;
import universal.meeting.push.protocol.message.MqttPubAck;
import universal.meeting.push.protocol.message.MqttPubComp;
import universal.meeting.push.protocol.message.MqttPubRec;
import universal.meeting.push.protocol.message.MqttPubRel;
import universal.meeting.push.protocol.message.MqttPublish;
import universal.meeting.push.protocol.message.MqttSubAck;
import universal.meeting.push.protocol.message.MqttSubscribe;
import universal.meeting.push.protocol.message.MqttUnsubscribe;
import universal.meeting.push.protocol.message.VarHeaderConnectFlag;

/**
 * building the mqtt message for external
 */
public class MqttMessageBuilder {

    /**
     * build connect message
     * 
     * @param clientId
     * @param brokerURL
     * @param keepalive
     * @param username
     * @param password
     * @param willRetain
     * @param willQos
     * @param will
     * @param cleanSession
     * @param willTopic
     * @param willPayload
     * @return MqttConnect
     */
    public static MqttConnect buildConnect(String clientId, String brokerURL, int keepalive, String username,
       String password, boolean willRetain, byte willQos, boolean will, boolean cleanSession, String willTopic,
       String willPayload) {

       // The username and password flags follow whether each argument is non-null, so null is the
       // way to leave either one out.
       VarHeaderConnectFlag cf = new VarHeaderConnectFlag(username != null, password != null, willRetain, willQos,
          will, cleanSession);
       MqttConnect con = new MqttConnect(clientId, keepalive, cf);

       // User info is attached only when a username is given; a password passed without a username
       // is not attached here.
       if (username != null) {
          con.setUserInfo(username, password);
       }

       // Will topic and payload are used only when will is true and are ignored otherwise.
       if (will) {
          con.setWill(willTopic, willPayload);
       }
       return con;

    }

    /**
     * build connect ack message
     * 
     * @param result
     * @return MqttConnectAck
     */
    public static MqttConnectAck buildConAck(byte result) {
       MqttConnectAck ack = new MqttConnectAck();
       // The result byte is stored as the return code without any range check.
       ack.setReturnCode(result);
       return ack;
    }

    /**
     * build subscrible message
     * 
     * @param topic
     * @param qos
     * @return MqttSubscribe
     */
    public static MqttSubscribe buildSubscribe(String[] topic, byte[] qos) {
       MqttSubscribe sub = new MqttSubscribe();
       // Each subscribe takes a fresh id from the shared MqttIdManager so its SUBACK can be
       // matched by message id.
       sub.setMessageId(MqttIdManager.getManager().getId());
       sub.setDuplicate(false);
       sub.setTopicAndQos(topic, qos);
       return sub;
    }

    /**
     * build suback message
     * 
     * @param msgId
     * @param qos
     * @return MqttSubAck
     */
    public static MqttSubAck buildSubAck(int msgId, byte[] qos) {
       // A SUBACK reuses the id of the SUBSCRIBE it answers, with one granted QoS per requested
       // topic.
       MqttSubAck ack = new MqttSubAck();
       ack.setMessageId(msgId);
       ack.setGrantedQos(qos);
       return ack;
    }

    /**
     * build publish message
     * 
     * @param dup
     * @param qos
     * @param retain
     * @param topic
     * @param payload
     * @return MqttPublish
     */
    public static MqttPublish buildPublish(boolean dup, byte qos, boolean retain, String topic, byte[] payload) {
       MqttPublish pub = new MqttPublish();
       pub.setDuplicate(dup);
       pub.setQos(qos);
       pub.setRetain(retain);
       // In MQTT a QoS 0 publish carries no message id, so an id is drawn only for QoS 1 or 2 and
       // QoS 0 uses none up.
       if (qos > 0) {
          pub.setMessageId(MqttIdManager.getManager().getId());
       }
       pub.setTopic(topic);
       pub.setContent(payload);
       return pub;
    }

    /**
     * build pub ack message
     * 
     * @param msgId
     * @return
     */
    public static MqttPubAck buildPubAck(int msgId) {
       // Acks reuse the id of the PUBLISH they answer rather than drawing a new one.
       MqttPubAck ack = new MqttPubAck();
       ack.setMessageId(msgId);
       return ack;
    }

    /**
     * PUBREC, PUBREL and PUBCOMP make up the QoS 2 exchange, and all three carry the id of the
     * original PUBLISH.
     */
    public static MqttPubRel buildPubRel(int msgId) {
       MqttPubRel rel = new MqttPubRel();
       rel.setMessageId(msgId);
       return rel;
    }

    public static MqttPubRec buildPubRec(int msgId) {
       MqttPubRec rec = new MqttPubRec();
       rec.setMessageId(msgId);
       return rec;
    }

    public static MqttPubComp buildPubComp(int msgId) {
       MqttPubComp comp = new MqttPubComp();
       comp.setMessageId(msgId);
       return comp;
    }

    /**
     * build unsubscribe message
     * 
     * @param topic
     * @return MqttUnsubscribe
     */
    public static MqttUnsubscribe buildUnsubscribe(String[] topic) {
       MqttUnsubscribe unsub = new MqttUnsubscribe();
       // Like subscribe, each unsubscribe takes a fresh id so its UNSUBACK can be matched.
       unsub.setMessageId(MqttIdManager.getManager().getId());
       unsub.setDuplicate(false);
       unsub.setTopic(topic);
       return unsub;
    }

    /**
     * build disconnect message
     * 
     * @return
     */
    public static MqttDisconnect buildDisconnect() {
       MqttDisconnect discon = new MqttDisconnect();
       return discon;
    }

}
