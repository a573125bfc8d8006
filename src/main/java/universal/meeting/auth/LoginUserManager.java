/*
 * Remembers login passwords per user name and meeting id through the content resolver, using the
 * URIs and column names in LoginUserContract. Lookups return the stored password or null.
 * addLoginedUser uses a lookup to choose between inserting a new row and updating the password of
 * an existing one. The singleton keeps whichever context it was first given.
 */
package universal.meeting.auth;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import universal.meeting.auth.LoginUserContract.RememberLoginUser;

public class LoginUserManager  {

    private static LoginUserManager mLoginUsrMn = null;
    private Context mContext = null ;

    private LoginUserManager(Context cxt)
    {
        mContext = cxt ;
    }

    /**
     * Synchronized, so concurrent first calls create only one instance. The context from the first
     * call is kept, and later arguments are ignored.
     */
    public static synchronized LoginUserManager getInstance(Context ctx) {
        if (mLoginUsrMn == null) {
            mLoginUsrMn = new LoginUserManager(ctx);
        }
        return mLoginUsrMn;
    }

    /**
     * 根据用户名去数据库中查询是否有记录
     * 
     * @param uid 用户名
     * @return 返回所查到的密码
     */
    public String getLoginedUserPasswordByUid(String uid)
    {
        String tempStr = null ;

        Cursor c = mContext.getContentResolver().query(
                LoginUserContract.USER_URI,
                LoginUserContract.UserQuery,
                LoginUserContract.RememberLoginUser._USER_NAME +"=?",
                new String[]{uid},
                null);
        // Matches on user name alone, so when the user has rows for several meetings, this returns
        // the password of the first row the cursor yields.
        if ((c != null) && (c.moveToNext())) {
            tempStr = c.getString(c.getColumnIndex(LoginUserContract.RememberLoginUser._USER_PSWD));
        }
        if (c != null) {
            c.close();
        }
        return tempStr;
    }

    /**
     * 根据所输入的用户名和会议ID去数据库中查询是否有记录
     * 
     * @param usrname 用户名
     * @param meetingid 会议ID
     * @return 返回所查到的密码
     */
    public String getLoginedUserPasswd(String usrname,String meetingid)
    {
        String tempStr = null ;

        Cursor c = mContext.getContentResolver().query(
                LoginUserContract.USER_URI,
                LoginUserContract.UserQuery,
                LoginUserContract.RememberLoginUser._USER_NAME +"=? and "+
                LoginUserContract.RememberLoginUser._MEETING_ID +"=?",
                new String[]{usrname,meetingid},
                null);
        // Null means there is no row for this name and meeting pair, or the stored password is
        // null; addLoginedUser treats both cases as nothing stored.
        if ((c != null) && (c.moveToNext())) {
            tempStr = c.getString(c.getColumnIndex(LoginUserContract.RememberLoginUser._USER_PSWD));
        }
        if (c != null) {
            c.close();
        }
        return tempStr;
    }

    /**
     * 把新的登录用户的信息添加到数据库中，同一会议已经存在相同的用户名，但是密码不相同，则更新该用户名的密码
     * 
     * @param usrname : 用户名
     * @param passwd : 密码
     * @param meetingid : 会议ID
     * @param meetingname : 会议名称
     * @return 返回结果，是否添加成功
     */
    public boolean addLoginedUser(String usrname,String meetingid,String meetingname,
        String passwd)
    {
        // There are three outcomes: null leads to an insert, a different password leads to an
        // update, and an equal password leads to no write at all and returns true. For example,
        // saved "a" with passwd "a" returns true without any provider call.
        String savedPasswd = getLoginedUserPasswd(usrname, meetingid) ;
        if (savedPasswd == null) {
            ContentValues value = new ContentValues();
            value.put(RememberLoginUser._USER_NAME, usrname);
            value.put(RememberLoginUser._MEETING_ID, meetingid);
            value.put(RememberLoginUser._MEETING_NAME, meetingname);
            value.put(RememberLoginUser._USER_PSWD, passwd);
            Uri uri = mContext.getContentResolver().insert(
                    RememberLoginUser.CONTENT_URI, value);
            // The provider returns a null URI when the insert does not succeed, and this is
            // reported as false.
            if (uri == null) {
                return false;
            }
        } else if (savedPasswd.equals(passwd) == false) {
            int iCount = updateLoginedUserPasswd(usrname, meetingid, meetingname, passwd);
            // Zero updated rows is reported as false.
            if (iCount<1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 当相同的用户在相同的会议中输入不同的密码，则更新该密码
     * @param usrname: 用户名
     * @param passwd : 密码
     * @param meetingid : 会议ID
     * @param meetingname : 会议名
     * @return 返回更新的记录数
     */
    public int updateLoginedUserPasswd(String usrname,String meetingid,String meetingname,
        String passwd)
    {
        ContentValues value = new ContentValues();
        value.put(RememberLoginUser._USER_NAME, usrname);
        value.put(RememberLoginUser._MEETING_ID, meetingid);
        value.put(RememberLoginUser._MEETING_NAME, meetingname);
        value.put(RememberLoginUser._USER_PSWD, passwd);
        // Rewrites all four columns on every row matching both the name and the meeting id, and
        // returns the provider's count of changed rows.
        int iCount = mContext.getContentResolver().update(
               RememberLoginUser.CONTENT_URI,value ,
               RememberLoginUser._USER_NAME+"=? and "+RememberLoginUser._MEETING_ID+"=?",
               new String[]{usrname, meetingid});
        return iCount ;
    }

    /**
     * 删除在数据库中的登录用户的信息
     * @param usrname: 用户名
     * @param meetingid : 会议ID
     * @return : 当删除的项大于0时，返回该值，否则返回0
     */
    public int deleteLoginedUser(String usrname,String meetingid)
    {
        // Removes only the rows matching both the name and the meeting id. deleteLoginedUserByUid
        // removes the user's rows for every meeting.
        int iCount = mContext.getContentResolver().delete(
                RememberLoginUser.CONTENT_URI,
                RememberLoginUser._USER_NAME+"=? and "+RememberLoginUser._MEETING_ID+"=?",
                new String[]{usrname, meetingid}) ;
        return iCount ;
    }
    /**
     * 删除在数据库中该用户名的所有登录信息
     * @param uid: 用户名
     * @return : 当删除的项大于0时，返回该值，否则返回0
     */
    public int deleteLoginedUserByUid(String uid)
    {
        int iCount = mContext.getContentResolver().delete(
                RememberLoginUser.CONTENT_URI,
                RememberLoginUser._USER_NAME+"=?" ,
                new String[]{uid}) ;
        return iCount ;
    }
    
    /**
     * Has an empty body, so calling it changes nothing.
     */
    public void clear()
    {
    }

}
