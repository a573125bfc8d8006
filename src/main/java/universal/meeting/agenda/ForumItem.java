/*
 * One forum (conference hall) with its tag, poster, bird-view URL, place, host, start and end
 * times and topic list, built from a JSON object. mJsonStr keeps the whole object's text so the
 * forum can travel in an Intent and be parsed again. Times are parsed with Utility.SDF_SERVER and
 * shown with the two formats declared here.
 */
package universal.meeting.agenda;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.util.Utility;

/**
 * 单一的会场
 */
public class ForumItem implements Serializable {
	public static final SimpleDateFormat TIME_SHOW_FROM = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	/**
	 * Space and '-' are not pattern letters, so " -- " is printed literally before the end date.
	 */
	public static final SimpleDateFormat TIME_SHOW_END = new SimpleDateFormat(" -- yyyy/MM/dd HH:mm");

	
	private static final long serialVersionUID = -3414948961293605426L;
	public String mJsonStr;

	public String mFID;
	public String mForumTitle;
	public String mPosterUrl;
	public String mForumTag;
	public String mBirdView;
	public String mLocation;//place
	public String mHost;
	public Date mDateStart;
	public Date mDateEnd;

	public ArrayList<SubjectItem> mTopicList = new ArrayList<SubjectItem>();

	/**
	 * Instances are made only through getFromJSONObject.
	 */
	private ForumItem() {
	}

	public static ForumItem getFromJSONObject(JSONObject object) {
		ForumItem result;
		try {
			result = new ForumItem();
			result.mJsonStr = object.toString();
			if (object.has("fid")) {
				result.mFID = object.getString("fid");
			}
			if (object.has("stitle")) {
				result.mForumTag = object.getString("stitle");
			}

			if (object.has("poster")) {
				result.mPosterUrl = object.getString("poster");

			}
			if (object.has("birdview")) {
				result.mBirdView = object.getString("birdview");
			}
			
			// Both dates start as the current time, so a missing, empty or unparseable "stime" or
			// "etime" leaves "now" in place instead of null.
			result.mDateStart = new Date();
			result.mDateEnd = new Date();
			String dateStr = object.optString("stime");
			if(!TextUtils.isEmpty(dateStr)){//只有json有这个字段,最好防止异常
				try {
					result.mDateStart = Utility.SDF_SERVER.parse(dateStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}dateStr = object.optString("etime");
			if(!TextUtils.isEmpty(dateStr)){//只有json有这个字段,最好防止异常
				try {
					result.mDateEnd = Utility.SDF_SERVER.parse(dateStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}// 解析论坛下的会议
			
			// Any JSONException in the body, such as a "topics" value that is not an array,
			// discards the whole forum and returns null.
			if (object.has("topics")) {
				JSONArray jAgen = object.getJSONArray("topics");
				for (int i = 0; i < jAgen.length(); i++) {
					JSONObject jObjTmp = jAgen.getJSONObject(i);
					SubjectItem ai = SubjectItem.getFromJSONObject(jObjTmp);
					result.mTopicList.add(ai);
				}
			}
			
			if (object.has("title")) {
				result.mForumTitle = object.getString("title");
			}
			
			if (object.has("host")) {
				result.mHost = object.getString("host");
			}
			
			if (object.has("place")) {
				result.mLocation = object.getString("place");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}
}
