/*
 * Hosts the enterprise contact container view. It initializes the contact data, shows the
 * container, and picks the organization list or the default list from the launching intent. While
 * the container is visible, it forwards resume, pause, activity results and the back key to it.
 */
package universal.meeting.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import universal.meeting.R;
import universal.meeting.contact.utility.ContactUtility;
import universal.meeting.util.AnayzerActivity;

/**
 * 单位通讯录的主界面。
 *
 */
public class ContactMainActivity extends AnayzerActivity{
	
	View mEnterpriseBtn;//单位通讯录按钮
	EnterpriseContainerView mEnterpriseView; //单位通讯录
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_activity_main);
		resetModuleTitle();
		//初始化联系人数据库
		ContactUtility.initEnterpriseContactData(this);
		mEnterpriseView = (EnterpriseContainerView) findViewById(R.id.enterprise_container);
		mEnterpriseView.setContainerActivity(this);
		
		showEnterpriseView();
		
		Intent intent = getIntent();
		if (intent != null) {
			// An organ tag in the "show_organ_tag" extra opens that organization's list; without
			// it the default list is shown.
			String organtag = intent.getStringExtra("show_organ_tag");
			if (organtag != null) {
				mEnterpriseView.showOrganizationContactList(organtag);
			}else{
				mEnterpriseView.showDefaultContactList();
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// When the running activity gets a new intent, it switches list only if the tag is
		// present; an intent without it leaves the current list as it is.
		if (intent != null) {
			String organtag = intent.getStringExtra("show_organ_tag");
			if (organtag != null) {
				mEnterpriseView.showOrganizationContactList(organtag);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The container is closed before the activity's own teardown runs.
		mEnterpriseView.closeview();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (mEnterpriseView.getVisibility() == View.VISIBLE) {
			mEnterpriseView.onActivityResume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mEnterpriseView.getVisibility() == View.VISIBLE) {
			mEnterpriseView.onActivityPause();
		}
	}
	
	
	private void showEnterpriseView() {
		mEnterpriseView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mEnterpriseView.getVisibility() == View.VISIBLE) {
			mEnterpriseView.onContainerActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//单位通讯录状态下的返回键处理
			if (mEnterpriseView.getVisibility() == View.VISIBLE) {
				// Returns true only when the container consumed the back key; otherwise the key
				// falls through to the default handling, which finishes the activity.
				if(mEnterpriseView.onBackKeyDown(keyCode, event))
					return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
