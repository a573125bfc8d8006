/*
 * Shared static settings naming the table and store that record which meetings have new messages,
 * plus the flag values 1 and 0.
 */
package universal.meeting.message.util;

public class MessageConstants {

    // 新消息记录的表名
    public static String NEW_MEETING_MESSAGE_RECORD_TABLE = "whichMeetingHasNewMessage";
    // 新消息记录的存储名
    public static String NEW_MEETING_MESSAGE_RECORD_DB = "messageDB";

    // 该会议未读消息标志位，1为有未读消息
    public static int NEW_MEETING_MESSAGE_RECORD_ISNEW_YES = 1;
    // 该会议未读消息标志位，0为无未读消息
    public static int NEW_MEETING_MESSAGE_RECORD_ISNEW_NO = 0;

}
