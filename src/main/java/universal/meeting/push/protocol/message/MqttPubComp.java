/*
 * Encodes and decodes the packet that completes a QoS 2 exchange by answering PUBREL. It is a
 * fixed header with remaining length 2, followed by the two-byte message id, high byte first.
 * getKey returns the id as text for matching.
 */
package universal.meeting.push.protocol.message;

import universal.meeting.push.protocol.util.Log;

/**
 * QoS = 2 时对 pubrel 的响应, 携带 message id
 */
public class MqttPubComp extends MqttAckMessage {

  private VarHeaderMessageId mId;

  public MqttPubComp() {
    super(MessageType.PUBCOMP);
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
    // Four bytes hold the two-byte fixed header, which holds because remaining length 2 encodes in
    // one byte, plus the two id bytes.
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
    MqttPubComp result = this;
    byte off0 = value[0];
    byte type = (byte) ((off0 >>> 4) & 0x0f);
    if (type != MessageType.PUBCOMP) {
      result = null;
    } else {
      if(value[1]!=0x02){
        Log.e("Invalid MqttPubComp which have not message id");
        result = null;
      }else {
        // Big-endian id, also logged at debug level; for example, 0x70 0x02 0x00 0x07 gives 7.
        mId.setId((((value[2] & 0xFF) << 8 | (value[3] & 0xFF)) & 0xFFFF));
        Log.d("MqttPubComp message id = " + mId.getId());
      }
    }
    return result;
  }

  @Override
  public String getKey() {
    return String.valueOf(mId.getId());
  }

}
