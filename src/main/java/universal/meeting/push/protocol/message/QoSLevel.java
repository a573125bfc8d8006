/*
 * Byte constants for the three QoS levels, matching the values decoded from bits 1–2 of a packet's
 * first byte.
 */
package universal.meeting.push.protocol.message;

public interface QoSLevel {

	byte QoS_Level_0 = 0x00;

	byte QoS_Level_1 = 0x01;
	
	byte QoS_Level_2 = 0x02;
}
