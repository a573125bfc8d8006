/*
 * Process-wide store for module data, kept in two SharedPreferences files. One holds per-module
 * version numbers and the cached module list as JSON text; the other maps a package name plus
 * version code to the path of a downloaded APK. getInstance sets the static context that every
 * other method reads, so it must run before them, and the cached list is read back as
 * MeetingFuncItem objects.
 */
package universal.meeting.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import universal.meeting.BaseApp;
import universal.meeting.R;
import universal.meeting.auth.MeetingFuncItem;
import universal.meeting.util.MyLogger;

public class ModuleManager {
    public static final String MODULE_LIST_KEY = "module_list";
    public static final String MODULE_TIME_KEY = "module_check_last_time";
    public static final String MODULE_UPDATE_KEY = "module_update_record";
    public static final String MODULE_APP_LIST = "module_app_list";
    
    private static final String MODULE_VERSION_PREFERENCE = "module_version";
    private static final String MODULE_RECORD_PREFERENCE = "module_record";
    
    private static MyLogger sLogger = MyLogger.getLogger("ModuleManager");
    private static ModuleManager sINSTANCE;
    private static Context sContext;
    
    private static final String[] GENIUS_APP_START_ACTION = new String[] {
        "universal.meeting.Show_AgendaMainActivity",
        "universal.meeting.Show_ContactMainActivity",
        "universal.meeting.Show_TopicMainActivity",
        "universal.meeting.Show_QuestionMainActivity",
        "universal.meeting.Show_ExhibitionMainActivity",
        "universal.meeting.Show_PlatformMainActivity",
        "universal.meeting.SHOW_MY_TICKET",
        "universal.meeting.SHOW_MapMainActivity",
        "universal.meeting.SHOW_CustomizationModle",
        "universal.meeting.SHOW_VoteMainActivity",
        "universal.meeting.SHOW_FavouritesMainActivity",
   };
    
    private static final int[] GENIUS_APP_ICON_JEAN = new int[] {
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
    };
    
    
    private static final int[] GENIUS_APP_ICON_ART = new int[] {
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
    };
    
    private static final int[] GENIUS_APP_ICON_AUTHOR = new int[] {
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
        R.drawable.ic_launcher,
    };
    
    public static ModuleManager getInstance() {
        // Instance and context are set together on the first call and reused afterwards.
        if(sINSTANCE == null) {
            sINSTANCE = new ModuleManager();
            sContext = BaseApp.getInstance();
        }
        return sINSTANCE;
    }
    
    public int getMainAppVersion(String tModelName){
    	SharedPreferences sp = sContext.getSharedPreferences(MODULE_VERSION_PREFERENCE, Context.MODE_PRIVATE);
    	// -1 means no version has been stored for this module name.
    	return sp.getInt(tModelName, -1);
    }
    
    public void setMainAppVersion(String tModelName, int tNewVersion){
    	SharedPreferences sp = sContext.getSharedPreferences(MODULE_VERSION_PREFERENCE, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putInt(tModelName, tNewVersion);
    	// commit writes synchronously and returns only once the preference file has been saved.
    	editor.commit();
    }
    
    public boolean checkApkExsit(String pkgName){
    	return true;
    }
    
    /**
     * 保存已经下载的APK的版本和路径
     */
    public void saveModuleAPKPos(String pkgName, String vCode, String apkPos) {
    	SharedPreferences sp = sContext.getSharedPreferences(MODULE_RECORD_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // The key is the package name joined directly to the version code, for example "a.b" with
        // "12" gives "a.b12"; getModuleAPKPos must build it the same way.
        ed.putString(pkgName + vCode, apkPos);
        ed.commit();
    }
    
    /**
     * 获取APK的文件路径,返回为空为没有被下载过或者版本号不符合
     */
    public String getModuleAPKPos(String pkgName, String vCode){
    	SharedPreferences sp = sContext.getSharedPreferences(MODULE_RECORD_PREFERENCE, Context.MODE_PRIVATE);
		// Null when nothing was saved for this exact package and version pair.
		return sp.getString(pkgName + vCode, null);
    }
    
    /**
     * 保存模块列表
     */
    public void saveModuleListArray(JSONArray tArray){
    	// The list shares the version preference file, stored under MODULE_APP_LIST next to the
    	// per-module version ints.
    	SharedPreferences sp = sContext.getSharedPreferences(MODULE_VERSION_PREFERENCE, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putString(MODULE_APP_LIST, tArray.toString());
    	editor.commit();
    }
    
    public List<MeetingFuncItem> getAvailableModuleList(){
    	SharedPreferences sp = sContext.getSharedPreferences(MODULE_VERSION_PREFERENCE, Context.MODE_PRIVATE);
    	// When nothing has been saved, the default "" is not a JSON array, so parsing throws and
    	// null is returned rather than an empty list.
    	String jsonStr = sp.getString(MODULE_APP_LIST,"");
    	try {
			JSONArray jArray = new JSONArray(jsonStr);
			List<MeetingFuncItem> list = new ArrayList<MeetingFuncItem>();
			MeetingFuncItem tAi;
			for(int i = 0;i < jArray.length();i++){
				// Entries MeetingFuncItem cannot build are skipped, so the list may be shorter
				// than the stored array.
				tAi = MeetingFuncItem.getFromServerJSONObject(jArray.getJSONObject(i));
				if(tAi!=null)list.add(tAi);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
}
