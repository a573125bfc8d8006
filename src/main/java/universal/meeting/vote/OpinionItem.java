/*
 * Holds one vote option, with its id, text and submission count, parsed from a JSON object and
 * passed between Android components as a Parcelable. getFromJSON fills the fields from the keys
 * vopid, opinion and count. writeToParcel and the private Parcel constructor must keep the same
 * field order.
 */
package universal.meeting.vote;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class OpinionItem implements Parcelable {
	/**选举意见
vopid	意见ID
opinion	选举意见
count	该意见的提交总数*/
	public String opinion_text;
	public String opinion_id;
	public int opinion_num;
	/**
	 * If a key is missing or mistyped, the JSONException is printed and the partly filled item is
	 * still returned. For example, a missing "vopid" stops parsing at the first read, so all three
	 * fields stay null or 0.
	 */
	public static OpinionItem getFromJSON(JSONObject json){
		OpinionItem result =new OpinionItem();
		try {
			result.opinion_id=json.getString("vopid");
			result.opinion_text=json.getString("opinion");
			result.opinion_num=json.getInt("count");
		} catch (JSONException e) {
			e.printStackTrace(); 
		}
		
		return result;
	}
	
	public OpinionItem(){
		
	}
	
	/**parcel接口*/
	public static final Parcelable.Creator<OpinionItem> CREATOR = new Creator<OpinionItem>() { 
		        public OpinionItem createFromParcel(Parcel source) { 
		        	OpinionItem _circle = new OpinionItem(source); 
		                return _circle; 
		        } 
		        
		        public OpinionItem[] newArray(int size) { 
		                return new OpinionItem[size]; 
		        } 
	}; 
	@Override
	public int describeContents() {
		return 0; 
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order text, id, count must match the reads in the private constructor, because
		// Parcel values are read back by position.
		dest.writeString(opinion_text);
		dest.writeString(opinion_id);
		dest.writeInt(opinion_num);
		
	}
	
	private OpinionItem(Parcel source){
		opinion_text=source.readString();
		opinion_id=source.readString();
		opinion_num=source.readInt();
	}
}
