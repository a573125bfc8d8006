/*
 * Shows the topic list returned by the server's "sublist" request and opens a detail screen when a
 * topic is tapped. Refresh and load-more callbacks from the adapter set mRefreshing or mLoading
 * and start a GetTopicListTask. When the reply arrives, onPostExecute reads those flags to decide
 * whether to replace or extend mTopicList and which of the loading, failure and list views to
 * show. The adapter reads mTopicList directly, so each change to that list is followed by
 * notifyDataSetChanged.
 */
package universal.meeting.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpGetTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.ToastManager;
import universal.meeting.util.URLHandler;
import universal.meeting.view.AutoListAdapter;
import universal.meeting.view.AutoListView;

public class TopicMainActivity extends AnayzerActivity {
    private static final MyLogger sLogger = MyLogger.getLogger("TopicMainActivity");
    private AutoListView mTopicListView;
    private View mLoadingView;
    private View mLoadingFailedView;
    private TopicListAdapter mTopicListAdapter;
    /**
     * Item count of the last reply that parsed as a JSON array; it starts at 0 and is compared
     * with PAGE_COUNT to decide whether more pages may exist.
     */
    private int mGotNumber;
    /**
     * Set before a request is posted and read when its reply arrives; the reply handler checks
     * each flag separately, a refresh replacing the list and a load-more appending to it.
     */
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * Reply size at or above which more pages are assumed; at Integer.MAX_VALUE any real reply is
     * shorter, so a load-more ends after one reply.
     */
    private static final int PAGE_COUNT = Integer.MAX_VALUE;
    private String mStartIndex = null;

    public static final int REQUEST_CODE_LOGIN = 0x1247;

    private ArrayList<TopicItem> mTopicList = new ArrayList<TopicItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        sLogger.v("onCreate() ---> Enter");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_main_activity_layout);
        setBackButton(findViewById(R.id.nav_back_btn));
        resetModuleTitle();
        mLoadingView = findViewById(R.id.include_layout_loading);
        mLoadingFailedView = findViewById(R.id.include_layout_loading_failed);
        // Retry after a failed first load: it starts a refresh and swaps the failure view for the
        // loading view while the request is out.
        findViewById(R.id.public_btn_loading_failed_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRefreshing = true;
                postGetTopicListTask();

                // 这里不用设置mLoading需要等待返回时检查
                mLoadingFailedView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mTopicListView.setVisibility(View.GONE);
            }
        });
        mTopicListView = (AutoListView) findViewById(R.id.topic_list);
        mTopicListAdapter = new TopicListAdapter(this);
        mTopicListView.setAdapter(mTopicListAdapter);
        sLogger.v("onCreate() ---> Exit");
    }

    private void postGetTopicListTask() {
        sLogger.v("postGetTopicListTask() ---> Enter");

        // Refresh and load-more use this same request; which kind of reply it is depends only on
        // the flags at the time it arrives.
        final String url = URLHandler.getReqeust("sublist");
        GetTopicListTask task = new GetTopicListTask();
        task.setTaskName("GetTopicListTask");
        task.execute(url);

        sLogger.v("postGetTopicListTask() ---> Exit");
    }

    private class GetTopicListTask extends HttpGetTask {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            sLogger.v("GetTopicListTask onPostExecute() ---> Enter:" + result);

            // A null result means the request did not succeed; the task's response code goes to
            // ErrorCodec only when no topics have been shown yet.
            if (result == null) {
                // On a failed refresh with topics already listed, the old list stays and only a
                // toast is shown; the early return also skips the mLoading check below.
                if (mRefreshing) {
                    // -被限制 || Exception
                    if (mTopicList != null && !mTopicList.isEmpty()) {
                        // 刷新失败但之前曾经成功
                        ToastManager.getInstance().show(TopicMainActivity.this,
                                R.string.toast_refresh_fail_but_last_success,Toast.LENGTH_SHORT);
                        mTopicListAdapter.notifyRefreshingCompleted();
                        return;
                    } else {
                        // 从未成功过
                        ErrorCodec.checkAndHandleRequestError(mLoadingFailedView,
                                "12", "sublist",
                                getResponseCode());
                        // With nothing ever loaded, the failure view replaces both the spinner and
                        // the list so its retry button can be reached.
                        mLoadingView.setVisibility(View.GONE);
                        mLoadingFailedView.setVisibility(View.VISIBLE);
                        mTopicListView.setVisibility(View.GONE);
                    }
                }

                // A failed load-more reports failure to the list footer and leaves mTopicList as
                // it was.
                if (mLoading) {
                    mTopicListAdapter.notifyLoadingFailed();
                }
                // 上拉载入时的-被限制 || Exception
            } else if (result.length() == 0) {
                // 服务器返回成功但是Response为空
                if (mRefreshing) {
                    // 试图刷新
                    // -刷新请求失败 || -没有内容只有上拉请求没有内容存在
                    if (mTopicList != null && !mTopicList.isEmpty()) {
                        // 刷新失败但之前曾经成功(上拉请求没有内容引发此事件)
                        ToastManager.getInstance().show(TopicMainActivity.this,
                                R.string.toast_refresh_fail_but_last_success,Toast.LENGTH_SHORT);
                        mTopicListAdapter.notifyRefreshingCompleted();
                        return;
                    } else {
                        // 从未成功过(刷新请求没有内容引发此事件)
                        ErrorCodec.handleNothingError(mLoadingFailedView);
                        mLoadingView.setVisibility(View.GONE);
                        mLoadingFailedView.setVisibility(View.VISIBLE);
                        mTopicListView.setVisibility(View.GONE);
                    }
                }

                // 尝试载入
                if (mLoading) {
                    // -已经不在页面顶端所以不需要关注刷新工作内容
                    mTopicListAdapter.notifyNoMoreLoading();
                }
            } else {
                // A non-empty body must be a JSON array of topic objects; a JSONException while
                // parsing goes to the catch block below.
                try {
                    JSONArray jArray = new JSONArray(result);
                    int length = jArray.length();
                    // Kept for onLoadRequested, which compares it with PAGE_COUNT before asking
                    // for more.
                    mGotNumber = length;

                    if (mRefreshing) {
                        // Items are parsed into a separate list first, so a JSONException part-way
                        // leaves mTopicList unchanged.
                        ArrayList<TopicItem> items = new ArrayList<TopicItem>();
                        JSONObject jTemp;
                        TopicItem topicItem;
                        for (int i = 0; i < length; i++) {
                            jTemp = (JSONObject) jArray.get(i);
                            topicItem = TopicItem.getFromJSON(jTemp);
                            items.add(topicItem);
                        }

                        // Cleared only after the whole array parsed, so a failed parse leaves
                        // mRefreshing true and the catch block shows the failure view.
                        mRefreshing = false;
                        // The list is replaced once the new items are parsed. The adapter reads
                        // mTopicList directly, so it must be notified below.
                        mTopicList.clear();
                        mTopicList.addAll(items);

                        // A valid but empty array on refresh is handled like an empty body: the
                        // failure view with the "nothing" message, and the list stays hidden.
                        if (mTopicList.isEmpty()) {
                            ErrorCodec.handleNothingError(mLoadingFailedView);
                            mLoadingView.setVisibility(View.GONE);
                            mLoadingFailedView.setVisibility(View.VISIBLE);
                            mTopicListView.setVisibility(View.GONE);
                            return;
                        }
                        // 可见区域的重新设置
                        mLoadingView.setVisibility(View.GONE);
                        mLoadingFailedView.setVisibility(View.GONE);
                        mTopicListView.setVisibility(View.VISIBLE);

                        // 列表刷新
                        mTopicListAdapter.notifyDataSetChanged();
                        // Ends the adapter's refresh state after the data change has been
                        // announced.
                        mTopicListAdapter.notifyRefreshingCompleted();

                        sLogger.e("=========== topic get list done=====");
                    }

                    // On load-more the parsed items are appended; an empty array adds nothing and,
                    // being below PAGE_COUNT, ends loading.
                    if (mLoading) {
                        mLoading = false;

                        JSONObject jTemp;
                        TopicItem topicItem;
                        for (int i = 0; i < length; i++) {
                            jTemp = (JSONObject) jArray.get(i);
                            topicItem = TopicItem.getFromJSON(jTemp);
                            mTopicList.add(topicItem);
                        }

                        // 列表刷新
                        mTopicListAdapter.notifyDataSetChanged();

                        // For example a reply of 20 items gives 20 < Integer.MAX_VALUE, so the
                        // footer is told there is nothing more to load.
                        if (mGotNumber < PAGE_COUNT) {
                            // 没有更多信息
                            mTopicListAdapter.notifyNoMoreLoading();
                        } else {
                            // 更多消息的操作
                            mTopicListAdapter.notifyMoreLoading();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // Adaptor还未工作不做UI更新
                    if (mTopicListAdapter != null) {
                        // A malformed refresh reply shows the failure view with 2 in place of the
                        // response code, even if topics were listed before.
                        if (mRefreshing) {
                            // 第一次重新载入收到JSON服务器返回的有误数据,多半是服务器/API出现了问题
                            mLoadingView.setVisibility(View.GONE);
                            mLoadingFailedView.setVisibility(View.VISIBLE);
                            mTopicListView.setVisibility(View.GONE);
                            ErrorCodec.checkAndHandleRequestError(mLoadingFailedView,
                                    "12",
                                    "sublist", 2);
                        }

                        // A malformed load-more reply stops further loading and marks the attempt
                        // as failed.
                        if (mLoading) {
                            // 加载更多过程中的Exception
                            mTopicListAdapter.notifyNoMoreLoading();
                            mTopicListAdapter.notifyLoadingFailed();
                        }
                    }
                }
            }

            sLogger.v("GetTopicListTask onPostExecute() ---> Exit");
        }
    }

    /**
     * Serves mTopicList to the AutoListView and turns its refresh and load-more callbacks into
     * GetTopicListTask requests through the activity's flags.
     */
    private class TopicListAdapter extends AutoListAdapter {
        private Activity mContext;

        public TopicListAdapter(Activity context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mTopicList.size();
        }

        @Override
        public Object getItem(int position) {
            return mTopicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids move whenever the list is replaced.
            return position;
        }

        @Override
        public View getItemView(int pos, View convertView, ViewGroup root) {

            TextView title, comments_count, updateTime;

            // Rows are reused: a recycled convertView is refilled and gets a new click listener,
            // so a row never opens the topic it showed before.
            if (convertView == null) {
                convertView = mContext.getLayoutInflater().inflate(R.layout.topic_listview_item_layout, root, false);
            }
            final TopicItem topic = mTopicList.get(pos);
            title = (TextView) convertView.findViewById(R.id.topic_title);
            comments_count = (TextView) convertView.findViewById(R.id.comments_count);
            updateTime = (TextView) convertView.findViewById(R.id.time);

            title.setText(topic.mTitle);
            comments_count.setText(getString(R.string.topic_list_comment_num_format_str, topic.mHotCount));
            // A missing or empty update time clears the field, which matters for reused rows that
            // may still hold another topic's time.
            if (topic.mLastUpdate == null || topic.mLastUpdate.equalsIgnoreCase("")) {
                updateTime.setText("");
            } else {
                updateTime.setText(getString(R.string.topic_list_comment_update_time, topic.mLastUpdate));
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(TopicMainActivity.this, TopicDetailActivity.class);
                    // The whole TopicItem travels as the "topic" extra, so it must be a type
                    // Intent.putExtra accepts, such as Serializable or Parcelable.
                    i.putExtra("topic", topic);
                    startActivity(i);
                }
            });
            return convertView;
        }

        @Override
        public void onLoadRequested(int page) {
            // Before any reply has parsed, mGotNumber is 0, so the first load request reports that
            // there is nothing more.
            if (mGotNumber < PAGE_COUNT) {
                // 没有更多消息
                notifyNoMoreLoading();
            } else {
                // 已经不在页面顶端所以不需要关注刷新工作内容
                notifyMoreLoading();
                int itemsCount = mTopicList.size();
                // No request is sent while the list is empty; the first items must come from a
                // refresh.
                if (itemsCount > 0) {
                    mLoading = true;
                    postGetTopicListTask();
                }
            }
        }

        @Override
        public void onRefreshRequested(boolean firstTime) {
            sLogger.d("onRefreshRequested() > first:" + firstTime);
            // 刷新
            mRefreshing = true;
            postGetTopicListTask();
        }
    }
}
