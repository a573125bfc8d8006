/*
 * Holds one meal entry: its id, type, date, start and end times, address, and the table groups
 * attached to it. getFromJSON reads one element of the server's "meals" array, and MealGroupModel
 * fills mGroups afterwards. As a Parcelable it travels between Android components together with
 * its groups, which are written and read through MealGroupInfo.CREATOR.
 */
package universal.meeting.meal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MealInfo implements Parcelable {
    public int mMealId = -1;
    public int mMealType = -1;
    public String mDate = "";
    public String mStartTime = "";
    public String mEndTime = "";
    public String mAddress = "";

    /**
     * Never replaced: the Parcel constructor and clone both fill this existing list in place.
     */
    public List<MealGroupInfo> mGroups = new ArrayList<MealGroupInfo>();

    public MealInfo() {
    }

    //================================================================
    // - Implement the Parcelable interface
    //================================================================

    public static final Parcelable.Creator<MealInfo> CREATOR = new Parcelable.Creator<MealInfo>() {
        @Override
        public MealInfo createFromParcel(final Parcel in) {
            return new MealInfo(in);
        }

        @Override
        public MealInfo[] newArray(final int size) {
            return new MealInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order must equal the read order in the Parcel constructor. The groups go last
        // as a typed list, so each one is written by MealGroupInfo.writeToParcel.
        dest.writeInt(mMealId);
        dest.writeInt(mMealType);
        dest.writeString(mDate);
        dest.writeString(mStartTime);
        dest.writeString(mEndTime);
        dest.writeString(mAddress);
        dest.writeTypedList(mGroups);
    }

    private MealInfo(final Parcel in) {
        mMealId = in.readInt();
        mMealType = in.readInt();
        mDate = in.readString();
        mStartTime = in.readString();
        mEndTime = in.readString();
        mAddress = in.readString();
        in.readTypedList(mGroups, MealGroupInfo.CREATOR);
    }

    /**
     * Every key is optional, and a missing one keeps its default of -1 or "". The date and times
     * are stored as the strings received, without parsing. On a JSONException, filling stops and
     * the partly filled object is still returned.
     */
    public static MealInfo getFromJSON(final JSONObject object) {
        MealInfo retObj = null;
        try {

            retObj = new MealInfo();
            if (object.has("mealid")) {
                retObj.mMealId = object.getInt("mealid");
            }
            if (object.has("meal_type")) {
                retObj.mMealType = object.getInt("meal_type");
            }
            if (object.has("date")) {
                retObj.mDate = object.getString("date");
            }
            if (object.has("stime")) {
                retObj.mStartTime = object.getString("stime");
            }
            if (object.has("etime")) {
                retObj.mEndTime = object.getString("etime");
            }
            if (object.has("address")) {
                retObj.mAddress = object.getString("address");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retObj;
    }

    @Override
    public MealInfo clone() {
        MealInfo obj = new MealInfo();
        obj.mMealId = mMealId;
        obj.mMealType = mMealType;
        obj.mDate = mDate;
        obj.mStartTime = mStartTime;
        obj.mEndTime = mEndTime;
        obj.mAddress = mAddress;
        // The copy gets its own list, but the list holds the same MealGroupInfo objects, so
        // changing a group through one meal also changes it in the other.
        obj.mGroups.clear();
        obj.mGroups.addAll(mGroups);

        return obj;
    }
}
