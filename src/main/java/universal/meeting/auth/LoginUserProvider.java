/*
 * A ContentProvider over one SQLite table of remembered logins, opened through a private
 * SQLiteOpenHelper created in onCreate. Every entry point first runs checkUri. It accepts only the
 * AUTHORITY/NAME path of LoginUserContract and throws IllegalArgumentException for anything else,
 * including a path with a row id appended. The call then goes straight to the table with the
 * caller's selection, projection and sort order.
 */
package universal.meeting.auth;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import universal.meeting.auth.LoginUserContract.RememberLoginUser;

/**
 * The remembered logins of LoginUserContract: table LoginUserTab of database "loginuser".
 */
public class LoginUserProvider extends ContentProvider {

    private static final int DB_VERSION = 1;
    private static final int CODE_USERS = 1;
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sMatcher.addURI(LoginUserContract.AUTHORITY, RememberLoginUser.NAME, CODE_USERS);
    }

    private SQLiteOpenHelper mHelper;

    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            // Schema version 1 with an empty onUpgrade, so raising DB_VERSION alone leaves the
            // existing table as it is.
            super(context, LoginUserContract.DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every column except _ID has TEXT affinity, so a number put in, such as a meeting id,
            // reads back as a string.
            db.execSQL("CREATE TABLE " + RememberLoginUser.NAME + " ("
                    + RememberLoginUser._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + RememberLoginUser._MEETING_ID + " TEXT, "
                    + RememberLoginUser._USER_NAME + " TEXT, "
                    + RememberLoginUser._MEETING_NAME + " TEXT, "
                    + RememberLoginUser._USER_PSWD + " TEXT, "
                    + RememberLoginUser._EXTEND_1 + " TEXT, "
                    + RememberLoginUser._EXTEND_2 + " TEXT, "
                    + RememberLoginUser._EXTEND_3 + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // The helper opens the database lazily, on the first getReadableDatabase or
        // getWritableDatabase call.
        mHelper = new DBHelper(getContext());
        return true;
    }

    private static void checkUri(Uri uri) {
        if (sMatcher.match(uri) != CODE_USERS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        checkUri(uri);
        // No grouping or having is applied. The cursor gets no notification URI, and the write
        // methods send no change notifications.
        return mHelper.getReadableDatabase().query(RememberLoginUser.NAME, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        checkUri(uri);
        return "vnd.android.cursor.dir/vnd.universal.meeting.loginuser";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        long id = mHelper.getWritableDatabase().insert(RememberLoginUser.NAME, null, values);
        // SQLite's insert returns -1 on failure, which becomes null; otherwise the new row id is
        // appended, so id 3 gives the table URI plus "/3".
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkUri(uri);
        return mHelper.getWritableDatabase().delete(RememberLoginUser.NAME, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkUri(uri);
        return mHelper.getWritableDatabase().update(RememberLoginUser.NAME, values, selection, selectionArgs);
    }
}
