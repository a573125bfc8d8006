/*
 * Builds and recognises the ping reply, a bare fixed header of type 13 with FixHeader's default
 * remaining length 0. The shared key "Ping" pairs it with MqttPingReq.
 */
package universal.meeting.push.protocol.message;

/**
 * 服务器对 pingreq 的响应。 无可变头和 payload，
 */
public class MqttPingResp extends MqttAckMessage {

  public MqttPingResp() {
    super(MessageType.PINGRESP);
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
    if (type != MessageType.PINGRESP) {
      result = null;
    }
    return result;
  }

  @Override
  public String getKey() {
    return "Ping";
  }
}
