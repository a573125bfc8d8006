/*
 * Holds one module's display and launch details and converts them to and from the JSON form that
 * ModuleManager_new keeps in preferences. getFromJSONObject reads every key with opt calls, so
 * missing keys become empty strings, -1 or 0 rather than errors, and it returns null unless appid,
 * appname and appaction are all non-empty. toJSONObj writes the same key names back, leaving out
 * empty strings, so a round trip keeps the fields that were set.
 */
package universal.meeting.upgrade;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class ModuleInfo {
	public String mIdentity;
	public String mName;
	public String mIconURI;
	public String mDesc;
	public String mStartAction;
	public String mPkgName;
	/**
	 * Null unless the JSON had a local_pos object; a coordinate missing inside it becomes -1.
	 */
	public Point mAppdixLocalPos;// 添加应用时的默认位置和页数
	public int mAppdixLocalPage;
	/**
	 * Launch parameters; null when the JSON gives neither a non-empty appurl nor local_apppara.
	 */
	public Map<String, String> mStartParas;

	public static ModuleInfo getFromJSONObject(JSONObject object) {
		if (null == object) {
			return null;
		}

		ModuleInfo result = null;
		result = new ModuleInfo();

		result.mIdentity = object.optString("appid");
		result.mName = object.optString("appname");
		result.mDesc = object.optString("appdesc");
		result.mStartAction = object.optString("appaction");
		result.mPkgName = object.optString("apppkg");
		result.mIconURI = object.optString("appicon");
		// A non-empty appurl starts the parameter map with that url and, when present, the name
		// under "title".
		String tUrl = object.optString("appurl");
		if (!TextUtils.isEmpty(tUrl)) {
			result.mStartParas = new HashMap<String, String>();
			result.mStartParas.put("appurl", tUrl);
			if (!TextUtils.isEmpty(result.mName)) {
				result.mStartParas.put("title", result.mName);
			}
		} else {
			JSONObject jObjPara = object.optJSONObject("local_apppara");
			if (jObjPara != null) {
				Iterator<?> it = jObjPara.keys();
				result.mStartParas = new HashMap<String, String>();
				while (it.hasNext()) {
					String key = (String) it.next();
					String value = jObjPara.optString(key);
					if (TextUtils.isEmpty(key)) {
						result.mStartParas.put(key, value);
					}
				}
			}
		}
		// Each local_apppara entry is then copied in, overwriting an "appurl" or "title" entry of
		// the same name.
		JSONObject jPara = object.optJSONObject("local_apppara");
		if (jPara != null) {
			if (result.mStartParas == null) {
				result.mStartParas = new HashMap<String, String>();
			}
			for (Iterator<String> it = jPara.keys(); it.hasNext();) {
				String paraName = (String) it.next();
				String paraValue = jPara.optString(paraName);
				result.mStartParas.put(paraName, paraValue);
			}
		}

		JSONObject jPos = object.optJSONObject("local_pos");
		if (jPos != null) {
			int posX = jPos.optInt("pos_x", -1);
			int posY = jPos.optInt("pos_y", -1);
			result.mAppdixLocalPos = new Point(posX, posY);
		}
		// pos_page falls back to 0 when absent.
		result.mAppdixLocalPage = object.optInt("pos_page");

		// Identity, name and start action are required; a record missing any of them is dropped by
		// returning null.
		if (TextUtils.isEmpty(result.mIdentity)
				|| TextUtils.isEmpty(result.mName)
				|| TextUtils.isEmpty(result.mStartAction)) {
			result = null;
		}

		return result;
	}

	/**
	 * pos_page is always written, the other fields only when set; returns null if a put throws
	 * JSONException.
	 */
	public JSONObject toJSONObj() {
		JSONObject jObjRes = new JSONObject();
		try {
			if (!TextUtils.isEmpty(mIdentity)) {
				jObjRes.put("appid", mIdentity);
			}
			if (!TextUtils.isEmpty(mName)) {
				jObjRes.put("appname", mName);
			}
			if (!TextUtils.isEmpty(mDesc)) {
				jObjRes.put("appdesc", mDesc);
			}
			if (!TextUtils.isEmpty(mStartAction)) {
				jObjRes.put("appaction", mStartAction);
			}
			if (!TextUtils.isEmpty(mPkgName)) {
				jObjRes.put("apppkg", mPkgName);
			}
			if (!TextUtils.isEmpty(mIconURI)) {
				jObjRes.put("appicon", mIconURI);
			}
			if (mStartParas != null) {
				JSONObject jObjPara = new JSONObject();
				for (Map.Entry<String, String> entry : mStartParas.entrySet()) {
					jObjPara.put(entry.getKey(), entry.getValue());
				}
				jObjRes.put("local_apppara", jObjPara);
			}
			if (mAppdixLocalPos != null) {
				JSONObject jPos = new JSONObject();
				jPos.put("pos_x", mAppdixLocalPos.x);
				jPos.put("pos_y", mAppdixLocalPos.y);
				jObjRes.put("local_pos", jPos);
			}
			jObjRes.put("pos_page", mAppdixLocalPage);

			return jObjRes;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String toString() {
		// Multi-line text for logs; position and parameters are appended only when they are set.
		String strRes = String.format("mIdentity:%s\r\n" + "mName:%s\r\n"
				+ "mIconURI:%s\r\n" + "mDesc:%s\r\n" + "mStartAction:%s\r\n"
				+ "mPkgName:%s\r\n" + "mAppdixLocalPage:%d\r\n", mIdentity,
				mName, mIconURI, mDesc, mStartAction, mPkgName,
				mAppdixLocalPage);

		if (mAppdixLocalPos != null) {
			strRes += " mAppdixLocalPos:[" + mAppdixLocalPos + "]\r\n";
		}

		if (mStartParas != null) {
			strRes += "mStartParas:" + mStartParas.toString() + "\r\n";
		}
		return strRes;
	}
}
