/*
 * Builds one agenda entry from a JSON object. Each string field is copied only when its key is
 * present, "stime" and "etime" are parsed with SDF, and "opendetail" defaults to false. The class
 * is Serializable so the whole item can be passed as an intent extra.
 */
package universal.meeting.agenda;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectItem implements Serializable {

	private static final long serialVersionUID = -5783875937110456112L;
	public static final SimpleDateFormat SDF= new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
	public static final SimpleDateFormat TIME_SHOW_FROM = new SimpleDateFormat("HH:mm");
    /**
     * Output starts with a dash, so appending it after TIME_SHOW_FROM output gives a range such as
     * 09:00-10:30.
     */
    public static final SimpleDateFormat TIME_SHOW_END = new SimpleDateFormat("-HH:mm");
	public String mId;
	public String mTitle;
	public String mSpeaker;
	public String mSpeakerDesc;
	public Date mDateStart;
	public Date mDateEnd;
	public String mSpeakerHeaderUrl;
	public boolean mOpenDetail;

	public static SubjectItem getFromJSONObject(JSONObject object) {
		SubjectItem result = new SubjectItem();
		try {
			if (object.has("tid")) {
				result.mId = object.getString("tid");
			}
			if (object.has("title")) {
				result.mTitle = object.getString("title");
			}
			if (object.has("speaker")) {
				result.mSpeaker = object.getString("speaker");
			}
			if (object.has("from")) {
				result.mSpeakerDesc = object.getString("from");
			}
			if (object.has("portrait")) {
				result.mSpeakerHeaderUrl = object.getString("portrait");
			}
			// A bad time string is only printed: the failing date stays null, and if "stime" fails
			// then "etime" is never read, but the item is still returned.
			try {
				if (object.has("stime")) {
					String timeStr = object.getString("stime");
					result.mDateStart = SDF.parse(timeStr);
				}
				if (object.has("etime")) {
					String timeStr = object.getString("etime");
					result.mDateEnd = SDF.parse(timeStr);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			result.mOpenDetail = object.optBoolean("opendetail", false);
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only when a JSONException escapes the field reads.
		return null;
	}
}
