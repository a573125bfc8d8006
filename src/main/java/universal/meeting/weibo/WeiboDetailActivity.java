/*
 * Shows one weibo post with its comments in a single list, lets the user add a comment, and lets
 * the post's author delete the post and the user delete their own comments. onCreate reads the
 * post from the intent and wires the picture pool, adapter and buttons. Each server action runs as
 * an HTTP task whose onPostExecute parses a JSON reply carrying a "succ" flag. Comment loading is
 * driven by the adapter's refresh and load-more callbacks: they set mCommentRefreshing or
 * mCommentLoading before loadWeiboComment builds the request, and LoadWeiboCommentTask reads and
 * clears those flags to decide whether to replace or append to mCommentArray.
 */
package universal.meeting.weibo;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.http.HttpGetTask;
import universal.meeting.http.HttpPostTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.MyLogger;
import universal.meeting.util.PicPool;
import universal.meeting.util.ToastManager;
import universal.meeting.util.Utility;
import universal.meeting.view.AutoListAdapter;
import universal.meeting.view.AutoListView;
import universal.meeting.view.CustomerDialog;

public class WeiboDetailActivity extends AnayzerActivity {

	private MyLogger sLogger = MyLogger.getLogger("WeiboDetailActivity");

	public static final String INTENT_KEY_WEIBO_ITEM = "_wei_k";
	public static final String INTENT_KEY_WEIBO_PIC = "_wei_p";

	/**
	 * Page size used twice: it is sent as the length parameter, and any reply with fewer comments
	 * than this is taken to mean there are no more pages.
	 */
	private static final int COMMENT_PAGE_COUNT = 10;

	private AutoListAdapter mAdapter;
	private WeiboItem mWeiboItem;
	private PicPool mPicPool;
	private ImageView mThumbImageView;

	private AutoListView mList;

	/**
	 * Comments shown below the post; adapter position p (p >= 2) maps to index p - 2 here.
	 */
	private ArrayList<WeiboCommentItem> mCommentArray = new ArrayList<WeiboCommentItem>(COMMENT_PAGE_COUNT);

	// for comments
	private boolean mCommentLoading;
	private boolean mCommentRefreshing;
	/**
	 * Comment id (wcid) of the last comment already loaded; it is sent as weid so the server
	 * returns the page after it. A value of 0 sends no cursor.
	 */
	private int mCommentStartIndex;
	/**
	 * Number of comments in the latest parsed reply; onLoadRequested compares it with
	 * COMMENT_PAGE_COUNT to decide whether another page may exist.
	 */
	private int mCommentGotNumber;
	/**
	 * Total taken from the reply's "count" field and shown in the header row at position 1.
	 */
	private int mTotalCommentCount = 0;

	private EditText mInputEdit;

	/**
	 * Set after a comment is published or deleted, so onBackPressed hands RESULT_OK back to the
	 * caller.
	 */
	private boolean mCommentChanged = false;
	/**
	 * Comment chosen in mCommentClickListener and held until the delete dialog is confirmed. The
	 * dialog is created once and reused, so its OK handler reads this field at click time instead
	 * of capturing an item.
	 */
	private WeiboCommentItem mToDeleteCommentItem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the parcel the activity finishes at once and every field stays null, which is
		// why onDestroy checks mPicPool before releasing it.
		Parcelable data = getIntent().getParcelableExtra(INTENT_KEY_WEIBO_ITEM);
		if (data == null) {
			finish();
		} else {
			mWeiboItem = (WeiboItem) data;
			mPicPool = new PicPool(WeiboDetailActivity.this, false);
			mPicPool.setPicLoadListener(new PicPool.PicLoadListener() {

				@Override
				public void onPicLoadFailed(String btURL) {
				}

				@Override
				public void onPicLoaded(String btURL, String btLocalDir) {
					if (mThumbImageView != null) {
						Bitmap bt = mPicPool.loadBitmap(mWeiboItem.thumbPicUrl, 0, 0);
						mThumbImageView.setImageBitmap(bt);
						mThumbImageView.setVisibility(View.VISIBLE);
						mAdapter.notifyDataSetChanged();
					}
				}
			});

			setContentView(R.layout.activity_weibo_detail);
			setBackButton(findViewById(R.id.nav_back_btn));

			mAdapter = new WeiboCommentAdapter();
			mList = (AutoListView) findViewById(R.id.weibo_comment_list);
			mList.setAdapter(mAdapter);

			mInputEdit = (EditText) findViewById(R.id.embedded_text_editor);

			findViewById(R.id.send_button).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sendWeiboComment();
				}
			});
			// The progress overlay starts hidden; each task shows it in onPreExecute and hides it
			// in onPostExecute.
			hideProgressView();

			final View deleteButton = findViewById(R.id.delete_button);
			deleteButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showDialog(DIALOG_DELETE_WEIBO);
					
				}
			});
			
			// Only the weibo's author sees the delete button. The check compares user ids.
			String currentUser = AuthManager_new.getInstance(this).getLoginUser().mUID;
			if(currentUser.equals(mWeiboItem.uid)){
				deleteButton.setVisibility(View.VISIBLE);
			}else{
				deleteButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPicPool != null) {
			mPicPool.release();
		}
	}

	/**
	 * With a change, RESULT_OK is set before finishing; otherwise the default back handling
	 * returns the activity's default result, RESULT_CANCELED.
	 */
	public void onBackPressed() {
		if (mCommentChanged) {
			setResult(RESULT_OK);
			finish();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Comment rows carry their WeiboCommentItem as the view tag. Only comments whose uid equals
	 * the logged-in user's id open the delete dialog; taps on any other comment do nothing.
	 */
	private View.OnClickListener mCommentClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if(tag != null && tag instanceof WeiboCommentItem){
				WeiboCommentItem ci = (WeiboCommentItem)tag;
				if(ci.uid != null && ci.uid.equals(AuthManager_new.getInstance(WeiboDetailActivity.this).getLoginUser().mUID)){
					mToDeleteCommentItem = ci;
					showDialog(DIALOG_DELETE_COMMENT);
				}
			}
			
		}
	};

	/**
	 * Ids for showDialog. The activity builds each dialog once in onCreateDialog and shows the
	 * same instance on later calls.
	 */
	private final int DIALOG_DELETE_COMMENT = 1000;
	private final int DIALOG_DELETE_WEIBO = 1001;
	
	/**
	 * Both ids inflate the same confirm layout and differ only in message text and in what the OK
	 * button deletes.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if(id == DIALOG_DELETE_COMMENT){
			final View dialogview = LayoutInflater.from(this).inflate(R.layout.weibo_delete_confirm_dialog,null);
			((TextView)dialogview.findViewById(R.id.info_title)).setText(R.string.weibo_delete_warning_title);
			((TextView)dialogview.findViewById(R.id.info_text)).setText(R.string.weibo_delete_weibo_comment);
			
			dialog = new CustomerDialog(this,R.style.Theme_CustomDialog);
			dialog.setContentView(dialogview);
			
			final Dialog delegate = dialog;
			dialogview.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					delegate.dismiss();
					if(mToDeleteCommentItem != null){
						deleteWeiboComment(mToDeleteCommentItem.wid,mToDeleteCommentItem.wcid);
						// Cleared so that if the dialog is shown again without a new selection, OK
						// sends nothing.
						mToDeleteCommentItem = null;
					}
				}
			});
			dialogview.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					delegate.dismiss();
				}
			});
		}else if(id == DIALOG_DELETE_WEIBO){
			final View dialogview = LayoutInflater.from(this).inflate(R.layout.weibo_delete_confirm_dialog,null);
			((TextView)dialogview.findViewById(R.id.info_title)).setText(R.string.weibo_delete_warning_title);
			((TextView)dialogview.findViewById(R.id.info_text)).setText(R.string.weibo_delete_weibo_confirm);
			
			dialog = new CustomerDialog(this,R.style.Theme_CustomDialog);
			dialog.setContentView(dialogview);
			
			final Dialog delegate = dialog;
			dialogview.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					delegate.dismiss();
					deleteWeibo(mWeiboItem.wid);
				}
			});
			dialogview.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					delegate.dismiss();
				}
			});
			
		}else{
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	private void showProgressView(int stringId) {
		View progressView = findViewById(R.id.include_layout_publishing);
		TextView tv = (TextView) progressView.findViewById(R.id.hint_text);
		tv.setText(stringId);
		progressView.setVisibility(View.VISIBLE);
	}

	private void hideProgressView() {
		View progressView = findViewById(R.id.include_layout_publishing);
		progressView.setVisibility(View.GONE);
	}

	/**
	 * Builds the query from the two flags. A refresh adds only the page length, for example
	 * wid=5&length=10. A load-more with cursor 57 adds weid=57&length=10. With neither flag set,
	 * only wid is sent.
	 */
	private void loadWeiboComment() {
		LoadWeiboCommentTask task = new LoadWeiboCommentTask();
		task.setTaskName("LoadWeiboCommentTask");
		String url = "http://meeting.example/cmcc/weiboevalist?wid=" + mWeiboItem.wid;
		if (mCommentRefreshing) {
			url += "&length=" + COMMENT_PAGE_COUNT;
		}
		if (mCommentLoading && mCommentStartIndex != 0) {
			url += "&weid=" + mCommentStartIndex + "&length=" + COMMENT_PAGE_COUNT;
		}
		sLogger.d("loadWeiboComment() :" + url);
		task.execute(url);
	}

	private void sendWeiboComment() {
		// Newlines become spaces before trimming, so the comment is sent as one line, and input
		// that is only whitespace is rejected with a toast.
		String comment = mInputEdit.getEditableText().toString().replaceAll("\n", " ");
		comment = comment.trim();
		if (comment == null || comment.length() <= 0) {
			ToastManager.getInstance().show(WeiboDetailActivity.this, getString(R.string.toast_weibo_comment_is_empty),
					Toast.LENGTH_SHORT);
			return;
		}
		// The keyboard is dismissed before the request so the progress overlay and the reloaded
		// list stay visible.
		mInputEdit.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);

		PublishCommentTask task = new PublishCommentTask();
		task.setTaskName("PublishCommentTask");
		task.addNameValuePair("wid", String.valueOf(mWeiboItem.wid));
		task.addNameValuePair("content", comment);
		// wuid is the post author's uid, sent alongside the post id and the comment text.
		task.addNameValuePair("wuid", mWeiboItem.uid);
		task.execute("http://meeting.example/cmcc/weiboevapublish");
	}
	
	private void deleteWeibo(int weiboId) {
		DeleteWeiboTask task = new DeleteWeiboTask();
		task.setTaskName("DeleteWeiboTask");
		task.execute("http://meeting.example/cmcc/weibodel?wid="+weiboId);
	}
	
	private void deleteWeiboComment(int weiboId, int commentId) {
		DeleteCommentTask task = new DeleteCommentTask();
		task.setTaskName("DeleteCommentTask");
		task.execute("http://meeting.example/cmcc/weiboevadel?wid="+weiboId+"&weid="+commentId);
	}
	
	/**
	 * GET request that deletes the whole post. On success it returns RESULT_OK and closes the
	 * screen; a null reply or succ false only shows a toast.
	 */
	private class DeleteWeiboTask extends HttpGetTask {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressView(R.string.delete_weibo_progress);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideProgressView();

			if (result == null) {
				String errStr = getString(R.string.toast_delete_weibo_fail);
				ToastManager.getInstance().show(WeiboDetailActivity.this, errStr, Toast.LENGTH_SHORT);
			} else {
				sLogger.d("response: " + result);
				try {
					JSONObject obj = new JSONObject(result);
					// getBoolean throws if "succ" is missing or not a boolean; the catch below
					// turns that into a failure toast.
					boolean succ = obj.getBoolean("succ");
					if(succ){						
						ToastManager.getInstance().show(WeiboDetailActivity.this, R.string.toast_delete_weibo_success,
		                        Toast.LENGTH_SHORT);
						setResult(RESULT_OK);
						finish();
					}else{
						ToastManager.getInstance().show(WeiboDetailActivity.this, R.string.toast_delete_weibo_fail, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					sLogger.e("Parse submit comments JSON response error", e);
					String errStr = getString(R.string.toast_publish_comment_fail);
					ToastManager.getInstance().show(WeiboDetailActivity.this, errStr, Toast.LENGTH_SHORT);
				}
			}
		}
	}
	
	/**
	 * GET request that deletes one comment, identified by the post id and the comment's wcid. On
	 * success it reloads the first page of comments.
	 */
	private class DeleteCommentTask extends HttpGetTask {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressView(R.string.delete_weibo_comment_progress);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideProgressView();

			if (result == null) {
				String errStr = getString(R.string.toast_delete_comment_fail);
				ToastManager.getInstance().show(WeiboDetailActivity.this, errStr, Toast.LENGTH_SHORT);
			} else {
				sLogger.d("response: " + result);
				try {
					JSONObject obj = new JSONObject(result);
					boolean succ = obj.getBoolean("succ");
					if(succ){
						mCommentChanged = true;
						
						ToastManager.getInstance().show(WeiboDetailActivity.this, R.string.toast_delete_comment_success,
		                        Toast.LENGTH_SHORT);

						// Switches into refresh mode: the list shows its refresh header at the
						// top, and the reply will replace mCommentArray rather than append to it.
						mCommentRefreshing = true;
						mList.prepareForRefresh();
						mList.setSelection(0);
						Thread.sleep(1000);
						mAdapter.notifyRefreshing(false);
						loadWeiboComment();
						
					}else{
						ToastManager.getInstance().show(WeiboDetailActivity.this, R.string.toast_delete_comment_fail, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					sLogger.e("Parse submit comments JSON response error", e);
					String errStr = getString(R.string.toast_publish_comment_fail);
					ToastManager.getInstance().show(WeiboDetailActivity.this, errStr, Toast.LENGTH_SHORT);
				}
			}
		}
	}

	/**
	 * POST request that publishes a comment from the name-value pairs added in sendWeiboComment.
	 * On failure it shows the server's "reason" text when the reply includes one.
	 */
	private class PublishCommentTask extends HttpPostTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressView(R.string.publish_weibo_comment_progress);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideProgressView();

			if (result == null) {
				String errStr = getString(R.string.toast_publish_comment_fail);
				ToastManager.getInstance().show(WeiboDetailActivity.this, errStr, Toast.LENGTH_SHORT);
			} else {
				sLogger.d("response: " + result);
				try {
					JSONObject obj = new JSONObject(result);
					boolean succ = obj.getBoolean("succ");
					if (succ) {
						mCommentChanged = true;
						
						ToastManager.getInstance().show(WeiboDetailActivity.this, R.string.toast_publish_comment_success,
		                        Toast.LENGTH_SHORT);
						// The input is cleared only on success, so text from a failed attempt
						// stays in the box for another try.
						mInputEdit.setText("");

						mCommentRefreshing = true;
						mList.prepareForRefresh();
						mList.setSelection(0);
						Thread.sleep(1000);
						mAdapter.notifyRefreshing(false);
						loadWeiboComment();
					} else {
						if (obj.has("reason")) {
							ToastManager.getInstance().show(WeiboDetailActivity.this, obj.getString("reason"),
			                        Toast.LENGTH_SHORT);
						} else {
							ToastManager.getInstance()
			                        .show(WeiboDetailActivity.this, R.string.toast_publish_comment_fail,
			                                Toast.LENGTH_SHORT);
						}
					}
				} catch (Exception e) {
					sLogger.e("Parse submit comments JSON response error", e);
					String errStr = getString(R.string.toast_publish_comment_fail);
					ToastManager.getInstance().show(WeiboDetailActivity.this, errStr, Toast.LENGTH_SHORT);
				}
			}
		}
	}

	/**
	 * Handles every comment reply, both refreshes and load-more pages. A null result, an empty
	 * string and a JSON body are treated as three separate cases.
	 */
	private class LoadWeiboCommentTask extends HttpGetTask {
		@Override
		protected void onPostExecute(String result) {
			// A null result means the request failed. The refresh flag stays set and the loading
			// flag is cleared, so a later refresh sends no paging cursor.
			if (result == null) {
				sLogger.d("LoadWeiboCommentTask > Download weibo comment result NULL ");
				if (mCommentRefreshing) {
					mAdapter.notifyRefreshingFailed();
				}
				if (mCommentLoading) {
					mAdapter.notifyLoadingFailed();
					mCommentLoading = false;
				}
				ToastManager.getInstance().show(WeiboDetailActivity.this,
						WeiboDetailActivity.this.getString(R.string.toast_fail_to_get_weibo_comment), Toast.LENGTH_SHORT);
			} else if (result.length() == 0) {
				sLogger.d("LoadWeiboCommentTask > Download weibo comment result empty ");
				if (mCommentRefreshing) {
					mAdapter.notifyRefreshingCompleted();
				}
				if (mCommentLoading) {
					// An empty body during a load-more ends paging, but mCommentLoading is not
					// cleared in this branch.
					mAdapter.notifyNoMoreLoading();
				}
			} else {
				sLogger.d("LoadWeiboCommentTask > Download weibo comment result: " + result);
				try {
					JSONObject jobj = new JSONObject(result);

					// The total is stored before "evas" is read, so a reply with a count but no
					// array still updates the header count before JSONException is thrown.
					mTotalCommentCount = jobj.getInt("count");

					JSONArray array = jobj.getJSONArray("evas");
					int length = array.length();
					mCommentGotNumber = length;
					sLogger.d("LoadWeiboCommentTask > Download length:" + mCommentGotNumber);
					if (mCommentRefreshing) {
						mCommentRefreshing = false;
						sLogger.e("LoadWeiboTask > Refreshing");
						// A refresh discards every page loaded so far and keeps only the first
						// page just received.
						mCommentArray.clear();
						for (int i = 0; i < length; i++) {
							WeiboCommentItem item = new WeiboCommentItem((JSONObject) array.get(i));
							mCommentArray.add(item);
						}

						mAdapter.notifyDataSetChanged();
						mAdapter.notifyRefreshingCompleted();
					}
					// A paged load appends to the existing list. The refresh flag is cleared only
					// after parsing succeeds; the loading flag is also cleared when a load fails.
					if (mCommentLoading) {
						mCommentLoading = false;
						sLogger.e("DownloadCommentTask > Loading");

						for (int i = 0; i < length; i++) {
							WeiboCommentItem item = new WeiboCommentItem((JSONObject) array.get(i));
							mCommentArray.add(item);
						}

						mAdapter.notifyDataSetChanged();

						// For example, 7 comments received means this was the last page; exactly
						// 10 means another page may exist, so one more request is allowed.
						if (mCommentGotNumber < COMMENT_PAGE_COUNT) {
							mAdapter.notifyNoMoreLoading();
						} else {
							mAdapter.notifyMoreLoading();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (mAdapter != null) {
						if (mCommentRefreshing) {
							mAdapter.notifyNoMoreLoading();// avoid adding no
															// more view
							mAdapter.notifyRefreshingFailed();
						}
						if (mCommentLoading) {
							mAdapter.notifyNoMoreLoading();
							mAdapter.notifyLoadingFailed();
							mCommentLoading = false;
						}
					}
				}
			}
		}
	}

	/**
	 * Row 0 is the post, row 1 is a header with the comment count, and rows 2 and up are comments.
	 * For example, 3 comments give getCount 5.
	 */
	private class WeiboCommentAdapter extends AutoListAdapter {

		@Override
		public int getCount() {
			return (mCommentArray.size() + 2);
		}

		@Override
		public Object getItem(int position) {
			// Valid only for positions 2 and up; the adapter calls it only in the comment branch
			// of getItemView.
			return mCommentArray.get(position - 2);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getItemView(int pos, View convertView, ViewGroup root) {
			View returnView = null;
			LayoutInflater inflater = getLayoutInflater();
			if (pos == 0) {
				// A recycled view is reused for the post only if its tag is a WeiboItem. Comment
				// rows are tagged with WeiboCommentItem, and the header TextView has no tag, so
				// neither is reused here.
				if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof WeiboItem) {
					returnView = convertView;
				} else {
					returnView = inflater.inflate(R.layout.layout_weibo_item_with_line, null);
				}
				TextView tvName = (TextView) returnView.findViewById(R.id.tv_name);
				tvName.setText(mWeiboItem.name);
				ImageView ivTop = (ImageView) returnView.findViewById(R.id.iv_top);
				TextView tvTime = (TextView) returnView.findViewById(R.id.tv_time);
				if (mWeiboItem.top) {
					ivTop.setVisibility(View.VISIBLE);
					tvTime.setVisibility(View.GONE);
				} else {
					ivTop.setVisibility(View.GONE);
					tvTime.setVisibility(View.VISIBLE);
					tvTime.setText(mWeiboItem.time);
				}

				TextView tvContent = (TextView) returnView.findViewById(R.id.tv_content);
				tvContent.setText(Utility.getWeiboContentSpannable(WeiboDetailActivity.this, mWeiboItem.content));
				if (mWeiboItem.content == null || mWeiboItem.content.length() == 0) {
					tvContent.setVisibility(View.GONE);
				} else {
					tvContent.setVisibility(View.VISIBLE);
				}

				View pictureContainer = returnView.findViewById(R.id.rl_image);
				ImageView ivPicture = (ImageView) returnView.findViewById(R.id.iv_picture);
				// Kept so onPicLoaded can fill in the thumbnail once the pool finishes downloading
				// it.
				mThumbImageView = ivPicture;
				ivPicture.setBackgroundColor(Color.TRANSPARENT);

				View pbProgress = returnView.findViewById(R.id.pb_pic_download);
				if (TextUtils.isEmpty(mWeiboItem.thumbPicUrl)) {
					pictureContainer.setVisibility(View.GONE);
					ivPicture.setVisibility(View.GONE);
					pbProgress.setVisibility(View.GONE);
				} else {
					int picWidth = (int) getResources().getDimension(R.dimen.live_show_pic_width);
					int picHeight = (int) getResources().getDimension(R.dimen.live_show_pic_height);
					Bitmap bt = mPicPool.loadBitmap(mWeiboItem.thumbPicUrl, picWidth, picHeight);
					// The bitmap is not available yet: the container is kept visible with the
					// image hidden, and onPicLoaded later sets the bitmap and shows it.
					if (bt == null) {
						pictureContainer.setVisibility(View.VISIBLE);
						ivPicture.setVisibility(View.GONE);
						pbProgress.setVisibility(View.GONE);
					} else {
						ivPicture.setImageBitmap(bt);
						pictureContainer.setVisibility(View.VISIBLE);
						ivPicture.setVisibility(View.VISIBLE);
						pbProgress.setVisibility(View.GONE);
					}
				}

				// The tag holds the full picture URL while the view shows the thumbnail. A tap
				// opens ZoomActivity only when that URL is non-null.
				ivPicture.setTag(mWeiboItem.picUrl);
				ivPicture.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = (String) v.getTag();
						if (url != null) {
							ZoomActivity.show(WeiboDetailActivity.this, Uri.parse(url));
						}
					}
				});
				returnView.setTag(mWeiboItem);
				returnView.setBackgroundResource(R.color.total_translucent);
				// Clears any click listener left on the view, so tapping the post row does
				// nothing.
				returnView.setOnClickListener(null);
			}else if(pos == 1){
				// The header is built as a new TextView on every call and is never recycled.
				TextView tv = new TextView(WeiboDetailActivity.this);
				Resources rs = getResources();
				String count = String.format(rs.getString(R.string.weibo_detail_activity_comment), mTotalCommentCount);
				tv.setText(count);
				tv.setTextColor(rs.getColor(R.color.public_c_text_l_list));
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// The dimension comes back in pixels, and dividing by density turns it into dp.
				// For example, 24 px at density 1.5 gives 16 dp.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						rs.getDimension(R.dimen.public_s_text_l_list) / dm.density);
				tv.setPadding((int) rs.getDimension(R.dimen.public_padding_8),
						(int) rs.getDimension(R.dimen.public_padding_20), 0, 0);
				
				returnView = tv;
			} else {
				WeiboCommentItem item = (WeiboCommentItem) getItem(pos);
				if (convertView != null && convertView.getTag() != null
						&& convertView.getTag() instanceof WeiboCommentItem) {
					returnView = convertView;
				} else {
					returnView = inflater.inflate(R.layout.layout_weibo_comment_item_with_line, null);
				}
				TextView tvName = (TextView) returnView.findViewById(R.id.tv_name);
				tvName.setText(item.name);
				TextView tvTime = (TextView) returnView.findViewById(R.id.tv_time);
				tvTime.setText(item.time);
				TextView tvComment = (TextView) returnView.findViewById(R.id.tv_comment);
				tvComment.setText(Utility.getWeiboContentSpannable(WeiboDetailActivity.this, item.content));
				
				returnView.setTag(item);
				returnView.setOnClickListener(mCommentClickListener);
			}
			return returnView;
		}

		@Override
		public void onLoadRequested(int page) {
			if (!mCommentRefreshing) {
				if (mCommentGotNumber < COMMENT_PAGE_COUNT) {
					sLogger.d("Weibo: onLoadRequested() > notifyNoMoreLoading");
					notifyNoMoreLoading();
				} else {
					sLogger.d("Weibo: onLoadRequested() > notifyMoreLoading start from:" + mCommentStartIndex);
					notifyMoreLoading();
					int currentSize = mCommentArray.size();
					if (currentSize > 0) {
						WeiboCommentItem lastitem = mCommentArray.get(currentSize - 1);
						mCommentStartIndex = lastitem.wcid;
						mCommentLoading = true;
						loadWeiboComment();
					}
				}
			}
		}

		@Override
		public void onRefreshRequested(boolean firstTime) {
			sLogger.d("Weibo: onRefreshRequested()");
			mCommentRefreshing = true;
			loadWeiboComment();
		}
	}
}
