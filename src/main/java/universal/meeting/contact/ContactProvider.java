/*
 * A ContentProvider over three SQLite tables in contact.db. The URI's last path segment is used
 * directly as the table name, so no UriMatcher is involved. Every insert, update and delete
 * notifies observers of the given URI, and query registers its cursor on that URI, so open lists
 * refresh on any change. applyBatch wraps the whole batch in one transaction on the same database.
 */
package universal.meeting.contact;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The guest directory, authority universal.meeting.contact: tables contact (the guests of each
 * meeting), lookup (the name, pinyin and number keys that search matches) and organizations. The
 * path's last segment names the table; a lookup query lists each guest once.
 */
public class ContactProvider extends ContentProvider {

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// Version 1 with an empty onUpgrade: the tables are created once and never altered here.
		mHelper = new SQLiteOpenHelper(getContext(), "contact.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, name TEXT,"
						+ " telephonenum TEXT, short_num TEXT, position TEXT, sort_key TEXT, weight INTEGER,"
						+ " meeting_id TEXT, organization TEXT, emailaddress TEXT, icon_url TEXT)");
				db.execSQL("CREATE TABLE lookup (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, name TEXT,"
						+ " telephonenum TEXT, pinyin_name_key TEXT, position TEXT, str_index INTEGER, str_size INTEGER,"
						+ " organization TEXT, key TEXT, name_key TEXT, weight INTEGER, meeting_id TEXT, icon_url TEXT,"
						+ " index_type INTEGER)");
				db.execSQL("CREATE TABLE organizations (_id INTEGER PRIMARY KEY AUTOINCREMENT, organiztion_name TEXT,"
						+ " organiztion_tag TEXT, parent_tag TEXT, weight INTEGER, meeting_id TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// For a path ending in "lookup", rows are grouped by uid, so a guest with several search
		// keys appears once and SQLite takes the other columns from any one row of the group. The
		// other tables are returned row by row.
		String table = uri.getLastPathSegment();
		Cursor c = mHelper.getReadableDatabase().query(table, projection, selection, selectionArgs,
				table.equals("lookup") ? "uid" : null, null, sortOrder);
		// Ties the cursor to the queried URI, so a notifyChange on that URI marks the cursor's
		// data as changed.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(uri.getLastPathSegment(), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = mHelper.getWritableDatabase().delete(uri.getLastPathSegment(), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = mHelper.getWritableDatabase().update(uri.getLastPathSegment(), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** All operations of a batch in one transaction. */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The base applyBatch calls this provider's insert, update and delete once per
			// operation. getWritableDatabase returns the same open database each time, so all of
			// them join the transaction.
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			// Without setTransactionSuccessful, as when an operation throws, endTransaction rolls
			// back every change of the batch.
			db.endTransaction();
		}
	}
}
