/*
 * Shows stored notifications grouped by module, with the newest group first, and lets the user
 * refresh, clear or open them. Each load builds a fresh MessageContainer from SharedPreferences
 * and flattens its sorted groups into mMessageList, which holds a header row per module followed
 * by that module's messages; MessageAdapter renders this list. A refresh runs MessageFetchingTask,
 * merges its result into storage, and then reloads the same way. Tapping a message either launches
 * the module's screen and drops the whole module, or, for weibo messages, looks up the weibo and
 * drops only that message. Each deletion runs 500 ms later on the UI thread.
 */
package universal.meeting.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpGetTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.ToastManager;
import universal.meeting.view.AutoListAdapter;
import universal.meeting.view.AutoListView;
import universal.meeting.weibo.WeiboDetailActivity;
import universal.meeting.weibo.WeiboItem;

public class MessageCenterActivity extends AnayzerActivity {
    private static final MyLogger sLogger = MyLogger.getLogger("MessageCenterActivity");

    /**
     * Flat rows for the list, rebuilt on every load: for sorted groups [300: a, b] and [100: c] it
     * holds header 300, a, b, header 100, c.
     */
    private ArrayList<MessageItemWrapper> mMessageList = new ArrayList<MessageItemWrapper>();
    private MessageAdapter mAdapter;
    private AutoListView mList;
    private MessageContainer mContainer;
    private View mLoadingFailedView;

    /**
     * True while a pull refresh or retry is in flight and cleared when MessageFetchingTask
     * finishes; onLoadRequested reads it to decide whether to stop loading.
     */
    private boolean mRefreshing;
    /**
     * Set after a successful fetch; once true, a later non-200 response keeps the shown list and
     * only toasts instead of showing the failure view.
     */
    private boolean mLastRefreshSuccess = false;
    /**
     * Formats message times for display, while mDateParser reads the stored timestamp text with
     * its own pattern; both patterns come from string resources.
     */
    private SimpleDateFormat mDateFormater;
    private SimpleDateFormat mDateParser;

    /**
     * Set when handling of a message tap starts, and cleared on each early return or after a
     * module screen is launched.
     */
    private boolean mItemIsClicked = false;
    /**
     * Message whose weibo lookup is pending; deleteMessageAndRefresh removes it once FindWeiboTask
     * has parsed a response.
     */
    private MessageItem mDeletingItem;

    /**
     * Number of non-empty module groups found by the last load.
     */
    private int count = 0;

    @Override
    @SuppressLint("SimpleDateFormat")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);

        setBackButton(findViewById(R.id.nav_back_btn));

        mDateFormater = new SimpleDateFormat(getString(R.string.message_date_format));
        mDateParser = new SimpleDateFormat(getString(R.string.message_date_parse));

        // Looked up before the first load because loadMesssagesToAdapter passes it to ErrorCodec
        // when there is nothing to show.
        mLoadingFailedView = findViewById(R.id.include_layout_loading_failed);
        loadMesssagesToAdapter();
        mList = (AutoListView) findViewById(R.id.msg_list);
        mAdapter = new MessageAdapter();
        mList.setAdapter(mAdapter);

        // The retry button on the failure view starts the same fetch as a pull refresh.
        View vRetry = mLoadingFailedView.findViewById(R.id.public_btn_loading_failed_retry);
        if (vRetry != null) {
            vRetry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mRefreshing = true;
                    fetchMessages();
                }
            });
        }

        View clearView = findViewById(R.id.btn_clear_all);
        clearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearAllMessages();
            }
        });
    }

    /**
     * Wipes both storage and the in-memory map, then reloads, which leaves the list empty and
     * shows the nothing-to-show view.
     */
    private void clearAllMessages() {
        mContainer.clearMessages();
        loadMesssagesToAdapter();
        mAdapter.notifyDataSetChanged();
        mList.resetView();
    }

    @Override
	public void onBackPressed() {
		// Always reports RESULT_OK to the caller, whether or not anything changed.
		setResult(RESULT_OK);
		finish();
	}

    /**
     * Starts the pull request and hides the failure view; MessageFetchingTask.onPostExecute later
     * completes or fails the refresh.
     */
    private void fetchMessages() {
        MessageFetchingTask task = new MessageFetchingTask();
        task.execute(new String[] { "http://meeting.example/api/notifypull" });
        mLoadingFailedView.setVisibility(View.GONE);
        mList.prepareForRefresh();
    }

    /**
     * Replaces mContainer with a new one read from storage, so in-memory changes in an earlier
     * container count only if they were saved.
     */
    private void loadMesssagesToAdapter() {
        mContainer = null;
        mMessageList.clear();

        // sort
        mContainer = new MessageContainer(MessageCenterActivity.this);
        mContainer.loadMessages();
        // Groups arrive ordered by the timestamp of each group's first message, newest first, and
        // only non-empty groups are included.
        ArrayList<ArrayList<MessageItem>> msgList = mContainer.getSortedMessages();
        count = msgList.size();
        for (int i = 0; i < count; i++) {
            ArrayList<MessageItem> list = msgList.get(i);
            int listCount = list.size();
            // at least one message;
            if (listCount > 0) {
                // The header wrapper carries only the module code, taken from the group's first
                // message.
                mMessageList.add(new MessageItemWrapper(list.get(0).module));
                for (int j = 0; j < listCount; j++) {
                    mMessageList.add(new MessageItemWrapper(list.get(j)));
                }
            }
        }

        sLogger.d("+++++++ Message count: " + mMessageList.size());

        if (mMessageList.size() == 0) {
            ErrorCodec.handleNothingError(mLoadingFailedView);
        }
    }

    /**
     * Module codes are multiples of 100, so 300 maps to index 2 of ALL_ACTION, and a code past the
     * table, such as 700 giving 6, is ignored. Rows of module 0 never reach here because the
     * adapter disables them.
     */
    private void onMessageClicked(int module, MessageItem item) {
        int index = (module / 100) - 1;

        if (index >= MessageModule.ALL_ACTION.length) {
            mItemIsClicked = false;
            return;
        }

        // Weibo messages need a server lookup by the id kept in additional; only that single
        // message is deleted, and only after the lookup response parses.
        if (module == MessageModule.MESSAGE_MODULE_WEIBO) {
            mDeletingItem = item;
            FindWeiboTask task = new FindWeiboTask();
            task.setTaskName("FindWeiboTask");
            task.execute(new String[] { "http://meeting.example/api/weibodetail?wid=" + item.additional });
        } else {
            // Other modules open their screen through an implicit action, and then every message
            // of that module is dropped.
            Intent intent = new Intent(MessageModule.ALL_ACTION[index]);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
            deleteModuleAndRefresh(module);
            mItemIsClicked = false;
        }
    }

    /**
     * Deletion waits 500 ms through the list's handler, so it runs on the UI thread after the new
     * screen starts; with a null container nothing is done.
     */
    private void deleteModuleAndRefresh(final int module) {
        if (mContainer != null) {
            mList.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // delete module
                    mContainer.deleteMessages(module);
                    loadMesssagesToAdapter();
                    mAdapter.notifyDataSetChanged();
                    mList.resetView();
                }
            }, 500);
        }
    }

    /**
     * mDeletingItem is read and cleared when the runnable is posted, so a later tap does not change
     * what it removes. The removal uses mContainer's in-memory map, then rewrites storage from it.
     */
    private void deleteMessageAndRefresh() {
        if (mContainer != null && mDeletingItem != null) {
            final MessageItem item = mDeletingItem;
            mDeletingItem = null;
            mList.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // delete the message
                    mContainer.deleteMessage(item);
                    loadMesssagesToAdapter();
                    mAdapter.notifyDataSetChanged();
                    mList.resetView();
                }
            }, 500);
        }

    }

    /**
     * Looks up the weibo behind a tapped message while the progress overlay is shown.
     */
    private class FindWeiboTask extends HttpGetTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressView(R.string.find_weibo_progress);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgressView();
            Log.d("XXX", ">>>>>>> " + result);

            if (result == null) {
                String errStr = getString(R.string.toast_find_weibo_fail);
                ToastManager.getInstance().show(MessageCenterActivity.this, errStr, Toast.LENGTH_SHORT);
            } else {
                sLogger.d("response: " + result);
                // A parse failure toasts and returns before any deletion; otherwise the message is
                // deleted even when wid is -1 and no detail screen was opened.
                try {
                    JSONObject obj = new JSONObject(result);
                    WeiboItem item = new WeiboItem(obj);
                    // A wid of -1 means no weibo was found; the response's reason is shown if it
                    // has one, else a generic failure toast.
                    if (item.wid != -1) {
                        Intent i = new Intent(MessageCenterActivity.this, WeiboDetailActivity.class);
                        i.putExtra("_wei_k", item);
                        startActivity(i);
                    } else {
                        if (item.reason != null) {
                            ToastManager.getInstance().show(MessageCenterActivity.this, item.reason, Toast.LENGTH_SHORT);
                        } else {
                            ToastManager.getInstance().show(MessageCenterActivity.this, R.string.toast_find_weibo_fail,
                                Toast.LENGTH_SHORT);
                        }
                    }
                } catch (Exception e) {
                    sLogger.e("Parse submit comments JSON response error", e);
                    String errStr = getString(R.string.toast_find_weibo_fail);
                    ToastManager.getInstance().show(MessageCenterActivity.this, errStr, Toast.LENGTH_SHORT);
                    return;
                }
                // 处理定位成功的消息--删除同时更新界面
                deleteMessageAndRefresh();
            }
        }
    }

    /**
     * Backs the AutoListView with mMessageList, whose rows are either module headers or messages.
     */
    private class MessageAdapter extends AutoListAdapter {
        @Override
        public int getCount() {
            return mMessageList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            MessageItemWrapper item = (MessageItemWrapper) getItem(position);
            // Headers and module 0 messages are disabled and get no click listener.
            return item.isMessage() && item.mModule != MessageModule.MESSAGE_MODULE_UNCLICKABLE;
        }

        @Override
        public View getItemView(int pos, View convertView, ViewGroup root) {
            MessageItemWrapper item = (MessageItemWrapper) getItem(pos);
            // hidenLine is true when the next row is a header, so a group's last message hides its
            // separator; the list's final row has no next row and keeps its separator.
            boolean hidenLine = false;
            if (pos + 1 < mMessageList.size()) {
                MessageItemWrapper nextItem = (MessageItemWrapper) getItem(pos + 1);
                hidenLine = nextItem.isMessage() ? false : true;
            }

            boolean isMessage = item.isMessage();
            // A recycled view is reused only if its tag shows it was built for the same row kind,
            // since headers and messages use different layouts. In every case the tag becomes this
            // row's wrapper, which the click listener later reads.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(MessageCenterActivity.this).inflate(
                    isMessage ? R.layout.layout_message_item : R.layout.layout_message_module, null);
                convertView.setTag(item);
            } else {
                boolean wasMessage = ((MessageItemWrapper) convertView.getTag()).isMessage();
                if (isMessage != wasMessage) {
                    // Create new view
                    convertView = LayoutInflater.from(MessageCenterActivity.this).inflate(
                        isMessage ? R.layout.layout_message_item : R.layout.layout_message_module, null);
                    convertView.setTag(item);
                } else {
                    // Reuse view
                    convertView.setTag(item);
                }
            }

            if (((MessageItemWrapper) convertView.getTag()).isMessage()) {
                TextView tvMessageTime = (TextView) convertView.findViewById(R.id.tv_message_time);
                Date date = new Date();
                try {
                    // If the stored timestamp does not parse, the current time is shown instead.
                    date = mDateParser.parse(item.mMessage.timestamp);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvMessageTime.setText(mDateFormater.format(date));

                TextView tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
                tvMessage.setText(item.mMessage.message);

                if (hidenLine) {
                    convertView.findViewById(R.id.ll_seperator).setVisibility(View.GONE);
                } else {
                    convertView.findViewById(R.id.ll_seperator).setVisibility(View.VISIBLE);
                }
            } else {
                TextView tvModuleName = (TextView) convertView.findViewById(R.id.tv_module_title);

                if (item.mModule == MessageModule.MESSAGE_MODULE_UNCLICKABLE) {
                    tvModuleName.setText(R.string.module_name_unknown);
                } else {
                    // Header names use the same index rule as actions, so module 400 shows
                    // ALL_MODULE_NAME[3].
                    tvModuleName.setText(getString(MessageModule.ALL_MODULE_NAME[item.mModule / 100 - 1]));
                }
            }

            if (isEnabled(pos)) {
                convertView.setEnabled(true);
                convertView.setOnClickListener(mClickListener);
            } else {
                convertView.setEnabled(false);
                convertView.setOnClickListener(null);
            }

            return convertView;
        }

        @Override
        public void onLoadRequested(int page) {
            // There is no paging: unless a refresh is running, the list is told that nothing more
            // will load.
            if (!mRefreshing) {
                notifyNoMoreLoading();
            }
        }

        @Override
        public void onRefreshRequested(boolean firstTime) {
            mRefreshing = true;
            fetchMessages();
        }
    }

    /**
     * Shared by every enabled message row; it reads the row's wrapper from the view's tag.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Guard against repeated clicks
            if (mItemIsClicked && count == 0) {
                return;
            }
            // The early return above fires only when a tap is already being handled and the last
            // load found no groups; in every other case handling goes on.
            mItemIsClicked = true;
            Object tag = v.getTag();
            if (tag == null) {
                mItemIsClicked = false;
                return;
            }
            MessageItemWrapper mw = (MessageItemWrapper) v.getTag();
            if (!mw.isMessage()) {
                mItemIsClicked = false;
                return;
            }

            // 点击消息跳转
            onMessageClicked(mw.mModule, mw.mMessage);
        }
    };
    
    /**
     * Reuses the included publishing overlay as a general progress view that shows the given hint
     * text.
     */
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
     * One row of mMessageList: a header when mMessage is null, otherwise a message whose module is
     * copied from the item.
     */
    private class MessageItemWrapper {
        public int mModule;
        public MessageItem mMessage;

        public MessageItemWrapper(int module) {
            mModule = module;
            mMessage = null;
        }

        public MessageItemWrapper(MessageItem item) {
            mModule = item.module;
            mMessage = item;
        }

        public boolean isMessage() {
            return mMessage != null;
        }
    }

    /**
     * Handles the pull result on the UI thread; mRefreshing is cleared first so that
     * onLoadRequested stops waiting.
     */
    private class MessageFetchingTask extends HttpGetTask {
        @Override
        protected void onPostExecute(String result) {
            sLogger.i("MessageFetchingTask: " + result);
            mRefreshing = false;

            // Ensure the last successful refresh not be changed when refresh
            // 'nothing to update'
            // fail
            if (getResponseCode() != 200 && mLastRefreshSuccess) {
                mAdapter.notifyNoMoreLoading();
                mAdapter.notifyRefreshingFailed();
                ToastManager.getInstance().show(MessageCenterActivity.this, R.string.toast_refresh_fail_but_last_success,
                    Toast.LENGTH_SHORT);
                return;
            }

            // Here ErrorCodec decides from the response code; a non-empty result means it has
            // already updated the failure view, and the list is left as it is.
            String errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, "19",
                "notifypull", null, getResponseCode());
            if (!TextUtils.isEmpty(errorCode)) {
                sLogger.i("Error Happened:" + errorCode);
            } else {
                // New messages go through a separate container that merges them into storage; the
                // reload below then rebuilds mContainer and the rows from that storage.
                MessageContainer mc = new MessageContainer(MessageCenterActivity.this);
                mc.addMessages(result);

                loadMesssagesToAdapter();
                mAdapter.notifyDataSetChanged();
                mAdapter.notifyRefreshingCompleted();

                // Save the successful state
                mLastRefreshSuccess = true;
            }
        }
    }
}
