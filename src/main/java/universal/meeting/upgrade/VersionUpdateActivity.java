/*
 * Shows the app-update prompt for the VersionUpdateItem passed in the launching intent, then
 * drives the download and install that follow. onCreate picks one of three managed dialogs: if the
 * stored local APK build equals the offered build, it asks to install the file already on disk;
 * otherwise it asks to download. Confirming the download opens a progress dialog that
 * MainApkDownloadTask fills as it runs. Every way out goes through KillMyself, which updates
 * VersionUpdateManager flags before finishing. For a forced update, declining or cancelling also
 * exits the whole application, and the back key is swallowed on the prompts.
 */
package universal.meeting.upgrade;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import universal.meeting.R;
import universal.meeting.http.ApkDownloadTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.LibUtility;
import universal.meeting.util.MyLogger;
import universal.meeting.view.CustomerDialog;

public class VersionUpdateActivity extends AnayzerActivity 
{	
	/**
	 * Holds the last instance to run onCreate; this class assigns it only at the end of onCreate
	 * and never clears it, so getInstance returns null until the first onCreate finishes.
	 */
	private static VersionUpdateActivity mInstance = null;
	private final MyLogger slogger = MyLogger.getLogger("VersionUpdateActivity");
	/**
	 * Ids for the activity-managed dialogs: onCreateDialog builds each one once, and
	 * onPrepareDialog refreshes it before every showing.
	 */
	private static final int DIALOG_UPDATE_APP = 1;
	private static final int DIALOG_APP_UPDATE_PROGRESS = 2;
	private static final int DIALOG_FROM_LOCAL_APK_UPDATE = 3;
	private CustomerDialog updatedialog = null;
	private CustomerDialog progressdialog = null;
	private CustomerDialog updatefromlocalapkdialog = null;
	
	private VersionUpdateItem versionUpdateItem;
	/**
	 * Download in progress; stays null when the item has no file URL, so cancleFrameDownload
	 * checks it before cancelling.
	 */
	private MainApkDownloadTask madt;
	
    // 程序更新控件
    private TextView mAppUpdateProgressTv;
    /**
     * Progress dialog views, bound when that dialog is created and written by
     * MainApkDownloadTask.onProgressUpdate; until then they are null.
     */
    private TextView mAppUpdateProgressDesc;
    private ProgressBar mAppUpdateProgressBar;
    private TextView mAppUpdateSizeTv;
    private VersionUpdateManager versionUpdateManager;
    
    public static VersionUpdateActivity getInstance()
    {
    	return mInstance;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		slogger.d("onCreate: VersionUpdateActivity");
		super.onCreate(savedInstanceState);
		versionUpdateManager = VersionUpdateManager.getInstance(null);
		 
		
		// 窗口处理
		setContentView(R.layout.version_update_transparent_background);
		
		// Every later branch reads this parcelled item: its build, its force flag and its URL.
		versionUpdateItem = this.getIntent().getParcelableExtra("version_update_item");
			
		// Equal builds mean this version was already downloaded, because onPostExecute stores the
		// build after a download succeeds. The install-from-disk prompt is shown instead of
		// downloading again. onCancelled resets the stored build to -1, so it no longer matches an
		// offered build.
		if(versionUpdateManager.getLocalApkBuild() == versionUpdateItem.build)
		{
			showDialog(DIALOG_FROM_LOCAL_APK_UPDATE);	
		}
		else
		{
			// 弹出是否更新窗口
			showDialog(DIALOG_UPDATE_APP);
		}
		
		mInstance = this;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		if (id == DIALOG_UPDATE_APP)
		{
			LayoutInflater factory = LayoutInflater.from(this);
			View dialogView = factory.inflate(R.layout.dialog_for_frame_update,
					null);
			updatedialog = new CustomerDialog(this, R.style.Theme_CustomDialog);

			updatedialog.setContentView(dialogView);

			Button okbtn = (Button) dialogView.findViewById(R.id.bt_ok);
			Button cancelbtn = (Button) dialogView.findViewById(R.id.bt_cancel);

			okbtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// Order matters: showing the progress dialog before downloadFrameApk starts
					// the task binds the progress views, so onProgressUpdate has somewhere to
					// write.
					slogger.d("click ok button");

					// 关闭弹出框
					dismissDialog(DIALOG_UPDATE_APP);

					// 开启更新弹出框
					showDialog(DIALOG_APP_UPDATE_PROGRESS);

					// 更新新版本
					downloadFrameApk();
				}
			});

			cancelbtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					slogger.d("click cancel button");
					
					dismissDialog(DIALOG_UPDATE_APP);
					
					// A forced update cannot be declined: cancelling closes this screen and then
					// exits the app. Otherwise the listener, if set, receives
					// RESULT_DONT_WANT_UPDATE and only this screen closes.
					if(versionUpdateItem != null && versionUpdateItem.force)
					{
						slogger.d("force update");
						KillMyself();
					    versionUpdateManager.exitApplication();
					}
					else
					{	
					    if(versionUpdateManager.versionUpdateInterfaceLevelTwo != null)
					    {
					        versionUpdateManager.versionUpdateInterfaceLevelTwo.onVersionUpdateResult(versionUpdateManager.RESULT_DONT_WANT_UPDATE);
					    }
					    
					    KillMyself();
					}
				}
			});
			
			CheckBox cbNeverShow = (CheckBox)dialogView.findViewById(R.id.cb_never_show);
			cbNeverShow.setOnCheckedChangeListener(new OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) 
				{
				    slogger.d("onCheckedChanged " + Boolean.toString(isChecked));
					// Each toggle records the flag together with the offered build and persists
					// both at once. Calling setChecked in onPrepareDialog also fires this listener
					// whenever it changes the box's state.
					versionUpdateManager.setNoReminderWasSet(isChecked);
					slogger.d("onCheckedChanged versionUpdateItem.build is " + Long.toString((versionUpdateItem.build)));
					versionUpdateManager.setNoReminderBuild(versionUpdateItem.build);
					versionUpdateManager.writePrefKeyValue();
				}
			});

			// Forced prompts swallow the back key; optional ones treat back like closing the
			// screen.
			if (versionUpdateItem.force)
			{
				updatedialog.setOnKeyListener(new BackKeyIgonre());
			} 
			else
			{
				updatedialog.setOnKeyListener(new BackKeyKillMe());
			}

			dialog = updatedialog;
		} 
		else if (id == DIALOG_APP_UPDATE_PROGRESS)
		{
			LayoutInflater factory = LayoutInflater.from(this);
			View dialogView = factory.inflate(R.layout.dialog_for_frame_downloading, null);
			progressdialog = new CustomerDialog(this, R.style.Theme_CustomDialog);

			progressdialog.setContentView(dialogView);
			// Not cancelable, so back is not a plain dismiss; it reaches
			// BackKeyCancelDownloadThenKillMe, which also stops the download.
			progressdialog.setCancelable(false);

			mAppUpdateProgressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar1);
			mAppUpdateProgressTv = (TextView) dialogView.findViewById(R.id.progress_value_tv);
			mAppUpdateProgressDesc = (TextView) dialogView.findViewById(R.id.desc_tv);
		    mAppUpdateSizeTv = (TextView) dialogView.findViewById(R.id.size_tv);

			Button btCancle = (Button) dialogView.findViewById(R.id.bt_cancel);

			btCancle.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					dismissDialog(DIALOG_APP_UPDATE_PROGRESS);

					// Cancel first, while the activity is still open; for a forced update
					// cancleFrameDownload already exits the application.
					cancleFrameDownload();
					
					KillMyself();
				}
			});

			progressdialog.setOnKeyListener(new BackKeyCancelDownloadThenKillMe());
	
			dialog = progressdialog;
		}
		else if (id == DIALOG_FROM_LOCAL_APK_UPDATE)
		{
			// Same layout, checkbox and back-key handling as the download prompt, but confirming
			// installs the file name recorded in the manager instead of downloading.
			LayoutInflater factory = LayoutInflater.from(this);
			View dialogView = factory.inflate(R.layout.dialog_for_frame_update,
					null);
			updatefromlocalapkdialog = new CustomerDialog(this, R.style.Theme_CustomDialog);

			updatefromlocalapkdialog.setContentView(dialogView);

			Button okbtn = (Button) dialogView.findViewById(R.id.bt_ok);
			Button cancelbtn = (Button) dialogView.findViewById(R.id.bt_cancel);

			// 安装已下载到本地的安装包
			okbtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					slogger.d("click ok button");
					
					dismissDialog(DIALOG_FROM_LOCAL_APK_UPDATE);
					
					slogger.d("local Apk install start!");
					// A false result from apkInstallAndExit is only logged here.
					if(!versionUpdateManager.apkInstallAndExit(versionUpdateManager.getLocalApkFileName()))
					{
						slogger.d("local Apk install error!");
					}
			
				}
			});

			cancelbtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					slogger.d("click cancel button");
					
					dismissDialog(DIALOG_FROM_LOCAL_APK_UPDATE);
					
					if(versionUpdateItem != null && versionUpdateItem.force)
					{
						slogger.d("force update");
						KillMyself();
					    versionUpdateManager.exitApplication();
					}
					else
					{	
					    if(versionUpdateManager.versionUpdateInterfaceLevelTwo != null)
					    {
					        versionUpdateManager.versionUpdateInterfaceLevelTwo.onVersionUpdateResult(versionUpdateManager.RESULT_DONT_WANT_UPDATE);
					    }

					    KillMyself();
					}					
				}
			});

			CheckBox cbNeverShow = (CheckBox)dialogView.findViewById(R.id.cb_never_show);
			cbNeverShow.setOnCheckedChangeListener(new OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) 
				{
				    slogger.d("onCheckedChanged " + Boolean.toString(isChecked));
				    versionUpdateManager.setNoReminderWasSet(isChecked);
				    slogger.d("onCheckedChanged versionUpdateItem.build is " + Long.toString((versionUpdateItem.build)));
					versionUpdateManager.setNoReminderBuild(versionUpdateItem.build);
					versionUpdateManager.writePrefKeyValue();
				}
			});

			if (versionUpdateItem.force)
			{
				updatefromlocalapkdialog.setOnKeyListener(new BackKeyIgonre());
			} 
			else
			{
				updatefromlocalapkdialog.setOnKeyListener(new BackKeyKillMe());
			}

			dialog = updatefromlocalapkdialog;
		}	
		else
		{
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		slogger.d("---onPrepareDialog---id:" + id);
		// Runs before every showing, and after onCreateDialog on the first one, so the text and
		// checkbox reflect the current item and manager flags each time.
		if (id == DIALOG_UPDATE_APP)
		{
			if(versionUpdateItem != null)
			{
	    		TextView version = (TextView) dialog.findViewById(R.id.dialog_textview_2);
	    		TextView desc = (TextView) dialog.findViewById(R.id.dialog_textview_3);

	    		desc.setText(versionUpdateItem.desc);
	    		
	    		CheckBox cbNeverShow = (CheckBox)dialog.findViewById(R.id.cb_never_show);
	    		Button cancelbtn = (Button) dialog.findViewById(R.id.bt_cancel);	
	    		
	    		// When forced, there is no never-show box and the cancel button reads as exit.
	    		// Otherwise the box is hidden when the manager's ignore-no-reminder flag is set
	    		// and shown when it is not; both branches restore its saved checked state.
	    		if(versionUpdateItem.force)
	    		{
	    			cbNeverShow.setVisibility(View.GONE);
	    			cancelbtn.setText(R.string.btn_dialog_exit);
	    			version.setText(R.string.update_force_alert_str);
	    		}
	    		else
	    		{
	    			if(versionUpdateManager.getIgnoreNoReminderFlag())
	    			{
	    				version.setText(R.string.update_new_alert_str);
	    				cbNeverShow.setVisibility(View.GONE);
	    				cbNeverShow.setChecked(versionUpdateManager.getNoReminderWasSet());
	    				cancelbtn.setText(R.string.btn_dialog_cancel);
	    			}
	    			else
	    			{
	    				version.setText(R.string.update_new_alert_str);
	    				cbNeverShow.setVisibility(View.VISIBLE);
	    				cbNeverShow.setChecked(versionUpdateManager.getNoReminderWasSet());
	    				cancelbtn.setText(R.string.btn_dialog_cancel);
	    			}
	    		}
			}
		}
		else if (id == DIALOG_APP_UPDATE_PROGRESS)
		{
			ProgressBar pb = (ProgressBar) dialog.findViewById(R.id.progressBar1);
			// Reset so a reopened dialog starts at 0 with an empty size label until the first
			// progress update arrives.
			pb.setProgress(0);
			
			mAppUpdateSizeTv = (TextView) dialog.findViewById(R.id.size_tv);
			mAppUpdateSizeTv.setText("");

			mAppUpdateProgressBar = pb;
		}
		else if(id == DIALOG_FROM_LOCAL_APK_UPDATE)
		{
			if(versionUpdateItem != null)
			{
	    		TextView version = (TextView) dialog.findViewById(R.id.dialog_textview_2);
	    		TextView desc = (TextView) dialog.findViewById(R.id.dialog_textview_3);

	    		desc.setText(versionUpdateItem.desc);
	    		
	    		CheckBox cbNeverShow = (CheckBox)dialog.findViewById(R.id.cb_never_show);
	    		Button cancelbtn = (Button) dialog.findViewById(R.id.bt_cancel);	
	    		
	    		if(versionUpdateItem.force)
	    		{
	    			cbNeverShow.setVisibility(View.GONE);
	    			cancelbtn.setText(R.string.btn_dialog_exit);
	    			version.setText(R.string.update_force_local_apk_alert_str);
	    		}
	    		else
	    		{
	    			if(versionUpdateManager.getIgnoreNoReminderFlag())
	    			{
	    				version.setText(R.string.update_new_local_apk_alert_str);
	    				cbNeverShow.setVisibility(View.GONE);
	    				cbNeverShow.setChecked(versionUpdateManager.getNoReminderWasSet());
	    				cancelbtn.setText(R.string.btn_dialog_cancel);
	    			}
	    			else
	    			{
	    				version.setText(R.string.update_new_local_apk_alert_str);
	    				cbNeverShow.setVisibility(View.VISIBLE);
	    				cbNeverShow.setChecked(versionUpdateManager.getNoReminderWasSet());
	    				cancelbtn.setText(R.string.btn_dialog_cancel);
	    			}
	    		}
			}			
		}
		else
		{
			super.onPrepareDialog(id, dialog);
		}
	}
	
	private void downloadFrameApk()
	{
		slogger.e("downloadFrameApk");
		
		// The download runs only when an item exists and its URL is non-empty.
		if (versionUpdateItem != null
				&& !TextUtils.isEmpty(versionUpdateItem.fileurl))
		{
			madt = new MainApkDownloadTask();
			madt.execute(versionUpdateItem.fileurl);
		}
	}
	
	private void cancleFrameDownload()
	{		
		// no task exists when the download URL was empty
		if (madt != null)
		{
			madt.cancel(true);
		}
		
		// A forced update cannot go on without the download, so the whole application exits after
		// this screen closes.
		if (versionUpdateItem.force)
		{
			slogger.d("cancleFrameDownload force download");  	
		
			KillMyself();
			versionUpdateManager.exitApplication();
		}
	}
	

	/**
	 * Download task bound to this activity; its callbacks update this activity's dialogs and the
	 * manager's persisted local-APK state.
	 */
	private class MainApkDownloadTask extends ApkDownloadTask
	{
		public MainApkDownloadTask()
		{
			super(VersionUpdateActivity.this, "VersionUpdateManager");
		}
		
		@Override
		protected void onPostExecute(String filepath)
		{
			slogger.d("MainApkDownloadTask onPostExecute");
			dismissDialog(DIALOG_APP_UPDATE_PROGRESS);
	
			// A null path means the download failed: show a toast and report
			// RESULT_APK_DOWNLOAD_ERROR. Otherwise the build and file name are persisted before
			// installing, so a later launch can take the local-install prompt.
			if (filepath == null)
			{		 
				Toast.makeText(VersionUpdateActivity.this, getString(R.string.str_app_update_fail_notify_format), 1).show();
					
				if(versionUpdateManager.versionUpdateInterfaceLevelTwo != null)
		    	{
					versionUpdateManager.versionUpdateInterfaceLevelTwo.onVersionUpdateResult(versionUpdateManager.RESULT_APK_DOWNLOAD_ERROR);
		    	}
			} 
			else
			{	
				// The stored name is derived from the URL; it is the same name that onCancelled
				// deletes and that the local-install prompt installs.
				String fileName = LibUtility.getFilenameFromUrl(versionUpdateItem.fileurl);
				slogger.d("path and build " + fileName + " " + Long.toString(versionUpdateItem.build));
				
				versionUpdateManager.setLocalApkBuild(versionUpdateItem.build);
				versionUpdateManager.setLocalApkFileName(fileName);
				versionUpdateManager.writePrefKeyValue();
				
				versionUpdateManager.apkInstallAndExit(fileName);				
			}
				
			// Success and failure both close this screen.
			KillMyself();
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			slogger.d("onProgressUpdate: " + values[0]);
			if (!isCancelled())
			{
				// values[0] is a percentage. On the first update, where it is 0, values[1] carries
				// the total size. For example, (0, 2048) fills the size label once, and later
				// updates change only the percentage.
				int progress = values[0];

				if (progress == 0)
				{
					mAppUpdateSizeTv.setText(LibUtility.sizeToString(values[1]));
				}

				// Values outside 0 to 100, or progress views that are not yet bound, leave the
				// dialog unchanged.
				if (progress <= 100 
						&& progress >= 0 
						&& mAppUpdateProgressTv != null 
						&& mAppUpdateProgressBar != null
						&& mAppUpdateProgressDesc != null)
				{
					mAppUpdateProgressDesc.setText(getString(R.string.str_app_downloading_notify));
					mAppUpdateProgressTv.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
					mAppUpdateProgressBar.setProgress(progress);
				}

			}
		}

		@Override
		protected void onCancelled()
		{
			slogger.d("onCancelled");
			// Delete the partial file and reset the stored build to -1 and the name to null, so no
			// later onCreate offers to install an incomplete APK.
			LibUtility.deleteFile(LibUtility.getFilenameFromUrl(versionUpdateItem.fileurl));

			versionUpdateManager.setLocalApkBuild(-1);
			versionUpdateManager.setLocalApkFileName(null);
			versionUpdateManager.writePrefKeyValue();
			
			Toast.makeText(VersionUpdateActivity.this, getString(R.string.str_app_update_fail_notify_format), 1).show();
			
			if(versionUpdateManager.versionUpdateInterfaceLevelTwo != null)
	    	{
				versionUpdateManager.versionUpdateInterfaceLevelTwo.onVersionUpdateResult(versionUpdateManager.RESULT_APK_DOWNLOAD_CANCELED);
	    	}
			
			// Forced updates exit the application after closing; optional ones only close this
			// screen.
			if(versionUpdateItem != null)
			{
				if(versionUpdateItem.force)
				{					
					slogger.d("versionUpdateItem force");
					KillMyself();
				    versionUpdateManager.exitApplication();
				}
				else
				{
					slogger.d("versionUpdateItem not force");
					KillMyself();
				}
			}
		}
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Back closes the screen and is consumed; other keys return false so the dialog handles them
	 * normally.
	 */
	private class BackKeyKillMe implements DialogInterface.OnKeyListener
	{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			slogger.d("BackKeyKillMe");

			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				KillMyself();

				return true;
			}
			return false;
		}
	}
	
	/**
	 * Back is consumed and does nothing, so a forced prompt can only be left through its buttons.
	 */
	private class BackKeyIgonre implements DialogInterface.OnKeyListener
	{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			slogger.d("BackKeyIgonre");

			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				return true;
			}

			return false;
		}
	}
	
	/**
	 * Back during a download cancels it (exiting the app if forced) and then closes the screen.
	 */
	private class BackKeyCancelDownloadThenKillMe implements DialogInterface.OnKeyListener
	{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			slogger.d("BackKeyCancelDownloadThenKillMe");

			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				cancleFrameDownload();
				KillMyself();

				return true;
			}

			return false;
		}
	}
	
	/**
	 * Single exit for this screen. When the ignore-no-reminder flag is off, it marks that the user
	 * is returning from this activity. It then clears the manager's showing flag and finishes.
	 * Callers that need a full exit call exitApplication afterwards.
	 */
	public void KillMyself()
	{
		if(!versionUpdateManager.getIgnoreNoReminderFlag())
        {
        	VersionUpdateManager.IResumeFromTheVersionUpdateActivity = true;
        }
		
		VersionUpdateManager.setVersionUpdateActivityIsShowingFalse();
		finish();
	}
}
