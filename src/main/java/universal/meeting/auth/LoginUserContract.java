/*
 * Constants shared by LoginUserManager and a content provider: the authority, the table name used
 * in URIs, the column names, and the projection used for password lookups.
 */
package universal.meeting.auth;

import android.net.Uri;

public class LoginUserContract {

    public static final String AUTHORITY= "universal.meeting.auth.LoginUserProvider";
    public static final String DB_NAME = "loginuser" ;
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Built from the same authority and table name as RememberLoginUser.CONTENT_URI, so both
     * address the "LoginUserTab" path. Queries use this URI, while inserts, updates and deletes
     * use CONTENT_URI.
     */
    public static final Uri USER_URI=
            Uri.parse("content://"+AUTHORITY+"/"+LoginUserContract.RememberLoginUser.NAME);

    /**
     * The projection used by LoginUserManager queries; it includes the password column that the
     * lookups read.
     */
    public static String[] UserQuery = new String[]{
        LoginUserContract.RememberLoginUser._USER_NAME,
        LoginUserContract.RememberLoginUser._USER_PSWD,
        LoginUserContract.RememberLoginUser._MEETING_ID,
        LoginUserContract.RememberLoginUser._MEETING_NAME
    };

    public static class RememberLoginUser {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
                "LoginUserTab");
        public static final String NAME="LoginUserTab";
        public static final String _ID = "_id" ;
        public static final String _MEETING_ID = "_meetingid" ;
        public static final String _USER_NAME = "_uname" ;
        public static final String _MEETING_NAME = "_meetingname" ;
        public static final String _USER_PSWD = "_pswd" ;

        public static final String _EXTEND_1="_extend_1" ;
        public static final String _EXTEND_2="_extend_2" ;
        public static final String _EXTEND_3="_extend_3" ;

    }

}
