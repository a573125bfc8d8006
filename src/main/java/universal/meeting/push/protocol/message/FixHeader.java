package universal.meeting.push.protocol.message;

import universal.meeting.push.protocol.util.Utility;

/**
 * 消息头包括一个类型和三个标识， 后面跟一个长度 remain length， remain length 的字节数是变化的，
 * <p>
 * 1 CONNECT 客户端发送给服务端，希望建立连接 2 CONNACK 服务端确认连接 3 PUBLISH 发布 4 PUBACK 确认 publish 5
 * PUBREC 确认 publish 6 PUBREL 7 PUBCOMP 8 SUBSCRIBE 客户端订阅 9 SUBACK suback 10 UNSUBSCRIBE 客户端退出订阅
 * 11 UNSUBACK 服务端确认 unsubscribe 12 PINGREQ 客户端向服务端发送 ping 13 PINGRESP ping 响应 14 DISCONNECT
 * 客户端断开连接
 * <p>
 * 首字节: 高 4 位为消息类型, 第 3 位为 duplicate flag, 第 1-2 位为 QoS, 第 0 位为 retain.
 * <p>
 * remain length 采用变长编码。
 */
public class FixHeader {
  private byte mMessageType;
  private boolean mDupFlag = false;
  private byte mQoS = 0;
  private boolean mRetainFlag = false;
  private long mRemainLength = 0;

  /**
   * The type is checked at construction, so every message holds a validated type.
   */
  public FixHeader(byte type) {
    mMessageType = type;
    Utility.assertMessageTypeValid(mMessageType);
  }

  byte getMessageType() {
    return mMessageType;
  }

  void setDuplicate(boolean flag) {
    mDupFlag = flag;
  }

  boolean isDuplicate() {
    return mDupFlag;
  }

  /**
   * 两个位表示 qos
   */
  void setQoS(byte qos) {
    Utility.assertQoSLevelValid(qos);
    mQoS = qos;
  }

  byte getQoS() {
    return mQoS;
  }

  void setRetain(boolean flag) {
    mRetainFlag = flag;
  }

  boolean isRetain() {
    return mRetainFlag;
  }

  void setRemainLength(long remainLength) {
    mRemainLength = remainLength;
  }

  long getRemainLength() {
    return mRemainLength;
  }

  /**
   * Call this after setRemainLength, since the length bytes are encoded here from the current
   * value.
   */
  byte[] toBytes() {
    byte[] result = null;
    byte[] remainLength = Utility.encodeRemainLength(mRemainLength);
    // The remaining length takes a variable number of bytes, so the header is 1 plus that many
    // bytes long.
    result = new byte[remainLength.length + 1];
    // high 4 bit
    int messageType = (mMessageType & 0x0f) << 4;
    int dup = (mDupFlag ? 1 : 0) << 3;
    int qos = (mQoS & 0x0f) << 1;
    int retain = (mRetainFlag ? 1 : 0);

    // Example: a PUBLISH (3) with dup, QoS 1 and retain gives 0x30 | 0x08 | 0x02 | 0x01 = 0x3B.
    int result0 = (messageType | dup | qos | retain);
    result[0] = (byte) result0;
    for (int i = 0; i < remainLength.length; i++) {
      result[i + 1] = remainLength[i];
    }
    return result;
  }
}
