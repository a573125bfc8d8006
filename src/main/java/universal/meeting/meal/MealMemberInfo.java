/*
 * Holds one table member's group id, name and phone number. It can be built from a JSON object,
 * where absent keys leave the field at its default, and it can be sent in a Parcel by writing the
 * three fields and reading them back in the same order.
 */
package universal.meeting.meal;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MealMemberInfo implements Parcelable{
    public int mGroupId;
    public String mName;
    public String mTele;

    public MealMemberInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private Parcel constructor reads the fields back in this exact order: int, then
        // name, then phone. Both places must change together.
        dest.writeInt(mGroupId);
        dest.writeString(mName);
        dest.writeString(mTele);
    }

    public static final Parcelable.Creator<MealMemberInfo> CREATOR
        = new Parcelable.Creator<MealMemberInfo>() {
        public MealMemberInfo createFromParcel(Parcel in) {
            return new MealMemberInfo(in);
        }
      
        public MealMemberInfo[] newArray(int size) {
            return new MealMemberInfo[size];
        }
    };

    private MealMemberInfo(Parcel in) {
        mGroupId = in.readInt();
        mName = in.readString();
        mTele = in.readString();
    }
    
    /**
     * The result is created before any key is read, so a JSONException, for example from a
     * non-numeric mealtableid, is logged and the object is returned with only the fields set
     * before the failure.
     */
    public static MealMemberInfo getFromJSON(JSONObject jobj) {
        MealMemberInfo ret = null;
        try {
            ret = new MealMemberInfo();
            if (jobj.has("mealtableid")) {
                ret.mGroupId = jobj.getInt("mealtableid");
            }

            if (jobj.has("guestname")) {
                ret.mName = jobj.getString("guestname");
            }

            if (jobj.has("tele")) {
                ret.mTele = jobj.getString("tele");
            }
        }catch(JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
