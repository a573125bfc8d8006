/*
 * Keeps a SQLite table of downloaded documents and manages their files on external storage, scoped
 * to the current conference and logged-in user. Every public method reads the conference ID and
 * user ID fresh from ConfManager and AuthManager_new, so both must be available before any call.
 * Rows live in DocDatabaseHelper's table, and files live under DEFAULT_TARGET_DIR in a per-user,
 * per-meeting folder. File checks and deletes are confined to that folder through isInsideDir.
 * addDocRecord validates through checkAddPara, which may also clear an older row before the
 * insert, and getLocalDocList turns rows into items through intialLocalItemFromDBRecord.
 */
package universal.meeting.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.ConfManager;
import universal.meeting.doc.DocItem;
import universal.meeting.doc.DocLocalRecordItem;
import universal.meeting.util.MyLogger;

/** 
 * Center of local downloaded document management
 * 
 */
public class DLLocalCenter {

	/**
	 * Root for downloads; each user and meeting gets a subfolder, e.g. root + "u1/m7/" for user u1
	 * in meeting m7. onUpgrade deletes this whole tree.
	 */
	public static final String DEFAULT_TARGET_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "UniversalMeeting" + File.separator + "doc" + File.separator;
	private static final MyLogger sLogger = MyLogger.getLogger("DocLocalManager");

	/**
	 * Created lazily by getInstance and shared by every caller in the process.
	 */
	private static DLLocalCenter sInstance = null;

	private Context mContext = null;
	private DocDatabaseHelper mDBHelper;

	/**
	 * Synchronized so two first calls cannot build two instances. It keeps the application context
	 * rather than the one passed in, and later calls ignore their argument.
	 */
	public static synchronized DLLocalCenter getInstance(Context context){
		if (sInstance == null){
			sInstance = new DLLocalCenter(context.getApplicationContext());
		}

		return sInstance;
	}

	private DLLocalCenter(Context context) {
		mContext = context;
		// Building the helper does not open the database; that happens on the first
		// getReadableDatabase or getWritableDatabase call.
		mDBHelper = new DocDatabaseHelper(mContext);
	}

	/**
	 * Get download list of different document of certain conference
	 *  
	 * */
	public List<DocLocalRecordItem> getLocalDocList() {

		// Returns null, not an empty list, when the current meeting and user have no rows, so
		// callers must check for null.
		List<DocLocalRecordItem> list = null;
		final String meetingid = ConfManager.getInstance(mContext).getCurrConf().mCID;
		final String userid = AuthManager_new.getInstance(mContext).getLoginUser().mUID;

		SQLiteDatabase readDB = mDBHelper.getReadableDatabase();
		String rawSQL = String.format("SELECT * FROM %s WHERE meeting_id = ? AND user_id = ?", DocDatabaseHelper.DB_TABLE_LOCAL_DOC);
		// The IDs are bound as query arguments rather than spliced into the SQL text.
		Cursor c = readDB.rawQuery(rawSQL, new String[] { String.valueOf(meetingid), String.valueOf(userid) });
		int recordCount = c.getCount();
		if (recordCount > 0) {
			list = new ArrayList<DocLocalRecordItem>(recordCount);
			while(c.moveToNext()) {
				DocLocalRecordItem dItem = intialLocalItemFromDBRecord(c);
				if (dItem != null) {
					list.add(dItem);
				}
			}
		}
		c.close();
		return list;
	}

	/**
	 * Check if the certain record exists 
	 * */
	public boolean checkLocalRecordExsit(final String strLocalName, boolean bCheckLocalFile) {

		// Matches on local name within the current meeting and user. With bCheckLocalFile set, the
		// file must also exist in that user's meeting folder, so a row whose file was deleted
		// gives false.
		final String meetingid = ConfManager.getInstance(mContext).getCurrConf().mCID;
		final String userid = AuthManager_new.getInstance(mContext).getLoginUser().mUID;

		boolean bRes = false;
		SQLiteDatabase readDB = mDBHelper.getReadableDatabase();
		String rawSQL = String.format("SELECT id,local_path FROM %s WHERE meeting_id = ? AND local_name = ? AND user_id = ?", DocDatabaseHelper.DB_TABLE_LOCAL_DOC);
		Cursor c = readDB.rawQuery(rawSQL, new String[] { String.valueOf(meetingid), String.valueOf(strLocalName), String.valueOf(userid) });
		if (c.getCount() > 0) {
			if (bCheckLocalFile) {
				String local_name = strLocalName;
				bRes = checkLocalFileExsit(local_name);
			} else {
				bRes = true;
			}
		}
		c.close();

		return bRes;
	}

	/**
	 * Check if the certain download document exists
     * 
     * @param strLocalName
     * @return bRes
	 * */
	public boolean checkLocalFileExsit(final String strLocalName) {

		boolean bRes = false;
		final String meetingid = ConfManager.getInstance(mContext).getCurrConf().mCID;
		final String userid = AuthManager_new.getInstance(mContext).getLoginUser().mUID;
		// This is the same folder that addDocRecord stores as local_path, e.g. DEFAULT_TARGET_DIR
		// + "u1/m7/".
		String dir = DEFAULT_TARGET_DIR + userid + File.separator + meetingid + File.separator;

		if (TextUtils.isEmpty(strLocalName)){
			sLogger.e("Invalide para: strLocalPath: " + dir + " strLocalName:" + strLocalName);
		} else {
			File fileTarget = new File(dir, strLocalName);
			// A name such as "../other/x.pdf" resolves outside the folder, so isInsideDir fails
			// and the result is false even if that file exists.
			bRes = isInsideDir(new File(dir), fileTarget) && fileTarget.exists();
		}
		
		return bRes;
	}

	/**
	 * Add document download record 
	 * 
	 * @param ri
	 * @return bRes
	 * */
	public boolean addDocRecord(DocItem ri) {

		boolean bRes = false;

		// Validation runs first and may already delete an older row with the same download URL, so
		// an insert that then fails leaves no record for that URL.
		if (!checkAddPara(ri)) {
			sLogger.e("Can not addLocalDocRecord with invalide para: " + ri);
			return bRes;
		}
		final String meetingid = ConfManager.getInstance(mContext).getCurrConf().mCID;
		final String userid = AuthManager_new.getInstance(mContext).getLoginUser().mUID;

		ContentValues cv = new ContentValues();
		cv.put("meeting_id", meetingid);
		// local_path holds only the folder and local_name holds the file name; both local_name and
		// remote_name come from mName.
		cv.put("local_path", DEFAULT_TARGET_DIR + userid + File.separator + meetingid + File.separator);
		cv.put("local_name", ri.mName);
		cv.put("remote_name", ri.mName);
		cv.put("remote_type", ri.mType);
		cv.put("remote_dir", ri.mDir);
		cv.put("remote_url", ri.mDownloadURL);
		cv.put("remote_online_dir", ri.mOnLineURL);
		cv.put("remote_size", ri.mSize);
		cv.put("user_id ", userid);
		
		// insert returns the new row ID, or -1 on failure, so only a positive ID counts as
		// success.
		long insertRes = mDBHelper.getWritableDatabase().insert(DocDatabaseHelper.DB_TABLE_LOCAL_DOC, "", cv);
		sLogger.i("addLocalDocRecord, add new record: " + ri.mName + " res: " + insertRes);
		bRes = (insertRes > 0);

		return bRes;
	}
	
	/**
	 * Remove the download record of the document with the given url from the database
	 * 
	 * @param url
	 * @return bRes
	 */
	public boolean removeDocRecord(String url){
		// Stays true even when no row matches; only an SQLException yields false.
		boolean bRes = true;
		final String meetingid = ConfManager.getInstance(mContext).getCurrConf().mCID;
		final String userid = AuthManager_new.getInstance(mContext).getLoginUser().mUID;
		SQLiteDatabase writeDB = mDBHelper.getWritableDatabase();
		String rawSQL = String.format("DELETE FROM %s WHERE meeting_id = ? AND remote_url = ? AND user_id = ?", DocDatabaseHelper.DB_TABLE_LOCAL_DOC);
		
		try{
			writeDB.execSQL(rawSQL, new Object[] { String.valueOf(meetingid), String.valueOf(url), String.valueOf(userid) });
		}catch(SQLException e){
			e.printStackTrace();
			return false;
		}	
		sLogger.d("removeDocRecord:" + rawSQL);
		return bRes;
	}

	/**
	 * Delete the downloaded document
	 * 
	 * @param name
	 * */
	public void delLocalDoc(String name) {
		final String meetingid = ConfManager.getInstance(mContext).getCurrConf().mCID;
		final String userid = AuthManager_new.getInstance(mContext).getLoginUser().mUID;
		String dir = DEFAULT_TARGET_DIR + userid + File.separator + meetingid + File.separator;
		
		// Only the file is removed and its database row stays; removeDocRecord deletes rows
		// separately. A rejected name returns silently, and the result of delete is ignored.
		File fileTarget = new File(dir, name);
		if (!isInsideDir(new File(dir), fileTarget)) {
			sLogger.e("Invalide para: name: " + name);
			return;
		}
		if (fileTarget.exists()) {
			sLogger.d("deleteLocalFile:" + fileTarget.getAbsolutePath());
			fileTarget.delete();
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." segments and symlinks, so a target counts as
	 * inside only if its resolved path starts with the folder path plus a separator. The trailing
	 * separator also keeps a sibling folder such as "m70" from matching "m7". An IOException while
	 * resolving counts as outside.
	 */
	private static boolean isInsideDir(File dir, File target) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Check validity of the input parameters
     * 
     * @param docItem    the document need to be add
     * @return bRes      return true if check successfully, return false if not
	 * */
	private boolean checkAddPara(DocItem docItem) {

		// Name, type, download URL and size must be non-empty, while the remote directory and
		// online URL may be null.
		boolean bRes = false;

		if (docItem == null) {
			sLogger.e("Invalid para: docItem is null");
		} else if (docItem.mName == null || docItem.mName.length() < 1) {
			sLogger.e(String.format("Invalid para: docItem: %s, docItem.mLocalName: %s", docItem, docItem.mName));
		} else if (docItem.mType == null || docItem.mType.length() < 1) {
			sLogger.e(String.format("Invalid para: docItem: %s, docItem.mRemoteType: %s", docItem, docItem.mType));
		} else if (docItem.mDownloadURL == null || docItem.mDownloadURL.length() < 1) {
			sLogger.e(String.format("Invalid para: docItem: %s, docItem.mRemoteDownloadURL: %s", docItem, docItem.mDownloadURL));
		} else if (docItem.mSize == null || docItem.mSize.length() < 1) {
			sLogger.e(String.format("Invalid para: docItem: %s, docItem.mRemoteSize: %s", docItem, docItem.mSize));
		} else {
			// If a row with this name exists, the row with this download URL is deleted. A
			// repeated download of the same URL then replaces its record instead of adding a
			// second one. A row with the same name but a different URL is kept.
			if (checkLocalRecordExsit(docItem.mName, false)) {
				removeDocRecord(docItem.mDownloadURL);
			}
			bRes = true;
		}
		
		return bRes;
	}

	/**
	 * Create a document record item from the current row of the cursor
     * 
     * @param c  the record cursor
     * @return recordRes
	 * */
	private DocLocalRecordItem intialLocalItemFromDBRecord(Cursor c) {

		// Reads the cursor's current row, so the caller must already have moved onto a row. The id
		// and user_id columns are not copied into the item.
		DocLocalRecordItem recordRes = null;
		if (c != null) {
			recordRes = new DocLocalRecordItem();
			recordRes.mMeetingID = c.getString(c.getColumnIndex("meeting_id"));
			recordRes.mLocalPath = c.getString(c.getColumnIndex("local_path"));
			recordRes.mLocalName = c.getString(c.getColumnIndex("local_name"));
			recordRes.mRemoteName = c.getString(c.getColumnIndex("remote_name"));
			recordRes.mRemoteType = c.getString(c.getColumnIndex("remote_type"));
			recordRes.mRemoteDir = c.getString(c.getColumnIndex("remote_dir"));
			recordRes.mRemoteDownloadURL = c.getString(c.getColumnIndex("remote_url"));
			recordRes.mRemoteOnLineURL = c.getString(c.getColumnIndex("remote_online_dir"));
			recordRes.mRemoteSize = c.getString(c.getColumnIndex("remote_size"));
		}

		return recordRes;
	}

	/**
	 * Database for document
     * 
	 * */
	public static class DocDatabaseHelper extends SQLiteOpenHelper {

		public static final String DB_TABLE_LOCAL_DOC	= "local_doc_record";
		public static final String DB_NAME				= "doc_local_path.db";
		/**
		 * Raising this version triggers onUpgrade, which wipes the table and every downloaded
		 * file.
		 */
		public static final int DATABASE_VERSION		= 1001;

		/**
		 * The table name is written out here rather than built from DB_TABLE_LOCAL_DOC, so the two
		 * must be kept equal. Every column but the integer key is text, so sizes are stored as
		 * strings.
		 */
		private static final String DOC_DB_CREATE_SQL	= "CREATE TABLE local_doc_record (id integer primary key, remote_url text, local_path text, local_name text, remote_name text, remote_type text, remote_dir text, remote_online_dir text, remote_size text, meeting_id text, user_id text)";
		
		private DocDatabaseHelper(Context context) {
			super(context, DB_NAME, null, DATABASE_VERSION);  
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DOC_DB_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
           
			// Upgrade keeps no data: the table is recreated empty and the download tree for all
			// users and meetings is deleted, so no row points at a missing file.
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_LOCAL_DOC);			  
            db.execSQL(DOC_DB_CREATE_SQL);
            
			final File localPath = new File(DEFAULT_TARGET_DIR);
			delete(localPath);
		}
		
		/**
		 * Deletes depth first: a file is removed at once, while a directory's children are removed
		 * before the directory, since File.delete only removes an empty directory. A null
		 * listFiles result is treated as an empty folder. A path that is neither file nor
		 * directory is left alone, and failed deletes are ignored.
		 */
		public static void delete(File file){
			
			if(file.isFile()){ 
				file.delete(); 
				return;
			}
			
			if(file.isDirectory()){ 
				File[] childFiles = file.listFiles(); 
				if (childFiles == null || childFiles.length == 0) {
					file.delete();
					return;
				}
				
				for(int i=0; i<childFiles.length; i++){
					delete(childFiles[i]);
				}
				file.delete();
			}
		}
	}
}
