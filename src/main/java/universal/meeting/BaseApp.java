/*
 * Application subclass that, in onCreate, stores itself as a static instance, initialises the map
 * SDK and the analytics helper, reads the development flags from manifest metadata, logs build
 * details and loads the version name and code. The static fields act as process-wide settings that
 * later code reads after onCreate has run.
 */
package universal.meeting;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.SDKInitializer;

import universal.meeting.util.AnayzerUtility;

/**
 * APP基本实例
 */
public class BaseApp extends Application {

	/**
	 * Set in onCreate, so getInstance returns null before the application is created.
	 */
	private static BaseApp sINSTANCE;
	
	/**
	 * Both flags start true and are overwritten by initCodeStatus from manifest metadata.
	 */
	public static boolean DEVELOPING = true;
	public static boolean DEVELOPED = true;
	
	/**
	 * Defaults that stay in place only if the package lookup in onCreate fails.
	 */
	public static String S_VERSION_NAME = "1.0";
	public static int S_VERSION_CODE = 0;
	
	/**
	 * onTerminate destroys the map manager only when this field is non-null.
	 */
	public BMapManager mBMapMan = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("XXX", "BaseApp::onCreate() ... ");
		sINSTANCE = this;
		
		// 百度地图
		SDKInitializer.initialize(getApplicationContext());
		AnayzerUtility.doInitial(this);
		AnayzerUtility.onError(this);
		
		// Runs before printBuildInfo so that the logged flags show the metadata values and not the
		// defaults.
		initCodeStatus();
		
		// 显示编译信息LOG
		printBuildInfo();
		
		// 获取版本信息
		try {
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			
			S_VERSION_CODE = info.versionCode;
			S_VERSION_NAME = info.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 读取META-DATA信息赋值开发/正式环境标记
	 */
	private void initCodeStatus() {
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			
			// getBoolean returns false when the key is absent, so a missing entry turns the flag
			// off.
			DEVELOPING = appInfo.metaData.getBoolean("CODE_DEVELOPING");
			DEVELOPED = appInfo.metaData.getBoolean("CODE_DEVELOPED");
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示编译信息LOG
	 */
	private void printBuildInfo() {
		
		PackageManager packageManager = this.getPackageManager();
		// Stays "unknown" if the package lookup throws.
		String versionCodeDesc = "unknown";
		
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			versionCodeDesc = String.valueOf(packInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		Log.d("XXX", "[RootURL:" + AppConfig.APP_ROOT_URL + "]");
		Log.d("XXX", "[PushURL:" + AppConfig.PUSH_ROOT_URL + "]");
		Log.d("XXX", "[Build:" + versionCodeDesc + "]");

		Log.d("XXX", "[Developed Flag:" + DEVELOPED + "]");
		Log.d("XXX", "[Developing Flag:" + DEVELOPING + "]");
	}


	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.i("XXX", "BaseApp::onTerminate() ... ");
		if(mBMapMan != null){
			BMapManager.destroy();
			mBMapMan = null;
		}
	}
	
	/**
	 * Synchronized static accessor that returns the instance stored in onCreate.
	 */
	public synchronized static BaseApp getInstance(){
		return sINSTANCE;
	}
}
