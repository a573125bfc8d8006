/*
 * Holds one document entry as the server describes it, and converts it from and to JSON.
 * getFromServerJSONObject reads optional keys into public fields. toJSONObj writes the non-empty
 * string fields back under the same keys.
 */
package universal.meeting.doc;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DocItem {// file info 
    public boolean mPsd;// "psd" flag from server
    public String mName;// file name
    public String mType;// file type
    public String mDir;// remote directory
    public String mDownloadURL;// download url of file
    public String mOnLineURL;// online url
    public String mSize; // file size
    public boolean mSelected; // file selected flag, local use

    /**
     * Returns null for null input. Each key is optional, and a missing key leaves the field at its
     * default (null, or false for mPsd). A JSONException, such as "psd" holding a value that
     * cannot be read as a boolean, stops the remaining reads but still returns the partly filled
     * item. Note the key names: "dlURL" fills mDownloadURL and "webURL2" fills mOnLineURL.
     */
    public static DocItem getFromServerJSONObject(JSONObject jObj) {
        DocItem aiRes;
        if (jObj == null) {
            aiRes = null;
        } else {
            aiRes = new DocItem();
            try {
                if (jObj.has("psd")) {
                    aiRes.mPsd = jObj.getBoolean("psd");
                }
                if (jObj.has("name")) {
                    aiRes.mName = jObj.getString("name");
                }
                if (jObj.has("type")) {
                    aiRes.mType = jObj.getString("type");
                }
                if (jObj.has("dir")) {
                    aiRes.mDir = jObj.getString("dir");
                }
                if (jObj.has("dlURL")) {
                    aiRes.mDownloadURL = jObj.getString("dlURL");
                }
                if (jObj.has("webURL2")) {
                    aiRes.mOnLineURL = jObj.getString("webURL2");
                }
                if (jObj.has("size")) {
                    aiRes.mSize = jObj.getString("size");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Selection is local UI state and always starts false, whatever the JSON held.
            aiRes.mSelected = false;
        }
        return aiRes;
    }

    /**
     * Skips null or empty strings, so mDir = "" produces no "dir" key. mPsd and mSelected are
     * never written, so reading this output back gives mPsd = false.
     */
    public JSONObject toJSONObj() {
        JSONObject jObjRes = new JSONObject();
        try {
            if (!TextUtils.isEmpty(this.mName)) {
                jObjRes.put("name", this.mName);
            }
            if (!TextUtils.isEmpty(this.mType)) {
                jObjRes.put("type", this.mType);
            }
            if (!TextUtils.isEmpty(this.mDir)) {
                jObjRes.put("dir", this.mDir);
            }
            if (!TextUtils.isEmpty(this.mDownloadURL)) {
                jObjRes.put("dlURL", this.mDownloadURL);
            }
            if (!TextUtils.isEmpty(this.mOnLineURL)) {
                jObjRes.put("webURL2", this.mOnLineURL);
            }
            if (!TextUtils.isEmpty(this.mSize)) {
                jObjRes.put("size", this.mSize);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObjRes;
    }
}
