/*
 * Holds one action item: id, progress percent, title, description, owner, time range, related
 * people and the latest log entry. getFromJSON builds an item from a server JSON object. The
 * Parcel constructor and writeToParcel let the item travel between activities in Intents. The time
 * getters parse the stored server strings with the shared parser and reformat them for display.
 */
package universal.meeting.actionlist;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 行动项数据
 * 
 */
public class ActionItem implements Parcelable {
	/**
	 * Parses the server time format yyyy/MM/dd-HH:mm:ss. The two formatters below reduce a parsed
	 * value to its date alone, or to date plus hours and minutes.
	 */
	public static SimpleDateFormat sDateParser 
							= new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.US);
	public static SimpleDateFormat sDateFormater 
							= new SimpleDateFormat("yyyy/MM/dd", Locale.US);
	public static SimpleDateFormat sLogTimeFormater 
	   						= new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);

	public int mActionId = 0;			// 行动项ID
	public int mProgress = 0;			// 进度百分比
	public String mTitle = "";			// 标题
	public String mDescription = "";	// 描述
	public String mOwner = "";			// 负责人
	public String mStartTime = "";		// 开始时间
	public String mEndTime = "";		// 结束时间
	public String mReference = "";		// 关联人
	public String mLogTime = "";		// 填报时间
	public String mLog  = "";			// 填报内容
	public String mLogger  = "";		// 填报人
	/**
	 * A value of 1 shows the feedback button in the detail screen.
	 */
	public int    mIsMyAction = 0;		// 是否为当前登录用户负责

	public ActionItem(){
		
	}
	
	/**
	 * Fields must be read in exactly the order writeToParcel writes them, or values shift into the
	 * wrong fields.
	 */
	private ActionItem(Parcel in) {
		mActionId = in.readInt();
		mProgress = in.readInt();
		mTitle = in.readString();
		mDescription = in.readString();
		mOwner = in.readString();
		mStartTime = in.readString();
		mEndTime = in.readString();
		mReference = in.readString();
		mLogTime = in.readString();
		mLog = in.readString();
		mLogger = in.readString();
		mIsMyAction = in.readInt();
	}

	/**
	 * 获取开始时间的展示字样
	 * @return
	 */
	public String getStartTimeString() {
		// Returns null when the text does not match the parser pattern, for example an empty
		// string.
		String str = null;
		try {
			Date date = sDateParser.parse(mStartTime);
			str = sDateFormater.format(date);
		} catch (ParseException e){}
		return str;
	}
	
	/**
	 * 获取结束时间的展示字样
	 * @return
	 */
	public String getEndTimeString() {
		String str = null;
		try {
			Date date = sDateParser.parse(mEndTime);
			str = sDateFormater.format(date);
		} catch (ParseException e){}
		return str;
	}

	/**
	 * 获取时间的展示字样
	 * @return
	 */
	public String getTimeString() {
		// When both parses fail the result is "null--null", because null is concatenated as text.
		return getStartTimeString() + "--" + getEndTimeString();
	}
	
	/**
	 * 获取填报时间的展示字样
	 * @return
	 */
	public String getLogTimeString() {
		// Keeps hours and minutes, unlike the start and end getters, which keep only the date.
		String str = null;
		try {
			Date date = sDateParser.parse(mLogTime);
			str = sLogTimeFormater.format(date);
		} catch (ParseException e){}
		return str;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mActionId);
		dest.writeInt(mProgress);
		dest.writeString(mTitle);
		dest.writeString(mDescription);
		dest.writeString(mOwner);
		dest.writeString(mStartTime);
		dest.writeString(mEndTime);
		dest.writeString(mReference);
		dest.writeString(mLogTime);
		dest.writeString(mLog);
		dest.writeString(mLogger);
		dest.writeInt(mIsMyAction);
	}
	
	/**
	 * Creator used by getParcelableExtra to rebuild items from the private Parcel constructor.
	 */
	public static final Parcelable.Creator<ActionItem> CREATOR = new Creator<ActionItem>() {

		public ActionItem createFromParcel(Parcel in) {
			return new ActionItem(in);
		}

		public ActionItem[] newArray(int size) {
			return new ActionItem[size];
		}
	};

	/**
	 * 从JSON解析行动项
	 * @param obj
	 * @return
	 */
	public static ActionItem getFromJSON(JSONObject obj) {
		ActionItem item = new ActionItem();
		// optInt and optString give 0 and "" for missing keys. mIsMyAction is not read here, so it
		// stays 0.
		item.mActionId = obj.optInt("actionid");
		item.mProgress = obj.optInt("process");
		item.mTitle = obj.optString("title");
		item.mDescription = obj.optString("description");
		item.mOwner = obj.optString("owner");
		item.mStartTime = obj.optString("sdate");
		item.mEndTime = obj.optString("edate");
		item.mReference = obj.optString("reference");
		item.mLogTime = obj.optString("logtime");
		item.mLog = obj.optString("log");
		item.mLogger = obj.optString("logger");
		return item;
	}

}
