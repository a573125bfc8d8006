/*
 * Holds one conference's id, title, welcome text and two flags, and converts it to and from a JSON
 * object with the keys "meetingid", "title", "welcome", "validate" and "psdlogin". ConfManager
 * stores the current conference and each user's conference list as text built by these two
 * methods.
 */
package universal.meeting.auth;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

// 管理需要显示给用户的Conference信息
public class ConfInfo {
    public String mCID;
    public String mName;
    public String mWelcome;
    public boolean mNeedPsw = true;    // 指出此Conf是否需要用户提供密码才能进入
    public boolean mValidate;

    /**
     * A missing "validate" or "psdlogin" defaults to true. An object without a non-empty
     * "meetingid" yields null, so every non-null result has an id. For example, {"title":"A"}
     * returns null, while {"meetingid":"7"} gives id "7" with both flags true.
     */
    static public ConfInfo getFromJSONObject(JSONObject tObj) {
        ConfInfo res = null;
        if(null == tObj)
            res = null;
        else {
            res = new ConfInfo();
            res.mCID = tObj.optString("meetingid");
            res.mName = tObj.optString("title");
            res.mWelcome = tObj.optString("welcome");
            res.mValidate = tObj.optBoolean("validate", true);
            res.mNeedPsw = tObj.optBoolean("psdlogin", true);

            if (TextUtils.isEmpty(res.mCID)) {
                // 需要的关键参数不存在
                res = null;
            }
        }

        return res;
    }

    /**
     * Empty or null strings are left out rather than written, so they read back as empty strings
     * through optString. Both flags are always written.
     */
    public JSONObject toJSONObj() {
        JSONObject jObjRes = new JSONObject();
        try {
            if(!TextUtils.isEmpty(mCID))
                jObjRes.put("meetingid", mCID);
            if(!TextUtils.isEmpty(mName))
                jObjRes.put("title", mName);
            if(!TextUtils.isEmpty(mWelcome))
                jObjRes.put("welcome", mWelcome);
            jObjRes.put("validate", mValidate);
            jObjRes.put("psdlogin", mNeedPsw);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jObjRes;
    }

    @Override
    public String toString() {
        String strRes = String.format("mCID:%s\r\nmName:%s\r\nmWelcome:%s\r\nmNeedPsw:%b\r\nmValidate:%b\r\n",
                mCID, mName, mWelcome, mNeedPsw, mValidate);
        return strRes;
    }
}
