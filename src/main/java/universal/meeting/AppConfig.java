/*
 * Holds app-wide constants: the log tag, the logging switch, the package name, the portal base URL
 * and the push server address.
 */
package universal.meeting;

public class AppConfig {
	public final static String APP_LOG_TAG = "[UniversalMeeting]";
	public final static boolean APP_LOG_OUTPUT = true;
	public final static String APP_PACKAGE_NAME = "universal.meeting";
	public final static String APP_ROOT_URL = "http://meeting-host.example/portal/";

    public final static String PUSH_ROOT_URL = "tcp://203.0.113.10:8080";
}
