/*
 * Holds a keep-alive period in seconds and writes it as two big-endian bytes; for example, 300
 * becomes 0x01, 0x2C.
 */
package universal.meeting.push.protocol.message;

public class VarHeaderKeepAliveTimer {

	private int mKeepAliveSeconds = 0;
	
	public VarHeaderKeepAliveTimer() {
	}

	public VarHeaderKeepAliveTimer(int seconds) {
		mKeepAliveSeconds = seconds;
	}

	public void setTimeout(int seconds) {
		mKeepAliveSeconds = seconds;
	}

	public int getTimeout() {
		return mKeepAliveSeconds;
	}

	public byte[] toByte() {
		byte[] result = new byte[2];
		// Only the low 16 bits are written, so 65536 encodes as 0x00, 0x00.
		result[0] = (byte)((mKeepAliveSeconds >>> 8) & 0xFF);
		result[1] = (byte)(mKeepAliveSeconds & 0xFF);

		return result;
	}
}
