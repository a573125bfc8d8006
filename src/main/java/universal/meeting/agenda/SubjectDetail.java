/*
 * Full detail of one topic parsed from JSON: speaker name, id, description, résumé and portrait,
 * abstract, PPT flag and URL, open-speech and open-question flags, place and times. Times are kept
 * both as raw strings and as Dates parsed with SDF.
 */
package universal.meeting.agenda;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单一的主题详细
 */
public class SubjectDetail implements Serializable {
	private static final long serialVersionUID = -5783875937110456112L;

	public String mId;
	public String mSpeaker;
	public String mSpeakerID;
	public String mSpeakerDesc;
	public String mSpeakerResume;

	public String mTitle;
	public String mAbstr;
	public String mPlace;
	public String mPPTUrl;
	public String mStartTime;
	public String mEndTime;

	public String mSpeakerHeaderUrl;
	public boolean mHasPPT;
	public boolean mOpenSpeach;
	public boolean mOpenQues;
	/**
	 * Parses "stime" and "etime", e.g. "yyyy/MM/dd-HH:mm:ss"; TIME_SHOW_FROM and TIME_SHOW_END
	 * give "HH:mm" and "-HH:mm" for display.
	 */
	public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
	public static final SimpleDateFormat TIME_SHOW_FROM = new SimpleDateFormat("HH:mm");
	public static final SimpleDateFormat TIME_SHOW_END = new SimpleDateFormat("-HH:mm");
	public Date mDateStart;
	public Date mDateEnd;

	public static SubjectDetail getFromJSONObject(JSONObject jObj) {
		SubjectDetail result = new SubjectDetail();
		try {
			if (jObj.has("tid")) {
				result.mId = jObj.getString("tid");
			}
			if (jObj.has("title")) {
				result.mTitle = jObj.getString("title");
			}

			if (jObj.has("speaker")) {
				result.mSpeaker = jObj.getString("speaker");
			}

			if (jObj.has("guestid")) {
				result.mSpeakerID = jObj.getString("guestid");
			}

			if (jObj.has("from")) {
				result.mSpeakerDesc = jObj.getString("from");
			}

			if (jObj.has("portrait")) {
				result.mSpeakerHeaderUrl = jObj.getString("portrait");
			}

			if (jObj.has("resume")) {
				result.mSpeakerResume = jObj.getString("resume");
			}
			if (jObj.has("abstr")) {
				result.mAbstr = jObj.getString("abstr");
			}
			// The three boolean flags are false when their key is absent; a present but
			// non-boolean value throws and makes the whole result null.
			if (jObj.has("ppt")) {
				result.mHasPPT = jObj.getBoolean("ppt");
			} else {
				result.mHasPPT = false;
			}
			if (jObj.has("openspeech")) {
				result.mOpenSpeach = jObj.getBoolean("openspeech");
			} else {
				result.mOpenSpeach = false;
			}
			if (jObj.has("openquestion")) {
				result.mOpenQues = jObj.getBoolean("openquestion");
			} else {
				result.mOpenQues = false;
			}
			if (jObj.has("ppturl")) {
				result.mPPTUrl = jObj.getString("ppturl");
			}
			
			// optString gives "" when "place" is missing, while the other string fields stay null.
			result.mPlace = jObj.optString("place");
			
			// Both times share one try: if "stime" fails to parse, mStartTime keeps the raw text,
			// mDateStart stays null and "etime" is never read.
			try {
				if (jObj.has("stime")) {
					result.mStartTime = jObj.getString("stime");
					result.mDateStart = SDF.parse(result.mStartTime);
				}
				if (jObj.has("etime")) {
					result.mEndTime = jObj.getString("etime");
					result.mDateEnd = SDF.parse(result.mEndTime);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}
}
