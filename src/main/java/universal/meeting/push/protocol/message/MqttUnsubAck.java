/*
 * Encodes and decodes the four-byte UNSUBACK packet of type 11, which carries only a big-endian
 * message id. toByte writes the fixed header with a remaining length of 2, followed by the id.
 * fromByte checks the type nibble and that the length byte is 2, then stores the id on this object
 * and returns it; otherwise it returns null.
 */
package universal.meeting.push.protocol.message;

import universal.meeting.push.protocol.util.Log;

/*
 * - variable header: 2 bytes of message id
 * - payload: none
 */

public class MqttUnsubAck extends MqttAckMessage {
	
	private VarHeaderMessageId mId;
	
	public MqttUnsubAck(){
		super((byte) 11);
		mId = new VarHeaderMessageId();
	}
	
	public void setMessageId(int id){
		mId.setId(id);
	}
	
	public int getMessageId(){
		return mId.getId();
	}
	
	@Override
	public byte[] toByte() {
		byte[] pkg = new byte[4];
		
		mFixHeader.setRemainLength(2);
		byte[] fixheader = mFixHeader.toBytes();
		byte[] id = mId.toByte();
		
		System.arraycopy(fixheader, 0, pkg, 0, fixheader.length);
		System.arraycopy(id, 0, pkg, fixheader.length, id.length);
		
		return pkg;
	}

	@Override
	public MqttMessage fromByte(byte[] pkg, int remainLengthCount) {
		MqttUnsubAck ack = this;
		
		byte ptype = pkg[0];
		ptype = (byte)((ptype >>> 4) & 0xF);
		if (ptype != 11) {
			ack = null;
		} else if (pkg[1] != 2) {
			Log.e("Invalid MqttUnsubAck which have not message id");
			ack = null;
		} else {
			// The join is big-endian, so bytes 0xFF, 0xFF give 65535, the largest id setId
			// accepts.
			int id = pkg[2] & 0xFF;
			id = ((id << 8) | (pkg[3] & 0xFF)) & 0xFFFF;
			mId.setId(id);
		}
		return ack;
	}

	@Override
	public String getKey() {
		return String.valueOf(mId.getId());
	}

}
