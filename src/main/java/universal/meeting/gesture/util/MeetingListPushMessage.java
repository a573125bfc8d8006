package universal.meeting.gesture.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import universal.meeting.BaseApp;
import universal.meeting.message.util.MessageConstants;

/**
 * Unread push messages per meeting, as the push receiver records them in the table
 * whichMeetingHasNewMessage(uid, meetingId, isNew) of the database "messageDB". The table exists
 * only after the first push arrives, so a missing table counts as no messages.
 */
public class MeetingListPushMessage {

	private SQLiteDatabase open() {
		return BaseApp.getInstance().openOrCreateDatabase(MessageConstants.NEW_MEETING_MESSAGE_RECORD_DB,
				Context.MODE_PRIVATE, null);
	}

	/** Number of unread messages of the user in the meeting. */
	public int getMessageNum(String uid, String meetingId) {
		SQLiteDatabase db = open();
		try {
			Cursor c = db.rawQuery("select count(*) from " + MessageConstants.NEW_MEETING_MESSAGE_RECORD_TABLE
					+ " where uid=? and meetingId=? and isNew=?", new String[] { uid, meetingId,
					String.valueOf(MessageConstants.NEW_MEETING_MESSAGE_RECORD_ISNEW_YES) });
			try {
				return c.moveToFirst() ? c.getInt(0) : 0;
			} finally {
				c.close();
			}
		} catch (SQLiteException e) {
			return 0;
		} finally {
			db.close();
		}
	}

	/** Marks the user's messages of the meeting as read. */
	public void updateIsNew(String uid, String meetingId) {
		SQLiteDatabase db = open();
		try {
			ContentValues cv = new ContentValues();
			cv.put("isNew", MessageConstants.NEW_MEETING_MESSAGE_RECORD_ISNEW_NO);
			db.update(MessageConstants.NEW_MEETING_MESSAGE_RECORD_TABLE, cv, "uid=? and meetingId=?",
					new String[] { uid, meetingId });
		} catch (SQLiteException e) {
			// no table: nothing to mark
		} finally {
			db.close();
		}
	}
}
