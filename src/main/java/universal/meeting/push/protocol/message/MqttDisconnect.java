/*
 * Builds and checks the disconnect packet, which is only a fixed header. toByte forces remaining
 * length 0, and fromByte checks nothing but the type nibble 14.
 */
package universal.meeting.push.protocol.message;

/**
 * Client 请求断开连接, 无可变头, 无 Payload
 */
public class MqttDisconnect extends MqttMessage {

  public MqttDisconnect() {
    super(MessageType.DISCONNECT);
  }

  @Override
  public byte[] toByte() {
    mFixHeader.setRemainLength(0);
    return mFixHeader.toBytes();
  }

  @Override
  public MqttMessage fromByte(byte[] value, int remainLengthCount) {
    MqttMessage result = this;
    byte byte0 = value[0];
    byte messageType = (byte) ((byte0 >>> 4) & 0x0f);
    if (messageType != MessageType.DISCONNECT) {
      return null;
    }
    return result;
  }

  @Override
  public String getKey() {
    return "Disconnect";
  }
}
