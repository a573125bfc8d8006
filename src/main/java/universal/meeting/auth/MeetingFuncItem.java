/*
 * Describes one function entry read from a server JSON object: id, name, description, action
 * string, package name, icon URI and start parameters. Reading copies each known key that is
 * present. Writing emits the non-empty fields and nests the parameter map under "apppara". Reading
 * builds the parameters only from a top-level "appurl" and never looks at "apppara", so an object
 * written here and read back has no parameters.
 */
package universal.meeting.auth;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingFuncItem {

    public String mIdentity;
    public String mName;
    public String mDesc;
    public String mStartIntent;
    public Map<String, String> mStartParas;
    public String mPkgName;
    public String mIconURI;

    /**
     * A null object gives null. Any other object gives an item, even when none of the keys are
     * present. A JSONException ends parsing but keeps the fields already set.
     */
    public static MeetingFuncItem getFromServerJSONObject(JSONObject object) {
        MeetingFuncItem aiRes = null;
        if(null == object)
            aiRes = null;
        else {
            aiRes = new MeetingFuncItem();
            try {
                if (object.has("appid")) {
                    aiRes.mIdentity = object.getString("appid");
                }

                if (object.has("appname")) {
                    aiRes.mName = object.getString("appname");
                }

                if (object.has("appdesc")) {
                    aiRes.mDesc = object.getString("appdesc");
                }

                if (object.has("appaction")) {
                    aiRes.mStartIntent = object.getString("appaction");
                }

                if(object.has("apppkg")) {
                    aiRes.mPkgName = object.getString("apppkg");
                }

                if(object.has("appicon")) {
                    aiRes.mIconURI = object.getString("appicon");
                }

                if(object.has("appurl")) {
                    String tUrl = object.getString("appurl");
                    // The map is created only for a non-empty "appurl", so otherwise mStartParas
                    // stays null. "title" is copied from mName, which is already read by this
                    // point. For example, {"appname":"Docs","appurl":"u"} gives {appurl=u,
                    // title=Docs}.
                    if(!TextUtils.isEmpty(tUrl)) {
                        aiRes.mStartParas = new HashMap<String, String>();
                        aiRes.mStartParas.put("appurl", tUrl);
                        if(!TextUtils.isEmpty(aiRes.mName))
                            aiRes.mStartParas.put("title", aiRes.mName);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return aiRes;
    }

    public JSONObject toJSONObj() {
        JSONObject jObjRes = new JSONObject();
        try {
            if(!TextUtils.isEmpty(mIdentity))
                jObjRes.put("appid", mIdentity);
            if(!TextUtils.isEmpty(mName))
                jObjRes.put("appname", mName);
            if(!TextUtils.isEmpty(mDesc))
                jObjRes.put("appdesc", mDesc);
            if(!TextUtils.isEmpty(mStartIntent))
                jObjRes.put("appaction", mStartIntent);
            if(!TextUtils.isEmpty(mPkgName))
                jObjRes.put("apppkg", mPkgName);
            if(!TextUtils.isEmpty(mIconURI))
                jObjRes.put("appicon", mIconURI);
            // Each map entry becomes a key of a nested object under "apppara". A null map leaves
            // that key out.
            if(null!= mStartParas) {
                JSONObject jObjPara = new JSONObject();
                for(Map.Entry<String, String> entry : mStartParas.entrySet())
                    jObjPara.put(entry.getKey(), entry.getValue());
                jObjRes.put("apppara", jObjPara);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jObjRes;
    }
}
