/*
 * Holds a packet's message id and converts it to and from two big-endian bytes; for example, 0x12,
 * 0x34 gives 4660.
 */
package universal.meeting.push.protocol.message;

import universal.meeting.push.protocol.exception.MqttSpecificationException;

public class VarHeaderMessageId {

	private int mId = 0;
	
	public byte[] toByte() {		
		byte[] bid = new byte[2];
		bid[0] = (byte)((mId >>> 8) & 0xFF);
		bid[1] = (byte)(mId & 0xFF);
		
		return bid;
	}
	
	public int fromByte(byte[] bid) {
		mId = bid[0] & 0xFF;
		mId = (mId << 8) | (bid[1] & 0xFF);
		mId &= 0xFFFF;
		return mId;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		// Ids of 0 or above 0xFFFF throw MqttSpecificationException here, while fromByte assigns
		// mId directly without this check.
		if (id < 1 || id > 0xFFFF) {
			throw new MqttSpecificationException("Can not accept invalid message id");
		}
		mId = id;
	}
	
}
