/*
 * A serializable holder for a meeting's id, title, welcome text and password flag. It reads and
 * writes JSON with the same keys, so MeetingManager can store nodes as text and read them back.
 */
package universal.meeting.auth;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议节点信息
 *
 */
public class MeetingNode implements Serializable {

    private static final long serialVersionUID = 1L;

    public String       mMeetingID;
    public String       mMeetingName;
    public String       mWelcome;
    public boolean      mPsdLogin;              //true-需要登录密码

    /**
     * Unlike ConfInfo, a node without "meetingid" is still returned, with a null id. A missing
     * "psdlogin" means a password is required. A JSONException partway through keeps the earlier
     * fields and leaves the flag false if it was not yet set. For example, {"title":"A"} gives a
     * null id, name "A" and flag true.
     */
    public static MeetingNode getFromServerJSONObject(JSONObject object) {
        MeetingNode aiRes = null;
        if (null == object)
            aiRes = null;
        else {
            aiRes = new MeetingNode();
            try {
                if(object.has("meetingid")) {
                    aiRes.mMeetingID = object.getString("meetingid");
                }

                if(object.has("title")) {
                    aiRes.mMeetingName = object.getString("title");
                }

                if(object.has("welcome")) {
                    aiRes.mWelcome = object.getString("welcome");
                }

                if(object.has("psdlogin")) {
                    aiRes.mPsdLogin = object.getBoolean("psdlogin");
                } else {
                    aiRes.mPsdLogin = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return aiRes;
    }

    /**
     * Empty strings are left out, so they read back as null. The flag is always written.
     */
    public JSONObject toJSONObj() {
        JSONObject jObjRes = new JSONObject();
        try {

            if(!TextUtils.isEmpty(mMeetingID))
                jObjRes.put("meetingid", mMeetingID);

            if(!TextUtils.isEmpty(mMeetingName))
                jObjRes.put("title", mMeetingName);
            if(!TextUtils.isEmpty(mWelcome))
                jObjRes.put("welcome", mWelcome);
            jObjRes.put("psdlogin",mPsdLogin);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jObjRes;
    }

}
