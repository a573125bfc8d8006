/*
 * Shows the topic passed in the intent extra "topic" with a paged list of its questions, and lets
 * the user post a new one, reply through SubmitCommentsActivity, and delete their own. Every list
 * fetch goes through loadQuestions, which picks the URL from two flags: mNewRefreshing for the
 * first page, or mNewLoading plus mNewFromIndex for the page after the last shown item.
 * LoadQuestionTask clears the flag it served and updates mQuestionList, which
 * NewCommentListAdapter reads directly. Posting answers arrive in onPostCommentsResponse. A delete
 * keeps the row index in mToBeDeleteCommentsIndex until the confirm dialog and then
 * DelCommentsTask finish with it.
 */
package universal.meeting.question;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.UserInfo;
import universal.meeting.http.HttpGetTask;
import universal.meeting.topic.CommentItem;
import universal.meeting.topic.SubmitCommentsActivity;
import universal.meeting.topic.SubmmitCommentsTask;
import universal.meeting.topic.TopicItem;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.ToastManager;
import universal.meeting.util.URLHandler;
import universal.meeting.view.AutoListAdapter;
import universal.meeting.view.AutoListView;
import universal.meeting.view.CustomerDialog;

/**
 * Implements the submit task's callback interface so that SubmmitCommentsTask can hand its
 * response to onPostCommentsResponse.
 */
public class QuestionDetailActivity extends AnayzerActivity implements SubmmitCommentsTask.onPostExecute {

	public static final int REQUEST_CODE_LOGIN = 0x1237;
	/**
	 * Passed to startActivityForResult by each row's reply button and checked in onActivityResult
	 * to trigger a reload.
	 */
	public static final int REQUEST_CODE_PUBLISH_COMMENTS = 0x1238;

	/**
	 * Page size; a response shorter than this means the server has no further pages.
	 */
	private static final int DEFAULT_PAGE_ITEMS = 12;
	private static final int VIEW_TYPE_HOT_LIST = 1; // 热门评论
	private static final int VIEW_TYPE_NEW_LIST = 2; // 最新评论
	private static final MyLogger sLogger = MyLogger.getLogger("QuestionDetailActivity");

	private TopicItem mTopicItem;

	private EditText mAskEditText;
	private Button mPublishButton;
	private View mProgressView;
	private View mDeletingView;
	private View mLoadingView;
	private View mLoadingFailedView;

	private NewCommentListAdapter mNewListAdapter;
	private AutoListView mNewCommentsListView;
	/**
	 * Backing list for the adapter: cleared and refilled on refresh, appended on load-more, and
	 * shortened by one on a successful delete.
	 */
	private ArrayList<CommentItem> mQuestionList = new ArrayList<CommentItem>();

	/**
	 * True while a first-page request is pending; it takes priority over mNewLoading when a
	 * response is handled.
	 */
	private boolean mNewRefreshing = false;
	private boolean mNewLoading = false;
	/**
	 * Cursor for load-more: the mTeid of the last item in mQuestionList, sent as "teid".
	 */
	private String mNewFromIndex = null;

	/**
	 * Size of the last page received; starts at 0, so a load request before any data arrives
	 * reports no more items.
	 */
	private int mNewGetNumber;
	private int mNowViewType;

	private long mStartClickSupportTime = 0;

	private HashMap<String, WeakReference<View>> mSupportTrakeMap = new HashMap<String, WeakReference<View>>();
	private final int DIALOG_DELETE_COMMENT = 1234;
	/**
	 * Index into mQuestionList of the row awaiting delete confirmation; -1 means none is pending.
	 */
	private int mToBeDeleteCommentsIndex = -1;

	public QuestionDetailActivity() {
		super();
		mNowViewType = VIEW_TYPE_HOT_LIST;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_detail_activity_layout);
		setBackButton(findViewById(R.id.nav_back_btn));
		initView();
	}

	private void initView() {
		// get the topic item from the intent
		mTopicItem = (TopicItem) getIntent().getSerializableExtra("topic");

		mNewCommentsListView = (AutoListView) findViewById(R.id.new_comment_list);
		mNewListAdapter = new NewCommentListAdapter();
		mNewCommentsListView.setAdapter(mNewListAdapter);

		mAskEditText = (EditText) findViewById(R.id.embedded_text_editor);
		mAskEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit re-enables publishing, including the setText("") done after a
				// successful submit.
				mPublishButton.setEnabled(true);
			}
		});

		mPublishButton = (Button) findViewById(R.id.send_button);
		mPublishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String eva = mAskEditText.getText().toString();
				if (eva != null) {
					// Newlines become spaces before trimming, so input such as " \n " reduces to
					// "" and is rejected with a toast.
					eva = eva.replaceAll("\n", " ");
					eva = eva.trim();
				}

				// Make sure the eva text field is not null or empty
				if (eva == null || eva.equalsIgnoreCase("")) {
					ToastManager.getInstance().show(QuestionDetailActivity.this,
							R.string.topic_comments_be_null, Toast.LENGTH_SHORT);
					return;
				}

				// Dismiss keyboard if exist
				mAskEditText.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mAskEditText.getWindowToken(), 0);

				SubmmitCommentsTask task = new SubmmitCommentsTask(QuestionDetailActivity.this);

				task.setTaskName("SubmmitQuestionTask");
				task.addNameValuePair("tid", String.valueOf(mTopicItem.mTid));
				task.addNameValuePair("eva", eva);
				UserInfo userInfo = AuthManager_new.getInstance(QuestionDetailActivity.this).getLoginUser();
				// Sent as an empty string when no user is logged in.
				String uid = "";
				if (userInfo != null) {
					uid = userInfo.mUID;
				}
				task.addNameValuePair("uid", uid);
				// Disable publish button while submitting
				mPublishButton.setEnabled(false);
				String url = URLHandler.getReqeust("questeva");

				// Show progress view
				mProgressView.setVisibility(View.VISIBLE);

				try {
					// Blocks the calling thread for 300 ms before the request starts; if the sleep
					// is interrupted, the task is not executed.
					Thread.sleep(300);
					task.execute(url);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		});

		// Assigned after the publish listener is installed; this works because the listener reads
		// the field only when clicked.
		mProgressView = findViewById(R.id.include_layout_publishing);
		((TextView) mProgressView.findViewById(R.id.hint_text)).setText(R.string.publish_hint_progress);
		mProgressView.setVisibility(View.GONE);

		mDeletingView = findViewById(R.id.include_layout_deleting);
		((TextView) mDeletingView.findViewById(R.id.hint_text)).setText(R.string.deleting_comments);
		mDeletingView.setVisibility(View.GONE);

		mLoadingView = findViewById(R.id.include_layout_loading);
		mLoadingFailedView = findViewById(R.id.include_layout_loading_failed);

		// retry to get data
		findViewById(R.id.public_btn_loading_failed_retry).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag must be set before loadQuestions so that the first-page URL is chosen.
				mNewRefreshing = true;
				loadQuestions();
				mLoadingFailedView.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mNewCommentsListView.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Get the new comments list
	 */
	private void loadQuestions() {
		sLogger.v("loadQuestions() ---> Enter");

		LoadQuestionTask task = new LoadQuestionTask();
		task.setTaskName("LoadQuestionTask");

		String url = "";

		// With neither flag set, or with loading set but no cursor, url stays "" and is still
		// passed to the task.
		if (mNewRefreshing) {
			url = URLHandler.getReqeust("questevalist", "tid", String.valueOf(mTopicItem.mTid));
		} else {
			if (mNewLoading && mNewFromIndex != null) {
				url = URLHandler.getReqeust("questevalist", "tid", String.valueOf(mTopicItem.mTid),
						"teid", mNewFromIndex);
			}
		}

		sLogger.d("loadQuestions URL: " + url);

		task.execute(url);
		sLogger.v("loadQuestions() ---> Exit");
	}

	@Override
	public void onPostCommentsResponse(int responseCode, String result) {
		// Hidden in every branch, whether the submit succeeded or failed.
		mProgressView.setVisibility(View.GONE);
		if (result == null) { // network problem
			mPublishButton.setEnabled(true);
			ToastManager.getInstance()
					.show(QuestionDetailActivity.this, R.string.topic_post_ask_fail, Toast.LENGTH_SHORT);
		} else { // network ok
			sLogger.d("response: " + result);
			try {
				JSONObject obj = new JSONObject(result);
				// A missing "submit" or "audit" key makes getBoolean throw, and the catch below
				// reports it as a failed post.
				if (obj.getBoolean("submit")) {
					// The server accepted the post but holds it for review, so the input is
					// cleared without reloading the list.
					if (obj.getBoolean("audit")) {
						ToastManager.getInstance().show(QuestionDetailActivity.this, R.string.comments_post_need_audit,
								Toast.LENGTH_SHORT);
						mAskEditText.setText("");
						mPublishButton.setEnabled(true);
					} else {
						// Waits one second on this thread before reloading; an interruption here
						// lands in the catch and shows the failure toast.
						Thread.sleep(1000);

						ToastManager.getInstance().show(QuestionDetailActivity.this, R.string.topic_post_ask_success,
								Toast.LENGTH_SHORT);
						mAskEditText.setText("");
						mPublishButton.setEnabled(true);

						// Reset comment listview
						mNewRefreshing = true;
						mNewCommentsListView.prepareForRefresh();
						mNewCommentsListView.setSelection(0);
						loadQuestions();
					}
				} else {
					mPublishButton.setEnabled(true);
					ToastManager.getInstance().show(QuestionDetailActivity.this, R.string.topic_post_ask_fail,
							Toast.LENGTH_SHORT);
				}

			} catch (Exception e) {
				sLogger.e("Parse submit comments JSON response error", e);
				mPublishButton.setEnabled(true);
				ToastManager.getInstance()
						.show(QuestionDetailActivity.this, R.string.topic_post_ask_fail, Toast.LENGTH_SHORT);
			}
		}

	}

	private class LoadQuestionTask extends HttpGetTask {
		@Override
		protected void onPostExecute(String result) {

			sLogger.v("LoadQuestionTask onPostExecute() ---> Enter");
			sLogger.d("response: " + result);
			// A null result means the request itself failed; on a refresh with data already shown,
			// the old rows are kept and only a toast appears.
			if (result == null) {
				sLogger.d("onGetNewCommentsListResponse >  Download comment result NULL ");
				if (mNewRefreshing) {
					mNewRefreshing = false;
					if (mQuestionList != null && !mQuestionList.isEmpty()) {
						ToastManager.getInstance().show(QuestionDetailActivity.this,
								R.string.toast_refresh_fail_but_last_success, Toast.LENGTH_SHORT);
						mNewCommentsListView.resetView();
						mNewListAdapter.notifyRefreshingCompleted();
						return;
					} else {
						// With nothing to show, the full-screen failure view replaces the list,
						// and its retry button starts a new refresh.
						ErrorCodec.checkAndHandleRequestError(mLoadingFailedView,
								"11", "questevalist",
								getResponseCode());
						mLoadingView.setVisibility(View.GONE);
						mLoadingFailedView.setVisibility(View.VISIBLE);
						mNewCommentsListView.setVisibility(View.GONE);
					}
				}
				// For a failed load-more, the adapter is told so it can show its failed state at
				// the end of the list.
				if (mNewLoading) {
					mNewListAdapter.notifyLoadingFailed();
				}
			} else if (result.length() == 0) {
				sLogger.d("GetNewCommentsListTask > Download comment result empty ");
				if (mNewRefreshing) {
					mNewRefreshing = false;
					mLoadingView.setVisibility(View.GONE);
					mNewCommentsListView.setVisibility(View.VISIBLE);
					mNewListAdapter.notifyRefreshingCompleted();
				}
				if (mNewLoading) {
					mNewListAdapter.notifyNoMoreLoading();
				}
			} else {
				if (mNewRefreshing) {
					mNewRefreshing = false;
					try {
						JSONObject obj = new JSONObject(result);
						// Cleared only after the JSON object parses, so a body that is not JSON
						// leaves the old rows in place; a missing "list" array still empties the
						// list.
						mQuestionList.clear();
						JSONArray newcomment = obj.getJSONArray("list");
						int length = newcomment.length();

						for (int i = 0; i < length; i++) {
							CommentItem item = CommentItem.getFromJSON((JSONObject) newcomment.get(i), 0);
							mQuestionList.add(item);
						}
						// Kept so that onLoadRequested can decide whether another page may exist.
						mNewGetNumber = length;

						sLogger.d("GetNewCommentsListTask >Refreshing = " + mNewGetNumber + " items, Result: " + result);

						mLoadingView.setVisibility(View.GONE);
						mLoadingFailedView.setVisibility(View.GONE);

						mNewCommentsListView.setVisibility(View.VISIBLE);
						mNewCommentsListView.resetView();
						mNewListAdapter.notifyDataSetChanged();
						mNewListAdapter.notifyRefreshingCompleted();
					} catch (Exception e) {
						sLogger.e("Parse Comments list JSON response error", e);
						ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, "11",
								"questevalist", 2);
						mLoadingView.setVisibility(View.GONE);
						mLoadingFailedView.setVisibility(View.VISIBLE);
						mNewCommentsListView.setVisibility(View.GONE);
						return;
					}
				} else if (mNewLoading) {
					// Load-more appends to the existing rows instead of replacing them.
					mNewLoading = false;
					try {
						JSONObject obj = new JSONObject(result);
						JSONArray newcomments = obj.getJSONArray("list");
						int length = newcomments.length();
						mNewGetNumber = length;

						for (int i = 0; i < length; i++) {
							CommentItem item = CommentItem.getFromJSON((JSONObject) newcomments.get(i), 0);
							mQuestionList.add(item);
						}

						sLogger.d("GetNewCommentsListTask >Loading = " + mNewGetNumber + " items, Result: " + result);

						mNewCommentsListView.resetView();
						mNewListAdapter.notifyDataSetChanged();

						// For example, 12 items mean more may follow, while 5 items end the
						// paging.
						if (mNewGetNumber < DEFAULT_PAGE_ITEMS) {
							mNewListAdapter.notifyNoMoreLoading();
						} else {
							mNewListAdapter.notifyMoreLoading();
						}
					} catch (Exception e) {
						sLogger.e("Parse Comments list JSON response error", e);
						// A malformed page ends paging and marks the load as failed.
						mNewListAdapter.notifyNoMoreLoading();
						mNewListAdapter.notifyLoadingFailed();
						return;
					}
				}
			}
			sLogger.v("LoadQuestionTask onPostExecute() ---> Exit");
		}
	}

	private class DelCommentsTask extends HttpGetTask {
		@Override
		protected void onPostExecute(String result) {
			sLogger.d("DelCommentsTask result: " + result);
			// Hidden before the result is examined, so it disappears on every outcome.
			mDeletingView.setVisibility(View.GONE);
			if (result == null) { // network problem
				// The pending index is reset on every path, so the next delete starts from a clean
				// state.
				mToBeDeleteCommentsIndex = -1;
				ToastManager.getInstance().show(QuestionDetailActivity.this, R.string.deleting_comments_fail,
						Toast.LENGTH_SHORT);
			} else { // network ok
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getBoolean("submit")) {
						// Removes by position using the index recorded when the row's delete
						// button was tapped.
						mQuestionList.remove(mToBeDeleteCommentsIndex);
						mNewCommentsListView.resetView();
						mNewListAdapter.notifyDataSetChanged();

						ToastManager.getInstance().show(QuestionDetailActivity.this, R.string.deleting_comments_ok,
								Toast.LENGTH_SHORT);
					} else {
						ToastManager.getInstance().show(QuestionDetailActivity.this, R.string.deleting_comments_fail,
								Toast.LENGTH_SHORT);
					}
					mToBeDeleteCommentsIndex = -1;
				} catch (Exception e) {
					sLogger.e("Parse delete comments JSON response error", e);
					mToBeDeleteCommentsIndex = -1;
					ToastManager.getInstance().show(QuestionDetailActivity.this, R.string.deleting_comments_fail,
							Toast.LENGTH_SHORT);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		sLogger.v("onActivityRequest() ---> Enter");
		sLogger.d("code = " + requestCode);
		sLogger.d("result = " + resultCode);

		// The reply screen returned RESULT_OK, so the first page is reloaded and the list scrolled
		// to the top.
		if (requestCode == REQUEST_CODE_PUBLISH_COMMENTS) {
			if (resultCode == RESULT_OK) {
				mNowViewType = VIEW_TYPE_NEW_LIST;
				mNewRefreshing = true;
				loadQuestions();
				mNewCommentsListView.prepareForRefresh();
				mNewCommentsListView.setSelection(0);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		sLogger.v("onActivityRequest() ---> Exit");
	}

	private class NewCommentListAdapter extends AutoListAdapter {
		/**
		 * A no-op listener set on every row, so taps on the row body do nothing.
		 */
		private View.OnClickListener dumyListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		};

		@Override
		public void onLoadRequested(int page) {
			// Ignored while a refresh is pending, so a load-more cannot overlap a first-page
			// fetch.
			if (!mNewRefreshing) {
				// A short last page (fewer than 12) means nothing is left to fetch.
				if (mNewGetNumber < DEFAULT_PAGE_ITEMS) {
					sLogger.d("onLoadRequested() > notifyNoMoreLoading");
					notifyNoMoreLoading();
				} else {
					notifyMoreLoading();
					if (mQuestionList.size() > 0) {
						// The last row's mTeid becomes the cursor; if that row has mTeid 57, the
						// next URL carries "teid"=57.
						CommentItem lastitem = mQuestionList.get(mQuestionList.size() - 1);
						mNewFromIndex = String.valueOf(lastitem.mTeid); // for
																			// pulling
																			// data
						mNewLoading = true;
						loadQuestions();
					}
					sLogger.d("onLoadRequested() > notifyMoreLoading start from:" + mNewFromIndex);
				}
			}
		}

		@Override
		public void onRefreshRequested(boolean firstTime) {
			sLogger.d("onRefreshRequested()");
			// Sets the flag first so that loadQuestions builds the first-page URL.
			mNewRefreshing = true;
			loadQuestions();
		}

		@Override
		public int getCount() {
			return mQuestionList.size();
		}

		@Override
		public Object getItem(int position) {
			return mQuestionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the row position as its id.
			return position;
		}

		@Override
		public View getItemView(int pos, View convertView, ViewGroup root) {
			// Views are recycled, so every field and listener below is reset on each bind to match
			// the current row.
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.topic_comments_listview_item_layout, root, false);
			}
			// Captured for the delete listener; it is the position in mQuestionList at bind time.
			final int index = pos;
			final CommentItem comment = mQuestionList.get(pos);
			TextView tv1 = (TextView) convertView.findViewById(R.id.answer_name_tv);
			TextView tv2 = (TextView) convertView.findViewById(R.id.answer_time_tv);
			TextView tv3 = (TextView) convertView.findViewById(R.id.answer_content_tv);
			TextView tv4 = (TextView) convertView.findViewById(R.id.zan_btn_title);
			View zan_btn = convertView.findViewById(R.id.zan_btn);

			// The details of the comment
			zan_btn.setTag(Integer.valueOf(comment.mTeid));
			tv1.setText(comment.mName);
			tv2.setText(comment.mTime);
			tv3.setText(comment.mEva);
			tv4.setText(getString(R.string.topic_list_comment_num_format_str, comment.mUpCount));
			// Counts above 9 turn orange; for example, 10 is orange and 9 stays grey.
			if (comment.mUpCount > 9) {
				tv4.setTextColor(0xfffb8e00);
			} else {
				tv4.setTextColor(0xff848484);
			}

			TextView reply_btn = (TextView) convertView.findViewById(R.id.reply_btn);
			reply_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(QuestionDetailActivity.this, SubmitCommentsActivity.class);
					intent.putExtra("topic", mTopicItem);
					intent.putExtra("comments", comment);
					// Opens the reply screen with this topic and comment; a RESULT_OK return
					// triggers the reload in onActivityResult.
					intent.putExtra("intent_submit_question", true);
					startActivityForResult(intent, REQUEST_CODE_PUBLISH_COMMENTS);
				}
			});

			TextView del_btn = (TextView) convertView.findViewById(R.id.del_btn);
			del_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only records the row; the request is sent after the dialog's OK button is
					// pressed.
					mToBeDeleteCommentsIndex = index;
					showDialog(DIALOG_DELETE_COMMENT);
				}

			});
			// The delete button appears only on the user's own comments.
			if (comment.mIsMine) {
				del_btn.setVisibility(View.VISIBLE);
			} else {
				del_btn.setVisibility(View.GONE);
			}

			convertView.setBackgroundResource(R.color.total_translucent);
			convertView.setOnClickListener(dumyListener);
			return convertView;
		}

	}

	private void postDelCommentsTask(int commentsId) {

		sLogger.v("postDelCommentsTask() ---> Enter");
		DelCommentsTask task = new DelCommentsTask();

		task.setTaskName("DelCommentsTask");
		// Sends the comment's mTeid as the "qid" parameter.
		String url = URLHandler.getReqeust("questionevadel", "qid", ""+commentsId);
		sLogger.v("postDelCommentsTask() URL:" + url);
		task.execute(url);
		sLogger.v("postDelCommentsTask() ---> Exit");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog resultDialog;
		if (id == DIALOG_DELETE_COMMENT) {
			View dialogview = LayoutInflater.from(this).inflate(R.layout.comments_delete_confirm_dialog, null);
			final CustomerDialog dialog = new CustomerDialog(this, R.style.Theme_CustomDialog);
			resultDialog = dialog;
			dialog.setContentView(dialogview);

			dialogview.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

					// Guards against a confirm arriving with no row selected.
					if (mToBeDeleteCommentsIndex != -1) {
						mDeletingView.setVisibility(View.VISIBLE);
						// Do delete comment task.
						CommentItem item = mQuestionList.get(mToBeDeleteCommentsIndex);
						// Shows the deleting view and sends the selected comment's id; the list is
						// changed only after the server confirms.
						postDelCommentsTask(item.mTeid);
					}
				}
			});

			dialogview.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancelling clears the selection so that a later OK cannot delete this row.
					mToBeDeleteCommentsIndex = -1;
					dialog.dismiss();
				}
			});
		} else {
			resultDialog = super.onCreateDialog(id);
		}

		return resultDialog;
	}
}
