/*
 * Holds one topic's fields and fills them from a JSON object. The object is Serializable so it can
 * be passed between screens as an intent extra, as TopicDetailActivity reads it under "topic".
 */
package universal.meeting.topic;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicItem implements Serializable{
    private static final long serialVersionUID = -5783875937110456112L;
    public int mSid;
    public int mTid;
    public String mTitle;
    public String mSpeaker;
    public String mStartTime;
    public String mEndTime;
    public String mPlace;
    public String mAbstr;
    public String mFrom;
    public int mHotCount;
    public String mLastUpdate;
    
    /**
     * Copies only keys present in obj, so absent keys leave 0 or null; JSON names map as "stime"
     * to mStartTime, "etime" to mEndTime and "hot" to mHotCount. Because the object is created
     * before any read, a type error is caught, its stack trace printed, and a partly filled
     * non-null item is returned.
     */
    public static TopicItem getFromJSON(JSONObject obj){
        TopicItem result = null;
        try {
            result = new TopicItem();
            if (obj.has("sid"))
                result.mSid = obj.getInt("sid");
            if (obj.has("tid"))
                result.mTid = obj.getInt("tid");
            if (obj.has("title"))
                result.mTitle = obj.getString("title");
            if (obj.has("speaker"))
                result.mSpeaker = obj.getString("speaker");
            if (obj.has("stime"))
                result.mStartTime = obj.getString("stime");
            if (obj.has("etime"))
                result.mEndTime = obj.getString("etime");
            if (obj.has("place"))
                result.mPlace = obj.getString("place");
            if (obj.has("abstr"))
                result.mAbstr = obj.getString("abstr");
            if (obj.has("from"))
                result.mFrom = obj.getString("from");
            if (obj.has("hot"))
                result.mHotCount = obj.getInt("hot");
            if (obj.has("lastupdate"))
                result.mLastUpdate = obj.getString("lastupdate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
