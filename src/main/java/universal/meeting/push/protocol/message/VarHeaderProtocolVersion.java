/*
 * Supplies the protocol version byte, 3, as a shared constant.
 */
package universal.meeting.push.protocol.message;

public class VarHeaderProtocolVersion {

	public final static byte VERSION = 0x03;
	
}
