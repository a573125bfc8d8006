package universal.meeting.push.protocol;

/**
 * Values written as n * 1000 are milliseconds. A socket read timeout of zero means no limit.
 */
public class MqttConfig {
	
	/**
	 * The socket connect timeout
	 */
	public static final int SO_CONNECT_TIMEOUT = 90 * 1000;
	
	/**
	 * The socket read timeout
	 */
	public static final int SO_READ_TIMEOUT = 0;
	
	/**
	 * The mqtt protocol's keepalive interval
	 */
	public static final int MQ_KEEP_ALIVE_TIMEOUT = 180;
	
	/**
	 * The mqtt message timeout
	 */
	public static final int MQ_MESSAGE_TIMEOUT = 90 * 1000;

    public static final boolean USE_WAKE_LOCK = false;
	
}
