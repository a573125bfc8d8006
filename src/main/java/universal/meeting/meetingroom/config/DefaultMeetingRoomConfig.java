/*
 * Holds shared constants for the meeting-room module: the local database name and version, keys
 * for values passed between screens, and user-facing messages. MeetingRoomDBManager opens the same
 * file name as a literal rather than through MEETING_ROOM_DB_NAME, so any change here must be
 * repeated there.
 */
package universal.meeting.meetingroom.config;

/**
 * 配置信息
 */
public class DefaultMeetingRoomConfig {
	/** MEETING_ROOM_DB_ 数据库配置 **/
	public final static String MEETING_ROOM_DB_NAME = "meeting_room.db";
	/** 数据库版本号 **/
	public final static int MEETING_ROOM_DB_VERSION = 1;

	/** MY_INTENT_ 我的意图 **/
	/** 预约会议室的起始时间 **/
	public final static String BOOKING_MEETING_ROOM_START_TIME = "book_meeting_room_start_time";
	/** 预约会议室的详细信息 **/
	public final static String BOOKING_MEETING_ROOM_ORDER_DETAIL = "book_meeting_room_order_detail";
	/** 预定的会议室的名称 **/
	public static final String MEETING_ROOM_NAME = "meeting_book_name";
	/** 预定的 ID **/
	public static final String MEETING_ROOM_ID = "meeting_room_id";
	/** 是否是我的预定 **/
	public static final String IS_OWN_ORDER = "isOwnOrder";
	/**
	 * Year, month and day are carried as separate keys.
	 */
	public static final String INTENT_YEAR = "intent_year";
	public static final String INTENT_MONTH = "intent_month";
	public static final String INTENT_DAY = "intent_day";
	public static final String DATE = "date";

	/** OTHERS **/
	/** 加载信息提示 **/
	public final static String PROGRESS_LOADING = "正在加载数据，请稍后...";
	public final static String NOT_HAVE_BOOK_ROOM_SEARCH = "没有查到符合条件的会议室";

}
