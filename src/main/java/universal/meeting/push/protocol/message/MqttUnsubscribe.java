/*
 * Encodes and decodes UNSUBSCRIBE packets of type 10, sent with a fixed QoS of 1, which hold a
 * two-byte message id followed by one UTF-8 topic per entry. toByte writes the id and then each
 * topic in order, and sizes the fixed header from the result. fromByte reads topics until the
 * buffer runs out, replaces the topic array on this object, and returns it, or returns null when
 * the type nibble is not 10.
 */
package universal.meeting.push.protocol.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import universal.meeting.push.protocol.util.Utility;

/*
 * - qos: 1  (fixed)
 * - variable header: 2 bytes message id, 
 * - payload: list of topic 
 * 		0: topic1
 * 		1: topic2
 * 		0: topic3
 * 		1: topic4
 * 		...
  */

public class MqttUnsubscribe extends MqttMessage {
	
	private VarHeaderMessageId mId;
	
	private String[] mTopic;
	
	public MqttUnsubscribe() {
		super((byte) 10);
		mFixHeader.setQoS(QoSLevel.QoS_Level_1);
		mId = new VarHeaderMessageId();
	}

	public void setDuplicate(boolean dup) {
		mFixHeader.setDuplicate(dup);
	}

	public boolean isDuplicate() {
		return mFixHeader.isDuplicate();
	}
	
	public void setMessageId(int id) {
		mId.setId(id);
	}

	public int getMessageId() {
		return mId.getId();
	}
	
	/**
	 * No check is made here, but toByte reads mTopic.length, so a non-null array must be set
	 * before encoding.
	 */
	public void setTopic(String[] topic) {
		mTopic = topic;
	}

	public String[] getTopic() {
		return mTopic;
	}
	
	@Override
	public byte[] toByte() {
		byte[] varheaderAndPayload = null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(mId.toByte());
			int length = mTopic.length;
			// Topics are written one after another, and fromByte splits them again by calling
			// decodeUTF8 once per topic.
			for (int i = 0; i < length; i++) {
				Utility.encodeUTF8(baos, mTopic[i]);
			}

			baos.flush();
			baos.close();

			varheaderAndPayload = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The remaining length is two id bytes plus all the encoded topics.
		mFixHeader.setRemainLength(varheaderAndPayload.length);
		byte[] fixheader = mFixHeader.toBytes();

		byte[] pkg = new byte[fixheader.length + varheaderAndPayload.length];
		System.arraycopy(fixheader, 0, pkg, 0, fixheader.length);
		System.arraycopy(varheaderAndPayload, 0, pkg, fixheader.length, varheaderAndPayload.length);

		return pkg;
	}

	@Override
	public MqttMessage fromByte(byte[] pkg, int remainLengthCount) {
		MqttUnsubscribe unsubscribe = this;
		
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(pkg));
		try {
			byte bits = dis.readByte();
			byte ptype = (byte)((bits >>> 4) & 0xF);
			if (ptype != 10) {
				unsubscribe = null;
			} else {		
				// Only the duplicate bit is taken from the first byte, and the QoS set in the
				// constructor is left unchanged.
				boolean b = ((bits & 0x8) != 0);
				mFixHeader.setDuplicate(b);

				dis.skipBytes(remainLengthCount);
				mId.setId(dis.readUnsignedShort());

				ArrayList<String> topicList = new ArrayList<String>();
				// Every byte after the id is treated as topics, so the buffer must hold this
				// packet only; when no bytes follow the id, the result is an empty array.
				while(dis.available() > 0) {
					String topic = Utility.decodeUTF8(dis);
					topicList.add(topic);
				}

				int tlen = topicList.size();
				mTopic = new String[tlen];
				for (int i = 0; i < tlen; i++) {
					mTopic[i] = topicList.get(i);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return unsubscribe;
	}

	@Override
	public String getKey() {
		return String.valueOf(mId.getId());
	}

}
