/*
 * Shows the signed-in user's own weibo posts and the comments made on them as two switchable
 * lists, each fetched page by page over HTTP with pull-to-refresh and load-more. The adapters'
 * refresh and load callbacks set a mode flag, either refreshing or loading, and then call
 * loadMyWeibo or loadWeiboComment. Those methods build the request URL from the same flags and
 * start an HttpGetTask, whose onPostExecute reads the flags again to replace or append rows before
 * clearing them. The comment list is fetched only the first time its tab is opened. Returning from
 * the publish or detail screens with RESULT_OK reloads the visible list from its first page.
 */
package universal.meeting.weibo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpGetTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.PicPool;
import universal.meeting.util.PicPool.PicLoadListener;
import universal.meeting.util.ToastManager;
import universal.meeting.util.Utility;
import universal.meeting.view.AutoListAdapter;
import universal.meeting.view.AutoListView;

/**
 * Holds one list per tab. Only one list is visible at a time, and its failure view is the only one
 * allowed to show.
 */
public class MyWeiboActivity extends AnayzerActivity 
{
    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult. DELETE is used for
     * a detail screen opened from the post list, OPERATE_COMMENT for a detail screen opened
     * through a comment, and PUBLISH for the composer.
     */
    private final int PUBLISH_WEIBO_CODE = 100;
    private final int DELETE_WEIBO_CODE = 101;
    private final int OPERATE_COMMENT_CODE = 102;
	
	/**
	 * Sent as the length parameter of each request. A response shorter than this is taken as the
	 * last page, for example 7 items against 10 means no further load-more.
	 */
	private static final int WEIBO_PAGE_COUNT = 10;
	private static final int COMMENT_PAGE_COUNT = 10;
	private static final int LIST_TYPE_WEIBO = 1;
	private static final int LIST_TYPE_COMMENT = 2;
	/**
	 * The tab currently shown. onTabClicked acts only when the tapped tab differs from this value.
	 */
	private int mListType = LIST_TYPE_WEIBO;
	private AutoListAdapter mWeiboAdapter;
    private AutoListAdapter mCommentAdapter;
    private AutoListView mWeiboList;
    private AutoListView mCommentList;
    /**
     * Tag-scoped logger used for request URLs, raw responses and error codes.
     */
    private MyLogger sLogger = MyLogger.getLogger("MyWeiboActivity");
    private PicPool mPicPool;

    /**
     * Backing lists of the two adapters. A refresh clears and refills them, and a load-more
     * appends to them.
     */
    private ArrayList<WeiboItem> mWeiboItemArray =  new ArrayList<WeiboItem>(WEIBO_PAGE_COUNT);
    private ArrayList<WeiboCommentItem> mCommentArray =  new ArrayList<WeiboCommentItem>(WEIBO_PAGE_COUNT);

    /**
     * Defaults only. onCreate overwrites both from the colour resources before any tab is painted.
     */
    private static int SELECTED_TEXT_COLOR = 0xff131518;
    private static int UNSELECTED_TEXT_COLOR = 0xff575757;
    /**
     * Each failure view is paired with a remembered visibility, so that switching back to a tab
     * restores the error or empty state it had even though the view was hidden while the other tab
     * was shown.
     */
    private View mFailedView1;
    private int failViewState1 = View.GONE;
    private View mFailedView2;
    private int failViewState2 = View.GONE;

    /**
     * Paging cursors: the wid of the last post and the wcid of the last comment currently in each
     * list. They are sent as the start point of the next page.
     */
    private int mWeiboStartIndex;
    private int mCommentStartIndex;
    /**
     * Number of rows in the most recent response. It is compared with the page size to decide
     * whether more pages exist.
     */
    private int mWeiboGotNumber;
    private int mCommentGotNumber;
    /**
     * A load-more request is pending when set. Each is set by the adapter before the load call and
     * cleared when the result is handled.
     */
    private boolean mWeiboLoading;
    private boolean mCommentLoading;
    /**
     * Makes the comment list fetch on the first switch to its tab and never again from that path.
     */
    private boolean mFirstLoadComment=true;
    /**
     * A refresh request is pending when set. A refresh takes priority over load-more when the URL
     * is built.
     */
    private boolean mWeiboRefreshing;
    private boolean mCommentRefreshing;
    private ListView mTypeList;
    private ArrayList<String> mTypeArray = new ArrayList<String>(2);
    private View mTypeListArea;
    
    /**
     * Set after the first successful refresh. From then on, a failed refresh keeps the existing
     * rows and only shows a toast instead of replacing the list with the failure view.
     */
    private boolean mLastWeiboRefreshSuccess=false;
    private boolean mLastCommentRefreshSuccess=false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_my);
         
        // Reads the tab colours from resources. This must happen before tab1 and tab2 are coloured
        // below.
        SELECTED_TEXT_COLOR = getResources().getColor(R.color.public_c_text_tab_pre);
        UNSELECTED_TEXT_COLOR = getResources().getColor(R.color.public_c_text_tab_nm);
        
        initTitle();

        // Each picture that finishes downloading redraws the post list, so getItemView runs again
        // and this time gets the bitmap from the pool instead of null. A failed download triggers
        // no redraw.
        mPicPool = new PicPool(this,false);
        mPicPool.setPicLoadListener(new PicLoadListener(){

			@Override
			public void onPicLoaded(String btURL,String btLocalDir) 
			{
				if(mWeiboAdapter!=null)
					mWeiboAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPicLoadFailed(String btURL) 
			{
				
			}});
        
        mWeiboAdapter = new WeiboListAdapter();
        mWeiboList = (AutoListView) findViewById(R.id.my_weibo_list);
        mWeiboList.setAdapter(mWeiboAdapter);
        // Opening a post passes it to the detail screen. A RESULT_OK coming back under
        // DELETE_WEIBO_CODE refreshes this list.
        mWeiboList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any tap on a row also closes the type dropdown if it is open.
				mTypeListArea.setVisibility(View.GONE);
				// The click position is shifted down by one before it indexes the adapter, so
				// position 1 maps to the first post.
				WeiboItem item = (WeiboItem)mWeiboAdapter.getItem(position-1);
				Intent intent = new Intent(MyWeiboActivity.this,WeiboDetailActivity.class);
				intent.putExtra("_wei_k", item);
				startActivityForResult(intent, DELETE_WEIBO_CODE);
			}
		});
        
        mCommentAdapter = new WeiboCommentAdapter();
        mCommentList = (AutoListView) findViewById(R.id.my_comment_list);
        mCommentList.setAdapter(mCommentAdapter);
        mCommentList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mTypeListArea.setVisibility(View.GONE);
				// A comment row carries only the id of its post, so findWeibo fetches the full
				// post before the detail screen can open. The same one-position shift as the post
				// list applies here.
				WeiboCommentItem comment = (WeiboCommentItem)mCommentArray.get(position-1);
				findWeibo(comment.wid);
			}
		});

        TextView tab1 = (TextView)this.findViewById(R.id.tv_left);
        tab1.setTextColor(SELECTED_TEXT_COLOR);
        // Both tabs share onTabClicked, which tells them apart by view id.
        tab1.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onTabClicked(v);
				
			}});
        
        TextView tab2 = (TextView)this.findViewById(R.id.tv_right);
        tab2.setTextColor(UNSELECTED_TEXT_COLOR);
        tab2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onTabClicked(v);
			}});

        // The overlay starts hidden. Only FindWeiboTask shows it, and only while it runs.
        hideProgressView();
        
        mFailedView1 = findViewById(R.id.include_layout_loading_failed);
        mFailedView2 = findViewById(R.id.include_layout_loading_failed2);
        // Retry buttons set the refreshing flag first, so the load method asks for the first page
        // and the result replaces the list rather than appending to it.
        View v1 = mFailedView1.findViewById(R.id.public_btn_loading_failed_retry);
        if(v1 != null)
        {
            v1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	mWeiboRefreshing=true;
                	loadMyWeibo();
                }
            });
        }
        View v2 = mFailedView2.findViewById(R.id.public_btn_loading_failed_retry);
        if(v2 != null)
        {
            v2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	mCommentRefreshing=true;
                	loadWeiboComment();
                }
            });
        }
    }

    private void initTitle() 
    {
        setBackButton(findViewById(R.id.nav_back_btn));
        //Publish Weibo
        findViewById(R.id.publish_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWeiboActivity.this, WeiboPublishActivity.class);
                startActivityForResult(intent, PUBLISH_WEIBO_CODE);
            }
        });
        
        // The title acts as a toggle for the dropdown that switches between the main weibo screen
        // and this one.
        findViewById(R.id.title_type_area).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	if(mTypeListArea.getVisibility()== View.GONE)
            		mTypeListArea.setVisibility(View.VISIBLE);
            	else
            		mTypeListArea.setVisibility(View.GONE);
            }
        });
        
        mTypeList = (ListView) findViewById(R.id.weibo_type_list);
        mTypeListArea = findViewById(R.id.weibo_type_list_area);
        // Fixed two-entry menu. Index 0 leads to the main screen and index 1 is this screen, which
        // getView highlights with the pressed background.
        mTypeArray.add(0,getString(R.string.weibo_main_activity_title));
        mTypeArray.add(1,getString(R.string.weibo_main_activity_title_myweibo));
        mTypeList.setAdapter(new BaseAdapter(){

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				if(convertView==null)
					convertView = LayoutInflater.from(MyWeiboActivity.this).inflate(R.layout.public_popup_listview_item, null);
				TextView nametv = (TextView)convertView.findViewById(R.id.name);
				nametv.setText(mTypeArray.get(position));
				if(position==1)
					nametv.setBackgroundResource(R.drawable.public_bg_item_popup_pre);
				else
					nametv.setBackgroundResource(R.drawable.public_bg_item_popup_slt);
				
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return mTypeArray.get(position);
			}

			@Override
			public int getCount() {
				return mTypeArray.size();
			}
        	
        });
        
        mTypeList.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mTypeListArea.setVisibility(View.GONE);
				// Only entry 0 acts. It opens the main screen with no transition and finishes this
				// activity after a 500 ms delay. Picking entry 1 just closes the dropdown.
				if(position==0)
				{
					Intent intent = new Intent(MyWeiboActivity.this, WeiboMainActivity.class);
                    	startActivity(intent);
                    MyWeiboActivity.this.overridePendingTransition(0, 0);
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							MyWeiboActivity.this.finish();
						}
					}, 500);
				}
			}
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch acts only on RESULT_OK and only if the matching list is visible. It marks a
        // refresh, scrolls to the top, shows the refresh header and then reloads the first page.
        if(requestCode == DELETE_WEIBO_CODE)
        {
        	if(resultCode==RESULT_OK)
        	{
                if (mWeiboList.getVisibility() == View.VISIBLE) 
                {
                    mWeiboRefreshing=true;
                    mWeiboList.prepareForRefresh();
                    mWeiboList.setSelection(0);
                    try {
						Thread.sleep(800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                    mWeiboAdapter.notifyRefreshing(false);
                    loadMyWeibo();
                }
        	}
        }
        else if(requestCode == OPERATE_COMMENT_CODE)
        {
        	if(resultCode==RESULT_OK)
        	{
                if (mCommentList.getVisibility() == View.VISIBLE) 
                {
                    mCommentRefreshing=true;
                    mCommentList.prepareForRefresh();
                    mCommentList.setSelection(0);
                    try {
						Thread.sleep(800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                    mCommentAdapter.notifyRefreshing(false);
                    loadWeiboComment();
                }
        	}
        }
        else
        {
        	// Any other request code reaches this branch, but only a successful publish triggers a
        	// reload.
        	boolean reloadAsPublish = (requestCode == PUBLISH_WEIBO_CODE && resultCode == RESULT_OK);
        	if(reloadAsPublish) 
        	{
        		if(mWeiboList.getVisibility() == View.VISIBLE)
        		{
        			mWeiboRefreshing=true;
        			mWeiboList.prepareForRefresh();
	                mWeiboList.setSelection(0);
                    try {
						Thread.sleep(800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                    mWeiboAdapter.notifyRefreshing(false);
	                loadMyWeibo();
        		}
            }
        }
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        // Frees the picture pool that the post adapter draws thumbnails from.
        mPicPool.release();
    }
    
    /**
     * Switches the visible list, swaps the tab colours and backgrounds, restores the remembered
     * failure state of the tab being shown and hides the other tab's failure view. Tapping the tab
     * that is already active changes nothing.
     */
    private void onTabClicked(View v)
    {
    	if(v.getId()==R.id.tv_left)
    	{
    		if(mListType == LIST_TYPE_COMMENT)
    		{
	    		mListType= LIST_TYPE_WEIBO;
	    		mWeiboList.setVisibility(View.VISIBLE);
	    		mCommentList.setVisibility(View.GONE);
	    		TextView tab1 = (TextView)v;
	    		TextView tab2 = (TextView)findViewById(R.id.tv_right);
	    		tab1.setTextColor(SELECTED_TEXT_COLOR);
	    		tab2.setTextColor(UNSELECTED_TEXT_COLOR);
	    		tab1.setBackgroundResource(R.drawable.public_title_tab_focus_state);
	    		tab2.setBackgroundResource(R.drawable.public_title_tab_normal_state);
	    		
	            mFailedView1.setVisibility(this.failViewState1);
	            mFailedView2.setVisibility(View.GONE);
    		}
    	}
    	else
    	{
    		if(mListType == LIST_TYPE_WEIBO)
    		{
    			mListType= LIST_TYPE_COMMENT;
	    		mWeiboList.setVisibility(View.GONE);
	    		mCommentList.setVisibility(View.VISIBLE);
	    		TextView tab1 = (TextView)findViewById(R.id.tv_left);
	    		TextView tab2 = (TextView)v;
	    		tab1.setTextColor(UNSELECTED_TEXT_COLOR);
	    		tab2.setTextColor(SELECTED_TEXT_COLOR);
	    		tab1.setBackgroundResource(R.drawable.public_title_tab_normal_state);
	    		tab2.setBackgroundResource(R.drawable.public_title_tab_focus_state);
	    		
	            mFailedView2.setVisibility(this.failViewState2);
	            mFailedView1.setVisibility(View.GONE);
	            
	            // The first visit to the comment tab triggers its initial fetch as a refresh.
	            // Later visits rely on pull-to-refresh or retry.
	            if(mFirstLoadComment)
	            {
	            	mFirstLoadComment=false;
	            	mCommentRefreshing=true;
	            	loadWeiboComment();
	            }
    		}
    	}
    }
    
    /**
     * Builds the URL from the mode flags. A refresh sends only ?length=10. A load-more with a
     * non-zero cursor sends ?wid=<last wid>&length=10, for example ?wid=532&length=10. Otherwise
     * no parameters are sent.
     */
    private void loadMyWeibo() 
    {
        LoadWeiboTask task = new LoadWeiboTask();
        task.setTaskName("LoadWeiboTask");
        String url = "http://meeting.example/api/myweibo";
        if(mWeiboRefreshing)
        	url = url+"?length="+WEIBO_PAGE_COUNT;
        else if(mWeiboLoading && mWeiboStartIndex!=0)
        	url = url+"?wid="+mWeiboStartIndex+"&length="+WEIBO_PAGE_COUNT;
        sLogger.d("loadWeibo() :"+url);
        
        task.execute(url);
        
		// The failure view stays hidden while a request is in flight. Its remembered state is
		// reset too, so a tab switch during the request does not bring it back.
		mFailedView1.setVisibility(View.GONE);
		failViewState1=View.GONE;
		// Clearing the loading flag on a refresh means the result goes only through the replace
		// branch of onPostExecute, never the append branch.
		if(mWeiboRefreshing){
			mWeiboLoading=false;
			mWeiboList.prepareForRefresh();
		}
    }

    /**
     * Same scheme as loadMyWeibo for comments: a refresh sends ?length=10, and a load-more sends
     * ?weid=<last wcid>&length=10.
     */
    private void loadWeiboComment()
    {
    	LoadWeiboCommentTask task = new LoadWeiboCommentTask();
        task.setTaskName("LoadWeiboCommentTask");
        String url = "http://meeting.example/api/myweiboeva";
        if(mCommentRefreshing)
        	url = url+"?length="+COMMENT_PAGE_COUNT;
        else if(mCommentLoading && mCommentStartIndex!=0)
        	url = url+"?weid="+mCommentStartIndex+"&length="+COMMENT_PAGE_COUNT;
        sLogger.d("loadWeiboComment() :"+url);
        
        task.execute(url);
        
		mFailedView2.setVisibility(View.GONE);
		failViewState2=View.GONE;
		if(mCommentRefreshing){
			mCommentLoading=false;
			mCommentList.prepareForRefresh();
		}
    }
    
    /**
     * A task can finish while its tab is hidden, and its error handling may have shown the failure
     * view. This forces the failure view of any list that is GONE back to hidden.
     */
    private void verifyErrorView() {
        if (mCommentList.getVisibility() == View.GONE) {
            mFailedView2.setVisibility(View.GONE);
        }
        if (mWeiboList.getVisibility() == View.GONE) {
            mFailedView1.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the full-screen progress overlay with the given string resource as its hint text.
     */
    private void showProgressView(int stringId) 
    {
        View progressView = findViewById(R.id.include_layout_publishing);
        TextView tv = (TextView)progressView.findViewById(R.id.hint_text);
        tv.setText(stringId);
        progressView.setVisibility(View.VISIBLE);
    }
    
    private void hideProgressView()
    {
        findViewById(R.id.include_layout_publishing).setVisibility(View.GONE);
    }
    
    /**
     * Fetches a single post by id for a tapped comment. The result opens the detail screen.
     */
    private void findWeibo(int weiboId) 
    {
       FindWeiboTask task = new FindWeiboTask();
        task.setTaskName("FindWeiboTask");
        task.execute("http://meeting.example/api/weibodetail?wid="+weiboId);
    }
    
    /**
     * Shows the overlay while fetching, then parses one JSON object into a WeiboItem. A null
     * response, a parse exception, or a parsed wid of -1 each produce the same failure toast.
     * Success opens the detail screen under OPERATE_COMMENT_CODE, so a RESULT_OK coming back
     * refreshes the comment list.
     */
    private class FindWeiboTask extends HttpGetTask
    {
    	
        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();
            showProgressView(R.string.find_weibo_progress);
        }
        
        @Override
        protected void onPostExecute(String result) 
        {
            super.onPostExecute(result);
            hideProgressView();
            if(result == null)
            {
                String errStr = getString(R.string.toast_find_weibo_fail);
                ToastManager.getInstance().show(MyWeiboActivity.this, errStr, Toast.LENGTH_SHORT);
            }
            else
            {
                sLogger.d("response: " + result);
                try 
                {
                    JSONObject obj = new JSONObject(result);
                    WeiboItem item = new WeiboItem(obj);
                    
                    if(item.wid!=-1)
                    {
	                    Intent intent = new Intent(MyWeiboActivity.this,WeiboDetailActivity.class);
	    				intent.putExtra("_wei_k", item);
	    				startActivityForResult(intent, OPERATE_COMMENT_CODE);
                    }
                    else
                    {
                    	ToastManager.getInstance().show(MyWeiboActivity.this, R.string.toast_find_weibo_fail, Toast.LENGTH_SHORT);
                    }
                } 
                catch (Exception e)
                {
                    sLogger.e("Parse submit comments JSON response error", e);
                    String errStr = getString(R.string.toast_find_weibo_fail);
                    ToastManager.getInstance().show(MyWeiboActivity.this, errStr, Toast.LENGTH_SHORT);
                }
            }
        }
    }
    
    /**
     * Handles a comment response in three stages. A non-200 refresh after an earlier successful
     * refresh keeps the old rows. ErrorCodec failures either show the failure view (refresh) or
     * mark the footer failed (load-more). A parsed array replaces or extends the list according to
     * the mode flags.
     */
    private class LoadWeiboCommentTask extends HttpGetTask
    {
        @Override
        protected void onPostExecute(String result) 
        {
        	// Checked first so that a failed refresh never wipes rows that were already shown. The
        	// header and footer are closed, the refreshing flag is cleared and only a toast is
        	// shown.
        	if(getResponseCode()!=HttpURLConnection.HTTP_OK && mCommentRefreshing && mLastCommentRefreshSuccess)
        	{
        		mCommentAdapter.notifyNoMoreLoading();
        		mCommentAdapter.notifyRefreshingFailed();
        		mCommentRefreshing=false;
        		ToastManager.getInstance().show(MyWeiboActivity.this, R.string.toast_refresh_fail_but_last_success, 0);
        		return;
        	}
        	
        	// A non-empty result is treated as a failed request. The failure view is passed in
        	// along with the endpoint name and the response code.
        	String errorCode = ErrorCodec.checkAndHandleRequestError(mFailedView2, "10", "myweiboeva", null, getResponseCode());
            if(!TextUtils.isEmpty(errorCode)) 
            {
            	// A failing refresh leaves the failure view up and records that, so tab switches
            	// keep it. A failing load-more keeps the rows, marks the footer failed and hides
            	// the view.
            	if(mCommentRefreshing)
            	{
                	sLogger.i("Error Happened:" +errorCode);
                	failViewState2 = View.VISIBLE;
                	verifyErrorView();
            	}
            	else
            	{
            		mCommentAdapter.notifyNoMoreLoading();
            		mCommentAdapter.notifyLoadingFailed();
            		mFailedView2.setVisibility(View.GONE);
                	failViewState2 = View.GONE;
                	verifyErrorView();
            	}
                return;
            }
        	
        	sLogger.d("LoadWeiboCommentTask > Download weibo comment result: "+result);
        	
        	try {
        		JSONArray array = new JSONArray(result);
				int length = array.length();
				mCommentGotNumber = length;
				sLogger.d("LoadWeiboCommentTask > Download length:"+mCommentGotNumber);
				if (mCommentRefreshing) 
				{
                    // An empty first page shows the nothing-found state in the failure view. The
                    // list is still cleared below, so stale rows do not remain.
                    if(length==0)
                    {
                        ErrorCodec.handleNothingError(mFailedView2);
                        failViewState2 = View.VISIBLE; 
                    } 
					sLogger.e("DownloadCommentTask > Refreshing");
					mCommentArray.clear();
					for(int i=0;i<length;i++)
					{
						WeiboCommentItem item = new WeiboCommentItem((JSONObject)array.get(i));
						mCommentArray.add(item);
					}
					mCommentAdapter.notifyDataSetChanged();
					mCommentAdapter.notifyRefreshingCompleted();
					mCommentRefreshing=false;
					mLastCommentRefreshSuccess= true;
				}
				// Appends the page and decides on further paging from its size: 10 rows keep
				// load-more enabled, while 7 rows or none end it.
				if(mCommentLoading) 
				{
					mCommentLoading=false;
					sLogger.e("DownloadCommentTask > Loading");
					for(int i=0;i<length;i++)
					{
						WeiboCommentItem item = new WeiboCommentItem((JSONObject)array.get(i));
						mCommentArray.add(item);
					}
					mCommentAdapter.notifyDataSetChanged();
					if (mCommentGotNumber < COMMENT_PAGE_COUNT)
						mCommentAdapter.notifyNoMoreLoading();
					else
						mCommentAdapter.notifyMoreLoading();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(mCommentAdapter != null) 
                {
                    if(mCommentRefreshing)
                    {
                    	mCommentAdapter.notifyNoMoreLoading();
                        mCommentAdapter.notifyRefreshingFailed();
                    }
                    if(mCommentLoading)
                    {
                    	mCommentAdapter.notifyNoMoreLoading();
                        mCommentAdapter.notifyLoadingFailed();
                    }
                }
				if(mCommentRefreshing && mLastCommentRefreshSuccess)
				{
					ToastManager.getInstance().show(MyWeiboActivity.this, R.string.toast_refresh_fail_but_last_success, 0);
					return;
				}
                ErrorCodec.checkAndHandleRequestError(mFailedView2, "10", "myweiboeva", "002", getResponseCode());
                failViewState2 = View.VISIBLE;
			}
            verifyErrorView();
        }
    }
    
    /**
     * Same three-stage handling as LoadWeiboCommentTask, applied to the post list, the myweibo
     * endpoint and WeiboItem rows.
     */
    private class LoadWeiboTask extends HttpGetTask
    {
        @Override
        protected void onPostExecute(String result) 
        {
        	// A failed refresh after an earlier success keeps the current posts and only toasts.
        	if(getResponseCode()!=HttpURLConnection.HTTP_OK && mWeiboRefreshing && mLastWeiboRefreshSuccess)
        	{
        		mWeiboAdapter.notifyNoMoreLoading();
        		mWeiboAdapter.notifyRefreshingFailed();
        		mWeiboRefreshing=false;
        		ToastManager.getInstance().show(MyWeiboActivity.this, R.string.toast_refresh_fail_but_last_success, 0);
        		return;
        	}
        	
        	String errorCode = ErrorCodec.checkAndHandleRequestError(mFailedView1, "10", "myweibo", null, getResponseCode());
            if(!TextUtils.isEmpty(errorCode)) 
            {
                // A refresh failure shows and remembers the failure view. A load-more failure only
                // marks the footer and keeps the view hidden.
                if(mWeiboRefreshing)
                {
	            	sLogger.i("Error Happened:" +errorCode);
	                failViewState1 = View.VISIBLE;
                	verifyErrorView();
                }
                else
                {
	            	mWeiboAdapter.notifyNoMoreLoading();
            		mWeiboAdapter.notifyLoadingFailed();
	            	mFailedView1.setVisibility(View.GONE);
	                failViewState1 = View.GONE;
                	verifyErrorView();
                }
            	return;
            }
        	
        	sLogger.d("LoadWeiboTask > Download weibo result: "+result);
        	try {
        		JSONArray array = new JSONArray(result);
				int length = array.length();
				mWeiboGotNumber = length;
				sLogger.d("LoadWeiboTask > Download length:"+mWeiboGotNumber);
				if (mWeiboRefreshing) 
				{
                    // An empty first page shows the nothing-found state, and the list is still
                    // cleared below.
                    if(length==0)
                    {
                        ErrorCodec.handleNothingError(mFailedView1);
                        failViewState1 = View.VISIBLE; 
                    } 
					sLogger.e("LoadWeiboTask > Refreshing");
					mWeiboItemArray.clear();
					for(int i=0;i<length;i++)
					{
						WeiboItem item = new WeiboItem((JSONObject)array.get(i));
						mWeiboItemArray.add(item);
					}
					mWeiboAdapter.notifyDataSetChanged();
					mWeiboAdapter.notifyRefreshingCompleted();
					mWeiboRefreshing=false;
					mLastWeiboRefreshSuccess= true;
				}
				// Appends the next page. A page shorter than WEIBO_PAGE_COUNT ends load-more.
				if(mWeiboLoading) 
				{
					mWeiboLoading=false;
					sLogger.e("DownloadCommentTask > Loading");
					for(int i=0;i<length;i++)
					{
						WeiboItem item = new WeiboItem((JSONObject)array.get(i));
						mWeiboItemArray.add(item);
					}
					mWeiboAdapter.notifyDataSetChanged();
					if (mWeiboGotNumber < WEIBO_PAGE_COUNT)
						mWeiboAdapter.notifyNoMoreLoading();
					else
						mWeiboAdapter.notifyMoreLoading();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(mWeiboAdapter != null) 
                {
                	if(mWeiboRefreshing)
                	{
                		mWeiboAdapter.notifyNoMoreLoading();
                		mWeiboAdapter.notifyRefreshingFailed();
                	}
                	if(mWeiboLoading)
            		{
                		mWeiboAdapter.notifyNoMoreLoading();
                		mWeiboAdapter.notifyLoadingFailed();
            		}
                }
				if(mWeiboRefreshing && mLastWeiboRefreshSuccess)
				{
					ToastManager.getInstance().show(MyWeiboActivity.this, R.string.toast_refresh_fail_but_last_success, 0);
					return;
				}
                ErrorCodec.checkAndHandleRequestError(mFailedView1, "10", "myweibo", "002", getResponseCode());
                failViewState1 = View.VISIBLE;
			}
            verifyErrorView();
        }
    }
    
    /**
     * Adapter over mCommentArray. Rows show name, time and formatted content, and paging is driven
     * through onLoadRequested and onRefreshRequested.
     */
    private class WeiboCommentAdapter extends AutoListAdapter
    {
        @Override
        public int getCount() 
        {
            return mCommentArray.size();
        }

        @Override
        public Object getItem(int position) 
        {
            return mCommentArray.get(position);
        }

        @Override
        public long getItemId(int position) 
        {
            return position;
        }

        @Override
        public View getItemView(int pos, View convertView, ViewGroup root) 
        {
        	WeiboCommentItem item = (WeiboCommentItem)getItem(pos);
            if(convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_weibo_comment_item, null);
            }
            
            TextView tvName = (TextView)convertView.findViewById(R.id.tv_name);
            tvName.setText(item.name);
            TextView tvTime = (TextView)convertView.findViewById(R.id.tv_time);
            tvTime.setText(item.time);
            TextView tvComment = (TextView)convertView.findViewById(R.id.tv_comment);
            tvComment.setText(Utility.getWeiboContentSpannable(MyWeiboActivity.this, item.content));
            
            // The row's tag holds the comment it currently shows.
            convertView.setTag(item);
            
            return convertView;
        }
        
        /**
         * If the last response was shorter than a page, nothing more is fetched. Otherwise the
         * wcid of the last comment becomes the cursor and a load-more starts. With an empty list
         * no request is made, even though more-loading has been announced.
         */
        @Override
        public void onLoadRequested(int page) {
            if(mCommentGotNumber<COMMENT_PAGE_COUNT)
            {
            	sLogger.d("Weibo: onLoadRequested() > notifyNoMoreLoading");
            	notifyNoMoreLoading();
            }
            else
            {
            	sLogger.d("Weibo: onLoadRequested() > notifyMoreLoading start from:"+mCommentStartIndex);
            	notifyMoreLoading();
            	int currentSize = mCommentArray.size();
                if(currentSize>0) {
                    WeiboCommentItem lastitem = (WeiboCommentItem)mCommentArray.get(currentSize - 1);
                    mCommentStartIndex = lastitem.wcid;
                    mCommentLoading = true;
                    loadWeiboComment();	
                }
            }
        }

        /**
         * The first-time call is ignored because onTabClicked performs the initial comment fetch.
         * Only later pulls start a refresh.
         */
        @Override
        public void onRefreshRequested(boolean firstTime) 
        {
            if(!firstTime) {
                sLogger.d("Weibo: onRefreshRequested()");
                mCommentRefreshing = true;
                loadWeiboComment();
            }
        }
    }
    
    /**
     * Adapter over mWeiboItemArray. Each row shows author, time, content, an optional thumbnail
     * from mPicPool and the count.
     */
    public class WeiboListAdapter extends AutoListAdapter
    {

        @Override
        public int getCount() 
        {
            return mWeiboItemArray.size();
        }

        @Override
        public Object getItem(int position) 
        {
            return mWeiboItemArray.get(position);
        }

        @Override
        public long getItemId(int position) 
        {
            return position;
        }

        /**
         * Rows are recycled, so every view that may be hidden or shown is set explicitly on each
         * call. Otherwise a recycled row would keep the state of the post it showed before.
         */
        @Override
        public View getItemView(int pos, View convertView, ViewGroup root) 
        {
            WeiboItem item = (WeiboItem)getItem(pos);
            if(convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_weibo_item, null);
            }
            
            TextView tvName = (TextView)convertView.findViewById(R.id.tv_name);
            tvName.setText(item.name);
            ImageView ivTop = (ImageView)convertView.findViewById(R.id.iv_top);
            TextView tvTime = (TextView)convertView.findViewById(R.id.tv_time);
            // This screen never shows the top marker and always shows the time.
            ivTop.setVisibility(View.GONE);
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(item.time);
            TextView tvContent = (TextView)convertView.findViewById(R.id.tv_content);
            tvContent.setText(Utility.getWeiboContentSpannable(MyWeiboActivity.this, item.content));
           
            // Fill content
            if(item.content == null || item.content.length() == 0){
                tvContent.setVisibility(View.GONE);
            }
            else{
                tvContent.setVisibility(View.VISIBLE);
            }
            
            // Fill thumbnail
            View pictureContainer = convertView.findViewById(R.id.rl_image);
            ImageView ivPicture = (ImageView)convertView.findViewById(R.id.iv_picture);
            View pbProgress = convertView.findViewById(R.id.pb_pic_download);
            // With no thumbnail URL the whole picture area is hidden. Otherwise the pool is asked
            // for a bitmap scaled to the dimen sizes.
            if(TextUtils.isEmpty(item.thumbPicUrl))
            {
                pictureContainer.setVisibility(View.GONE);
                ivPicture.setVisibility(View.GONE);
                pbProgress.setVisibility(View.GONE);
            }
            else{
                int picWidth = (int)(getResources().getDimension(R.dimen.live_show_pic_width));
                int picHeight = (int)(getResources().getDimension(R.dimen.live_show_pic_height));
                Bitmap bt = mPicPool.loadBitmap(item.thumbPicUrl, picWidth, picHeight);
                // Null means the picture is not ready yet. The spinner shows until the pool
                // listener redraws the list and this branch finds the bitmap.
                if(bt == null){
                    pictureContainer.setVisibility(View.VISIBLE);
                    ivPicture.setVisibility(View.GONE);
                    pbProgress.setVisibility(View.VISIBLE);
                }
                else{
                    ivPicture.setImageBitmap(bt);
                    pictureContainer.setVisibility(View.VISIBLE);
                    ivPicture.setVisibility(View.VISIBLE);
                    pbProgress.setVisibility(View.GONE);
                }
            }
            // The tap target carries the full picture URL rather than the thumbnail URL. The
            // listener reads it from the tag, so a recycled row opens the picture of the post it
            // shows now. A null tag does nothing.
            ivPicture.setTag(item.picUrl);
            ivPicture.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = (String)v.getTag();
                    if(url != null) {
                        ZoomActivity.show(MyWeiboActivity.this, Uri.parse(url));
                    }
                }
            });
            TextView tvCount = (TextView)convertView.findViewById(R.id.tv_count);
            // Fills the weibo_count format string with the item's count.
            tvCount.setText(String.format(getString(R.string.weibo_count), item.count));
            
            convertView.setTag(item);

            return convertView;
        }
        
        /**
         * Same paging rule as the comment adapter, using the wid of the last post as the cursor. A
         * short last page stops paging, and an empty list sends no request.
         */
        @Override
        public void onLoadRequested(int page) {
            if(mWeiboGotNumber<WEIBO_PAGE_COUNT)
            {
            	sLogger.d("Weibo: onLoadRequested() > notifyNoMoreLoading");
            	notifyNoMoreLoading();
            }
            else
            {
            	sLogger.d("Weibo: onLoadRequested() > notifyMoreLoading start from:"+mWeiboStartIndex);
            	notifyMoreLoading();
            	
            	int currentSize = mWeiboItemArray.size();
                if(currentSize > 0) {
                    WeiboItem lastitem = (WeiboItem)mWeiboItemArray.get(currentSize - 1);
                    mWeiboStartIndex = lastitem.wid;
                    mWeiboLoading = true;
                    loadMyWeibo();
                }
            }
        }

        /**
         * Unlike the comment adapter, every refresh request fetches, including the first one. This
         * makes it the path that fills the post list initially.
         */
        @Override
        public void onRefreshRequested(boolean firstTime) {
            sLogger.d("Weibo: onRefreshRequested()");
            mWeiboRefreshing = true;
            loadMyWeibo();
        }
    }
}
