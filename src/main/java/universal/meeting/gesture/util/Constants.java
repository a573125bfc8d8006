/*
 * Holds the "before" and "after" strings naming meeting-list slide directions.
 */
package universal.meeting.gesture.util;

public class Constants {
	public static String MEET_LIST_SLIDE_BEFORE="before";
	public static String MEET_LIST_SLIDE_AFTER="after";
	
}
