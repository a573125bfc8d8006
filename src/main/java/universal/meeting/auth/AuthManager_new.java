/*
 * Wraps the private preferences file "auth_new" behind one application-wide instance. The login
 * user is saved as a JSON object with keys uid and uname, each password under "psw_" plus the user
 * id in Base64, and the two flags as booleans. Changing the user, writing a password and reading a
 * password all require a matching token string. A wrong token is only logged, and the call then
 * returns false or null without touching the preferences.
 */
package universal.meeting.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.util.MyLogger;

/**
 * The logged-in user, the password of each user id, and two flags of this install: a login has
 * completed ("logined") and the app has been started before ("used"). All kept in preferences,
 * so they outlive the process.
 */
public class AuthManager_new {

    public static final MyLogger sLogger = MyLogger.getLogger("AuthManager_new");
    private static final String PREF_NAME = "auth_new";
    private static final String PREF_KEY_LOGIN_USER = "login_user";
    private static final String PREF_KEY_PSW = "psw_";
    private static final String PREF_KEY_LOGINED = "logined";
    private static final String PREF_KEY_USED = "used";
    /**
     * Callers pass one of these strings as the token argument, and only TextUtils.equals equality
     * is checked, so a null token never matches.
     */
    private static final String TOKEN_LOGIN_ACTIVITY = "token.login";               // Only for login acitivty to call this API
    private static final String TOKEN_FEED_BACK_DIALOG = "token.dialog.exit";       // Only for FeedbackDialog to call this API
    private static final String TOKEN_LOCALE_CHANGE = "token.locale.change";        // Only for LocaleChangeListener to call this API
    private static final String TOKEN_HTTP_BASE = "token.http.base";                // Only for HttpBaseTask to call this API

    private Context mContext;

    private static AuthManager_new sGlobalInstance = null;
    /**
     * The first caller creates the instance from its application context, so the singleton holds
     * no Activity; later calls ignore the context they pass.
     */
    public static synchronized AuthManager_new getInstance(Context tContext) {
        if(null == sGlobalInstance) {
            sGlobalInstance = new AuthManager_new(tContext.getApplicationContext());
        }

        return sGlobalInstance;
    }

    private AuthManager_new(Context tContext) {
        mContext = tContext;
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * null when nobody is logged in.
     */
    public UserInfo getLoginUser() {
        UserInfo res = null;

        // A missing key gives null, and so does malformed JSON after its stack trace is printed; a
        // missing uid or uname key leaves only that field null.
        String jStr = getPrefs().getString(PREF_KEY_LOGIN_USER, "");
        if(!TextUtils.isEmpty(jStr)) {
            try {
                JSONObject jObj = new JSONObject(jStr);
                res = new UserInfo();
                res.mUID = jObj.optString("uid", null);
                res.mName = jObj.optString("uname", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Stores tUI as the logged-in user; null logs the user out.
     */
    public boolean resetLoginUser(String token, UserInfo tUI) {
        boolean res = false;
        // Accepts TOKEN_LOGIN_ACTIVITY, TOKEN_FEED_BACK_DIALOG or TOKEN_LOCALE_CHANGE; any other
        // token leaves res false.
        if(!TextUtils.equals(token, TOKEN_LOGIN_ACTIVITY) && !TextUtils.equals(token, TOKEN_FEED_BACK_DIALOG)
                && !TextUtils.equals(token, TOKEN_LOCALE_CHANGE))
            sLogger.d("resetLoginUser: Wrong TOKEN: " + token);
        else {
            SharedPreferences.Editor ed = getPrefs().edit();
            if(null == tUI) {
                ed.remove(PREF_KEY_LOGIN_USER);
            } else {
                try {
                    JSONObject jObj = new JSONObject();
                    jObj.put("uid", tUI.mUID);
                    jObj.put("uname", tUI.mName);
                    ed.putString(PREF_KEY_LOGIN_USER, jObj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Returning before commit discards the editor, so a failed JSON build leaves
                    // the stored user unchanged.
                    return false;
                }
            }
            // res is commit's result, which is false when the write to disk failed.
            res = ed.commit();
        }

        return res;
    }

    public boolean resetPswByUID(String token, String tUID, String tPsw) {
        boolean res = false;
        if(!TextUtils.equals(token, TOKEN_LOGIN_ACTIVITY))
            sLogger.d("resetPswByUID: Wrong TOKEN: " + token);
        else if(TextUtils.isEmpty(tUID)) {
            sLogger.e("resetPswByUID: Invalide para tUID:" + tUID);
        } else {
            SharedPreferences.Editor ed = getPrefs().edit();
            // tUID must be non-empty and tPsw non-null. The password's bytes in the platform
            // charset are Base64-encoded, and getPswByUID reverses this.
            ed.putString(PREF_KEY_PSW + tUID, AuthUtility.base64Encode(tPsw.getBytes()));
            res = ed.commit();
        }

        return res;
    }

    /**
     * The stored password of tUID; "" when none is stored, null for a wrong token.
     */
    public String getPswByUID(String token, String tUID) {
        String res = null;
        // Only TOKEN_HTTP_BASE may read passwords.
        if(!TextUtils.equals(token, TOKEN_HTTP_BASE))
            sLogger.d("getPswByUID: Wrong TOKEN: " + token);
        else {
            String enc = getPrefs().getString(PREF_KEY_PSW + tUID, "");
            // Decodes with the same Base64 flags and the same platform charset that resetPswByUID
            // used, so the original string comes back.
            res = TextUtils.isEmpty(enc) ? "" : new String(AuthUtility.base64Decode(enc));
        }

        return res;
    }

    public boolean isLogined() {
        return getPrefs().getBoolean(PREF_KEY_LOGINED, false);
    }

    public void setLogined() {
        // This class only ever sets the two flags to true; nothing here clears them.
        getPrefs().edit().putBoolean(PREF_KEY_LOGINED, true).commit();
    }

    public boolean isUsed() {
        return getPrefs().getBoolean(PREF_KEY_USED, false);
    }

    public void setUsed() {
        getPrefs().edit().putBoolean(PREF_KEY_USED, true).commit();
    }
}
