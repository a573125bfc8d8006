/*
 * Process-wide static map from a string key to a Handler; putMap replaces any Handler already
 * under that key, and getMap returns null for a key that is not present.
 */
package universal.meeting.meetingroom.tool;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * 按键保存Handler，用于在不同的Activity间传递数据
 */
public class HandlerMap {
    private static Map<Object, Handler> map = new HashMap<Object, Handler>();

    public static void putMap(String key, Handler val) {
        map.put(key, val);
    }

    public static Handler getMap(String key) {
        return map.get(key);
    }

    public static void removeMap(String key) {
        map.remove(key);
    }
}
