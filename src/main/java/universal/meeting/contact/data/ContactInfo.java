/*
 * Holds one meeting contact and lets Android pass it between components as a Parcelable. The
 * private constructor reads the fields back in exactly the order writeToParcel writes them, so the
 * two must always be changed together. That order puts position before email and weight before
 * shortnum, which differs from the field declarations. getOrganizationName derives a display name
 * from organization_path through ContactUtility.
 */
package universal.meeting.contact.data;

import android.os.Parcel;
import android.os.Parcelable;

import universal.meeting.contact.utility.ContactUtility;

public class ContactInfo implements Parcelable {
    public static String KEY_CHECKED_CONTACTES_IDS = "oms.creative.hotpot.KEY_CHECKED_CONTACTS_IDS"; 
    public static String KEY_SELECTED_CONTACTES = "oms.creative.hotpot.KEY_SELECTED_CONTACTES";
    public static final Parcelable.Creator<ContactInfo> CREATOR = new Parcelable.Creator<ContactInfo>() {
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };

    public ContactInfo() {

    }

    /**
     * Every String field starts as an empty string rather than null, so a contact built with the
     * public constructor and filled only in part still writes cleanly to a Parcel.
     */
    public String meetingid = "";
    public String name = "";
    public String uid = "";
    public String tele = "";
    public String organization_path = "";
    public String iconurl = "";
    public String email = "";
    public String position = "";
    public String shortnum = "";
    public int weight = 0;
    

    /**
     * Reads must mirror writeToParcel one for one. Swapping two reads would silently put, say, the
     * email into position, and a String read where an int was written would shift every later
     * field.
     */
    private ContactInfo(Parcel in) {
        meetingid = in.readString();
        name = in.readString();
        uid = in.readString();
        tele = in.readString();
        organization_path = in.readString();
        position = in.readString();
        email = in.readString();
        weight = in.readInt();
        shortnum = in.readString();
        iconurl = in.readString();
    }
    
    public String getOrganizationName(){
        return ContactUtility.getOrganizationNameFromPath(organization_path);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(meetingid);
        dest.writeString(name);
        dest.writeString(uid);
        dest.writeString(tele);
        dest.writeString(organization_path);
        dest.writeString(position); 
        dest.writeString(email); 
        dest.writeInt(weight);
        dest.writeString(shortnum);
        dest.writeString(iconurl);
    }
}
