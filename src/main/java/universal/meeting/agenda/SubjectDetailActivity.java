/*
 * Shows the details of one agenda subject. onCreate reads the subject id from the launch intent,
 * wires the tap handlers and starts an HTTP fetch. The fetched text is parsed into a SubjectDetail
 * and handed to refreshUI, which fills the text views, loads the speaker picture from a file or
 * starts a download, and shows or hides the speaker, PPT, ask and live frames. mSubjectDetail
 * stays null until a parse succeeds, so the action handlers do nothing before then. Each task
 * field is non-null only while its task runs: it is cleared in onPostExecute and cancelled in
 * onDestroy.
 */
package universal.meeting.agenda;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.contact.EnterpriseContactDetailActivity;
import universal.meeting.http.HttpGetTask;
import universal.meeting.http.PictureDownloadTask;
import universal.meeting.live.LiveShowActivity;
import universal.meeting.ppt.ShowPPTActivity;
import universal.meeting.question.QuestionDetailActivity;
import universal.meeting.topic.TopicItem;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;
import universal.meeting.util.Utility;

public class SubjectDetailActivity extends AnayzerActivity {
	private static final MyLogger sLogger = MyLogger.getLogger("SubjectDetailActivity");
	private String mSubID;
	private GetSubjectDetail mGetSubjectDetail = null;
	private GetHeadTask mGetHeadTask = null;

	private TextView tv_sub_title, tv_gest_name, tv_guest_info, tv_abs;
	private ImageView iv_head;
	/**
	 * Set only by refreshUI after a successful parse; onAsk, onLiveShow, onShowPPT and
	 * onSpeakerInfo all check it for null first.
	 */
	SubjectDetail mSubjectDetail;
	/**
	 * Comes from the "fromcontact" extra; when true, tapping the speaker closes this screen
	 * instead of opening the contact screen.
	 */
	boolean fromContactFlag;
	private View mLoadingView;
	private View mLoadingFailedView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agenda_topic_detail);
		Log.e("SubjectDetailActivity","SubjectDetailActivity------------81");
		setBackButton(findViewById(R.id.nav_back_btn));
		mSubID = getIntent().getStringExtra("topic_info");
		fromContactFlag = getIntent().getBooleanExtra("fromcontact", false);
		// Without a subject id there is nothing to request, so the activity finishes before any
		// view lookup or fetch.
		if (mSubID == null) {
			sLogger.e("There is no topic_info in  SubjectDetailActivity's launch intent");
			finish();
		} else {
			iv_head = (ImageView) findViewById(R.id.iv_head);
			tv_sub_title = (TextView) findViewById(R.id.tv_sub_title);
			tv_gest_name = (TextView) findViewById(R.id.tv_gest_name);
			tv_guest_info = (TextView) findViewById(R.id.tv_guest_info);
			tv_abs = (TextView) findViewById(R.id.tv_abs);
			mLoadingView = findViewById(R.id.include_layout_loading);
			mLoadingFailedView = findViewById(R.id.include_layout_loading_failed);
			findViewById(R.id.public_btn_loading_failed_retry).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onRefreshClick();
				}
			});
			findViewById(R.id.frame_ask).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onAsk();
				}
			});
			findViewById(R.id.frame_speaker_info).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onSpeakerInfo();
				}
			});
			findViewById(R.id.frame_live_show).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onLiveShow();
				}
			});
			findViewById(R.id.frame_action_show_ppt).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onShowPPT();
				}
			});
			// The first load goes through the same path as the retry button.
			onRefreshClick();
		}
	}

	/**
	 * The null check blocks a second request while one is running; GetSubjectDetail.onPostExecute
	 * clears the field so a retry can start.
	 */
	private void onRefreshClick() {
		if (mGetSubjectDetail == null) {
			mLoadingFailedView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mGetSubjectDetail = new GetSubjectDetail();
			String targetUrl = URLHandler.getReqeust("topicdetail", "tid", mSubID);
			sLogger.i("request subject detail: " + targetUrl);
			mGetSubjectDetail.execute(targetUrl);
		}
	}

	private void onAsk() {
		if (mSubjectDetail != null && !TextUtils.isEmpty(mSubjectDetail.mId)) {
			TopicItem ti = new TopicItem();
			// mId must be a decimal integer string here, because Integer.valueOf throws
			// NumberFormatException otherwise.
			ti.mTid = Integer.valueOf(mSubjectDetail.mId);
			Intent i = new Intent(this, QuestionDetailActivity.class);
			i.putExtra("topic", ti);
			startActivity(i);
		}
	}
	
	private void onLiveShow(){
		if (mSubjectDetail == null) {
			return;
		}
		Intent intent = new Intent(this, LiveShowActivity.class);
		intent.putExtra("tid",mSubjectDetail.mId);
		intent.putExtra("title", mSubjectDetail.mTitle);
		startActivity(intent);
	}
	
	private void onShowPPT(){
		if(mSubjectDetail != null && !TextUtils.isEmpty(mSubjectDetail.mPPTUrl)){
			Intent i = new Intent(this, ShowPPTActivity.class);
			i.putExtra("ppt_url", mSubjectDetail.mPPTUrl);
			startActivity(i);
		}
	}

	private void onSpeakerInfo() {
		if (mSubjectDetail != null) {
			// An empty id or "0" both mean there is no speaker, the same test refreshUI uses to
			// hide frame_speaker.
			if (TextUtils.isEmpty(mSubjectDetail.mSpeakerID) || TextUtils.equals("0", mSubjectDetail.mSpeakerID)) {
				sLogger.e("There is no  mSpeakerID  ");
				return;
			} else {
				// When this screen was opened from a contact page, finishing it avoids starting
				// the contact screen again.
				if (fromContactFlag) {
					finish();
				} else {
					Intent intent = new Intent(this, EnterpriseContactDetailActivity.class);
					// REORDER_TO_FRONT brings a running EnterpriseContactDetailActivity forward
					// instead of creating a second instance.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("contact_id", mSubjectDetail.mSpeakerID);
					intent.putExtra("from_subject_id", mSubID);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling both tasks on destroy stops pending work, since their onPostExecute touches
		// this activity's views and resources.
		if (mGetSubjectDetail != null) {
			mGetSubjectDetail.cancel(true);
		}
		if (mGetHeadTask != null) {
			mGetHeadTask.cancel(true);
		}

	}

	/**
	 * Downloads the speaker picture when refreshUI finds no local copy. After a 200 response it
	 * decodes mHeadUri with Utility.getBitmapFromFile at the header size, the same lookup
	 * refreshUI tries first; any other response code is only logged.
	 */
	private class GetHeadTask extends PictureDownloadTask {

		String mHeadUri;

		public GetHeadTask(Context context, String tHeadUri) {
			super(context, "GetHeadTask");
			mHeadUri = tHeadUri;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			sLogger.d("GetHeadTask: " + result);
			// Clearing the field lets a later refreshUI start a new download.
			mGetHeadTask = null;
			if (super.getResponseCode() != 200) {
				sLogger.e("GetHeadTask failed: " + mHeadUri);
			} else {
				int picWidth = (int) getResources().getDimension(R.dimen.topic_item_detail_header_width);
				int picHeight = (int) getResources().getDimension(R.dimen.topic_item_detail_header_height);
				Bitmap bt = Utility.getBitmapFromFile(SubjectDetailActivity.this, mHeadUri, picWidth, picHeight);
				if (bt != null) {
					sLogger.i("FILE EXIT: " + mHeadUri);
					if (iv_head != null)
						iv_head.setImageBitmap(bt);
				} else {
					sLogger.i("FILE MISSED: " + mHeadUri);
				}
			}
		}

	}

	/**
	 * Returns true only when the text is non-empty, parses as a JSON object and
	 * SubjectDetail.getFromJSONObject returns non-null. Otherwise mTopicDetail keeps its previous
	 * value and the JSONException is only printed.
	 */
	public boolean parseTopicDetail(String result) {
		boolean parsed = false;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jObj = new JSONObject(result);
				SubjectDetail detail = SubjectDetail.getFromJSONObject(jObj);
				if (detail != null) {
					mTopicDetail = detail;
					parsed = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return parsed;
	}

	private SubjectDetail mTopicDetail;

	private class GetSubjectDetail extends HttpGetTask {

		public GetSubjectDetail() {
			super.setTaskName("GetSubjectDetail");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			sLogger.d("GetSubjectDetail:" + result);
			// Cleared first so the retry button can start a new request however this response
			// turns out.
			mGetSubjectDetail = null;
			mLoadingView.setVisibility(View.GONE);
			// A non-empty code means the response failed, so the body is never parsed in that
			// case.
			String errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, "01",
					"topicdetail", null, super.getResponseCode());
			if (!TextUtils.isEmpty(errorCode)) {
				sLogger.i("Error Happened:" + errorCode);
			} else {
				if (!parseTopicDetail(result)) {
					// A good response with a body that won't parse is reported again with sub-code
					// "002".
					errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, "01",
							"topicdetail", "002", super.getResponseCode());
					sLogger.i("Error Happened:" + errorCode);
				} else {
					refreshUI(mTopicDetail);
				}

			}

		}

	}

	/**
	 * Stores the detail first, so the action handlers become active, then pushes each field into
	 * its view. A null text view is skipped.
	 */
	private void refreshUI(SubjectDetail tDetailInfo) {
		mSubjectDetail = tDetailInfo;
		if (tv_sub_title != null)
			tv_sub_title.setText(tDetailInfo.mTitle);
		if (tv_gest_name != null)
			tv_gest_name.setText(tDetailInfo.mSpeaker);
		if (tv_guest_info != null)
			tv_guest_info.setText(tDetailInfo.mSpeakerDesc);
		if (tv_abs != null) {
			if (!TextUtils.isEmpty(tDetailInfo.mAbstr)) {
				tv_abs.setVisibility(View.VISIBLE);
				tv_abs.setText(tDetailInfo.mAbstr);
			} else {
				tv_abs.setVisibility(View.GONE);
			}

		}
		// Reads the local file first and downloads only when the decode returns null and no
		// download is already running.
		if (iv_head != null && !TextUtils.isEmpty(tDetailInfo.mSpeakerHeaderUrl)) {
			int picWidth = (int) getResources().getDimension(R.dimen.topic_item_detail_header_width);
			int picHeight = (int) getResources().getDimension(R.dimen.topic_item_detail_header_height);
			Bitmap bt = Utility.getBitmapFromFile(SubjectDetailActivity.this, tDetailInfo.mSpeakerHeaderUrl, picWidth,
					picHeight);
			if (bt != null) {
				iv_head.setImageBitmap(bt);
			} else if (mGetHeadTask == null) {
				mGetHeadTask = new GetHeadTask(this, tDetailInfo.mSpeakerHeaderUrl);
				mGetHeadTask.execute(tDetailInfo.mSpeakerHeaderUrl);
			}
		}
		View frame_speaker = findViewById(R.id.frame_speaker);
		if (frame_speaker != null) {
			if (TextUtils.isEmpty(mSubjectDetail.mSpeakerID) || TextUtils.equals("0", mSubjectDetail.mSpeakerID)) {
				frame_speaker.setVisibility(View.GONE);
			} else {
				frame_speaker.setVisibility(View.VISIBLE);
			}
		}
		if(tDetailInfo.mHasPPT){
			findViewById(R.id.frame_show_ppt).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.frame_show_ppt).setVisibility(View.GONE);
		}

		// The shared container is hidden when both flags are false. Otherwise each child is shown
		// or hidden by its own flag, so with only questions open, frame_ask shows and
		// frame_live_show is gone.
		if (tDetailInfo.mOpenSpeach || tDetailInfo.mOpenQues) {
			findViewById(R.id.frame_ask_and_live).setVisibility(View.VISIBLE);
			if (tDetailInfo.mOpenSpeach) {
				findViewById(R.id.frame_live_show).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.frame_live_show).setVisibility(View.GONE);
			}
			if (tDetailInfo.mOpenQues) {
				findViewById(R.id.frame_ask).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.frame_ask).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.frame_ask_and_live).setVisibility(View.GONE);
		}
	}
}
