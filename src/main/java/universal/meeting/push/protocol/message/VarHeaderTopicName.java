/*
 * Checks a topic at construction, then encodes it again with encodeUTF8 on every call to the
 * getter.
 */
package universal.meeting.push.protocol.message;

import universal.meeting.push.protocol.util.Utility;

public class VarHeaderTopicName {

	private String mTopicName;

	public VarHeaderTopicName(String topic) {
		// A null topic or one longer than 32767 chars throws IllegalArgumentException.
		if (topic == null || topic.length() > 32767) {
			throw new IllegalArgumentException("Topic name is invalid");
		}
		mTopicName = topic;
	}

	public byte[] getVarHeaderTopicName() {
		return Utility.encodeUTF8(mTopicName);
	}
	
}
