/*
 * Shows the detail page of one contact fetched from the server by its id. onCreate binds the
 * views, hides the optional sections and calls refresh, which starts a GetContactDetailTask for
 * the "guestdetail" request. The task's onPostExecute hands the response code and body to
 * onGetContactDetail. That method parses the JSON into the m-prefixed fields, fills or hides each
 * section, wires the call, SMS, email and export buttons, and builds one clickable row per topic.
 * The icon is read from a local file first, and GetItemIconTask downloads it only when that file
 * is missing.
 */
package universal.meeting.contact;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.agenda.SubjectDetailActivity;
import universal.meeting.contact.utility.ContactUtility;
import universal.meeting.http.HttpGetTask;
import universal.meeting.http.PictureDownloadTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.URLHandler;
import universal.meeting.util.Utility;

public class EnterpriseContactDetailActivity extends AnayzerActivity {
	
	private static String TAG = "HOTPOT_CONTACT_DETAIL";
	
	TextView mNameView;
	TextView mPositionView;
	ImageView mIconView;
	TextView mDepartmentTv;
	TextView mPhoneView;
	TextView mEmailView;
	TextView mDescView;
	TextView mLodgementTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext holds this activity so that the listeners and inner tasks can start intents and
		// show toasts.
		mContext = this;
		setContentView(R.layout.contact_enterprise_user_detail_info);
		
		mTopicLayout = (LinearLayout)findViewById(R.id.topics_layout);
		
		mDescLayout = (LinearLayout)findViewById(R.id.desc_layout);
		
		mTopicList = (LinearLayout)findViewById(R.id.topics_list);
		
		mMobileLayout = findViewById(R.id.mobile_layout);
		
		mEmailLayout = findViewById(R.id.email_layout);
		
		mLodgementLayout = findViewById(R.id.lodgement_layout);
		mLodgementTv = (TextView)findViewById(R.id.lodgement_tv);
		
		mNameView = (TextView)findViewById(R.id.detail_name);
		mPositionView = (TextView)findViewById(R.id.detail_position);
		mIconView = (ImageView)findViewById(R.id.iconview);
		mDepartmentTv = (TextView)findViewById(R.id.detail_department);
		
		mPhoneView = (TextView)findViewById(R.id.btn_call_text);
		mEmailView = (TextView)findViewById(R.id.btn_email_text);
		mDescView = (TextView)findViewById(R.id.desc_tv);
		mPhoneNumTextView = (TextView) findViewById(R.id.mobile_num_text);
		mEmailAddressTextView = (TextView) findViewById(R.id.email_address_text);
		
		mCallBtn = findViewById(R.id.btn_call);
		mMsgBtn = findViewById(R.id.btn_send_sms);
		mEmailBtn = findViewById(R.id.btn_send_email);
		mExportBtn = findViewById(R.id.btn_export);
		
		mLoadingView = findViewById(R.id.include_layout_loading);
        mLoadFailedView = findViewById(R.id.include_layout_loading_failed);
        // The retry button sits inside the failure layout and reruns refresh, so the same geuestid
        // is requested again.
        View vRetry = mLoadFailedView.findViewById(R.id.public_btn_loading_failed_retry);
        if (vRetry != null) {
            vRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	refresh();
                }
            });
        }
        mLoadingTextView = (TextView)findViewById(R.id.hint_text);
        
        Button navbackbtn = (Button) findViewById(R.id.nav_back_btn);
        setBackButton(navbackbtn);
		
		initThemeLayout();
		
		// Optional sections start hidden and become visible in onGetContactDetail only when the
		// response has a value for them.
		mMobileLayout.setVisibility(View.GONE);
		mTopicLayout.setVisibility(View.GONE);
		mEmailLayout.setVisibility(View.GONE);
		mLodgementLayout.setVisibility(View.GONE);
		
		// geuestid is the id sent with the request. fromTopicID may be null; it is compared with
		// each topic row's id when that row is clicked.
		geuestid = getIntent().getStringExtra("contact_id");
		fromTopicID = getIntent().getStringExtra("from_subject_id");
		refresh();
	}

	private void clickBackButton() {
		finish();
	}
	
	/**
	 * Only one detail task is kept. Any earlier task is cancelled before a new one is created and
	 * started with the request URL.
	 */
	private void refresh() {
		if (mGetContactDetailTask != null) {
			mGetContactDetailTask.cancel(true);
		}
		
		mGetContactDetailTask = new GetContactDetailTask();
		
		String url = URLHandler.getReqeust("guestdetail", "guestid", geuestid);
		mGetContactDetailTask.execute(new String[]{url});
	}
	
	/**
	 * Runs with the result of GetContactDetailTask. Both status views are hidden first. The body
	 * is parsed only when ErrorCodec returns an empty error code for this response code; otherwise
	 * nothing more is done here.
	 */
	private void onGetContactDetail(int responsecode, String result) {
		mLoadingView.setVisibility(View.GONE);
        mLoadFailedView.setVisibility(View.GONE);
        
		String errorCode = ErrorCodec.checkAndHandleRequestError(mLoadFailedView, "03", "guestdetail", null, responsecode);
		if (TextUtils.isEmpty(errorCode)) {
			try {
				JSONObject object = new JSONObject(result);
				
				// optString returns an empty string for a missing key, so these fields are
				// non-null and the length checks below decide what is shown.
				mName = object.optString("name");
				mPosition = object.optString("position");
				mTel = object.optString("tele");
				mOrgans = object.optString("department");
				mEmailAddress = object.optString("email");
				mDesc = object.optString("description");
				mIconurl = object.optString("icon");
				mLodgement = object.optString("lodgement");
				
				//icon
				if (mIconurl != null && mIconurl.length() > 0) {
		    		//next get data icon info
					Drawable drawable = Utility.getDrawableFromFile(mContext, Utility.getFilenameFromUrl(mIconurl));
					// A stored copy of the icon is used directly. Otherwise a download starts, and
					// GetItemIconTask shows the image when it completes.
					if (drawable != null) {
						mIconView.setImageDrawable(drawable);
					} else {
						GetItemIconTask task = new GetItemIconTask(mContext);
						task.execute(new String[]{mIconurl});
					}
				} else {
					mIconView.setImageResource(R.drawable.public_default_speaker_head);
				}
				
				//籍贯
				if (mLodgement != null && mLodgement.length() > 0) {
					mLodgementLayout.setVisibility(View.VISIBLE);
					mLodgementTv.setText(mLodgement);
				} else {
					mLodgementLayout.setVisibility(View.GONE);
				}
				
				//name
				mNameView.setText(mName);
				
				//职务
				if (mPosition != null && mPosition.length() > 0) {
					mPositionView.setVisibility(View.VISIBLE);
					mPositionView.setText(mPosition);
				} else {
					mPositionView.setVisibility(View.GONE);
				}
				
				//部门
				if (mOrgans != null && mOrgans.length() > 0) {
					mDepartmentTv.setVisibility(View.VISIBLE);
					mDepartmentTv.setText(mOrgans);
				} else {
					mDepartmentTv.setVisibility(View.GONE);
				}
				
				//性别+民族+描述
				String gender = object.optString("gender");
				String nation = object.optString("nation");
					
				// Builds the description text. For gender "M", nation "N" and description "D" the
				// result is "M,N\nD"; with no gender or nation it is just "D". The section is
				// hidden only when all three are empty.
				StringBuffer dessb = new StringBuffer();
				if (gender != null && gender.length() > 0) {
					dessb.append(gender);
				}
				
				if (nation != null && nation.length() > 0) {
					if (dessb.length() > 0) {
						dessb.append(",");
					}
					dessb.append(nation);
				}
				
				if (dessb.length() > 0) {
					dessb.append("\n");
				}
				
				dessb.append(mDesc);
				String desstr = dessb.toString();
				mDescView.setText(desstr);
				
				if (desstr == null || desstr.length() <= 0) {
					mDescLayout.setVisibility(View.GONE);
				} else {
					mDescLayout.setVisibility(View.VISIBLE);
				}
				
				// trim makes a phone value of only spaces count as absent. The call, SMS and
				// export buttons get listeners only in this branch, so export does nothing for a
				// contact without a phone number.
				if (mTel != null && mTel.trim().length() > 0) {
					mMobileLayout.setVisibility(View.VISIBLE);
					mPhoneNumTextView.setText(getString(R.string.tele) + mTel);
					mCallBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// A failure to start the dialer is swallowed, so the page stays
								// open.
								Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mTel));
						        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
						        startActivity(it);
							} catch (Exception e) {
							}
						}
					});
					
					mMsgBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mTel));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						        intent.putExtra("sms_body","");  
						        mContext.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					//export
					mExportBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// insertContact receives the field values current at click time. Its
							// boolean result picks the success or failure toast.
							boolean ret = ContactUtility.insertContact(EnterpriseContactDetailActivity.this, mName, mTel, mEmailAddress, mOrgans, mPosition);
							if (ret) {
								Toast.makeText(mContext, R.string.contact_msg_insert_succeed, Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(mContext, R.string.contact_msg_insert_fail, Toast.LENGTH_LONG).show();
							}
						}
					});
				} else {
					mMobileLayout.setVisibility(View.GONE);
				}
				
				if (mEmailAddress != null && mEmailAddress.trim().length() > 0) {
					mEmailAddressTextView.setText(getString(R.string.email) + mEmailAddress);
					mEmailLayout.setVisibility(View.VISIBLE);
					mEmailBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mEmailAddress));
						        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						        mContext.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					mEmailLayout.setVisibility(View.GONE);
				}
				
				//设置会议主题
				mTopicLayout.setVisibility(View.GONE);
				// A guest without topics has no "topics" array.
				JSONArray array = object.optJSONArray("topics");
				// size is 0 when the array is missing, so the loop adds no rows and the topics
				// section is left INVISIBLE rather than GONE.
				int size = array == null ? 0 : array.length();
				if (size > 0) {
					mTopicLayout.setVisibility(View.VISIBLE);
				} else {
					mTopicLayout.setVisibility(View.INVISIBLE);
				}
				
				//clear all topic info
				mTopicList.removeAllViews();
				for(int i=0;i<size;i++) {
					JSONObject topicobject = array.getJSONObject(i);
					ContactDetailTopicItemView itemview = new ContactDetailTopicItemView(this, topicobject.optString("title"));
					// TopicItemOnClickListener reads back the topic id stored here as the row's
					// tag.
					itemview.itemview.setTag(topicobject.optString("topicid"));
					itemview.itemview.setOnClickListener(mTopicItemOnClickListener);
					mTopicList.addView(itemview);
				}
				
				mLoadingView.setVisibility(View.GONE);
				mLoadFailedView.setVisibility(View.GONE);
			} catch (JSONException e) {
				// A malformed body or topic entry ends parsing here and leaves any views already
				// filled. The failure is reported through ErrorCodec with its own codes.
				e.printStackTrace();
				// 出错
				ErrorCodec.checkAndHandleRequestError(mLoadFailedView, "16", "guestdetail", "002", responsecode);
			}
		}
	}
	
	private void initThemeLayout()
    {
    }
	
	String geuestid;
	String fromTopicID;
	
	String mName;
	String mPosition;
	String mTel;
	String mEmailAddress;
	String mDesc;
	String mIconurl;
	String mUid;
	//工作单位
	String mOrgans;
	//籍贯
	String mLodgement;
	
	String email;
	String tele;
	
	View mLoadingView;
    View mLoadFailedView;
    private Context mContext;
    private TextView mLoadingTextView;
    
    LinearLayout mTopicLayout;
    LinearLayout mDescLayout;
    LinearLayout mTopicList;
    View mMobileLayout;
    View mEmailLayout;
    View mLodgementLayout;
    View mCallBtn;
    View mMsgBtn;
    View mEmailBtn;
    View mExportBtn;
    TextView mPhoneNumTextView;
    TextView mEmailAddressTextView;
    
    private Cursor mContactCursor;
	
	/**
	 * Every topic row shares this one listener instance, which tells rows apart by their tags.
	 */
	private TopicItemOnClickListener mTopicItemOnClickListener = new TopicItemOnClickListener();
	GetContactDetailTask mGetContactDetailTask;
	
	//==============================================================================
	//GET ITEM ICON
	//==============================================================================
	private class GetItemIconTask extends PictureDownloadTask {

		public GetItemIconTask(Context context)
		{
			// The icon URL is passed to execute rather than to this constructor.
			super(context, "");
		}
		
	    @Override
	    protected void onPostExecute(String result) {
	    	// After the download, the same file lookup as in onGetContactDetail runs again. If the
	    	// file is still missing, the default head image is shown.
	    	if (mIconurl == null || mIconurl.length() <= 0) {
		    	mIconView.setImageResource(R.drawable.public_default_speaker_head);
	    	} else {
	    		Drawable drawable = Utility.getDrawableFromFile(mContext, Utility.getFilenameFromUrl(mIconurl));
				if (drawable != null) {
					mIconView.setImageDrawable(drawable);
				} else {
					mIconView.setImageResource(R.drawable.public_default_speaker_head);
				}
	    	}
	    }
	}
	//==============================================================================
	//TOPIC item onclick listener
	//==============================================================================
	private class TopicItemOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String topicid = (String)v.getTag();
			//如果和过滤的主题id一样，则直接关闭当前页面
			if (fromTopicID != null && fromTopicID.contentEquals(topicid)) {
				finish();
			} else {
				// When the ids differ, a SubjectDetailActivity opens with the topic id and a
				// fromcontact flag set to true.
				Intent intent = new Intent(mContext, SubjectDetailActivity.class);
				intent.putExtra("topic_info", topicid);
				intent.putExtra("fromcontact", true);
				mContext.startActivity(intent);
			}
		}
	}
	
	class GetContactDetailTask extends HttpGetTask {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// The response code of this request is passed along with the body, so that
			// onGetContactDetail can check it before parsing.
			onGetContactDetail(getResponseCode(), result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading view appears before the request runs and is hidden again in
			// onGetContactDetail.
			mLoadingView.setVisibility(View.VISIBLE);
	        mLoadFailedView.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(Integer[]... values) {
			super.onProgressUpdate(values);
		}
	}
}
