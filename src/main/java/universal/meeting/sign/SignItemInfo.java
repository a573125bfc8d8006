/*
 * Holds one check-in entry as parsed from the server and passes it between activities as a
 * Parcelable. initWithJSON fills the fields from one "checkins" element, while writeToParcel and
 * the private Parcel constructor copy the same fields in one fixed order.
 */
package universal.meeting.sign;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SignItemInfo implements Parcelable {
    public int signId;
    public int signType;
    public boolean signHasChecked;
    public int signValidate; // 签到结束就是0，1则是可以签到，2则表示即将开始
    public String signTitle;
    public String signTime;
    public int signAddressRadius;
    public double signAddressLat;
    public double signAddressLon;

    // 常量
    static int SIGN_ADDRESS_TYPE = 0;
    static int SIGN_BARCODE_TYPE = 1;
    static int SIGN_BOTH_TYPE = 2;

    /**
     * Missing keys fall back to 0, false or "". Radius and coordinates are read only for address
     * (0) and both (2) types, so a barcode entry keeps them at 0. Returns null if building the
     * item throws.
     */
    public static SignItemInfo initWithJSON(JSONObject obj) {
        SignItemInfo item = null;
        try {
            item = new SignItemInfo();
            item.signId = obj.optInt("checkinid", 0);
            item.signType = obj.optInt("checkintype", 0);
            item.signHasChecked = obj.optBoolean("haschecked", false);
            item.signValidate = obj.optInt("validate", 0);
            item.signTitle = obj.optString("title", "");
            item.signTime = obj.optString("checktime", "");
            if (item.signType == SIGN_ADDRESS_TYPE || item.signType == SIGN_BOTH_TYPE) {
                item.signAddressRadius = obj.optInt("radius", 0);
                item.signAddressLat = obj.optDouble("lat", 0);
                item.signAddressLon = obj.optDouble("lon", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    public SignItemInfo() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly; the boolean is written as one
     * byte, 1 or 0.
     */
    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeInt(signId);
        dest.writeInt(signType);
        dest.writeByte((byte) (signHasChecked ? 1 : 0));
        dest.writeInt(signValidate);
        dest.writeString(signTitle);
        dest.writeString(signTime);
        dest.writeInt(signAddressRadius);
        dest.writeDouble(signAddressLat);
        dest.writeDouble(signAddressLon);
    }

    public static final Parcelable.Creator<SignItemInfo> CREATOR = new Parcelable.Creator<SignItemInfo>() {
        public SignItemInfo createFromParcel(Parcel in) {
            return new SignItemInfo(in);
        }

        public SignItemInfo[] newArray(int size) {
            return new SignItemInfo[size];
        }
    };

    private SignItemInfo(Parcel in) {
        signId = in.readInt();
        signType = in.readInt();
        // Any byte other than 1 reads back as false.
        signHasChecked = in.readByte() == 1;
        signValidate = in.readInt();
        signTitle = in.readString();
        signTime = in.readString();
        signAddressRadius = in.readInt();
        signAddressLat = in.readDouble();
        signAddressLon = in.readDouble();
    }
}
