/*
 * Keeps the meeting list and the current meeting both in memory and in the private preferences
 * file "meeting_manager", serialized through MeetingNode's JSON methods. Saving replaces the
 * in-memory value first and then writes. Reading returns the in-memory value when it is set;
 * otherwise it loads from preferences and caches the result. Writes go through the stored
 * application context, and reads go through BaseApp's instance.
 */
package universal.meeting.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.BaseApp;

public class MeetingManager {

    private Context mContext;

    private static MeetingManager        mIntance;
    public static synchronized MeetingManager getInstance(Context tContext) {
        if (mIntance == null) {
            mIntance = new MeetingManager(tContext);
        }

        return mIntance;
    }

    private static String PREF_MEETING        = "meeting_manager";
    private static String PREF_LIST         = "meeting_list";
    private static String PREF_CURR         = "meeting_curr";

    ///////////////////////meeting list
    private List<MeetingNode> mMeetingList;
    /**
     * The in-memory list is replaced even for null or empty input, but storage is left untouched
     * in that case, so after a restart getMeetingList returns the last non-empty list saved.
     * Callers receive this same list object, not a copy.
     */
    public void saveMeetingList(List<MeetingNode> tMeetingList) {
        mMeetingList = tMeetingList;

        if (null == tMeetingList || tMeetingList.size()<1)
            return;
        JSONArray jArraySer = new JSONArray();
        for (MeetingNode meetingItem : tMeetingList) {
            jArraySer.put(meetingItem.toJSONObj());
        }

        SharedPreferences.Editor editor = mContext.getSharedPreferences(PREF_MEETING, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_LIST, jArraySer.toString());
        editor.commit();
    }

    public List<MeetingNode> getMeetingList() {
        List<MeetingNode> meetingList = null;
        if (mMeetingList != null) {
            meetingList = mMeetingList;
        }else {
            SharedPreferences sp = BaseApp.getInstance().getSharedPreferences(PREF_MEETING, Context.MODE_PRIVATE);
            String listStr = sp.getString(PREF_LIST, "");
            if (TextUtils.isEmpty(listStr)) {
                return null;
            }else {
                try {
                    JSONArray jArraySer = new JSONArray(listStr);
                    // The cache is assigned before the loop, so an element that fails to parse
                    // leaves a partial list cached and returned. Text that is not an array leaves
                    // the cache null. The null check skips entries, although
                    // getFromServerJSONObject returns null only for a null object.
                    mMeetingList = new ArrayList<MeetingNode>(jArraySer.length());
                    MeetingNode mn = null;
                    for (int i = 0; i < jArraySer.length(); i++) {
                        mn = MeetingNode.getFromServerJSONObject(jArraySer.getJSONObject(i));
                        if (mn != null)
                            mMeetingList.add(mn);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                meetingList = mMeetingList;
            }
        }
        return meetingList;
    }

    ///////////////////////current meeting node
    private MeetingNode mMeetingCurr;
    /**
     * Loads from "meeting_curr" only while nothing is cached. With nothing stored it returns null
     * and tries storage again on the next call.
     */
    public MeetingNode getCurrMeetingInfo() {
        MeetingNode aiRes = null;

        if(null != mMeetingCurr) {
            aiRes = mMeetingCurr;
        } else {
            SharedPreferences sp = BaseApp.getInstance().getSharedPreferences(PREF_MEETING, Context.MODE_PRIVATE);
            String currStr = sp.getString(PREF_CURR, "");
            if (!TextUtils.isEmpty(currStr)) {
                try {
                    JSONObject jObj = new JSONObject(currStr);
                    mMeetingCurr = MeetingNode.getFromServerJSONObject(jObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            aiRes = mMeetingCurr;
        }

        return aiRes;
    }

    /**
     * A null node clears the in-memory value but keeps the stored one, so the next
     * getCurrMeetingInfo call reloads the stored meeting.
     */
    public void saveCurrMeetingInfo(MeetingNode tMeetingNode) {
        mMeetingCurr = tMeetingNode;
        if (tMeetingNode != null) {
            SharedPreferences.Editor editor = mContext.getSharedPreferences(PREF_MEETING, Context.MODE_PRIVATE).edit();
            editor.putString(PREF_CURR, tMeetingNode.toJSONObj().toString());
            editor.commit();
        }
    }

    private MeetingManager(Context tContext) {
        mContext = tContext.getApplicationContext();
    }
}
