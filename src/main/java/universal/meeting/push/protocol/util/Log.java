/*
 * Writes error, warning and debug messages to standard output, each prefixed with a fixed-width
 * level tag.
 */
package universal.meeting.push.protocol.util;

public class Log {

    /** log错误信息 */
    public static void e(String error){
        System.out.println("[ERROR]    " + error);
    }

    public static void w(String warning){
        System.out.println("[WARNG]    " + warning);
    }

    public static void d(String debug){
        System.out.println("[DEBUG]    " + debug);
    }

}
