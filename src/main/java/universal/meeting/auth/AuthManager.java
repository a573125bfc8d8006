/*
 * A process-wide singleton that keeps one login account in the "auth.sp" shared preferences, a
 * save-password flag in "login.state", and an in-memory logged-in flag. Every write clears the
 * relevant preferences file first, so at most one account exists at a time and any field that is
 * not rewritten disappears. When guest mode is enabled, a fixed guest account stays stored, and
 * logout and setLoginStatus(false) leave it in place. When guest mode is disabled, initAccount
 * deletes any stored guest account. All public methods are synchronized on the instance and read
 * the account back from preferences each time instead of caching it.
 */
package universal.meeting.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.BaseApp;

public class AuthManager {
    
    public static final String ACCOUNT_GUEST_NAME = "guest";
    public static final String ACCOUNT_GUEST_DISPLAY_NAME = "guest";
    public static final String ACCOUNT_GUEST_PSWD = "guest";
    
    private static final String SP_AUTH = "auth.sp";
    private static final String SP_LOGIN_STATE = "login.state";
    private static final String KEY_USER_NAME = "_uname";
    private static final String KEY_DISPLAY_NAME = "_displayname";
    private static final String KEY_MEETING_NODE = "_meetingnode";
    private static final String KEY_USER_PSWD = "_upswd";
    private static final String KEY_AUTO_LOGIN = "_auto";
    private static final String KEY_SAVE_PASSWORD = "_savepassword";
    private static final String KEY_PSWD_LENGTH = "_upswd_length";
    private static AuthManager mManager = null;
    private boolean mEnableGuestAccount;
    /**
     * Held only in memory, so it starts false in every new process regardless of the stored
     * account.
     */
    private boolean mLogined;//current login status
    
    /**
     * Guest mode is off at construction, so the initAccount call here removes any guest account
     * left in preferences.
     */
    private AuthManager() {
        mEnableGuestAccount = false;
        mLogined = false;
        initAccount();
    }

    public synchronized static AuthManager getInstance() {
        if ( mManager == null ) {
            mManager = new AuthManager();
        }
        return mManager;
    }
    
    public synchronized void setSavePasswd(boolean b){
        SharedPreferences sp = BaseApp.getInstance().getSharedPreferences( SP_LOGIN_STATE, 0 );
        SharedPreferences.Editor edit = sp.edit();

        // Clearing first wipes every other key in "login.state", leaving only the save-password
        // flag.
        edit.clear();

        edit.putBoolean( KEY_SAVE_PASSWORD,b );
        edit.commit();
       
    }
    
    public synchronized boolean getSavePasswd(){

        SharedPreferences sp = BaseApp.getInstance().getSharedPreferences( SP_LOGIN_STATE, 0 );
      // Defaults to true when the flag was never written.
      return  sp.getBoolean(KEY_SAVE_PASSWORD, true);
       
    }
    
    private void initAccount() {
        if ( mEnableGuestAccount ) {
            String name = getAccountName();
            // getAccountName is null when no account with a non-empty password is stored, so the
            // guest account is created only in that case.
            if ( name == null ) {
                addAccount( ACCOUNT_GUEST_NAME, ACCOUNT_GUEST_DISPLAY_NAME, null, ACCOUNT_GUEST_PSWD, true );
            }
        } else {
            String name = getAccountName();
            if ( ACCOUNT_GUEST_NAME.equalsIgnoreCase( name ) ) {
                deleteAccount();
            }
        }
    }
    
    /**
     * when logined, check it's guestaccount
     */
    public synchronized boolean isGuestAccount() {
        // Compared case-insensitively, so "Guest" also counts; a null name gives false.
        String name = getAccountName();
        return ACCOUNT_GUEST_NAME.equalsIgnoreCase( name );
    }
    
    /**
     * enable or disable guest account (default:false,disable)
     */
    public synchronized void enableGuestAccount( boolean enable ) {
        mEnableGuestAccount = enable;
        // Re-running initAccount applies the change at once: enabling stores the guest account if
        // none exists, and disabling deletes a stored guest account.
        initAccount();
    }

    private synchronized void addAccount( String name,  String displayname,MeetingNode mn , String pswd,
            boolean auto ) {
        SharedPreferences sp = BaseApp.getInstance().getSharedPreferences( SP_AUTH, 0 );
        SharedPreferences.Editor edit = sp.edit();

        // Clearing first means a null meeting node leaves no stored node, rather than keeping the
        // previous one.
        edit.clear();

        edit.putString( KEY_USER_NAME, name );
        edit.putString( KEY_DISPLAY_NAME, displayname);
        if(mn != null){
        	edit.putString(KEY_MEETING_NODE, mn.toJSONObj().toString());
        }
        // pswd must be non-null; it is stored encoded with AuthUtility.base64Encode, together with
        // its character length.
        edit.putString( KEY_USER_PSWD, AuthUtility.base64Encode( pswd.getBytes() ) );
        edit.putBoolean( KEY_AUTO_LOGIN, auto );
        edit.putInt( KEY_PSWD_LENGTH, pswd.length() );
        edit.commit();
    }

    public synchronized void updateAccount( String name,  String displayname, MeetingNode mn , String pswd, boolean auto ) {
        // With guest mode on, a guest name is ignored so the stored guest record is not
        // overwritten; with it off, any name is stored.
        if ( !mEnableGuestAccount || !ACCOUNT_GUEST_NAME.equalsIgnoreCase( name ) ) {
            addAccount( name, displayname,mn, pswd, auto );
        }
    }
    
    public synchronized void logout() {
        if ( mEnableGuestAccount ) {
            String name = getAccountName();
            if ( ACCOUNT_GUEST_NAME.equalsIgnoreCase( name ) ) {
                // guest account can not log out
                return;
            }
        }

        // Removes the stored account, then, in guest mode, stores the guest account again so that
        // one always remains.
        deleteAccount();
        if ( mEnableGuestAccount ) {
            addAccount( ACCOUNT_GUEST_NAME, ACCOUNT_GUEST_DISPLAY_NAME,null, ACCOUNT_GUEST_PSWD, true );
        }
        mLogined = false;
    }

    private synchronized void deleteAccount() {
        SharedPreferences sp = BaseApp.getInstance().getSharedPreferences( SP_AUTH, 0 );
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.commit();
    }

    public synchronized Account getAccount() {
        Account account = null;
 
        SharedPreferences sp = BaseApp.getInstance().getSharedPreferences( SP_AUTH, 0 );
        
        String name = sp.getString( KEY_USER_NAME, null );
        String displayname = sp.getString( KEY_DISPLAY_NAME, null );
        String currMeetingStr = sp.getString( KEY_MEETING_NODE, null );
        MeetingNode mn = null;

        if ( !TextUtils.isEmpty( currMeetingStr ) ) {
            try {
                JSONObject jObj = new JSONObject( currMeetingStr );
                mn = MeetingNode.getFromServerJSONObject( jObj );
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
        }
        
        String pswd = sp.getString( KEY_USER_PSWD, null );
        boolean auto = sp.getBoolean( KEY_AUTO_LOGIN, false );
        int pswdLength = sp.getInt( KEY_PSWD_LENGTH, 0 );

        // An account is returned only when a non-empty password is stored; the name and display
        // name may still be null. A stored meeting node that fails to parse is logged and left
        // null.
        if ( !TextUtils.isEmpty( pswd ) ) {
            account = new Account( name, displayname, mn, new String( AuthUtility.base64Decode( pswd ) ), auto, pswdLength );
        }
        return account;
    }

    public synchronized Account getAccountFromContext( Context tContext ) {
        Account account = null;

        // Unlike getAccount, this reads through the given context's application context and
        // returns an account whenever a user name is stored, even without a password.
        SharedPreferences sp = tContext.getApplicationContext().getSharedPreferences( SP_AUTH, 0 );
        String name = sp.getString( KEY_USER_NAME, null );
        String displayname = sp.getString( KEY_DISPLAY_NAME, null );
        String currMeetingStr = sp.getString( KEY_MEETING_NODE, null );
        MeetingNode mn = null;

        if ( !TextUtils.isEmpty( currMeetingStr ) ) {
            try {
                JSONObject jObj = new JSONObject( currMeetingStr );
                mn = MeetingNode.getFromServerJSONObject( jObj );
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
        }
        
        String pswd = sp.getString( KEY_USER_PSWD, null );
        boolean auto = sp.getBoolean( KEY_AUTO_LOGIN, false );
        int pswdLength = sp.getInt( KEY_PSWD_LENGTH, 0 );

        if ( name != null ) {
            account = new Account( name, displayname, mn, new String( AuthUtility.base64Decode( pswd ) ), auto, pswdLength );
        }
        return account;
    }

    public synchronized String getAccountName() {
        Account account = getAccount();
        // Each call rereads and decodes the preferences through getAccount.
        return account != null ? account.mUserName : null;
    }
    
    public synchronized String getAccountDisplayName() {
        Account account = getAccount();
        return account != null ? account.mDisplayName : null;
    }
    
    public synchronized void requestLogin( Context context ) {
        Intent intent = new Intent( context, LoginActivity.class );
        context.startActivity( intent );
    }

    public synchronized void requestLogin( Activity activity, int requestCode ) {
        Intent intent = new Intent( activity, LoginActivity.class );
        activity.startActivityForResult( intent, requestCode );
    }
    
    /**
     * get current login status
     */
    public synchronized boolean isLogined() {
        return mLogined;
    }
    
    /**
     * switch current login status<br>
     * ignore when account is guest
     */
    public synchronized void setLoginStatus( boolean login ) {
        if ( mEnableGuestAccount ) {
            String name = getAccountName();
            // Only switching a guest account to logged-out is refused; switching it to logged-in,
            // and any change for other accounts, is applied.
            if ( ACCOUNT_GUEST_NAME.equalsIgnoreCase( name ) && !login ) {
                // can not switch for guest account
                return;
            }
        }
        mLogined = login;
    }
}
