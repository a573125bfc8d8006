/*
 * Holds one table group of a meal. It can be built from one JSON object of the server's "tables"
 * array and passed between Android components as a Parcelable. getFromJSON fills only the scalar
 * fields, so mMembers stays empty until a caller splits mMemberString, as MealGroupModel does.
 * clone gives the copy its own member list holding the same strings.
 */
package universal.meeting.meal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MealGroupInfo implements Parcelable {

    public MealGroupInfo() {
    }

    /** 桌号 */
    public int mGroupId = -1;

    /** 聚餐活动 ID */
    public int mMealId = -1;

    /** 地点名称 */
    public String mAddress = "";

    /** 成员名字（以,分割） */
    public String mMemberString = "";

    /**
     * Never replaced: the Parcel constructor and clone both fill this existing list in place.
     */
    public List<String> mMembers = new ArrayList<String>();

    //================================================================
    // - Implement the Parcelable interface
    //================================================================

    public static final Parcelable.Creator<MealGroupInfo> CREATOR = new Parcelable.Creator<MealGroupInfo>() {
        @Override
        public MealGroupInfo createFromParcel(final Parcel in) {
            return new MealGroupInfo(in);
        }

        @Override
        public MealGroupInfo[] newArray(final int size) {
            return new MealGroupInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order must match the read order in the private Parcel constructor field for
        // field, so adding a field means changing both.
        dest.writeInt(mGroupId);
        dest.writeInt(mMealId);
        dest.writeString(mAddress);
        dest.writeString(mMemberString);
        dest.writeList(mMembers);
    }

    private MealGroupInfo(final Parcel in) {
        mGroupId = in.readInt();
        mMealId = in.readInt();
        mAddress = in.readString();
        mMemberString = in.readString();
        in.readList(mMembers, ClassLoader.getSystemClassLoader());
    }

    /**
     * Each key is optional, and a missing one keeps its default of -1 or "". A JSONException, such
     * as "mealid" holding text that is not a number, stops filling at that point. The object is
     * still returned with the fields set so far, so the result is not null.
     */
    public static MealGroupInfo getFromJSON(final JSONObject object) {
        MealGroupInfo retObj = null;
        try {
            retObj = new MealGroupInfo();
            if (object.has("mealtableid")) {
                retObj.mGroupId = object.getInt("mealtableid");
            }
            if (object.has("mealid")) {
                retObj.mMealId = object.getInt("mealid");
            }
            if (object.has("table")) {
                retObj.mAddress = object.getString("table");
            }
            if (object.has("members")) {
                retObj.mMemberString = object.getString("members");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retObj;
    }

    @Override
    public MealGroupInfo clone() {
        MealGroupInfo obj = new MealGroupInfo();
        obj.mGroupId = this.mGroupId;
        obj.mMealId = mMealId;
        obj.mAddress = mAddress;
        obj.mMemberString = mMemberString;
        // The new list gets the same String references, so adding to or removing from either
        // object's list leaves the other untouched.
        obj.mMembers.clear();
        obj.mMembers.addAll(this.mMembers);

        return obj;
    }
}
