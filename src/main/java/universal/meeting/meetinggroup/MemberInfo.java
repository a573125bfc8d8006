/*
 * Holds one meeting-group member (group id, mName, mTele), built from a JSON object and passed
 * between components as a Parcelable. writeToParcel and the private Parcel constructor must handle
 * the three fields in the same order, and CREATOR is what Android uses to rebuild instances and
 * arrays.
 */
package universal.meeting.meetinggroup;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfo implements Parcelable {

    public int mGroupId;
    public String mName;
    public String mTele;

    public MemberInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: the int group id, then mName, then mTele.
     */
    private MemberInfo(Parcel source) {
        mGroupId = source.readInt();
        mName = source.readString();
        mTele = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mGroupId);
        dest.writeString(mName);
        dest.writeString(mTele);
    }

    public static final Parcelable.Creator<MemberInfo> CREATOR = new Parcelable.Creator<MemberInfo>() {
        @Override
        public MemberInfo createFromParcel(Parcel source) {
            return new MemberInfo(source);
        }

        @Override
        public MemberInfo[] newArray(int size) {
            return new MemberInfo[size];
        }
    };

    /**
     * Each field is set only when its key exists, so missing keys leave 0 or null. A
     * JSONException, such as a non-integer "groupid", is printed and the partly filled object is
     * still returned, never null.
     */
    public static MemberInfo getFromJSON(JSONObject jObject) {
        MemberInfo info = null;
        try {
            info = new MemberInfo();

            if (jObject.has("groupid")) {
                info.mGroupId = jObject.getInt("groupid");
            }

            if (jObject.has("guestname")) {
                info.mName = jObject.getString("guestname");
            }

            if (jObject.has("tele")) {
                info.mTele = jObject.getString("tele");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

}
