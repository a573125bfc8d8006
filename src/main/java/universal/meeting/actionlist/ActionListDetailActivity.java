/*
 * Shows one action item passed in the "action_item" extra: title, description, owner and related
 * people, progress, and the latest log entry. Name lists are wrapped by hand to the screen width,
 * and the logged-in user's name is highlighted. The owner of the item can open the feedback
 * screen. When that screen returns RESULT_OK, the updated item replaces mItem, is redrawn in
 * onResume and is handed back to the caller with RESULT_OK when the user leaves with back.
 */
package universal.meeting.actionlist;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.UserInfo;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.MyLogger;

public class ActionListDetailActivity extends AnayzerActivity  {
	private final static MyLogger sLogger = MyLogger.getLogger("ActionListDetailActivity");
	/**
	 * Item shown on screen; it is replaced by the feedback screen's result.
	 */
	private ActionItem mItem = null;
	/**
	 * Becomes RESULT_OK after a successful feedback, which tells the back handlers to return the
	 * updated item.
	 */
	private int mRetCode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_list_detail_activity_layout);
		setBackButton(findViewById(R.id.nav_back_btn));
		
		mItem = getIntent().getParcelableExtra("action_item");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Rendering in onResume rather than onCreate redraws the item after onActivityResult has
		// replaced it, because that callback runs before onResume.
		initView();
	}
	
	private void initView() {
		// 标题
		((TextView)findViewById(R.id.title)).setText(mItem.mTitle);
		// 简述
		if (TextUtils.isEmpty(mItem.mDescription)) {
			((TextView)findViewById(R.id.content)).setVisibility(View.GONE);
		} else {
			((TextView)findViewById(R.id.content)).setText(mItem.mDescription);
		}
		// 负责人
		TextView mOnwerView = (TextView)findViewById(R.id.owner_name);
		TextPaint paint = mOnwerView.getPaint();
		View infoView = findViewById(R.id.info_section);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// Usable width for a name line is the display width minus the info section's horizontal
		// padding.
		float maxWidth = width - infoView.getPaddingLeft() - infoView.getPaddingRight();	
		CharSequence prefix = getString(R.string.action_owner);
		SpannableString names = buildMemberString(prefix, mItem.mOwner, paint, maxWidth);
		mOnwerView.setText(names);
		// 期限
		((TextView)findViewById(R.id.time)).setText(mItem.getTimeString());
		// 关联人
		TextView mReviewView = (TextView)findViewById(R.id.reviewer);
		TextPaint paint2 = mReviewView.getPaint();
		CharSequence prefix2 = getString(R.string.action_reviewer);
		SpannableString names2 = buildMemberString(prefix2, mItem.mReference, paint2, maxWidth);
		mReviewView.setText(names2);
		// 进度百分比
		TextView progressView = ((TextView)findViewById(R.id.progress_percent));
		// For example, progress 40 is shown as "40%", and the bar is set to the same value.
		progressView.setText(new StringBuilder().append(mItem.mProgress).append("%").toString());
		// 进度条
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		progressBar.setProgress(mItem.mProgress);
		// 填报时间
		if (TextUtils.isEmpty(mItem.getLogTimeString())) {
			findViewById(R.id.log_time_line).setVisibility(View.GONE);
		} else {
			findViewById(R.id.log_time_line).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.log_time)).setText(mItem.getLogTimeString());
		}
		// 填报人
		if (TextUtils.isEmpty(mItem.mLogger)) {
			findViewById(R.id.logger_line).setVisibility(View.GONE);
		} else {
			findViewById(R.id.logger_line).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.logger_name)).setText(mItem.mLogger);
		}
		// 填报内容
		if (TextUtils.isEmpty(mItem.mLog)) {
			((TextView)findViewById(R.id.log_content)).setVisibility(View.GONE);
		} else {
			((TextView)findViewById(R.id.log_content)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.log_content)).setText(getString(R.string.action_log, mItem.mLog));
		}
		// 反馈按钮
		TextView reportBtn = (TextView)findViewById(R.id.report_btn);
		// Only the owner of the item gets the feedback button.
		if (mItem.mIsMyAction == 1) {
			reportBtn.setVisibility(View.VISIBLE);
			reportBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActionListDetailActivity.this, ActionListFeedBackActivity.class);
					intent.putExtra("action_item", mItem);
					// Request code 100 is matched in onActivityResult.
					startActivityForResult(intent, 100);
				}
			});
		} else {
			reportBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the prefix followed by space-separated names from the comma-separated info, inserting
	 * line breaks so that no line exceeds maxWidth less a margin, and bolds and colours the
	 * logged-in user's name.
	 */
	private SpannableString buildMemberString(final CharSequence prefix, String info, final TextPaint paint, final float maxWidth) {
        List<String> members = Arrays.asList(info.split(","));
        if (members == null || members.isEmpty()) return null;
        
        DisplayMetrics metrics = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The 15dp margin in pixels, for example 30 px at density 2.0.
		final float BUFFFER_WIDTH = 15 * metrics.density;
        
        int offsetStart = -1;
        int offsetEnd = -1;
        UserInfo userInfo = AuthManager_new.getInstance(this).getLoginUser();
        // With no logged-in user the name stays "", which can match only an empty member, and that
        // case gives no span.
        String myName = "";
        if (userInfo != null)
        	myName = userInfo.mName;
        
        StringBuilder sb = new StringBuilder();
        StringBuilder line = new StringBuilder();
        sb.append(prefix);
        line.append(prefix);
        for (int i = 0, length = members.size(); i < length; i++) {
        	String name = members.get(i);
        	// The name is tried on the current line first. If the line becomes too wide, a newline
        	// goes into sb and the line restarts with just this name.
        	line.append(name).append(" ");
        	if(Layout.getDesiredWidth(line.toString(), paint) > maxWidth - BUFFFER_WIDTH) {
        		sb.append("\n");
        		line.setLength(0);
        		line.append(name).append(" ");
        	}
        	// Offsets are taken after any newline, so they point at the name inside sb. If the
        	// name appears more than once, the last match is highlighted.
        	if (myName.equalsIgnoreCase(name)) {
        		offsetStart = sb.length();
        		offsetEnd = offsetStart + name.length();
        	}
        	sb.append(name).append(" ");
        }
        
        // 高亮加粗显示用户自己的姓名
        SpannableString ss = new SpannableString(sb.toString());
        // Spans are added only when a match was found and the name is non-empty.
        if (offsetStart != -1 && offsetEnd > offsetStart) {
        	ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_c_text_stress)), 
        			offsetStart, offsetEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        	ss.setSpan(new StyleSpan(Typeface.BOLD), offsetStart, offsetEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the feedback screen replaces the item and marks it for
		// returning.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			mRetCode = RESULT_OK;
			mItem = data.getParcelableExtra("action_item");
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
		{
			// 如果更新过反馈内容
			if (mRetCode == RESULT_OK) {
				sLogger.d("Set onActivityResult: ");
				Intent intent = new Intent();
				intent.putExtra("action_item", mItem);
				setResult(mRetCode, intent);
			}
			finish();
		}break;
		default:
		{
			ret = super.onKeyUp(keyCode, event);
		}
		}
		return ret;
	}
	
	@Override
	public void onBackPressed() {
		// 如果更新过反馈内容
		if (mRetCode == RESULT_OK) {
			sLogger.d("Set onBackPressed: ");
			Intent intent = new Intent();
			intent.putExtra("action_item", mItem);
			setResult(mRetCode, intent);
		}
		finish();
		super.onBackPressed();
	}

}
