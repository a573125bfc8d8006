/*
 * A base Activity for screens. Each instance registers one receiver in onCreate for three app-wide
 * actions whose strings come from Utility, and unregisters it in onDestroy. The receiver routes
 * those actions to the overridable hooks at the bottom. onResume and onPause forward to
 * AnayzerUtility, so every subclass reports its page lifecycle without extra code. Subclasses can
 * also show a module title taken from the launching intent.
 */
package universal.meeting.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import universal.meeting.R;

/**
 * Activity基类，用来进行Activity一些通用的操作
 */
public class AnayzerActivity extends Activity {

	/**
	 * 表明某个模块的标题内容
	 */
	public static final String PARA_MODULE_TITLE = "module_title";
	
	/**
	 * Activity销毁时需要反注册
	 */
	BroadcastReceiver mBrSystemEvent = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String strEvent = intent.getAction();
			// TextUtils.equals treats a null action safely, and an action matching none of the
			// three branches is ignored.
			if(TextUtils.equals(strEvent, Utility.getSysEvent_USER_LOGIN(AnayzerActivity.this))) {
				onSystemLogin();
			} else if(TextUtils.equals(strEvent, Utility.getSysEvent_USER_LOGOUT(AnayzerActivity.this))) {
				onSystemLogout();
			} else if(TextUtils.equals(strEvent, Utility.getSysEvent_APP_EXIT(AnayzerActivity.this))) {
				onSystemExit();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The filter must list exactly the actions that onReceive compares against, so a new event
		// needs adding in both places.
		IntentFilter counterActionFilter = new IntentFilter();
        counterActionFilter.addAction(Utility.getSysEvent_USER_LOGIN(this));
        counterActionFilter.addAction(Utility.getSysEvent_USER_LOGOUT(this));
        counterActionFilter.addAction(Utility.getSysEvent_APP_EXIT(this));
        // This registration is paired with unregisterReceiver in onDestroy, once per instance.
        registerReceiver(mBrSystemEvent, counterActionFilter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This call and AnayzerUtility.onPause in onPause must stay paired so the analytics page
		// sessions open and close.
		AnayzerUtility.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AnayzerUtility.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBrSystemEvent);
	}
	
	/**
	 * 给View加上back的功能
	 */
	public void setBackButton(View view){
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The click goes through onBackPressed, so any subclass override of back handling
				// also applies to this view.
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	protected String getModuleTitle() {
		Intent local_intent = getIntent();
		// This returns null when the intent carries no PARA_MODULE_TITLE extra.
		String res = local_intent.getStringExtra(PARA_MODULE_TITLE);
		return res;
	}
	
	protected void resetModuleTitle() {
		TextView tv_title_tag = (TextView)findViewById(R.id.tv_title_tag);
		// Layouts without tv_title_tag are skipped, and a missing or empty title leaves the
		// layout's own text in place.
		if (tv_title_tag != null) {
			String moduleTitle = getModuleTitle();
			if (!TextUtils.isEmpty(moduleTitle)) {
				tv_title_tag.setText(moduleTitle);
			}
		}
	}
	
	/**
	 * 登录、登出事件由子类视情况而实现
	 */
	protected void onSystemLogin() {
		
	}
	protected void onSystemLogout() {
		
	}
	protected void onSystemExit() {
		// Each live instance holds its own receiver, so one APP_EXIT broadcast finishes every such
		// activity not yet destroyed.
		finish();
	}
}
