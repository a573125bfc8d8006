/*
 * Stores records of downloaded documents in one SQLite table and checks or deletes their files on
 * external storage. Rows are found by meeting id, local name and user id. A record's file lives at
 * DEFAULT_TARGET_DIR + mLocalPath, with mLocalName as the file name. Callers reach one shared
 * instance through getInstance, and every query opens the helper's database and closes its cursor
 * before returning. A database version change wipes both the table and the whole document
 * directory.
 */
package universal.meeting.doc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import universal.meeting.util.MyLogger;

public class DocLocalManager {
	private static final MyLogger sLogger = MyLogger.getLogger("DocLocalManager");
	
	/**
	 * Computed once when the class loads and ends with a separator, so a sub path appends
	 * directly; for example, local path "m1" with name "a.pdf" resolves to <external
	 * storage>/UniversalMeeting/doc/m1/a.pdf.
	 */
	public static final String DEFAULT_TARGET_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "UniversalMeeting" + File.separator + "doc" + File.separator;
	private static DocLocalManager sInstance = null;
	private Context mContext = null;
	private DocDatabaseHelper mDBHelper; 

	/**
	 * Synchronized lazy singleton. It keeps the application context rather than the caller's, so
	 * passing an activity does not hold that activity, and the first caller creates the instance
	 * for all later ones.
	 */
	public static synchronized DocLocalManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DocLocalManager(context.getApplicationContext());
		}
		return sInstance;
	}

	private DocLocalManager(Context context) {
		mContext = context;
		mDBHelper = new DocDatabaseHelper(mContext);
	}

	/**
	 * Returns the first matching row as an item, or null when the meeting id or local name is
	 * empty or nothing matches. String.valueOf binds a null userID as the text "null" rather than
	 * SQL NULL.
	 */
	public DocLocalRecordItem getRequestedLocalRecord(String userID, String strMeetingID, String strLocalName) {
		DocLocalRecordItem dRes = null;
		if (TextUtils.isEmpty(strMeetingID) || TextUtils.isEmpty(strLocalName)) {
			sLogger.e("Invalide para:strMeetingID: " + strMeetingID + " strLocalName:" + strLocalName);
		} else {
			SQLiteDatabase readDB = mDBHelper.getReadableDatabase();
			String rawSQL = String.format("SELECT * FROM %s WHERE meeting_id = ? AND local_name = ? AND user_id =?", DocDatabaseHelper.DB_TABLE_LOCAL_DOC);
			Cursor c = readDB.rawQuery(rawSQL, new String[] { strMeetingID, strLocalName, String.valueOf(userID) });
			if (c.moveToFirst()) {
				dRes = intialLocalItemFromDBRecord(c);
			}
			c.close();
		}
		return dRes;
	}
	
	/**
	 * Returns null, not an empty list, both for an empty meeting id and for no matching rows, so
	 * callers must test for null. The cursor starts before the first row, so the moveToNext loop
	 * visits every row.
	 */
	public List<DocLocalRecordItem> getRequestedDocList(String userID, String strMeetingID) {
		List<DocLocalRecordItem> lRes = null;
		if (TextUtils.isEmpty(strMeetingID)) {
			sLogger.e("Invalide para: strMeetingID: " + strMeetingID);
		} else {
			SQLiteDatabase readDB = mDBHelper.getReadableDatabase();
			String rawSQL = String.format("SELECT * FROM %s WHERE meeting_id = ? AND user_id =?", DocDatabaseHelper.DB_TABLE_LOCAL_DOC);
			Cursor c = readDB.rawQuery(rawSQL, new String[] { strMeetingID, String.valueOf(userID) });
			int recordCount = c.getCount();
			if (recordCount > 0) {
				lRes = new ArrayList<DocLocalRecordItem>(recordCount);
				while (c.moveToNext()) {
					DocLocalRecordItem dItem = intialLocalItemFromDBRecord(c);
					if (dItem != null) {
						lRes.add(dItem);
					}
				}
			}
			c.close();
		}
		return lRes;
	}

	/**
	 * With bCheckLocalFile false, any matching row makes the result true. With it true, only the
	 * first row's local_path is used to test whether the file exists on disk.
	 */
	public boolean checkLocalRecordExsit(String userID, String strMeetingID, String strLocalName, boolean bCheckLocalFile) {
		boolean bRes = false;
		if (TextUtils.isEmpty(strMeetingID) || TextUtils.isEmpty(strLocalName)) {
			sLogger.e("Invalide para: strMeetingID: " + strMeetingID + " strLocalName:" + strLocalName);
		} else {
			SQLiteDatabase readDB = mDBHelper.getReadableDatabase();
			String rawSQL = String.format("SELECT id,local_path FROM %s WHERE meeting_id = ? AND local_name = ? AND user_id =?", DocDatabaseHelper.DB_TABLE_LOCAL_DOC);
			Cursor c = readDB.rawQuery(rawSQL, new String[] { strMeetingID, strLocalName, String.valueOf(userID) });
			if (c.getCount() > 0) {
				if (bCheckLocalFile) {
					c.moveToFirst();
					String local_path = c.getString(c.getColumnIndex("local_path"));
					String local_name = strLocalName;
					bRes = checkLocalFileExsit(local_path, local_name);
				} else {
					bRes = true;
				}
			}
			c.close();
		}
		return bRes;
	}

	/**
	 * Only tests existence and does not touch the database; an empty path or name returns false.
	 */
	public boolean checkLocalFileExsit(String strLocalPath, String strLocalName) {
		boolean bRes = false;
		if (TextUtils.isEmpty(strLocalPath) || TextUtils.isEmpty(strLocalName)) {
			sLogger.e("Invalide para: strLocalPath: " + strLocalPath + " strLocalName:" + strLocalName);
		} else {
			String targetFilePath = DEFAULT_TARGET_DIR + strLocalPath;
			File fileTarget = new File(targetFilePath, strLocalName);
			bRes = fileTarget.exists();
		}
		return bRes;
	}

	/**
	 * Writes the item's fields plus userID as a new row after checkAddPara passes. insert returns
	 * the new row id, or -1 on failure, so only a positive id counts as success. No uniqueness is
	 * enforced, so adding the same item twice creates two rows.
	 */
	public boolean addLocalDocRecord(String userID, DocLocalRecordItem tLocalItem) {
		boolean bRes = false;
		if (!checkAddPara(tLocalItem)) {
			sLogger.e("Can not addLocalDocRecord with invalide para: " + tLocalItem);
		} else {
			ContentValues cv = new ContentValues();
			cv.put(DocDatabaseHelper.DB_KEY_MEETING_ID, tLocalItem.mMeetingID);
			cv.put(DocDatabaseHelper.DB_KEY_LOCAL_TMP, tLocalItem.mTempFilePath);
			cv.put(DocDatabaseHelper.DB_KEY_LOCAL_PATH, tLocalItem.mLocalPath);
			cv.put(DocDatabaseHelper.DB_KEY_LOCAL_NAME, tLocalItem.mLocalName);
			cv.put(DocDatabaseHelper.DB_KEY_REMOTE_NAME, tLocalItem.mRemoteName);
			cv.put(DocDatabaseHelper.DB_KEY_REMOTE_TYPE, tLocalItem.mRemoteType);
			cv.put(DocDatabaseHelper.DB_KEY_REMOTE_DIR, tLocalItem.mRemoteDir);
			cv.put(DocDatabaseHelper.DB_KEY_REMOTE_URL, tLocalItem.mRemoteDownloadURL);
			cv.put(DocDatabaseHelper.DB_KEY_REMOTE_ONLINE_URL, tLocalItem.mRemoteOnLineURL);
			cv.put(DocDatabaseHelper.DB_KEY_REMOTE_SIZE, tLocalItem.mRemoteSize);
			cv.put(DocDatabaseHelper.DB_KEY_USER_ID, userID);

			SQLiteDatabase writeDB = mDBHelper.getWritableDatabase();
			long insertRes = writeDB.insert(DocDatabaseHelper.DB_TABLE_LOCAL_DOC, "", cv);
			sLogger.i("addLocalDocRecord, add new record: " + tLocalItem.mLocalName + " res: " + insertRes);
			if (insertRes > 0) {
				bRes = true;
			}
		}
		return bRes;
	}

	/**
	 * Returns true even when no row matched. It returns false only for an empty meeting id or
	 * local name, or when execSQL throws an SQLException. The file on disk is left alone.
	 */
	public boolean removeLocalDocRecord(String userID, String strMeetingID, String strLocalName) {
		boolean bRes = true;
		if (TextUtils.isEmpty(strMeetingID) || TextUtils.isEmpty(strLocalName)) {
			sLogger.e("Invalide para: strMeetingID: " + strMeetingID + " strLocalName:" + strLocalName);
			bRes = false;
		} else {
			SQLiteDatabase writeDB = mDBHelper.getWritableDatabase();
			String rawSQL = String.format("DELETE FROM %s WHERE meeting_id = ? AND local_name = ? AND user_id = ?", DocDatabaseHelper.DB_TABLE_LOCAL_DOC);
			try {
				writeDB.execSQL(rawSQL, new Object[] { strMeetingID, strLocalName, String.valueOf(userID) });
			} catch (SQLException e) {
				e.printStackTrace();
				bRes = false;
			}
		}
		return bRes;
	}

	/**
	 * A missing file is a no-op, and the result of File.delete is not checked; the database row is
	 * left alone.
	 */
	public void deleteLocalFile(String strLocalPath, String strLocalName) { 
		if (TextUtils.isEmpty(strLocalPath) || TextUtils.isEmpty(strLocalName)) {
			sLogger.e("Invalide para: strLocalPath: " + strLocalPath + " strLocalName:" + strLocalName);
		} else {
			String targetFilePath = DEFAULT_TARGET_DIR + strLocalPath;
			File fileTarget = new File(targetFilePath, strLocalName);
			if (fileTarget.exists()) {
				sLogger.d("deleteLocalFile:" + fileTarget.getAbsolutePath());
				fileTarget.delete();
			}
		}
	}
	
	/**
	 * Reads the current row by column name, so it needs a cursor from SELECT * with all these
	 * columns; the row's id and user_id are not copied into the item.
	 */
	private DocLocalRecordItem intialLocalItemFromDBRecord(Cursor c) {
		DocLocalRecordItem recordRes = null;
		if (c != null) {
			recordRes = new DocLocalRecordItem();
			recordRes.mMeetingID = c.getString(c.getColumnIndex(DocDatabaseHelper.DB_KEY_MEETING_ID));
			recordRes.mTempFilePath = c.getString(c.getColumnIndex(DocDatabaseHelper.DB_KEY_LOCAL_TMP));
			recordRes.mLocalPath = c.getString(c.getColumnIndex(DocDatabaseHelper.DB_KEY_LOCAL_PATH));
			recordRes.mLocalName = c.getString(c.getColumnIndex(DocDatabaseHelper.DB_KEY_LOCAL_NAME));
			recordRes.mRemoteName = c.getString(c.getColumnIndex(DocDatabaseHelper.DB_KEY_REMOTE_NAME));
			recordRes.mRemoteType = c.getString(c.getColumnIndex(DocDatabaseHelper.DB_KEY_REMOTE_TYPE));
			recordRes.mRemoteDir = c.getString(c.getColumnIndex(DocDatabaseHelper.DB_KEY_REMOTE_DIR));
			recordRes.mRemoteDownloadURL = c.getString(c.getColumnIndex(DocDatabaseHelper.DB_KEY_REMOTE_URL));
			recordRes.mRemoteOnLineURL = c.getString(c.getColumnIndex(DocDatabaseHelper.DB_KEY_REMOTE_ONLINE_URL));
			recordRes.mRemoteSize = c.getString(c.getColumnIndex(DocDatabaseHelper.DB_KEY_REMOTE_SIZE));
		}
		return recordRes;
	}

	/**
	 * Checks fields in order and logs only the first null or empty one. mRemoteDir is not checked,
	 * so it may be null, while every other string field must be non-empty.
	 */
	private boolean checkAddPara(DocLocalRecordItem docItem) {
		boolean paraResult = false;
		if (docItem == null) {
			sLogger.e("Invalid para: docItem is null");
		} else if (docItem.mMeetingID == null || docItem.mMeetingID.length() < 1) {
			sLogger.e(String.format("Invalid para: docItem: %s, docItem.mMeetingID: %s", docItem, docItem.mMeetingID));
		} else if (docItem.mTempFilePath == null || docItem.mTempFilePath.length() < 1) { 
			sLogger.e(String.format("Invalid para: docItem: %s, docItem.mTempFilePath: %s", docItem, docItem.mTempFilePath));
		} else if (docItem.mLocalPath == null || docItem.mLocalPath.length() < 1) {
			sLogger.e(String.format("Invalid para: docItem: %s, docItem.mLocalPath: %s", docItem, docItem.mLocalPath));
		} else if (docItem.mLocalName == null || docItem.mLocalName.length() < 1) {
			sLogger.e(String.format("Invalid para: docItem: %s, docItem.mLocalName: %s", docItem, docItem.mLocalName));
		} else if (docItem.mRemoteName == null || docItem.mRemoteName.length() < 1) {
			sLogger.e(String.format("Invalid para: docItem: %s, docItem.mRemoteName: %s", docItem, docItem.mRemoteName));
		} else if (docItem.mRemoteType == null || docItem.mRemoteType.length() < 1) {
			sLogger.e(String.format("Invalid para: docItem: %s, docItem.mRemoteType: %s", docItem, docItem.mRemoteType));
		} else if (docItem.mRemoteDownloadURL == null || docItem.mRemoteDownloadURL.length() < 1) {
			sLogger.e(String.format("Invalid para: docItem: %s, docItem.mRemoteDownloadURL: %s", docItem, docItem.mRemoteDownloadURL));
		} else if (docItem.mRemoteOnLineURL == null || docItem.mRemoteOnLineURL.length() < 1) {
			sLogger.e(String.format("Invalid para: docItem: %s, docItem.mRemoteOnLineURL: %s", docItem, docItem.mRemoteOnLineURL));
		} else if (docItem.mRemoteSize == null || docItem.mRemoteSize.length() < 1) {
			sLogger.e(String.format("Invalid para: docItem: %s, docItem.mRemoteSize: %s", docItem, docItem.mRemoteSize));
		} else {
			paraResult = true;
		}
		return paraResult;
	}

	/**
	 * Defines the single table and its column names. Note that DB_KEY_REMOTE_ONLINE_URL names the
	 * column remote_online_dir, which is where the online URL is stored.
	 */
	public static class DocDatabaseHelper extends SQLiteOpenHelper {

		public static final String DB_NAME = "doc_local_path.db";
		public static final String DB_TABLE_LOCAL_DOC = "local_doc_record";
		public static final String DB_KEY_MEETING_ID = "meeting_id";
		public static final String DB_KEY_USER_ID = "user_id";
		
		public static final String DB_KEY_LOCAL_TMP = "local_tmp";
		public static final String DB_KEY_LOCAL_PATH = "local_path";
		public static final String DB_KEY_LOCAL_NAME = "local_name";

		public static final String DB_KEY_REMOTE_NAME = "remote_name";
		public static final String DB_KEY_REMOTE_TYPE = "remote_type";
		public static final String DB_KEY_REMOTE_DIR = "remote_dir";
		public static final String DB_KEY_REMOTE_URL = "remote_url";
		public static final String DB_KEY_REMOTE_ONLINE_URL = "remote_online_dir";
		public static final String DB_KEY_REMOTE_SIZE = "remote_size";

		/**
		 * Any change to this number makes SQLiteOpenHelper call onUpgrade, which erases all
		 * records and files.
		 */
		public static final int DATABASE_VERSION = 1001;

		/**
		 * id is the only key; meeting_id, local_name and user_id carry no constraint, so duplicate
		 * rows are possible and lookups take the first.
		 */
		private static final String DOC_DB_CREATE_SQL = "CREATE TABLE " + DB_TABLE_LOCAL_DOC + " (id integer primary key, " + DB_KEY_REMOTE_URL + " text, " + DB_KEY_LOCAL_PATH
				+ " text, " + DB_KEY_LOCAL_TMP + " text, " + DB_KEY_LOCAL_NAME + " text, " + DB_KEY_REMOTE_NAME + " text, " + DB_KEY_REMOTE_TYPE + " text, " + DB_KEY_REMOTE_DIR
				+ " text, " + DB_KEY_REMOTE_ONLINE_URL + " text, " + DB_KEY_REMOTE_SIZE + " text, " + DB_KEY_MEETING_ID + " text, " + DB_KEY_USER_ID + " text)";

		private DocDatabaseHelper(Context context) {
			super(context, DB_NAME, null, DATABASE_VERSION);
		}

		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DOC_DB_CREATE_SQL);
		}

		/**
		 * Drops and recreates the table, discarding every record, then deletes the whole document
		 * directory, so no file is left without a record.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_LOCAL_DOC);
			db.execSQL(DOC_DB_CREATE_SQL);
			File localPath = new File(DEFAULT_TARGET_DIR);
			delete(localPath);
		}

		/**
		 * Recursive delete. A file is removed directly; a directory has its children deleted
		 * depth-first and is then removed. A null from listFiles is handled like an empty
		 * directory, and a path that is neither a file nor a directory is ignored.
		 */
		public static void delete(File file) {
			if (file.isFile()) {
				file.delete();
				return;
			}
			if (file.isDirectory()) {
				File[] childFiles = file.listFiles();
				if (childFiles == null || childFiles.length == 0) {
					file.delete();
					return;
				}
				for (int i = 0; i < childFiles.length; i++) {
					delete(childFiles[i]);
				}
				file.delete();
			}
		}

	}

}
