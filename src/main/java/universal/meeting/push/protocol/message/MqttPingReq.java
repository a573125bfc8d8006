/*
 * Builds and recognises the ping request, a bare fixed header of type 12. toByte relies on
 * FixHeader's default remaining length of 0, and fromByte checks only the type nibble. Its key
 * "Ping" matches MqttPingResp.
 */
package universal.meeting.push.protocol.message;

/**
 * 客户端发给服务器的, 服务器给予的响应是 pingresp. 无可变头和 payload
 */
public class MqttPingReq extends MqttMessage {

    public MqttPingReq() {
        super(MessageType.PINGREQ);
    }

    @Override
    public byte[] toByte() {
        byte[] message = mFixHeader.toBytes();
        return message;
    }

    @Override
    public MqttMessage fromByte(byte[] message, int remainLengthCount) {
        MqttMessage result = this;

        byte off0 = message[0];
        byte type = (byte) ((off0 >>> 4) & 0x0f);
        if (type != MessageType.PINGREQ) {
            result = null;
        }
        return result;
    }

    @Override
    public String getKey() {
        return "Ping";
    }
}
