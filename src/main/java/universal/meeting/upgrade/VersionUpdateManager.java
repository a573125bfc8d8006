/*
 * Asks a server whether a newer build of the app exists, then either reports the answer to
 * listeners or moves the user toward installing it. One shared instance is built from the
 * application context by getInstance. sendVersionCheckREQ only reports the answer through the
 * level-one listener. sendVersionUpdateREQ also applies the stored "no reminder" choice and the
 * cached APK, opens VersionUpdateActivity and sends RESULT_* codes to the level-two listener. Both
 * requests share LastRoundWasFinished, so only one round runs at a time. The cached APK name and
 * build and the no-reminder state live in a private SharedPreferences file, which is read before
 * each decision and written after it.
 */
package universal.meeting.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.http.HttpGetTask;
import universal.meeting.util.LibUtility;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;
import universal.meeting.util.Utility;

/**
 * Auto update version
 *
 */
public class VersionUpdateManager
{
	private static final MyLogger slogger = MyLogger.getLogger("VersionUpdateManager");
	private static VersionUpdateManager mInstance = null;
	private static TelephonyManager telephonyManager;
	public static final String VERSION_UPDATE_KILL_ACTION = "upgrade.android.client.service.kill";
	public static final String VERSION_UPDATE_ITEM = "version_update_item";
	/**
	 * Static, so the rule holds across instances: startVersionUpdateActivity sets it, and it is
	 * cleared by getInstance or setVersionUpdateActivityIsShowingFalse. While it is true, no
	 * second activity is started.
	 */
	private static boolean VersionUpdateActivityIsShowing = false;
	
	private VersionUpdateItem versionUpdateItem = null;

	/**
	 * Set false when a task is started and true again only in a task's onPostExecute. Until that
	 * happens, both send methods do nothing.
	 */
	private boolean LastRoundWasFinished = true;

	private VersionUpdateManager(Context tContext)
	{
		mContext = tContext;
	}

	public static VersionUpdateManager getInstance(Context tContext)
	{
		// A new instance is made only when none exists and a context is given. Every other call,
		// including one with a null context before any instance exists, records an old start and
		// returns the current value, which may be null.
		if (mInstance == null&&tContext!=null)
		{
			slogger.d("new VersionUpdateManager");
			mInstance = new VersionUpdateManager(tContext.getApplicationContext());
			// IAmAnNewStart describes only the most recent getInstance call: true only when that
			// call created the instance.
			IAmAnNewStart = true;
		}
		else
		{
			slogger.d("old VersionUpdateManager");
			IAmAnNewStart = false;
		}

		// Every call closes an update activity that is already showing and clears the flag, so a
		// later round can open a fresh one.
		if (VersionUpdateActivityIsShowing)
		{
			if (VersionUpdateActivity.getInstance() != null)
			{
				VersionUpdateActivity.getInstance().KillMyself();
			}
			VersionUpdateActivityIsShowing=false;
		}
		
		
		// Cached on the first call. Both send methods read the device id from it to build the
		// request URL.
		if(telephonyManager==null)
		{
			telephonyManager=(TelephonyManager) tContext.getSystemService(Context.TELEPHONY_SERVICE);
		}
		
		return mInstance;
	}
	private static boolean IAmAnNewStart=false;
	public static boolean getIAmAnNewStart()
	{
		return IAmAnNewStart;
	}

	private Context mContext = null;

	public static boolean IResumeFromTheVersionUpdateActivity=false;

	/**
	 * Level one receives the parsed item and a newer-build boolean from both tasks.
	 */
	public VersionUpdateInterfaceLevelOne versionUpdateInterfaceLevelOne = null;

	public void setVersionUpdateInterfaceLevelOne(VersionUpdateInterfaceLevelOne mInterfaceOne)
	{
		versionUpdateInterfaceLevelOne = mInterfaceOne;
	}

	/**
	 * Level two receives the RESULT_* codes. Only the update task and apkInstallAndExit send them.
	 */
	public VersionUpdateInterfaceLevelTwo versionUpdateInterfaceLevelTwo = null;

	public void setVersionUpdateInterfaceLevelTwo(VersionUpdateInterfaceLevelTwo mInterfaceTwo)
	{
		versionUpdateInterfaceLevelTwo = mInterfaceTwo;
	}

	public void sendVersionUpdateREQ()
	{
		if (LastRoundWasFinished)
		{
			// The request carries the running version code and the device id, so the server can
			// compare builds.
			String updateUrl = URLHandler.getReqeust(
					"appcheck21", "build", LibUtility.getVersionCode(), "imei",telephonyManager.getDeviceId());
												
			slogger.d("Remote version task: updateUrl = " + updateUrl);
			RemoteVersionUpdateTask task = new RemoteVersionUpdateTask();
			task.setTaskName("RemoteVersionCheckTask");
			task.execute(updateUrl);

			LastRoundWasFinished = false;
		}
	}

	public void sendVersionCheckREQ()
	{
		// Builds the same URL as sendVersionUpdateREQ, but the task it starts only notifies level
		// one and never opens UI or touches stored state.
		if (LastRoundWasFinished)
		{
			String updateUrl = URLHandler.getReqeust(
					"appcheck21", "build", LibUtility.getVersionCode(), "imei",telephonyManager.getDeviceId());
							
			slogger.d("Remote version task: updateUrl = " + updateUrl);
			RemoteVersionCheckTask task = new RemoteVersionCheckTask();
			task.setTaskName("RemoteVersionCheckTask");
			task.execute(updateUrl);

			LastRoundWasFinished = false;
		}
	}

	private class RemoteVersionCheckTask extends HttpGetTask
	{
		@Override
		protected void onPostExecute(String result)
		{

			slogger.d("Remote verion check task get " + getResponseCode()
					+ " Result:" + result);
			super.onPostExecute(result);
			// Cleared before any callback runs, so a listener may start the next round from inside
			// its callback.
			LastRoundWasFinished = true;
			// A non-200 response produces no callback at all in this task.
			if (getResponseCode() == 200)
			{
				if (parseUpdateResult(result))
				{
					if (versionUpdateInterfaceLevelOne != null)
					{
						versionUpdateInterfaceLevelOne
								.onGetVersionUpdateItem(versionUpdateItem);
					}
					// A newer build means build > 0 and a non-empty fileurl. For example, build 0,
					// or build 57 with an empty fileurl, both report false.
					if ((versionUpdateItem.build > 0)
							&& !TextUtils.isEmpty(versionUpdateItem.fileurl))
					{
						// new version in server!!!
						if (versionUpdateInterfaceLevelOne != null)
						{
							versionUpdateInterfaceLevelOne
									.onNewerVersionExistInServer(true);
						}
					}
					else
					{
						if (versionUpdateInterfaceLevelOne != null)
						{
							versionUpdateInterfaceLevelOne
									.onNewerVersionExistInServer(false);
						}
					}
				}
				else
				{
					slogger.d("wrong resp");
					if (versionUpdateInterfaceLevelOne != null)
					{
						versionUpdateInterfaceLevelOne
								.onNewerVersionExistInServer(false);
					}
				}
			}

		}
	}

	private class RemoteVersionUpdateTask extends HttpGetTask
	{
		@Override
		protected void onPostExecute(String result)
		{
			slogger.d("Remote verion check task get " + getResponseCode()
					+ " Result:" + result);
			super.onPostExecute(result);
			LastRoundWasFinished = true;
			if (getResponseCode() == 200)
			{
				// The Device get the right JSON Response
				if (parseUpdateResult(result))
				{
					if (versionUpdateInterfaceLevelOne != null)
					{
						versionUpdateInterfaceLevelOne
								.onGetVersionUpdateItem(versionUpdateItem);
					}
					// Right JSON response!!!
					if ((versionUpdateItem.build > 0)
							&& !TextUtils.isEmpty(versionUpdateItem.fileurl))
					{
						// new version in server!!!
						if (versionUpdateInterfaceLevelOne != null)
						{
							versionUpdateInterfaceLevelOne
									.onNewerVersionExistInServer(true);
						}
						// Reloads the persisted fields so decisions use the stored state, not
						// setter values that were never written.
						readPrefKeyValue();
						// Example: the user chose no reminder for build 42. If the server offers a
						// non-forced build 42, the round ends with RESULT_DO_NOT_REMIDER. If it
						// offers build 43, the flag is cleared and saved, and the round goes on. A
						// forced build, or ignoreNoReminderFlag set to true, skips this check.
						if (ignoreNoReminderFlag==false&&noReminderWasSet&&versionUpdateItem.force==false)
						{
							slogger.d("noReminderWasSet");
							if (versionUpdateItem.build == noReminderBuild)
							{
								slogger.d("noReminderWasSet and no newwer version");
								if (versionUpdateInterfaceLevelTwo != null)
								{
									versionUpdateInterfaceLevelTwo
											.onVersionUpdateResult(RESULT_DO_NOT_REMIDER);
								}
								return;
							}
							else
							{
								noReminderWasSet = false;
								writePrefKeyValue();
							}
						}

						// A cached APK whose build matches the server build opens the activity. A
						// mismatched one is deleted and cleared, so the next check opens the
						// activity anyway. When the cached APK matches, that next check is skipped
						// because the name is still set.
						if (localApkFileName != null)
						{
							slogger.d("local Apk name and build "
									+ localApkFileName + " " + localApkBuild);
							if (localApkBuild == versionUpdateItem.build)
							{
								startVersionUpdateActivity();
							}
							else
							{
								removeFile(localApkFileName);
								setLocalApkBuild(-1);
								setLocalApkFileName(null);
								writePrefKeyValue();
							}
						}

						if (localApkFileName == null)
						{
							startVersionUpdateActivity();
						}

					}
					else
					{
						// Right JSON response
						// no new version!!!
						// IMPORTANT: We have to remove apk file which in
						// local.
						readPrefKeyValue();
						// The server has nothing newer, so any cached APK is out of date; it is
						// deleted and its record cleared.
						if (localApkFileName != null)
						{
							removeFile(localApkFileName);
							setLocalApkBuild(-1);
							setLocalApkFileName(null);
							writePrefKeyValue();
						}

						if (versionUpdateInterfaceLevelTwo != null)
						{
							versionUpdateInterfaceLevelTwo
							.onVersionUpdateResult(RESULT_NO_NEED_UPDATE);
						}
						if (versionUpdateInterfaceLevelOne != null)
						{
							versionUpdateInterfaceLevelOne
							.onNewerVersionExistInServer(false);
						}

					}

				}
				else
				{
					// can't get the right JSON Response.
					slogger.d("wrong resp");
					if (versionUpdateInterfaceLevelTwo != null)
					{
						versionUpdateInterfaceLevelTwo
								.onVersionUpdateResult(RESULT_WRONG_JSON_RESPONSE);
					}
					if (versionUpdateInterfaceLevelOne != null)
					{
						versionUpdateInterfaceLevelOne
								.onNewerVersionExistInServer(false);
					}
				}
			}
			else
			// HTTP request wasn't finished correctly. Can't get the json response
			{
				slogger.d("can't get resp");
				if (versionUpdateInterfaceLevelTwo != null)
				{
					versionUpdateInterfaceLevelTwo
							.onVersionUpdateResult(RESULT_NETWORK_ERROR);
				}
			}
		}
	}

	/**
	 * Failures are logged and any exception is swallowed, so the callers always go on to clear the
	 * stored record, whether or not the file was removed.
	 */
	private void removeFile(String fileName)
	{
		try
		{
			File localApk = LibUtility.getFile(fileName);
			if (localApk != null)
			{
				if (localApk.delete())
				{
					slogger.d(localApk.getName() + " is deleted");
				}
				else
				{
					slogger.d("Delete operation is failed");
				}
			}
			else
			{
				slogger.d("no such file");
			}
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because mContext is an application context, not an
	 * activity. The parsed item travels as the VERSION_UPDATE_ITEM extra.
	 */
	private void startVersionUpdateActivity()
	{
		if (!VersionUpdateActivityIsShowing)
		{
			slogger.d("start VersionUpdateActivity");
			Intent intent = new Intent(mContext, VersionUpdateActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(VERSION_UPDATE_ITEM, versionUpdateItem);
			mContext.startActivity(intent);
			VersionUpdateActivityIsShowing = true;
		}
	}

	/**
	 * Lets the update activity be opened again by a later round.
	 */
	public static void setVersionUpdateActivityIsShowingFalse()
	{
		VersionUpdateActivityIsShowing = false;
	}

	/**
	 * Instance fields, not constants, that are passed as codes to onVersionUpdateResult.
	 */
	public int RESULT_NO_NEED_UPDATE = 0; // already newest
	public int RESULT_DONT_WANT_UPDATE = 1;
	public int RESULT_APK_BEFORE_INSTALL = 2;
	public int RESULT_DO_NOT_REMIDER = 3; // noReminderWasSet
	public int RESULT_WRONG_JSON_RESPONSE = 4;// JSON response is wrong
	public int RESULT_NETWORK_ERROR = 5; // network connection was broken
	public int RESULT_APK_DOWNLOAD_ERROR = 6;
	public int RESULT_APK_DOWNLOAD_CANCELED = 7;

	/**
	 * Replaces versionUpdateItem as a side effect. Returns false for empty text, malformed JSON,
	 * or a null result from initWithJSON; in the last case the field is left null.
	 */
	private boolean parseUpdateResult(String result)
	{
		if (!TextUtils.isEmpty(result))
		{
			try
			{
				JSONObject jsonObject = new JSONObject(result);
				versionUpdateItem = VersionUpdateItem
						.initWithJSON(jsonObject);
				if (versionUpdateItem != null)
				{
					return true;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * These fields mirror the preference keys in memory. The setters change only these fields
	 * until writePrefKeyValue runs, and a later readPrefKeyValue overwrites anything not yet
	 * written.
	 */
	private String localApkFileName = null;
	private long localApkBuild = -1;
	private long noReminderBuild = -1;
	private boolean noReminderWasSet = false;
	

	public void setLocalApkFileName(String mLocalApkFileName)
	{
		localApkFileName = mLocalApkFileName;
	}

	public String getLocalApkFileName()
	{
		return localApkFileName;
	}

	public void setLocalApkBuild(long mLocalApkBuild)
	{
		localApkBuild = mLocalApkBuild;
	}

	public long getLocalApkBuild()
	{
		return localApkBuild;
	}
	
	public void setNoReminderWasSet(boolean mNoReminderWasSet)
	{
		noReminderWasSet = mNoReminderWasSet;
	}

	public boolean getNoReminderWasSet()
	{
		return noReminderWasSet;
	}
	
	public void setNoReminderBuild(long mNoReminderBuild)
	{
		noReminderBuild = mNoReminderBuild;
	}

	

	/**
	 * commit writes synchronously, so a readPrefKeyValue call right after sees these values. All
	 * four keys are written together.
	 */
	public void writePrefKeyValue()
	{
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				"VersionUpdateManager", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("local_apk_file_name", localApkFileName);
		editor.putLong("local_apk_build", localApkBuild);
		editor.putBoolean("no_reminder_was_set", noReminderWasSet);
		editor.putLong("no_reminder_build", noReminderBuild);
		editor.commit();
	}

	/**
	 * Missing keys fall back to null, -1 and false, which all mean "no cached APK" and "no
	 * reminder choice".
	 */
	private void readPrefKeyValue()
	{
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				"VersionUpdateManager", Context.MODE_PRIVATE);
		localApkFileName = sharedPref.getString("local_apk_file_name", null);
		localApkBuild = sharedPref.getLong("local_apk_build", -1);
		noReminderWasSet = sharedPref.getBoolean("no_reminder_was_set",false);
		noReminderBuild  = sharedPref.getLong("no_reminder_build", -1);
			
	}

	/**
	 * RESULT_APK_BEFORE_INSTALL is sent even when the file lookup returns null. In that case the
	 * method returns false without opening the installer or exiting.
	 */
	public boolean apkInstallAndExit(String fileName)
	{
		File downloadfile = LibUtility.getFile(fileName);
		if (versionUpdateInterfaceLevelTwo != null)
		{
			versionUpdateInterfaceLevelTwo
					.onVersionUpdateResult(RESULT_APK_BEFORE_INSTALL);
		}

		if (downloadfile != null)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(downloadfile),
					"application/vnd.android.package-archive");
			mContext.startActivity(intent);

			// Main service should exit in this case
			slogger.d("As we are downloading main app, after jumping to package installer, quit myself!");
			// Runs after the installer is opened: the singleton is dropped and the app-exit
			// broadcast is sent.
			exitAppAndKillCurrentActivity();
			return true;
		}
		else//downloadfile is null
		{
			return false;
		}
		
	}

	/**
	 * Brings the home screen forward and drops the singleton, so the next getInstance builds a new
	 * one and reports a new start.
	 */
	public void exitApplication()
	{
		slogger.d("exitApplication");
		Intent intent_H = new Intent(Intent.ACTION_MAIN);
		intent_H.addCategory(Intent.CATEGORY_HOME);
		intent_H.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent_H);
		mInstance = null;
	}

	/**
	 * Drops the singleton first, then broadcasts the app-exit action that Utility builds for this
	 * context.
	 */
	public void exitAppAndKillCurrentActivity()
	{
		mInstance = null;// DIE!!!!!!!!!!!!

		slogger.i("send broadcast: Utility.BC_APP_EXIT");

		// send change broadcast
		Intent intentLogin = new Intent(Utility.getSysEvent_APP_EXIT(mContext));
		mContext.sendBroadcast(intentLogin);

	}
	
	/**
	 * Only drops the singleton: no UI change and no broadcast.
	 */
	public static void DestructMySelf()
	{
		mInstance = null;// DIE!!!!!!!!!!!!
	}

	/**
	 * Only kept in memory and never saved. When true, update rounds ignore the stored no-reminder
	 * choice.
	 */
	private boolean ignoreNoReminderFlag=false;
	public void setIgnoreNoReminderFlag(boolean flag)
	{
		ignoreNoReminderFlag=flag;
	}
	
	public boolean getIgnoreNoReminderFlag()
	{
		return ignoreNoReminderFlag;
	}
}
