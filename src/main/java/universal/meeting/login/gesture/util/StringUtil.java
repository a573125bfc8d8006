package universal.meeting.login.gesture.util;

public class StringUtil {

	/** null or "" */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
