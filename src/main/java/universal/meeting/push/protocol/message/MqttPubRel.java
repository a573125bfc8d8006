/*
 * Builds and parses the four-byte PUBREL packet of type 6, which holds a fixed header with the
 * duplicate flag and QoS 1, a remaining-length byte of 2, and then a big-endian message id. toByte
 * writes these from the shared fixed header and id. fromByte fills this same object from a
 * received packet and returns it, or returns null when the type, QoS or length is wrong.
 */
package universal.meeting.push.protocol.message;

import universal.meeting.push.protocol.util.Log;

/*
 * - qos level: 1   (fixed)
 * - variable header: 2 bytes of message id
 * - payload: none
 */

public class MqttPubRel extends MqttMessage {

	private VarHeaderMessageId mId;
	
	public MqttPubRel() {
		super((byte) 6);
		mFixHeader.setQoS(QoSLevel.QoS_Level_1);
		mId = new VarHeaderMessageId();
	}
	
	public void setDuplicate(boolean dup){
		mFixHeader.setDuplicate(dup);
	}

	public boolean isDuplicate(){
		return mFixHeader.isDuplicate();
	}
	
	public void setMessageId(int id){
		mId.setId(id);
	}
	
	public int getMessageId(){
		return mId.getId();
	}

	@Override
	public byte[] toByte() {
		// Four bytes hold a two-byte fixed header, since a remaining length of 2 needs one length
		// byte, plus the two id bytes.
		byte[] pkg = new byte[4];
		
		mFixHeader.setRemainLength(2);
		byte[] header = mFixHeader.toBytes();
		byte[] mid = mId.toByte();
		
		System.arraycopy(header, 0, pkg, 0, header.length);
		System.arraycopy(mid, 0, pkg, header.length, mid.length);
		
		return pkg;
	}

	@Override
	public MqttMessage fromByte(byte[] pkg, int remainLengthCount) {
		MqttPubRel rel = this;
		
		byte ptype = pkg[0];
		ptype = (byte)((ptype >>> 4) & 0xF);
		if (ptype != 6) {
			rel = null;
		} else {			
			byte bits = pkg[0];
			mFixHeader.setDuplicate((bits & 0x8) != 0);
			
			// Bits 1–2 of the first byte carry QoS; for example, 0x62 gives (0x62 >>> 1) & 3 = 1.
			bits = (byte)((bits >>> 1) & 0x3);
			mFixHeader.setQoS(bits);			
			if (bits != QoSLevel.QoS_Level_1) {
				Log.e("Invalid MqttPubRel which qos is not 1");
				rel = null;
			} else if (pkg[1] != 2) {
				Log.e("Invalid MqttPubRel which have not message id");
				rel = null;
			} else {			
				// The two id bytes are joined big-endian, so 0x01, 0x2C gives 300; an id of 0
				// makes setId throw.
				int id = pkg[2] & 0xFF;
				id = ((id << 8) | (pkg[3] & 0xFF)) & 0xFFFF;
				mId.setId(id);
			}
		}	
		return rel;
	}

	@Override
	public String getKey() {
		return String.valueOf(mId.getId());
	}

}
