/*
 * Encodes and decodes PUBLISH packets of type 3. The fixed header carries the duplicate, QoS and
 * retain bits, and the variable header holds the UTF-8 topic plus a two-byte message id only when
 * QoS is above 0. All remaining bytes are the content. toByte builds the variable part first so
 * that its length can go into the fixed header. fromByte fills this object in place and returns
 * it, or returns null when the type nibble is not 3.
 */
package universal.meeting.push.protocol.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import universal.meeting.push.protocol.util.Utility;

/*
 * - qos: (0,1,2)
 * - variable header: topic name, message id
 * - payload: message
 */

public class MqttPublish extends MqttMessage {
	
	private VarHeaderMessageId mId;
	
	private String mTopic;
	private byte[] mContent;

	
	public MqttPublish() {
		super((byte) 3);
		mId = new VarHeaderMessageId();
	}
	
	public void setDuplicate(boolean dup){
		mFixHeader.setDuplicate(dup);
	}

	public boolean isDuplicate(){
		return mFixHeader.isDuplicate();
	}
	
	public void setQos(byte qos){
		Utility.assertQoSLevelValid(qos);
		mFixHeader.setQoS(qos);
	}

	public byte getQos(){
		return mFixHeader.getQoS();
	}
	
	public void setRetain(boolean retain){
		mFixHeader.setRetain(retain);
	}

	public boolean isRetain(){
		return mFixHeader.isRetain();
	}

	public void setMessageId(int id){
		mId.setId(id);
	}
	
	public int getMessageId(){
		return mId.getId();
	}
	
	public void setTopic(String topic){
		mTopic = topic;
	}

	public String getTopic(){
		return mTopic;
	}
	
	public void setContent(byte[] content){
		mContent = content;
	}
	
	public byte[] getContent(){
		return mContent;
	}
	
	@Override
	public byte[] toByte() {
		byte[] varheaderAndPayload = null;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			Utility.encodeUTF8(baos, mTopic);
			// QoS 0 packets carry no message id, so the id is written only for QoS 1 and 2;
			// fromByte reads it under the same test.
			if (mFixHeader.getQoS() > 0) {
				baos.write(mId.toByte());
			}
			// With null content, the packet ends after the topic and any id.
			if (mContent != null) {
				baos.write(mContent);
			}
			
			baos.flush();
			baos.close();
			
			varheaderAndPayload = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The remaining length must be set before the header is serialized, because
		// fixheader.length depends on it.
		mFixHeader.setRemainLength(varheaderAndPayload.length);
		byte[] fixheader = mFixHeader.toBytes();
		
		byte[] pkg = new byte[fixheader.length + varheaderAndPayload.length];
		System.arraycopy(fixheader, 0, pkg, 0, fixheader.length);
		System.arraycopy(varheaderAndPayload, 0, pkg, fixheader.length, varheaderAndPayload.length);

		return pkg;
	}

	@Override
	public MqttMessage fromByte(byte[] pkg, int remainLengthCount) {
		MqttPublish publish = this;
		
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(pkg));
		try {
			byte first = dis.readByte();
			byte ptype = (byte)((first >>> 4) & 0xF);
			if (ptype != 3) {
				publish = null;
			} else {			
				// Bit 3 is duplicate, bits 1–2 are QoS and bit 0 is retain; for example, 0x3B
				// gives duplicate true, QoS 1 and retain true.
				mFixHeader.setDuplicate((first & 0x8) != 0);
				mFixHeader.setQoS((byte)((first >>> 1) & 0x3));
				mFixHeader.setRetain((first & 0x1) != 0);
				
				// remainLengthCount is the count of remaining-length bytes after the first byte,
				// and skipping them leaves the stream at the topic.
				dis.skip(remainLengthCount);
				mTopic = Utility.decodeUTF8(dis);
				if (mFixHeader.getQoS() > 0) {
					mId.setId(dis.readUnsignedShort());
				}
				// Everything left after the topic and id is taken as content, so pkg must hold
				// exactly one packet; an empty remainder gives null content rather than an empty
				// array.
				int ava = dis.available();
				if (ava > 0) {
					mContent = new byte[ava];
					dis.readFully(mContent);
				} else {
					mContent = null;
				}
			}
		} catch (IOException e) {
			// When an IOException such as an early end of stream occurs, the trace is printed and
			// this object is still returned with whatever fields were already set.
			e.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return publish;
	}

	@Override
	public String getKey() {
		return String.valueOf(mId.getId());
	}
	
}
