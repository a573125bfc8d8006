/*
 * Shows one topic's comments in a paged, pull-to-refresh list and lets the user post, reply to and
 * delete comments. postGetNewCommentsListTask picks a request from the mNewRefreshing and
 * mNewLoading flags and runs GetNewCommentsListTask. That task's completion feeds
 * onGetNewCommentsListResponse, which rebuilds or extends mNewCommentsList and tells
 * NewCommentListAdapter the outcome. Posting runs SubmmitCommentsTask, whose reply arrives in
 * onPostCommentsResponse. Deleting stores a row position in mToBeDeleteCommentsIndex, asks for
 * confirmation in a dialog, then runs DelCommentsTask, which removes that position.
 */
package universal.meeting.topic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.ToastManager;
import universal.meeting.util.URLHandler;
import universal.meeting.view.AutoListAdapter;
import universal.meeting.view.AutoListView;
import universal.meeting.view.CustomerDialog;

public class TopicDetailActivity extends AnayzerActivity implements SubmmitCommentsTask.onPostExecute{
    /**
     * REQUEST_CODE_PUBLISH_COMMENTS (4664) is used when opening the reply screen, and
     * onActivityResult refreshes the list when that request returns RESULT_OK.
     */
    public static final int REQUEST_CODE_LOGIN = 4663;
    public static final int REQUEST_CODE_PUBLISH_COMMENTS = REQUEST_CODE_LOGIN +1;
    private static final MyLogger sLogger = MyLogger.getLogger("TopicDetailActivity");
    /**
     * Page size: a fetch that returns fewer than 12 comments is treated as the last page, e.g. 7
     * items leads to notifyNoMoreLoading.
     */
    private static final int  DEFAULT_PAGE_ITEMS = 12;

    private TopicItem mTopicItem;

    private AutoListView mNewCommentsListView;
    private NewCommentListAdapter mNewListAdapter;
    /**
     * Backs the adapter directly: a refresh clears and refills it, a load-more appends to it, and
     * a confirmed delete removes one entry by position.
     */
    private ArrayList<CommentItem> mNewCommentsList = new ArrayList<CommentItem>();
    /**
     * These two flags decide which URL postGetNewCommentsListTask builds and which branch handles
     * the response, and refreshing is checked first in both places.
     */
    private boolean mNewRefreshing = false;
    private boolean mNewLoading = false;
    /**
     * Id of the last comment shown, sent as "seid" so the server returns the page after it.
     */
    private String mNewFromIndex = null;
    /**
     * Size of the most recent fetch; it starts at 0, so load-more reports no more items until a
     * refresh returns a full page.
     */
    private int mNewGetNumber;

    private HashMap<String, WeakReference<View>> mSupportTrakeMap = new HashMap<String, WeakReference<View>>();

    private static final int VIEW_TYPE_HOT_LIST = 1;
    private static final int VIEW_TYPE_NEW_LIST = 2;
    private int mNowViewType = VIEW_TYPE_HOT_LIST;

    
    private EditText mAskEditText;
    private Button mPublishButton;
    private View mProgressView;
    private View mDeletingView;
    private long mStartClickSupportTime = 0;

    private View mLoadingView;
    private View mLoadingFailedView;
    
    private final int DIALOG_DELETE_COMMENT = 1234;
    /**
     * Position in mNewCommentsList of the comment waiting for delete confirmation, or -1 when
     * none; the delete button sets it, and the cancel and DelCommentsTask paths reset it.
     */
    private int mToBeDeleteCommentsIndex = -1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_detail_activity_layout);
        setBackButton(findViewById(R.id.nav_back_btn));
        initView();
    }

    private void initView(){
        // Every request reads mTopicItem.mSid, so the starting intent must carry the serialized
        // topic under "topic".
        mTopicItem = (TopicItem)getIntent().getSerializableExtra("topic");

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

            // Any edit re-enables the publish button, which is disabled while a submit is in
            // flight.
            @Override
            public void afterTextChanged(Editable s) {
                mPublishButton.setEnabled(true);
            }
        });
        mPublishButton = (Button) findViewById(R.id.send_button);
        mPublishButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String eva = mAskEditText.getText().toString();
                String trim = null;
                if (eva == null) {
                    
                } else {
                    // Newlines become spaces before trimming, so input made only of whitespace and
                    // newlines is rejected below, and e.g. "\n hi \n" is sent as "hi".
                    trim = eva.replaceAll("\n", " ");
                    trim = trim.trim();
                }
                if(trim == null || trim.equalsIgnoreCase("")){
                    ToastManager.getInstance().show(TopicDetailActivity.this, R.string.topic_comments_be_null, Toast.LENGTH_SHORT);
                    return;
                }

                mAskEditText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mAskEditText.getWindowToken(), 0);

                SubmmitCommentsTask task = new SubmmitCommentsTask(TopicDetailActivity.this);
                task.setTaskName("SubmmitCommentsTask");
                task.addNameValuePair("sid", String.valueOf(mTopicItem.mSid));
                task.addNameValuePair("eva", trim);

                // With no logged-in user, the uid parameter is sent as an empty string.
                UserInfo userInfo = AuthManager_new.getInstance(TopicDetailActivity.this).getLoginUser();
                String uid = "";
                if (userInfo != null) {
                    uid = userInfo.mUID;
                }
                task.addNameValuePair("uid", uid);

                // The button stays disabled and the progress view stays visible until
                // onPostCommentsResponse restores them.
                mPublishButton.setEnabled(false);
                String url = URLHandler.getReqeust("subeva");
                mProgressView.setVisibility(View.VISIBLE);
                try {
                    Thread.sleep(300);
                    task.execute(url);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        });
        findViewById(R.id.refresh_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The refresh flag is set before posting so the task asks for the first page,
                // without "seid"; the list is then scrolled to the top.
                mNewRefreshing = true;
                postGetNewCommentsListTask();
                mNewCommentsListView.prepareForRefresh();
                mNewCommentsListView.setSelection(0);
            }});
        
        // The three status panels share a hint_text view, so each one gets its own text and starts
        // hidden.
        mProgressView = findViewById(R.id.include_layout_publishing);
        ((TextView)mProgressView.findViewById(R.id.hint_text)).setText(R.string.publish_hint_progress);
        mProgressView.setVisibility(View.GONE);
        
        mDeletingView = findViewById(R.id.include_layout_deleting);
        ((TextView)mDeletingView.findViewById(R.id.hint_text)).setText(R.string.deleting_comments);
        mDeletingView.setVisibility(View.GONE);
        
        mLoadingView = findViewById(R.id.include_layout_loading);
        mLoadingFailedView = findViewById(R.id.include_layout_loading_failed);

        // Retry hides the failure panel and shows the loading panel until
        // onGetNewCommentsListResponse decides what to show.
        findViewById(R.id.public_btn_loading_failed_retry).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mNewRefreshing = true;
                postGetNewCommentsListTask();

                mLoadingFailedView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mNewCommentsListView.setVisibility(View.GONE);
            }
        });
        
    }

    /**
     * Receives the SubmmitCommentsTask reply: null means the request failed. A successful reply
     * carries boolean "submit" and, when it is true, "audit". If audit is true the comment awaits
     * review, so only the input is cleared. Otherwise the list is refreshed to show the new
     * comment. A missing key throws and is handled as a failure.
     */
    @Override
    public void onPostCommentsResponse(int responseCode, String result) {
        mProgressView.setVisibility(View.GONE);
        if(result == null){
            mPublishButton.setEnabled(true);
            ToastManager.getInstance().show(TopicDetailActivity.this, R.string.topic_post_ask_fail, Toast.LENGTH_SHORT);
            return;
        }
        sLogger.d("response: " + result);

        try {
            JSONObject obj = new JSONObject(result);
            boolean submit = obj.getBoolean("submit");
            if (submit) {
                boolean audit = obj.getBoolean("audit");
                if(audit){
                    ToastManager.getInstance().show(TopicDetailActivity.this, R.string.comments_post_need_audit, Toast.LENGTH_SHORT);
                    mAskEditText.setText("");
                    mPublishButton.setEnabled(true);
                }else{
                    Thread.sleep(1000);
                    ToastManager.getInstance().show(TopicDetailActivity.this, R.string.topic_post_ask_success, Toast.LENGTH_SHORT);
                    mAskEditText.setText("");
                    mPublishButton.setEnabled(true);
                    mNewRefreshing = true;
                    mNewCommentsListView.prepareForRefresh();
                    mNewCommentsListView.setSelection(0);
                    postGetNewCommentsListTask();
                }
            } else {
                mPublishButton.setEnabled(true);
                ToastManager.getInstance().show(TopicDetailActivity.this, R.string.topic_post_ask_fail, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            sLogger.e("Parse submit comments JSON response error", e);
            mPublishButton.setEnabled(true);
            ToastManager.getInstance().show(TopicDetailActivity.this, R.string.topic_post_ask_fail, Toast.LENGTH_SHORT);
        }
    }

    /**
     * AutoListAdapter calls onLoadRequested and onRefreshRequested, and this adapter reports the
     * results back through its notify* methods; rows are read straight from mNewCommentsList.
     */
    private class NewCommentListAdapter extends AutoListAdapter {
        /**
         * Do-nothing listener set on every row.
         */
        private OnClickListener dumyListener = new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        };
        public NewCommentListAdapter(){
        }

        @Override
        public void onLoadRequested(int page) {
            // Load-more is ignored while a refresh runs, because the refresh replaces the whole
            // list.
            if (mNewRefreshing) {
                return;
            }
            // A short last fetch means the end of the list, e.g. mNewGetNumber 5 stops paging and
            // 12 asks for more.
            if (mNewGetNumber < DEFAULT_PAGE_ITEMS) {
                sLogger.d("onLoadRequested() > notifyNoMoreLoading");
                notifyNoMoreLoading();
                return;
            } else {
                notifyMoreLoading();
                // The next page starts after the id of the last comment; with an empty list no
                // request is posted.
                if (mNewCommentsList.size() > 0) {
                    CommentItem lastitem = mNewCommentsList
                            .get(mNewCommentsList.size() - 1);
                    mNewFromIndex = String.valueOf(lastitem.mId);

                    mNewLoading = true;
                    postGetNewCommentsListTask();
                }
                sLogger.d("onLoadRequested() > notifyMoreLoading start from:" + mNewFromIndex);
                return;
            }
        }

        @Override
        public void onRefreshRequested(boolean manually) {
            sLogger.d("onRefreshRequested()");
            // Pull-to-refresh uses the same path as the refresh button.
            mNewRefreshing = true;
            postGetNewCommentsListTask();
        }

        @Override
        public int getCount() {
            return mNewCommentsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mNewCommentsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply row positions.
            return position;
        }

        @Override
        public View getItemView(int pos, View convertView, ViewGroup root) {
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(
                        R.layout.topic_comments_listview_item_layout, root, false);
            }
            final int index = pos;
            final CommentItem comment = mNewCommentsList.get(pos);

            TextView tv1 = (TextView) convertView
                    .findViewById(R.id.answer_name_tv);
            TextView tv2 = (TextView) convertView
                    .findViewById(R.id.answer_time_tv);
            TextView tv3 = (TextView) convertView
                    .findViewById(R.id.answer_content_tv);
            TextView tv4 = (TextView) convertView
                    .findViewById(R.id.zan_btn_title);
            View zan_btn = convertView.findViewById(R.id.zan_btn);
            // The comment id is kept as the tag of zan_btn.
            zan_btn.setTag(Integer.valueOf(comment.mId));

            tv1.setText(comment.mName);
            tv2.setText(comment.mTime);
            tv3.setText(comment.mEva);
            // The count text uses 0xfffb8e00 for counts above 9 and 0xff848484 otherwise, e.g. 10
            // gets the first color and 9 the second.
            tv4.setText(getString(R.string.topic_list_comment_num_format_str, comment.mUpCount));
            if(comment.mUpCount > 9 ){
                tv4.setTextColor(0xfffb8e00);
            }else{
                tv4.setTextColor(0xff848484);
            }
            TextView reply_btn = (TextView) convertView.findViewById(R.id.reply_btn);
            // Replying opens SubmitCommentsActivity with the topic and this comment, and the
            // result returns under REQUEST_CODE_PUBLISH_COMMENTS.
            reply_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TopicDetailActivity.this, SubmitCommentsActivity.class);
                    intent.putExtra("topic", mTopicItem);
                    intent.putExtra("comments", comment);
                    startActivityForResult(intent, REQUEST_CODE_PUBLISH_COMMENTS);
                }});
            TextView del_btn = (TextView) convertView.findViewById(R.id.del_btn);
            // Delete records the row position captured at bind time and opens the confirmation
            // dialog.
            del_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mToBeDeleteCommentsIndex = index;
                    showDialog(DIALOG_DELETE_COMMENT);
                }
                
            });
            // Only comments flagged as the user's own show a delete button.
            if(comment.mIsMine){
                del_btn.setVisibility(View.VISIBLE);
            }else{
                del_btn.setVisibility(View.GONE);
            }

            convertView.setBackgroundResource(R.color.total_translucent);

            convertView.setOnClickListener(dumyListener);

            return convertView;
        }

    }

    /**
     * On completion, hands the body and HTTP response code to onGetNewCommentsListResponse.
     */
    private class GetNewCommentsListTask extends HttpGetTask {

        @Override
        protected void onPostExecute(String result) {
            sLogger.v("GetNewCommentsListTask onPostExecute() ---> Enter");
            onGetNewCommentsListResponse(result, getResponseCode());
            sLogger.v("GetNewCommentsListTask onPostExecute() ---> Exit");
        }

    }

    /**
     * Callers set mNewRefreshing, or mNewLoading with mNewFromIndex, before calling: refresh asks
     * for "subevalist" with only sid, and load-more adds seid.
     */
    private void postGetNewCommentsListTask() {
        sLogger.v("postGetNewCommentsListTask() ---> Enter");
        String url = "";
        GetNewCommentsListTask task = new GetNewCommentsListTask();
        task.setTaskName("GetNewCommentsListTask");

        if (mNewRefreshing) {
            url = URLHandler.getReqeust("subevalist", "sid",
                    String.valueOf(mTopicItem.mSid));
        } else if (mNewLoading && mNewFromIndex != null) {
            url = URLHandler.getReqeust("subevalist", "sid",
                    String.valueOf(mTopicItem.mSid), "seid",
                    mNewFromIndex);
        }
        sLogger.d("postGetNewCommentsListTask URL: " + url);
        task.execute(url);
        sLogger.v("postGetNewCommentsListTask() ---> Exit");
    }

    /**
     * Handles four cases in order: null result (request failed), empty string (no more comments),
     * a refresh reply, and a load-more reply.
     */
    private void onGetNewCommentsListResponse(String result, int errCode) {
        sLogger.v("onGetNewCommentsListResponse() ---> Enter");
        sLogger.d("response: " + result);

        if (result == null) {
            sLogger.d("onGetNewCommentsListResponse >  Download comment result NULL ");
            
            // A failed refresh with nothing on screen shows the full failure panel; if comments
            // are already shown, they are kept and only a toast appears.
            if (mNewRefreshing){
                if(mNewCommentsList == null || mNewCommentsList.isEmpty()){
                    ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, 
                            String.valueOf(DEFAULT_PAGE_ITEMS), "subevalist", errCode);
                    mLoadingView.setVisibility(View.GONE);
                    mLoadingFailedView.setVisibility(View.VISIBLE);
                    mNewCommentsListView.setVisibility(View.GONE);
                }else{
                    ToastManager.getInstance().show(TopicDetailActivity.this, R.string.toast_refresh_fail_but_last_success, Toast.LENGTH_SHORT);
                    mNewRefreshing = false;
                    mNewCommentsListView.resetView();
                    mNewListAdapter.notifyRefreshingCompleted();
                    return;
                }
            }
            // A failed load-more tells the adapter so it can show a retry state.
            if (mNewLoading)
                mNewListAdapter.notifyLoadingFailed();
        } else if (result.length() == 0) { // end of list. No more comment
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
        } else if (mNewRefreshing) { // refresh success!
            mNewRefreshing = false;
            try {
                JSONObject obj = new JSONObject(result);
                mNewCommentsList.clear();
                JSONArray newcomment = obj.getJSONArray("list");
                int length = newcomment.length();
                for (int i = 0; i < length; i++) {
                    JSONObject tmp = (JSONObject) newcomment.get(i);
                    CommentItem item = CommentItem.getFromJSON(tmp, 0);
                    mNewCommentsList.add(item);
                }
                // Sets the page size that onLoadRequested checks, e.g. 12 allows the next page and
                // 5 stops paging.
                mNewGetNumber = length;
                sLogger.d("GetNewCommentsListTask >Refreshing = " + mNewGetNumber
                        + " items, Result: " + result);

                mLoadingView.setVisibility(View.GONE);
                mLoadingFailedView.setVisibility(View.GONE);
                mNewCommentsListView.setVisibility(View.VISIBLE);

                mNewCommentsListView.resetView();
                mNewListAdapter.notifyDataSetChanged();
                mNewListAdapter.notifyRefreshingCompleted();
                
            } catch (Exception e) {
                // mNewRefreshing is already cleared, so a bad refresh reply leaves the failure
                // panel showing until retry.
                sLogger.e("Parse Comments list JSON response error", e);

                ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, 
                        String.valueOf(DEFAULT_PAGE_ITEMS), "topicdetail", 2);
                mLoadingView.setVisibility(View.GONE);
                mLoadingFailedView.setVisibility(View.VISIBLE);
                mNewCommentsListView.setVisibility(View.GONE);
                return;
            }
        } else if (mNewLoading) { // loading more
            // Load-more appends, e.g. 12 shown plus 12 returned gives 24 rows and
            // notifyMoreLoading, while 3 returned gives 15 rows and notifyNoMoreLoading.
            mNewLoading = false;
            try {
                JSONObject obj = new JSONObject(result);
                JSONArray array = obj.getJSONArray("list");
                int length = array.length();
                mNewGetNumber = length;
                for (int i = 0; i < length; i++) {
                    JSONObject tmp = (JSONObject) array.get(i);
                    CommentItem item = CommentItem.getFromJSON(tmp, 0);
                    mNewCommentsList.add(item);
                }
                sLogger.d("GetNewCommentsListTask >Loading = " + mNewGetNumber
                        + " items, Result: " + result);

                mNewCommentsListView.resetView();
                mNewListAdapter.notifyDataSetChanged();

                if (mNewGetNumber < DEFAULT_PAGE_ITEMS) {
                    mNewListAdapter.notifyNoMoreLoading();
                } else {
                    mNewListAdapter.notifyMoreLoading();
                }
            } catch (Exception e) {
                // A bad load-more reply stops further paging and marks the load as failed.
                sLogger.e("Parse Comments list JSON response error", e);
                mNewListAdapter.notifyNoMoreLoading();
                mNewListAdapter.notifyLoadingFailed();
                return;
            }
        }
        sLogger.v("onGetNewCommentsListResponse() ---> Exit");
    }

    @Override
    protected void onActivityResult(int code, int result, Intent intent) {
        sLogger.v("onActivityRequest() ---> Enter");
        sLogger.d("code = " + code);
        sLogger.d("result = " + result);
        // A successful reply from SubmitCommentsActivity triggers a refresh from the top so the
        // new reply appears.
        if (code == REQUEST_CODE_PUBLISH_COMMENTS) {
            if (result == RESULT_OK) {
                mNowViewType = VIEW_TYPE_NEW_LIST;
                mNewRefreshing = true;
                postGetNewCommentsListTask();
                mNewCommentsListView.prepareForRefresh();
                mNewCommentsListView.setSelection(0);
            }
        }
        super.onActivityResult(code, result, intent);
        sLogger.v("onActivityRequest() ---> Exit");
    }

    /**
     * Sends the comment id as "seid" to "subevadel"; the result is handled by DelCommentsTask.
     */
    private void postDelCommentsTask(int commentsId){
        sLogger.v("postDelCommentsTask() ---> Enter");
        String url = "";
        DelCommentsTask task = new DelCommentsTask();
        task.setTaskName("DelCommentsTask");

        url = URLHandler.getReqeust("subevadel", "seid", ""+commentsId);
        sLogger.v("postDelCommentsTask() URL:" + url);
        task.execute(url);
        sLogger.v("postDelCommentsTask() ---> Exit");
    }
    
    /**
     * Hides the deleting panel. When "submit" is true, removes the row at mToBeDeleteCommentsIndex
     * and redraws the list. Every path resets the index to -1.
     */
    private class DelCommentsTask extends HttpGetTask{
        @Override
        protected void onPostExecute(String result) {
            sLogger.d("DelCommentsTask result: " + result);
            mDeletingView.setVisibility(View.GONE);
            if(result == null){
                mToBeDeleteCommentsIndex = -1;
                ToastManager.getInstance().show(TopicDetailActivity.this, R.string.deleting_comments_fail, Toast.LENGTH_SHORT);
                return;
            }
            
            try {
                JSONObject obj = new JSONObject(result);
                boolean submit = obj.getBoolean("submit");
                if (submit) {
                    mNewCommentsList.remove(mToBeDeleteCommentsIndex);

                    mNewCommentsListView.resetView();
                    mNewListAdapter.notifyDataSetChanged();

                    ToastManager.getInstance().show(TopicDetailActivity.this, R.string.deleting_comments_ok, Toast.LENGTH_SHORT);
                } else {
                    ToastManager.getInstance().show(TopicDetailActivity.this, R.string.deleting_comments_fail, Toast.LENGTH_SHORT);
                }
                mToBeDeleteCommentsIndex = -1;
            } catch (Exception e) {
                sLogger.e("Parse delete comments JSON response error", e);
                mToBeDeleteCommentsIndex = -1;
                ToastManager.getInstance().show(TopicDetailActivity.this, R.string.deleting_comments_fail, Toast.LENGTH_SHORT);
            }
        }
    }
    
    /**
     * Android keeps a dialog built here for later showDialog calls with the same id, so the OK
     * listener reads mToBeDeleteCommentsIndex at click time rather than capturing a row.
     */
    protected Dialog onCreateDialog(int id){
        Dialog resultDialog = null;
        if(id == DIALOG_DELETE_COMMENT){
            View dialogview = LayoutInflater.from(this).inflate(R.layout.comments_delete_confirm_dialog, null);
            
            
            final CustomerDialog dialog = new CustomerDialog(this, R.style.Theme_CustomDialog);
            resultDialog = dialog;
            dialog.setContentView(dialogview);
            
            dialogview.findViewById(R.id.bt_ok).setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    
                    // -1 means nothing is pending, so confirming sends no request.
                    if(mToBeDeleteCommentsIndex == -1){
                        return;
                    }
                    mDeletingView.setVisibility(View.VISIBLE);
                    CommentItem item = mNewCommentsList.get(mToBeDeleteCommentsIndex);
                    postDelCommentsTask(item.mId);
                }
            });

            dialogview.findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Cancelling clears the pending position so a later OK cannot delete it.
                    mToBeDeleteCommentsIndex = -1;
                    dialog.dismiss();
                }
            });
        }else{
            resultDialog = super.onCreateDialog(id);
        }
        
        return resultDialog;
    }
}
