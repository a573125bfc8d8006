/*
 * Supplies the protocol name and its encodeUTF8 form, computed once when the class loads.
 */
package universal.meeting.push.protocol.message;

import universal.meeting.push.protocol.util.Utility;

public class VarHeaderProtocolName {

	public static final String NAME_STRING = "MQIsdp";
	
	public static final byte[] NAME = Utility.encodeUTF8(NAME_STRING);
	
}
