/*
 * Describes one offered update: a forced flag, a description, a download URL and a build number.
 * It is built from server JSON and parcelled to VersionUpdateActivity through the intent extra.
 */
package universal.meeting.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VersionUpdateItem implements Parcelable 
{
	public boolean force;
	public String desc;
	public String fileurl;
	public long build;
	
	/**
	 * Missing keys fall back to false, an empty string and 0; any exception returns null rather
	 * than a partly filled item.
	 */
	public static VersionUpdateItem initWithJSON(JSONObject json)
	{
		VersionUpdateItem bi = null;
    	try
    	{
    		bi = new VersionUpdateItem();
    		bi.force = json.optBoolean("force", false);
    		bi.desc = json.optString("desc", "");
    		bi.fileurl = json.optString("fileurl", "");
    		bi.build = json.optLong("build", 0);
    	}
    	catch(Exception e)
    	{
    		bi = null;
    		e.printStackTrace();
    	}
    	return bi;
	}
	
	public VersionUpdateItem()
	{
		
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side alone
	 * misreads every field after it.
	 */
	private VersionUpdateItem(Parcel in) 
	{		
		force = in.readByte() == 1;
		desc = in.readString();
		fileurl = in.readString();	
		build = in.readLong();
	}

	public static final Creator<VersionUpdateItem> CREATOR = new Creator<VersionUpdateItem>() {
		@Override
		public VersionUpdateItem createFromParcel(Parcel in) 
		{			
			return new VersionUpdateItem(in);
		}

		@Override
		public VersionUpdateItem[] newArray(int size) 
		{			
			return new VersionUpdateItem[size];
		}
	};

	@Override
	public int describeContents() 
	{		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{		
		// force travels as a single byte, 1 for true; the reading side treats any other byte as
		// false.
		dest.writeByte((byte) (force ? 1 : 0));	
		dest.writeString(desc);
		dest.writeString(fileurl);
		dest.writeLong(build);
	}
}
