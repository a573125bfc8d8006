/*
 * Shows a list of topics fetched with the "topicquestionlist" request and opens a question detail
 * screen for the tapped topic. Every fetch goes through postGetTopicListForQuestionTask. The flags
 * mRefreshing and mLoading are set just before a fetch, and they tell
 * GetTopicListForQuestionTask.onPostExecute whether to replace mTopicList or append to it.
 * TopicListAdapter reads mTopicList directly, so each change to that list is followed by
 * notifyDataSetChanged. onCreate starts no request itself; fetches begin from the retry button or
 * from the adapter's refresh and load callbacks.
 */
package universal.meeting.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpGetTask;
import universal.meeting.topic.TopicItem;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.ToastManager;
import universal.meeting.util.URLHandler;
import universal.meeting.view.AutoListAdapter;
import universal.meeting.view.AutoListView;

public class QuestionMainActivity extends AnayzerActivity {
    
    private static final MyLogger sLogger = MyLogger.getLogger("QuestionMainActivity");
    
    public static final int REQUEST_CODE_LOGIN = 4679;
    
    /**
     * Compared with the size of the last response to decide whether more can be loaded. No int
     * exceeds Integer.MAX_VALUE, so a response counts as a full page only if its length equals
     * this value.
     */
    private static final int PAGE_COUNT = Integer.MAX_VALUE;
    
    private View mLoadingView;
    private View mLoadingFailedView;

    /**
     * Backing list read by the adapter; it is created once and then cleared and refilled in place,
     * so the adapter and the result handler work on the same instance.
     */
    private ArrayList<TopicItem> mTopicList = new ArrayList<TopicItem>();
    private String mStartIndex = null;
    private TopicListAdapter mTopicListAdapter;
    private AutoListView mTopicListView;
    
    /**
     * Set before a request to mark it as a full reload; onPostExecute clears it only when a JSON
     * array is parsed.
     */
    private boolean mRefreshing;
    /**
     * Set by onLoadRequested to mark a request whose items are appended; it is cleared once a JSON
     * array is parsed.
     */
    private boolean mLoading;
    /**
     * Length of the last parsed array, 0 until the first successful response; onLoadRequested and
     * the append path compare it with PAGE_COUNT.
     */
    private int mGotNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        sLogger.v("onCreate() ---> Enter");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_main_activity_layout);
        
        setBackButton(findViewById(R.id.nav_back_btn));
        resetModuleTitle();
        
        mLoadingView = findViewById(R.id.include_layout_loading);
        mLoadingFailedView = findViewById(R.id.include_layout_loading_failed);
        
        // Retry marks the request as a refresh and swaps the failure view for the loading view
        // while the request runs.
        findViewById(R.id.public_btn_loading_failed_retry).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mRefreshing = true;
                postGetTopicListForQuestionTask();
                
                mLoadingFailedView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mTopicListView.setVisibility(View.GONE);
            }
        });
        
        mTopicListView = (AutoListView)findViewById(R.id.topic_list);
        mTopicListAdapter = new TopicListAdapter(this);
        mTopicListView.setAdapter(mTopicListAdapter);
        
        sLogger.v("onCreate() ---> Exit");
    }
    
    /**
     * Refresh and load send the same request with no paging parameter; only the flag set by the
     * caller decides whether the result replaces or extends the list.
     */
    private void postGetTopicListForQuestionTask() {
        sLogger.v("postGetTopicListForQuestionTask() ---> Enter");
        
        String url = URLHandler.getReqeust("topicquestionlist");
        GetTopicListForQuestionTask task = new GetTopicListForQuestionTask();
        task.setTaskName("GetTopicListForQuestionTask");
        task.execute(url);
        
        sLogger.v("postGetTopicListForQuestionTask() ---> Exit");
    }
        
    private class GetTopicListForQuestionTask extends HttpGetTask {
        
        /**
         * The result falls into one of three cases: null means the request failed, an empty string
         * means the server returned nothing, and anything else is parsed as a JSON array of topic
         * objects.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            sLogger.v("GetTopicListTask onPostExecute() ---> Enter:" + result);
            
            // During a refresh with nothing shown yet, the failure view explains the error. If
            // earlier topics exist, they stay on screen, a toast reports the failure, and the
            // method returns before the load check.
            if (result == null) {
                if (mRefreshing) {
                    if (mTopicList == null || mTopicList.isEmpty()) {
                        ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, "11",
                                "topicquestionlist", getResponseCode());
                        mLoadingView.setVisibility(View.GONE);
                        mLoadingFailedView.setVisibility(View.VISIBLE);
                        mTopicListView.setVisibility(View.GONE);
                    } else {
                        ToastManager.getInstance().show(QuestionMainActivity.this, R.string.toast_refresh_fail_but_last_success, 0);
                        mTopicListAdapter.notifyRefreshingCompleted();
                        
                        return;
                    }
                }
                
                // A failed append only informs the adapter and leaves the current list visible.
                if (mLoading) {
                    mTopicListAdapter.notifyLoadingFailed();
                }
            } else if (result.length() == 0) {
                if (mRefreshing) {
                    if (mTopicList == null || mTopicList.isEmpty()) {
                        ErrorCodec.handleNothingError(mLoadingFailedView);
                        mLoadingView.setVisibility(View.GONE);
                        mLoadingFailedView.setVisibility(View.VISIBLE);
                        mTopicListView.setVisibility(View.GONE);
                    } else {
                        ToastManager.getInstance().show(QuestionMainActivity.this, R.string.toast_refresh_fail_but_last_success, 0);
                        mTopicListAdapter.notifyRefreshingCompleted();
                        
                        return;
                    }
                }

                if(mLoading){
                    mTopicListAdapter.notifyNoMoreLoading();
                }
            } else {
                try {
                    JSONArray array = new JSONArray(result);
                    
                    int length = array.length();
                    
                    // Recorded before either branch so that onLoadRequested later decides from the
                    // size of this response.
                    mGotNumber = length;
                    
                    if ( mRefreshing ) {
                        // Items are parsed into a separate list first, so a JSONException part way
                        // through leaves mTopicList untouched.
                        ArrayList<TopicItem> items = new ArrayList<TopicItem>();
                        for ( int i = 0; i < length; ++i ) {
                            TopicItem item = TopicItem.getFromJSON((JSONObject)array.get(i));
                            items.add(item);
                        }
                        
                        mRefreshing = false;
                        
                        // The old items are replaced once the new ones are parsed, so an empty
                        // array leaves an empty list and the failure view.
                        mTopicList.clear();
                        mTopicList.addAll(items);
                        
                        if ( mTopicList.isEmpty() ) {
                            ErrorCodec.handleNothingError(mLoadingFailedView);
                            mLoadingView.setVisibility(View.GONE);
                            mLoadingFailedView.setVisibility(View.VISIBLE);
                            mTopicListView.setVisibility(View.GONE);
                            
                            return;
                        } 
                        // A non-empty refresh shows the list and tells the adapter both that the
                        // data changed and that the refresh has finished.
                        mLoadingView.setVisibility(View.GONE);
                        mLoadingFailedView.setVisibility(View.GONE);
                        mTopicListView.setVisibility(View.VISIBLE);

                        mTopicListAdapter.notifyDataSetChanged();   
                        mTopicListAdapter.notifyRefreshingCompleted();
                        
                    }
                    
                    // On the append path, items go straight into mTopicList, so a parse error part
                    // way through keeps the items added before it.
                    if ( mLoading ) {
                        mLoading = false;
                        
                        for ( int i = 0; i < length; ++i ) {
                            TopicItem item = TopicItem.getFromJSON((JSONObject)array.get(i));
                            mTopicList.add(item);
                        }
                        
                        mTopicListAdapter.notifyDataSetChanged();
                        
                        // PAGE_COUNT is Integer.MAX_VALUE, so a response of, for example, 20 items
                        // gives 20 < PAGE_COUNT, and the adapter is told there is nothing more to
                        // load.
                        if ( mGotNumber < PAGE_COUNT ) {
                            mTopicListAdapter.notifyNoMoreLoading();
                        } else {
                            mTopicListAdapter.notifyMoreLoading();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    
                    if ( mTopicListAdapter != null ) {
                        if ( mRefreshing ) {
                            mLoadingView.setVisibility(View.GONE);
                            mLoadingFailedView.setVisibility(View.VISIBLE);
                            mTopicListView.setVisibility(View.GONE);
                            
                            ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, "11",
                                    "topicquestionlist", 2);
                        }
                        
                        if ( mLoading ) {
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
     * Adapter over mTopicList. AutoListAdapter calls back into onRefreshRequested and
     * onLoadRequested, which set the activity's flags and post the shared request.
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
            // The position serves as the id, so ids follow list order and change whenever the list
            // is replaced.
            return position;
        }

        @Override
        public View getItemView(int pos, View convertView, ViewGroup root) {
            // A row is inflated only when no recycled view is given. A recycled row keeps its old
            // visibilities, so the title and speaker visibility is set on every bind.
            if (convertView == null) {
                convertView = mContext.getLayoutInflater().inflate(R.layout.question_listview_item_layout, root, false);
            }
            
            final TopicItem topic = mTopicList.get(pos);
            
            TextView title = (TextView) convertView.findViewById(R.id.topic_title);
            TextView speaker = (TextView) convertView.findViewById(R.id.topic_author);
            TextView speakerTitle = (TextView) convertView.findViewById(R.id.topic_author_title);
            TextView comments_count = (TextView) convertView.findViewById(R.id.comments_count);

            // Title and speaker are hidden when null or empty, so a topic without them shows no
            // blank line.
            if(topic.mTitle!=null && !topic.mTitle.equalsIgnoreCase("")){
                title.setVisibility(View.VISIBLE);
                title.setText(topic.mTitle);
            }else{
                title.setVisibility(View.GONE);
            }
            
            if(topic.mSpeaker!=null && !topic.mSpeaker.equalsIgnoreCase("")){
                speaker.setVisibility(View.VISIBLE);
                speaker.setText(topic.mSpeaker);
            }else{
                speaker.setVisibility(View.GONE);
            }
            
            // mFrom and mHotCount are shown without an empty check; the count is formatted through
            // a string resource.
            speakerTitle.setText(topic.mFrom);
            comments_count.setText(getString(R.string.question_list_comment_num_format_str,topic.mHotCount));
            
            // A new listener is attached on every bind, so a recycled row opens the topic now at
            // this position and not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(QuestionMainActivity.this, QuestionDetailActivity.class);
                    // The whole TopicItem is passed under the key "topic" for
                    // QuestionDetailActivity.
                    intent.putExtra("topic", topic);
                    startActivity(intent);
                }
            });
            
            return convertView;
        }

        @Override
        public void onLoadRequested(int page) {
            // mGotNumber is 0 before any response and otherwise the size of the last one. Unless
            // it equals Integer.MAX_VALUE, it is below PAGE_COUNT, so the adapter is told there is
            // nothing more to load and no request is sent.
            if ( mGotNumber < PAGE_COUNT ) {
                notifyNoMoreLoading();
            } else {
                notifyMoreLoading();
                
                int currentSize = mTopicList.size();
                
                // An append is requested only when something is already listed; an empty list is
                // left to the refresh path.
                if ( currentSize > 0 ) {
                    mLoading = true;
                    postGetTopicListForQuestionTask();
                }
            }
        }

        @Override
        public void onRefreshRequested(boolean firstTime) {
            sLogger.d("onRefreshRequested() > first:" + firstTime);
            
            mRefreshing = true;
            postGetTopicListForQuestionTask();
        }
    }
}
