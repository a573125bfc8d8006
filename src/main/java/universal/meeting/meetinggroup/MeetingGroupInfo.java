/*
 * Holds one meeting group's details and moves them between screens as a Parcelable or builds them
 * from a JSON object. writeToParcel and the private Parcel constructor must keep the same field
 * order, or the values are read into the wrong fields.
 */
package universal.meeting.meetinggroup;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingGroupInfo implements Parcelable{
	
	public int mId;
	public String mTitle;
	public String mTime;
	public String mPlace;
	public String mContent;
	public String mHost;
	public String mSeatUrl;
	public String mMemberString;
	/**
	 * getFromJSON never fills this list; only the raw member text in mMemberString comes from
	 * JSON.
	 */
	public List<String> mMembers = new ArrayList<String>();
	
	public MeetingGroupInfo() {
	}
	 
	private MeetingGroupInfo(Parcel in) {
		mId = in.readInt();
		mTitle = in.readString();
		mTime = in.readString();
		mPlace = in.readString();
		mContent = in.readString();
		mHost = in.readString();
		mSeatUrl = in.readString();
		mMemberString = in.readString();
		// The members are expected to be strings, so the system class loader can read them back.
		in.readList(mMembers, ClassLoader.getSystemClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(mTitle);
		dest.writeString(mTime);
		dest.writeString(mPlace);
		dest.writeString(mContent);
		dest.writeString(mHost);
		dest.writeString(mSeatUrl);
		dest.writeString(mMemberString);
		dest.writeList(mMembers);
	}
	
	public static final Parcelable.Creator<MeetingGroupInfo> CREATOR = new Parcelable.Creator<MeetingGroupInfo>()
	        {

			@Override
			public MeetingGroupInfo createFromParcel(Parcel source) {
				return new MeetingGroupInfo(source);
			}

			@Override
			public MeetingGroupInfo[] newArray(int size) {
				return new MeetingGroupInfo[size];
			}

	        };

	
	/**
	 * Sets only the fields whose key is present, leaving absent ones at 0 or null. If a value has
	 * the wrong type, the JSONException is printed and the partly filled object is still returned,
	 * so the result is never null.
	 */
	public static MeetingGroupInfo getFromJSON(JSONObject js) {
		MeetingGroupInfo  info = null;
		try {
			info = new MeetingGroupInfo ();
			
			if (js.has("id")) {
				info.mId = js.getInt("id");
			}
			
			if (js.has("title")) {
				info.mTitle = js.getString("title");
			}
			
			if (js.has("time")) {
				info.mTime = js.getString("time");
			}
			
			if (js.has("place")) {
				info.mPlace = js.getString("place");
			}
			if (js.has("content")) {
				info.mContent = js.getString("content");
			}
			if (js.has("host")) {
				info.mHost = js.getString("host");
			}
			
			if (js.has("seats")) {
				info.mSeatUrl = js.getString("seats");
			}
			
			if (js.has("members")) {
				info.mMemberString = js.getString("members");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

}
