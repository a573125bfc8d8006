/*
 * Persists the current conference and a per-user conference list in the private preferences file
 * "conf_list", as JSON text built by ConfInfo. The current conference is kept under "curr_conf",
 * and each user's list under "conf_list_" followed by the user id. The two writing methods act
 * only when given one of the token strings. The readers parse on every call and return null when
 * nothing usable is stored, so callers must handle null.
 */
package universal.meeting.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.util.MyLogger;

public class ConfManager {

    public static final MyLogger sLogger = MyLogger.getLogger("ConfManager");
    private static final String PREF_NAME = "conf_list";
    private static final String PREF_KEY_CURR_CONF = "curr_conf";
    private static final String PREF_KEY_CONF_LIST = "conf_list_";
    /**
     * The writers compare their token argument with these strings. resetCurrConf accepts either
     * token, while updateConfList accepts only TOKEN_LOGIN_ACTIVITY.
     */
    private static final String TOKEN_LOGIN_ACTIVITY = "token.login";               // Only for login acitivty to call this API
    private static final String TOKEN_FEED_BACK_DIALOG = "token.dialog.exit";       // Only for FeedbackDialog to call this API

    private Context mContext;

    private static ConfManager sGlobalInstance = null;
    /**
     * Creates the single instance on the first call and keeps the application context, not the
     * caller's context. Later calls ignore their argument.
     */
    public static ConfManager getInstance(Context tContext) {
        if(null == sGlobalInstance) {
            sGlobalInstance = new ConfManager(tContext.getApplicationContext());
        }

        return sGlobalInstance;
    }

    private ConfManager(Context tContext) {
        mContext = tContext;
    }

    /**
     * Returns null when the key is absent, the text is not valid JSON, or the object has no
     * meeting id.
     */
    public ConfInfo getCurrConf() {
        ConfInfo res = null;

        String jStr = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(PREF_KEY_CURR_CONF, "");
        if(!TextUtils.isEmpty(jStr)) {
            JSONObject jObj;
            try {
                jObj = new JSONObject(jStr);
                res = ConfInfo.getFromJSONObject(jObj);
                if(null == res) {
                    sLogger.e("Can not create ConfInfo from jObj: " + jObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * A wrong token returns false without touching storage. A null ConfInfo removes the entry, so
     * getCurrConf then returns null; otherwise the serialized object replaces it. The result is
     * commit's success flag, and the write is synchronous.
     */
    public boolean resetCurrConf(String token, ConfInfo tCI) {
        boolean res = false;
        if(!TextUtils.equals(token, TOKEN_LOGIN_ACTIVITY) && !TextUtils.equals(token, TOKEN_FEED_BACK_DIALOG))
            sLogger.d("resetCurrConf: Wrong TOKEN: " + token);
        else {
            SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            if(null == tCI) {
                ed.remove(PREF_KEY_CURR_CONF);
            } else {
                ed.putString(PREF_KEY_CURR_CONF, tCI.toJSONObj().toString());
            }
            res = ed.commit();
        }

        return res;
    }

    /**
     * Entries without a meeting id are skipped and logged, so the list can be shorter than the
     * stored array: a three-element array with one id-less entry gives two items. An empty id,
     * nothing stored, or text that is not a JSON array returns null. If an element is not an
     * object, the items read before it are returned.
     */
    public List<ConfInfo> getConfList(String tUID) {
        List<ConfInfo> listRes = null;

        if(TextUtils.isEmpty(tUID)) {
            sLogger.e("getConfList; Invalide para tUID:" + tUID);
        } else {
            String preKey = PREF_KEY_CONF_LIST + tUID;
            SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String confListStr = sp.getString(preKey, "");
            if (!TextUtils.isEmpty(confListStr)) {
                try {
                    JSONArray jArray = new JSONArray(confListStr);
                    listRes = new ArrayList<ConfInfo>(jArray.length());
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObj = jArray.getJSONObject(i);
                        ConfInfo ci = ConfInfo.getFromJSONObject(jObj);
                        if(null != ci) {
                            listRes.add(ci);
                        } else {
                            sLogger.e("getConfList; Can not create ConfInfo from jsonobj:" + jObj);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sLogger.d("getConfList; Invalide conf list str:" + preKey + " -> " + confListStr);
                }
            }
        }

        return listRes;
    }

    /**
     * Requires TOKEN_LOGIN_ACTIVITY, a non-empty id and a non-null list. An empty list returns
     * true and leaves the stored list as it was. A non-empty list replaces the whole stored array,
     * so it must contain every conference to keep.
     */
    public boolean updateConfList(String token, String tUID, List<ConfInfo> tNewList) {
        boolean res = false;
        if(!TextUtils.equals(token, TOKEN_LOGIN_ACTIVITY))
            sLogger.d("updateConfList: Wrong TOKEN: " + token);
        else {
            if (TextUtils.isEmpty(tUID)) {
                sLogger.e("updateConfList: Invalide para tUID:" + tUID);
            } else if (null == tNewList) {
                sLogger.e("updateConfList: Invalide para moduleList:" + tNewList);
            } else {
                sLogger.i("updateConfList: tUID:" + tUID + " tNewList:" + tNewList);
                if (tNewList.size() < 1) {
                    res = true;
                } else {
                    JSONArray jArray = new JSONArray();
                    for (ConfInfo ci : tNewList) {
                        JSONObject jObj = ci.toJSONObj();
                        if (null != jObj) {
                            jArray.put(jObj);
                        } else {
                            sLogger.e("updateConfList: Can not seri to J-obj,ci: " + ci);
                        }
                    }

                    SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = sp.edit();
                    String preKey = PREF_KEY_CONF_LIST + tUID;
                    ed.putString(preKey, jArray.toString());
                    return ed.commit();
                }
            }
        }

        return res;
    }
}
