/*
 * Gives every MQTT packet class here one shape. Each subclass owns a FixHeader made from its type
 * at construction, writes itself with toByte, and reads itself from one complete packet with
 * fromByte. createMessage reads the type nibble of a received packet, picks the matching subclass
 * and lets it fill itself from the same bytes. getKey pairs requests with replies; for example,
 * MqttConnect and MqttConnectAck both return "Connect", and the publish acknowledgements return
 * their message id.
 */
package universal.meeting.push.protocol.message;

import universal.meeting.push.protocol.exception.MqttSpecificationException;

/**
 * MQTT 消息来源只能是服务器端或者客户端,
 * 本实现将接到的消息抽象成此 MqttMessage 供上层传递和响应
 */
public abstract class MqttMessage {
  /**
   * Subclasses set its remaining length inside toByte just before encoding, so getFixHeader shows
   * whatever length was last set, or 0 before any toByte.
   */
  protected FixHeader mFixHeader;

  public MqttMessage(byte messageType) {
    mFixHeader = new FixHeader(messageType);
  }

  public byte getMessageType() {
    return mFixHeader.getMessageType();
  }

  public byte[] getFixHeader() {
    return mFixHeader.toBytes();
  }

  /**
   * 返回当前 message 编码后的字节
   */
  public abstract byte[] toByte();

  /**
   * 从一个数组中解释出 message。如果解释出来有效， 就返回这个结果，如果无法解释，返回 null。
   *
   * @param value 这个数据只是这个 message，没有其他 message 的杂乱干扰
   * @return 本身或者 null
   */
  public abstract MqttMessage fromByte(byte[] value, int remainLengthCount);

  /**
   * 返回一个标识符，用于匹配响应 message 的 key。
   *
   * @return String 标识符
   */
  public abstract String getKey();

  /**
   * The first byte's upper four bits pick the class; for example, 0x30 gives 3, PUBLISH. A byte is
   * sign-extended before the shift, so the & 0x0f mask is what keeps 0xE0 as 14 instead of a
   * negative number. fromByte's return value is ignored, so the new instance is returned however
   * parsing went. message must hold at least one byte.
   */
  public static MqttMessage createMessage(byte[] message,int remainLenghtCount) {
    MqttMessage result = null;
    byte byte0 = message[0];
    byte messageType = (byte) ((byte0 >>> 4) & 0x0f);
    switch (messageType) {
      case MessageType.CONNECT:
        result = new MqttConnect();
        result.fromByte(message,remainLenghtCount);
        break;
      case MessageType.CONNACK:
        result = new MqttConnectAck();
        result.fromByte(message,remainLenghtCount);
        break;
      case MessageType.PUBLISH:
        result = new MqttPublish();
        result.fromByte(message,remainLenghtCount);
        break;
      case MessageType.PUBACK:
        result = new MqttPubAck();
        result.fromByte(message,remainLenghtCount);
        break;
      case MessageType.PUBREC:
        result = new MqttPubRec();
        result.fromByte(message,remainLenghtCount);
        break;
      case MessageType.PUBREL:
        result = new MqttPubRel();
        result.fromByte(message,remainLenghtCount);
        break;
      case MessageType.PUBCOMP:
        result = new MqttPubComp();
        result.fromByte(message,remainLenghtCount);
        break;
      case MessageType.SUBSCRIBE:
        result = new MqttSubscribe();
        result.fromByte(message,remainLenghtCount);
        break;
      case MessageType.SUBACK:
        result = new MqttSubAck();
        result.fromByte(message,remainLenghtCount);
        break;
      case MessageType.UNSUBSCRIBE:
        result = new MqttUnsubscribe();
        result.fromByte(message,remainLenghtCount);
        break;
      case MessageType.UNSUBACK:
        result = new MqttUnsubAck();
        result.fromByte(message,remainLenghtCount);
        break;
      case MessageType.PINGREQ:
        result = new MqttPingReq();
        result.fromByte(message,remainLenghtCount);
        break;
      case MessageType.PINGRESP:
        result = new MqttPingResp();
        result.fromByte(message,remainLenghtCount);
        break;
      case MessageType.DISCONNECT:
        result = new MqttDisconnect();
        result.fromByte(message,remainLenghtCount);
        break;
      default:
        // reserved or unknown message type
        throw new MqttSpecificationException("unknow message type: " + messageType);
    }
    return result;
  }
}
