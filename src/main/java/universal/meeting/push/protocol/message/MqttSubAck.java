/*
 * Encodes and decodes SUBACK packets of type 9, which hold a two-byte message id followed by one
 * granted QoS byte per requested topic. toByte writes the id and then the array, prefixed by a
 * fixed header sized from their total length. fromByte reuses this object and returns it, or
 * returns null when the type nibble is not 9.
 */
package universal.meeting.push.protocol.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import universal.meeting.push.protocol.exception.MqttSpecificationException;

/*
 * - variable header: 2 bytes of message id
 * - payload: list of granted qos level <qlevel1, qlevel2 ...>
 */

public class MqttSubAck extends MqttAckMessage {

	private VarHeaderMessageId mId;
	
	private byte[] mQos;
	
	public MqttSubAck(){
		super((byte) 9);
		mId = new VarHeaderMessageId();
	}
	
	public void setMessageId(int id){
		mId.setId(id);
	}
	
	public int getMessageId(){
		return mId.getId();
	}
	
	public void setGrantedQos(byte[] qos){
		// Null or empty arrays throw MqttSpecificationException, so a SUBACK built through this
		// setter always grants at least one level.
		if (qos == null || qos.length == 0) {
			throw new MqttSpecificationException("MqttSubAck can not accept empty granted qos array");
		} else {
			mQos = qos;
		}
	}
	
	public byte[] getGrantedQos(){
		return mQos;
	}
	
	@Override
	public byte[] toByte() {
		byte[] varheaderAndPayload = null;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(mId.toByte());
			baos.write(mQos);
			
			baos.flush();
			baos.close();
			
			varheaderAndPayload = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The remaining length is two id bytes plus one byte per topic, so three granted levels
		// give 5.
		mFixHeader.setRemainLength(varheaderAndPayload.length);
		byte[] fixheader = mFixHeader.toBytes();
		
		byte[] pkg = new byte[fixheader.length + varheaderAndPayload.length];
		System.arraycopy(fixheader, 0, pkg, 0, fixheader.length);
		System.arraycopy(varheaderAndPayload, 0, pkg, fixheader.length, varheaderAndPayload.length);

		return pkg;
	}

	@Override
	public MqttMessage fromByte(byte[] pkg, int remainLengthCount) {
		MqttSubAck ack = this;
		
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(pkg));
		try {
			byte ptype = dis.readByte();
			ptype = (byte)((ptype >>> 4) & 0xF);
			if (ptype != 9) {
				ack = null;
			} else {			
				dis.skipBytes(remainLengthCount);
				mId.setId(dis.readUnsignedShort());

				// Every byte after the id is taken as a granted level, one per subscribed topic in
				// order, so pkg must end at this packet.
				int qosLength = dis.available();
				mQos = new byte[qosLength];
				for (int i = 0; i < qosLength; i++) {
					// Only the low two bits are kept; for example, a byte 0x06 is stored as 2.
					mQos[i] = (byte)(dis.readByte() & 0x3);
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

		return ack;
	}

	@Override
	public String getKey() {
		return String.valueOf(mId.getId());
	}

}
