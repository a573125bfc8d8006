/*
 * Encodes and decodes the first reply to a QoS 2 publish. It is a fixed header with remaining
 * length 2 followed by the two-byte message id, high byte first. getKey returns the id as text so
 * it can be matched.
 */
package universal.meeting.push.protocol.message;

import universal.meeting.push.protocol.util.Log;

/***
 * QoS = 2 时 publish 的响应
 */
public class MqttPubRec extends MqttAckMessage {

  private VarHeaderMessageId mId;

  public MqttPubRec() {
    super(MessageType.PUBREC);
    mId = new VarHeaderMessageId();
  }

  public void setMessageId(int id) {
    mId.setId(id);
  }

  public int getMessageId() {
    return mId.getId();
  }

  @Override
  public byte[] toByte() {
    // The fixed array size assumes a two-byte fixed header, which holds because remaining length 2
    // fits in one length byte.
    byte[] result = new byte[4];
    mFixHeader.setRemainLength(2);
    byte[] fixheader = mFixHeader.toBytes();
    byte[] idheader = mId.toByte();
    System.arraycopy(fixheader, 0, result, 0, fixheader.length);
    System.arraycopy(idheader, 0, result, fixheader.length, idheader.length);
    return result;
  }

  @Override
  public MqttMessage fromByte(byte[] value, int remainLengthCount) {
    MqttPubRec result = this;
    byte off0 = value[0];
    byte type = (byte) ((off0 >>> 4) & 0x0f);
    if (type != MessageType.PUBREC) {
      result = null;
    } else {
      if(value[1]!=0x02){
        Log.e("Invalid MqttPubRec which have not message id");
        result = null;
      }else {
        // Big-endian id from bytes 2 and 3; for example, 0x50 0x02 0x12 0x34 gives 4660.
        mId.setId((((value[2] & 0xFF) << 8 | (value[3] & 0xFF))& 0xFFFF));
      }
    }
    return result;
  }

  @Override
  public String getKey() {
    return String.valueOf(mId.getId());
  }

}
