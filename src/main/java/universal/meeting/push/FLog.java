/*
 * Wraps Android logging for the push service: d writes each message at debug level under the tag
 * mqtt, and the service calls start when created and end when destroyed.
 */
package universal.meeting.push;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.BufferedWriter;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class FLog {
	
	private static final String MQTT_LOG_FILE_NAME = "mqtt.log";
	
	private BufferedWriter mWriter;//输出流
	
	private SimpleDateFormat mTimeFormat;//时间格式
	
	private final boolean ENABLE_FILE_LOG = false;//是否记录到日志文件中
	
	public FLog() {
		mTimeFormat = new SimpleDateFormat("[yy-MM-dd hh:mm:ss]    ");
	}
	
	public void start() {
	}
	
	public void d(String log) {
		Log.d("mqtt", log);
	}
	
	public void end() {
	}

}
