/*
 * Encodes and decodes SUBSCRIBE packets of type 8, sent with a fixed QoS of 1, which hold a
 * two-byte message id followed by one UTF-8 topic and one requested QoS byte per subscription.
 * Topics and levels live in two parallel arrays, and setTopicAndQos keeps them the same non-zero
 * length. toByte interleaves the pairs after the id. fromByte reads pairs until the buffer runs
 * out, rebuilds both arrays on this object, and returns it, or returns null when the type nibble
 * is wrong.
 */
package universal.meeting.push.protocol.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import universal.meeting.push.protocol.exception.MqttSpecificationException;
import universal.meeting.push.protocol.util.Utility;

/*
 * - qos: 1  (fixed)
 * - variable header: 2 bytes message id, 
 * - payload: list of topic and qos level
 * 		0: topic1, qlevel1
 * 		1: topic2, qlevel2
 * 		0: topic3, qlevel3
 * 		1: topic4, qlevel4
 * 		...
  */

public class MqttSubscribe extends MqttMessage {

	private VarHeaderMessageId mId;
	
	private String[] mTopic;
	private byte[] mQos;
	
	public MqttSubscribe() {
		super((byte) 8);
		// fromByte updates only the duplicate bit, so this QoS of 1 stays in place after decoding.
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
	
	public void setTopicAndQos(String[] topic, byte[] qos) {
		// The arrays are paired by index, and toByte reads mQos[i] for every topic, so arrays of
		// different lengths are refused.
		if (topic == null || qos == null || topic.length != qos.length || topic.length == 0) {
			throw new MqttSpecificationException("MqttSubscribe can not accept empty topic/qos pair");
		} else {
			mTopic = topic;
			mQos = qos;
		}
	}
	
	public byte[] getQos() {
		return mQos;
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
			// Each entry is written as the encoded topic followed by its QoS byte; topics
			// {"a","b"} with levels {0,1} give encode("a"), 0, encode("b"), 1.
			for (int i = 0; i < length; i++) {
				Utility.encodeUTF8(baos, mTopic[i]);
				baos.write(mQos[i]);
			}

			baos.flush();
			baos.close();

			varheaderAndPayload = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mFixHeader.setRemainLength(varheaderAndPayload.length);
		byte[] fixheader = mFixHeader.toBytes();

		byte[] pkg = new byte[fixheader.length + varheaderAndPayload.length];
		System.arraycopy(fixheader, 0, pkg, 0, fixheader.length);
		System.arraycopy(varheaderAndPayload, 0, pkg, fixheader.length, varheaderAndPayload.length);

		return pkg;
	}
	
	@Override
	public MqttMessage fromByte(byte[] pkg, int remainLengthCount) {
		MqttSubscribe subscribe = this;
		
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(pkg));
		try {
			byte bits = dis.readByte();		
			byte ptype = (byte)((bits >>> 4) & 0xF);
			if (ptype != 8) {
				subscribe = null;
			} else {		
				boolean b = ((bits & 0x8) != 0);
				mFixHeader.setDuplicate(b);

				// remainLengthCount is the number of remaining-length bytes to skip before the id.
				dis.skipBytes(remainLengthCount);
				mId.setId(dis.readUnsignedShort());

				ArrayList<String> topicList = new ArrayList<String>();
				ArrayList<Byte> qosList = new ArrayList<Byte>();
				// Pairs are read until nothing remains, so pkg must end at this packet; a topic
				// with no QoS byte after it makes readByte throw EOFException, which is caught
				// below.
				while(dis.available() > 0) {
					String topic = Utility.decodeUTF8(dis);
					byte qos = dis.readByte();
					topicList.add(topic);
					qosList.add(qos);
				}

				// The lists are copied into new arrays, and requested levels are stored as read,
				// with no masking.
				int tlen = topicList.size();
				mTopic = new String[tlen];
				mQos = new byte[tlen];
				for (int i = 0; i < tlen; i++) {
					mTopic[i] = topicList.get(i);
					mQos[i] = qosList.get(i);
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

		return subscribe;
	}

	@Override
	public String getKey(){
		return String.valueOf(mId.getId());
	}
	
}
