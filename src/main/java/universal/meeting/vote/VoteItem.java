/*
 * Holds one vote: its id, title, voter count, ended and voted flags, and its options. It is built
 * from a JSON object or a Parcel. getFromJSON maps the server keys, inverts "available" into
 * isEnd, and builds each option through OpinionItem.getFromJSON. writeToParcel and the private
 * Parcel constructor share one field order. obtainTag makes an otherwise empty item that carries
 * only a tag.
 */
package universal.meeting.vote;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteItem implements Parcelable {
	public String tag;
	public String id;
	public String subject;
	public int num;//投票人数
	public boolean isEnd;
	public boolean isVoted;
	 
	public List<OpinionItem> opinion_List=new ArrayList<OpinionItem>();
	
	public VoteItem(){}
	
	
	public static final Parcelable.Creator<VoteItem> CREATOR = new Creator<VoteItem>() { 
        public VoteItem createFromParcel(Parcel source) { 
                VoteItem _circle = new VoteItem(source); 
                return _circle; 
        } 
        
        public VoteItem[] newArray(int size) { 
                return new VoteItem[size]; 
        } 
}; 
	@Override
	public int describeContents() {
		return 0;
	}

	@Override 
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(tag);
		dest.writeString(id);
		dest.writeString(subject);
		dest.writeInt(num);
		// Each flag is stored as an int, 1 for true and 0 for false. The constructor reads any
		// nonzero value back as true.
		dest.writeInt(isEnd?1:0);
		dest.writeInt(isVoted?1:0);
		
		dest.writeTypedList(opinion_List);
	}
	private VoteItem(Parcel source){
		tag=source.readString();
		id=source.readString();
		subject=source.readString();
		num=source.readInt();
		isEnd=(source.readInt()==0)?false:true;
		isVoted=(source.readInt()==0)?false:true;
		
		// Appends into the list created by the field initializer, which has already run when this
		// constructor body executes.
		source.readTypedList(opinion_List, OpinionItem.CREATOR);
	}
	public static VoteItem obtainTag(String zm) {
		VoteItem vi=new VoteItem();
		vi.tag=    zm;
		return vi;
	}
	/**
	 * Replaces num with the sum of the option counts. For example, counts 3, 5 and 2 give 10.
	 */
	public void updateNum(){
		num=0;
		for(int i=0;i<opinion_List.size();i++){
			num+=opinion_List.get(i).opinion_num;
		}
	}
	public static VoteItem getFromJSON(JSONObject result) {
		VoteItem vi=new VoteItem();
		try {
			vi.id=result.getString("id");
			vi.subject=result.getString("title");
			vi.num=result.getInt("num");
			// A vote with available=true is open, so isEnd is false.
			vi.isEnd=!result.getBoolean("available");
			vi.isVoted=result.getBoolean("voted");
			
			/**里面的内容与OpinionItem相同*/
			JSONArray opins=result.getJSONArray("records");
			int opinsL=opins.length();
			for(int i=0;i<opinsL;i++){
				OpinionItem oi=OpinionItem.getFromJSON((JSONObject)opins.get(i));
				vi.opinion_List.add(oi);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vi;
	}
}
