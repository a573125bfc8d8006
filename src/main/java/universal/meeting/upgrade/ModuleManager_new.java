/*
 * Saves and loads each meeting's list of ModuleInfo as a JSON array string in the module_list
 * preference file, keyed by "meeting_" plus the meeting id. Saving serialises each item with
 * toJSONObj and loading rebuilds them with getFromJSONObject, so entries lacking an id, name or
 * start action are dropped on the way back.
 */
package universal.meeting.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.util.MyLogger;

public class ModuleManager_new {
	private static MyLogger sLogger = MyLogger.getLogger("ModuleManager");
	private static ModuleManager_new sGlobalInstance = null;
	private Context mContext;

	// 用于会议的APP功能列表获取和保存
	private static final String PREF_KEY_MODULELIST = "meeting_";
	private static final String PREF_NAME = "module_list";

	public static ModuleManager_new getInstance(Context tContext) {
		if (sGlobalInstance == null) {
			// The application context is kept, so the singleton does not hold on to whichever
			// Activity or service first asked for it.
			sGlobalInstance = new ModuleManager_new(tContext.getApplicationContext());
		}
		return sGlobalInstance;
	}

	private ModuleManager_new(Context tContext) {
		mContext = tContext;
	}

	public List<ModuleInfo> getModuleListByMeetingID(String meetingID) {
		List<ModuleInfo> listRes = null;
		// An empty id returns null, as does a missing stored string or one that is not a JSON
		// array; callers must handle null apart from an empty list.
		if (TextUtils.isEmpty(meetingID)) {
			sLogger.e("Invalide para meetingID:" + meetingID);
			return listRes;
		}

		SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String preKey = PREF_KEY_MODULELIST + meetingID;
		String moduleListStr = sp.getString(preKey, "");
		if (!TextUtils.isEmpty(moduleListStr)) {
			try {
				JSONArray jArray = new JSONArray(moduleListStr);
				listRes = new ArrayList<ModuleInfo>(jArray.length());
				for (int i = 0; i < jArray.length(); ++i) {
					JSONObject jObj = jArray.getJSONObject(i);
					ModuleInfo mi = ModuleInfo.getFromJSONObject(jObj);
					if (mi != null) {
						listRes.add(mi);
					} else {
						sLogger.e("Can not create ModuleInfo from jsonobj:" + jObj);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				sLogger.d("Invalide module list str:" + preKey + " -> " + moduleListStr);
			}
		}
		return listRes;
	}

	public boolean saveModuleListByMeetingID(String meetingID, List<ModuleInfo> moduleList) {
		if (TextUtils.isEmpty(meetingID)) {
			sLogger.e("Invalide para meetingID:" + meetingID);
			return false;
		}

		if (moduleList == null) {
			sLogger.e("Invalide para moduleList:" + moduleList);
			return false;
		}

		int listSize = moduleList.size();
		// An empty list returns true without writing, so whatever was saved before for this
		// meeting stays in place.
		if (listSize < 1) {
			return true;
		}
		JSONArray jArray = new JSONArray();
		for (ModuleInfo mi : moduleList) {
			// Items whose serialisation fails are logged and left out; the rest are still saved.
			JSONObject jObj = mi.toJSONObj();
			if (jObj != null) {
				jArray.put(jObj);
			} else {
				sLogger.e("Can not seri to J-obj,mi: " + mi);
			}
		}

		SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		String preKey = PREF_KEY_MODULELIST + meetingID;
		ed.putString(preKey, jArray.toString());
		// Returns the result of commit, which is false when the write to storage failed.
		return ed.commit();
	}
}
