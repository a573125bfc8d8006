/*
 * Builds a ReceipInfo from a JSON array of travel entries. Each object whose "iscome" flag is true
 * fills the arrival fields, plus the contact number and comment, and any other object fills the
 * departure fields. Entries are applied in order, so a later entry of the same kind overwrites an
 * earlier one. A "time" string is parsed with SDF into a Date and then reformatted and split into
 * separate date and time strings.
 */
package universal.meeting.arrangement;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import universal.meeting.util.MyLogger;

public class ReceipInfo {

	private static final MyLogger sLogger = MyLogger.getLogger( "ReceipInfo" );
	
	/**
	 * Pattern for the "time" field; its only '-' separates the date from the time, and the split
	 * in getFromJSONArray relies on that.
	 */
	public static final SimpleDateFormat SDF = new SimpleDateFormat( "yyyy/MM/dd-HH:mm:ss" );
	public static final SimpleDateFormat TIME_SHOW_FROM = new SimpleDateFormat( "HH:mm" );
	public static final SimpleDateFormat TIME_SHOW_END = new SimpleDateFormat( "-HH:mm" );
	
    public String mContactNum;
    public String mDemandSpec;
    public String mArrivDate;
    public String mArrivTime;
    public String mGoDate;
    public String mGoTime;
    public boolean mCMNeedPic;
    public boolean mGONeedPic;
    
    public String mCMTransport;
    public String mCMTick;
    public String mGOTransport;
    public String mGOTick;
    
    public Date mCMArrivDate;
    public Date mGOArrivDate;
    
	/**
	 * Never returns null: a null or empty array yields an object with all strings and dates null
	 * and both flags false.
	 */
	public static ReceipInfo getFromJSONArray( JSONArray jArray ) {
		ReceipInfo result = new ReceipInfo();

		if(jArray != null && jArray.length() > 0){

			for(int i = 0 ; i < jArray.length();i++ ){
				// fields: tele, comment, iscome, pickup, vehicle, number, time ("yyyy/MM/dd-HH:mm:ss")
				JSONObject jObj = jArray.optJSONObject(i);
				// Elements that are not JSON objects are skipped.
				if (jObj != null) {
					// A missing "iscome" counts as false, so such an entry is treated as a
					// departure.
					boolean tIsComing = jObj.optBoolean("iscome",false);
					if(tIsComing){
		                result.mContactNum= jObj.optString("tele", "");
		                result.mDemandSpec= jObj.optString("comment", "");
		                result.mCMNeedPic = jObj.optBoolean("pickup",false);
		                result.mCMTransport = jObj.optString("vehicle", "");
		                result.mCMTick = jObj.optString("number", "");
		                String timeStr =  jObj.optString("time", "");
		                try {
		                    // An empty or missing time leaves mCMArrivDate, mArrivDate and
		                    // mArrivTime unchanged, and a time that fails to parse is logged and
		                    // likewise leaves them unchanged.
		                    if ( !TextUtils.isEmpty( timeStr ) ) {
		                    	result.mCMArrivDate = SDF.parse( timeStr );
		                    	sLogger.d("result arrive date is: " + SDF.format(result.mCMArrivDate));
		                    	// Reformatting the parsed date puts the text back into the SDF
		                    	// pattern, so splitting at '-' gives two parts: the yyyy/MM/dd
		                    	// date and the HH:mm:ss time.
		                    	String[] date = SDF.format(result.mCMArrivDate).split("-");
		                    	if(date != null && date.length >= 2){
		                    		result.mArrivDate = date[0];
		                    		result.mArrivTime = date[1];
		                			sLogger.d("arrive date is: "+ result.mArrivDate);
		                			sLogger.d("arrive time is: "+ result.mArrivTime);
		                    	}
		                    }
		                } catch ( ParseException e ) {
		                    e.printStackTrace();
		                }
		 
					}else{
						result.mGONeedPic = jObj.optBoolean("pickup",false);
						result.mGOTransport = jObj.optString("vehicle", "");
						result.mGOTick = jObj.optString("number", "");
						
		                String timeStr =  jObj.optString("time", "");
		                try {
		                    if ( !TextUtils.isEmpty( timeStr ) ) {
		                    	// Same parse and split as the arrival branch, writing the
		                    	// departure date and time fields instead.
		                    	result.mGOArrivDate = SDF.parse( timeStr );
		                    	sLogger.d("result arrive date is: " + SDF.format(result.mGOArrivDate));
		                    	String[] date = SDF.format(result.mGOArrivDate).split("-");
		                    	if(date != null && date.length >= 2){
		                    		result.mGoDate = date[0];
		                    		result.mGoTime = date[1];
		                			sLogger.d("arrive date is: "+ result.mGoDate);
		                			sLogger.d("arrive time is: "+ result.mGoTime);
		                    	}
		                    }
		                } catch ( ParseException e ) {
		                    e.printStackTrace();
		                }
		 
					}
				}
			}
			
		}

		return result;
	}
	
}
