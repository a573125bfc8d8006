/*
 * Shows an exhibition product catalogue as two server-paged lists of the same products, one
 * requested with order "char" and one with order "hot", switched by two tab buttons, plus a popup
 * of product types that filters both lists. Each list has its own item array, adapter, in-flight
 * HttpGetTask and failure view, and each task hands its response back to a matching
 * onGetProductList_N method that fills the array and tells the adapter how the load ended. The
 * type list is fetched separately and always starts with an "all" entry whose id is null. Product
 * icons are shared by both lists through a URL-keyed cache that starts downloads on a miss and
 * refreshes the right list when they finish.
 */
package universal.meeting.exhibition;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpGetTask;
import universal.meeting.http.PictureDownloadTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;
import universal.meeting.util.Utility;
import universal.meeting.view.AutoListAdapter;
import universal.meeting.view.AutoListView;

/**
 * Serves as the item click listener for the type popup and both product lists, and telling them
 * apart by the parent view.
 */
public class ExhibitionMainActivity extends AnayzerActivity implements AdapterView.OnItemClickListener{
    private static final MyLogger sLogger = MyLogger.getLogger("ExhibitionMainActivity");
    
    /**
     * Page size sent as "length" on every product request; a page that returns fewer rows than
     * this marks the end of the list.
     */
    private final int  PAGE_MAX_NUM = 10;
    /**
     * Tags passed to ProductItemView and GetItemIconTask so a finished icon download refreshes the
     * list it came from.
     */
    public final int  LIST_INDEX_1 = 1;
    public final int  LIST_INDEX_2 = 2;
	
	private View mOrderBtn1;
	private TextView mOrderBtn1Tv;
	private View mOrderBtn2;
	private TextView mOrderBtn2Tv;
    private AutoListView mProductListView1;
    private AutoListView mProductListView2;
    private View mProductContainerView1;
    private View mProductContainerView2;
    /**
     * Rows of the "char"-ordered list; their count also drives the page number of the next
     * load-more request.
     */
    private ArrayList<ProductItem> mProducts_1 = new ArrayList<ProductItem>();
    private ArrayList<ProductItem> mProducts_2 = new ArrayList<ProductItem>();
    /**
     * Type popup rows; index 0 is always the "all" entry with a null id, so a size of 1 means no
     * server types are loaded yet.
     */
    private ArrayList<ProductTypeItem> mTypeArray = new ArrayList<ProductTypeItem>();
    ProductList_1_Adapter mProductListAdapter1;
    ProductList_2_Adapter mProductListAdapter2;
    private View mLoadingFailedView1;
    private View mLoadingFailedView2;
    GetProductList_1_Task mGetProductListTask1;
    GetProductList_2_Task mGetProductListTask2;
    /**
     * Row count of the last successful page for list 1, read by the adapter to decide whether
     * another page may exist.
     */
    private int mGetNumber1;
    private int mGetNumber2;
    private String mListFromIndex1;
    private String mListFromIndex2;
    /**
     * Icon cache keyed by URL; a key mapped to null marks a download already started, so the same
     * icon is not fetched twice.
     */
    private HashMap<String, Drawable> mProcuctIconsBuffer = new HashMap<String, Drawable>();
    /**
     * Type filter used to build product URLs and to highlight the selected popup row.
     */
    private ProductTypeItem mCurrentProductTypeItem = null;
    
    private View mTypeListBtn;
    private TextView mTypeTitleTv;
    private ImageView mTypeTitleIcon;
	private View mTypeListLayout;
	ListView mTypeListView;
    TypeListAdapter mTypeListAdapter;
    /**
     * Type in force before the latest popup selection; compared with the current one to decide
     * whether the lists must be cleared.
     */
    private ProductTypeItem mLastProductTypeItem = null;
    GetTypeListTask mGetTypeListTask;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.exhibition_main_activity_layout);

        resetModuleTitle();
		
		mProductListView1 = (AutoListView)findViewById(R.id.product_list1);
		mProductListView2 = (AutoListView)findViewById(R.id.product_list2);
		mProductContainerView1 = findViewById(R.id.product_list_container1);
		mProductContainerView2 = findViewById(R.id.product_list_container2);
		// Both list containers start hidden; showProductListByOrder1 at the end of onCreate
		// reveals the first one.
		mProductContainerView1.setVisibility(View.GONE);
		mProductContainerView2.setVisibility(View.GONE);
		mProductListView1.setVisibility(View.GONE);
		mProductListView2.setVisibility(View.GONE);
		
	    mProductListAdapter1 = new ProductList_1_Adapter();
	    mProductListAdapter2 = new ProductList_2_Adapter();
	    mProductListView1.setAdapter(mProductListAdapter1);
	    mProductListView2.setAdapter(mProductListAdapter2);
	    mProductListView1.setOnItemClickListener(this);
	    mProductListView2.setOnItemClickListener(this);
		
	    mOrderBtn1 = findViewById(R.id.product_order_btn1);
	    mOrderBtn2 = findViewById(R.id.product_order_btn2);
	    mOrderBtn1Tv = (TextView)findViewById(R.id.product_order_btn1_tv);
	    mOrderBtn2Tv = (TextView)findViewById(R.id.product_order_btn2_tv);
	    mTypeListBtn = findViewById(R.id.product_type_btn);
	    mTypeTitleTv = (TextView)findViewById(R.id.product_type);
	    mTypeTitleIcon = (ImageView)findViewById(R.id.product_type_icon);
	    mTypeListLayout = findViewById(R.id.type_list_layout);
	    mTypeListView = (ListView)findViewById(R.id.type_list);
	    
	    mTypeListAdapter = new TypeListAdapter(this);
	    mTypeListView.setAdapter(mTypeListAdapter);
	    mTypeListView.setOnItemClickListener(this);
	    
	    mTypeListLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					closeTypeList();
				}
	    });

	    mTypeListBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			    exchangeTypeList();
			} });
        
        mOrderBtn1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			    showProductListByOrder1();
			} });
        mOrderBtn2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			    showProductListByOrder2();
			} });
        
        Button navbackbtn = (Button)findViewById(R.id.nav_back_btn);
        setBackButton(navbackbtn);

        mLoadingFailedView1 = findViewById(R.id.include_layout_loading_failed1);
    	// The retry button may be absent from the included failure layout, hence the null check
    	// before wiring it.
    	View vRetry1 = mLoadingFailedView1.findViewById(R.id.public_btn_loading_failed_retry);
    	if(vRetry1 != null) {
    		vRetry1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					refreshProductList1();
				} }); }
    	mLoadingFailedView2 = findViewById(R.id.include_layout_loading_failed2);
    	View vRetry2 = mLoadingFailedView2.findViewById(R.id.public_btn_loading_failed_retry);
    	if(vRetry2 != null) {
    		vRetry2.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					refreshProductList2();
				} }); }

	    // The "all" entry must exist before the type request and before any product request reads
	    // mCurrentProductTypeItem.mTypeID, or those reads would hit a null item.
	    initTypeList();
	    
	    requestTypeListData();

	    showProductListByOrder1();
	}

    /**
     * Seeds the popup with the "all" entry and makes it both the current and the last type, so the
     * first comparison in updateProductListView sees no change.
     */
    private void initTypeList(){
	    ProductTypeItem allitem = new ProductTypeItem();
        allitem.mTypeID = null;
        allitem.mTypeName = this.getString(R.string.exhibition_type_item_all);
        mTypeArray.add(allitem);
	    mTypeListAdapter.notifyDataSetChanged();
	    mCurrentProductTypeItem = allitem;
	    mTypeTitleTv.setText(mCurrentProductTypeItem.mTypeName);
	    mLastProductTypeItem = mCurrentProductTypeItem;
    }
	/**
	 * Switches to the "char" list by swapping tab backgrounds and text colours and showing only
	 * list 1; no request is made here.
	 */
	private void showProductListByOrder1(){
	    mOrderBtn1.setBackgroundResource(R.drawable.public_title_tab_focus_state);
	    mOrderBtn2.setBackgroundResource(R.drawable.public_title_tab_normal_state);
	    mOrderBtn1Tv.setTextColor(getResources().getColor(R.color.public_c_text_tab_pre));
	    mOrderBtn2Tv.setTextColor(getResources().getColor(R.color.public_c_text_tab_nm));
	    mProductListView1.setVisibility(View.VISIBLE);
	    mProductListView2.setVisibility(View.GONE);
	    mProductContainerView1.setVisibility(View.VISIBLE);
	    mProductContainerView2.setVisibility(View.GONE);
	}
	/**
	 * Mirror of showProductListByOrder1 for the "hot" list; each list keeps its own rows across
	 * switches.
	 */
	private void showProductListByOrder2(){
	    mOrderBtn1.setBackgroundResource(R.drawable.public_title_tab_normal_state);
	    mOrderBtn2.setBackgroundResource(R.drawable.public_title_tab_focus_state);
	    mOrderBtn2Tv.setTextColor(getResources().getColor(R.color.public_c_text_tab_pre));
	    mOrderBtn1Tv.setTextColor(getResources().getColor(R.color.public_c_text_tab_nm));
	    mProductListView1.setVisibility(View.GONE);
	    mProductListView2.setVisibility(View.VISIBLE);
	    mProductContainerView2.setVisibility(View.VISIBLE);
	    mProductContainerView1.setVisibility(View.GONE);
	}
	/**
	 * Toggles the type popup, but while only the "all" entry exists it requests the types from the
	 * server instead of opening a list with one row.
	 */
	private void exchangeTypeList(){
   	    if(mTypeArray.size()<=1){
   	    	requestTypeListData();
   		} else {
   			if(mTypeListLayout.getVisibility()==View.GONE && mTypeArray.size()>1){
   				mTypeListLayout.setVisibility(View.VISIBLE);
   				mTypeTitleIcon.setSelected(true);
   			} else {
   				mTypeListLayout.setVisibility(View.GONE);
   				mTypeTitleIcon.setSelected(false);
   			}
			// Rebinding the rows makes getView recompute which type is highlighted against
			// mCurrentProductTypeItem.
			mTypeListAdapter.notifyDataSetChanged();
	    }
	}
	
    /**
     * Clears both lists and resets their AutoListViews only when the picked type differs by name
     * from the previous one, so tapping the active type leaves the loaded rows in place.
     */
    private void updateProductListView(){
    	//对比类型，在类型不同时重新装载产品列表
    	if(!mLastProductTypeItem.mTypeName.equals(mCurrentProductTypeItem.mTypeName)){
    		mProducts_1.clear();
    		mProductListAdapter1.notifyDataSetChanged();
    	    mProductListView1.resetView();
    	    mProductListAdapter1.notifyRefreshing(false);
    	    mProductListView1.prepareForRefresh();
    	    mProducts_2.clear();
    	    mProductListAdapter2.notifyDataSetChanged();
    	    mProductListView2.resetView();
    	    mProductListAdapter2.notifyRefreshing(false);
    	    mProductListView2.prepareForRefresh();
        }
    }
    
    /**
     * Cancels any type request still running so only the newest response reaches
     * onGetTypeListData.
     */
    private void requestTypeListData(){
		if(mGetTypeListTask != null)
			mGetTypeListTask.cancel(true);
    	mGetTypeListTask = new GetTypeListTask();
		String url = URLHandler.getReqeust("producttype");
		mGetTypeListTask.execute(url);
    }
    /**
     * Rebuilds mTypeArray from a JSON array of type objects, re-adding the "all" entry first so it
     * stays at index 0; the response code is logged but not checked.
     */
    private void onGetTypeListData(int responsecode, String result) {
    	sLogger.d("---onGetTypeListData----responsecode:"+responsecode+", result:"+result);
		// An empty or null body leaves the current type list unchanged.
		if (result == null || result.length() == 0){
 			return;
 		}
 		try {
 			// A body that is not a JSON array throws here, before the clear, so the previous
 			// entries survive that case.
 			JSONArray array = new JSONArray(result);
 			int length = array.length();
            mTypeArray.clear();
            ProductTypeItem allitem = new ProductTypeItem();
            allitem.mTypeID = null;
            allitem.mTypeName = this.getString(R.string.exhibition_type_item_all);
            mTypeArray.add(allitem);
 			for (int i=0; i<length; ++i) {
 				ProductTypeItem item = new ProductTypeItem((JSONObject) array.get(i));
 				mTypeArray.add(item);
 			}
		 	mTypeListAdapter.notifyDataSetChanged();
 		}
 		catch(JSONException e){
 			e.printStackTrace();
 		} }
    
    /**
     * Retry handler for list 1: reloads the types too, hides the failure view, shows the list
     * again and asks for the first page.
     */
    private void refreshProductList1(){
    	sLogger.i("----refreshProductList1-----");
    	requestTypeListData();
    	mLoadingFailedView1.setVisibility(View.GONE);
    	mProductListView1.setVisibility(View.VISIBLE);
    	mProductListView1.prepareForRefresh();
    	requestProductList_1(true);
    }
    
    /**
     * Builds the product URL for list 1 and starts a new task, cancelling the previous one so an
     * older response cannot overwrite newer rows.
     */
    private void requestProductList_1(boolean refresh){
    	sLogger.i("----requestProductList_1-----refresh:"+refresh);
		if(mGetProductListTask1 != null)
			mGetProductListTask1.cancel(true);
		String url = URLHandler.getReqeust("product");
		// A refresh asks only for a length, with no page number, while load-more computes the next
		// page from the rows already held.
		if(refresh){//刷新产品列表
    		url += "?length="+PAGE_MAX_NUM;
		} else {//载入更多
    		// Integer division gives the next page: with 20 rows and a page size of 10, 20/10 + 1
    		// = 3.
    		int index = mProducts_1.size()/PAGE_MAX_NUM + 1;
    		url += "?page="+index+"&length="+PAGE_MAX_NUM;
		}
		// The "all" entry has a null id, so no ptid parameter is added and every type is
		// requested.
		if(mCurrentProductTypeItem.mTypeID!=null){
    		url += "&ptid="+mCurrentProductTypeItem.mTypeID;
		}
		url += "&order="+"char";
    	sLogger.i("----requestProductList_1-----url:"+url);

    	mGetProductListTask1 = new GetProductList_1_Task();
    	mGetProductListTask1.refresh = refresh;
    	mGetProductListTask1.execute(url);
    }   
    /**
     * Handles a finished list 1 request: an error code hides the list on refresh or marks only the
     * footer failed on load-more; otherwise the JSON rows replace the list on refresh or are
     * appended on load-more.
     */
    private void onGetProductList_1(int responsecode, boolean refresh, String result) {
    	sLogger.d("---onGetProductList_1----responsecode:"+responsecode+", result:"+result);
		mLoadingFailedView1.setVisibility(View.GONE);
		// A non-empty return means the request failed; the helper is given the failure view and
		// the response code for that.
		String errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView1, "15", "product", null, responsecode);
		if ( !TextUtils.isEmpty(errorCode)){
			sLogger.i("Error Happened:"+errorCode);
	    	if(mProductListAdapter1!=null){
	    		if(refresh){
	    			mProductListView1.setVisibility(View.GONE);
	    			mProductListAdapter1.notifyRefreshingFailed();
	    		} else {
	    	    	mLoadingFailedView1.setVisibility(View.GONE);
		    		mProductListAdapter1.notifyLoadingFailed();
	    		} }
		} else {
			try {
	    		mProductListView1.setVisibility(View.VISIBLE);
				JSONArray array = new JSONArray(result);
				int length = array.length();
				// Stored so ProductList_1_Adapter.onLoadRequested can stop paging after a short
				// page.
				mGetNumber1 = length;
				
				if(refresh){//刷新产品列表
	            	mProducts_1.clear();
	            	for (int i=0; i<length; ++i) {
						ProductItem item = new ProductItem((JSONObject) array.get(i));
	            		if(item != null) {
	            			mProducts_1.add(item);
	            	} }
	            	mProductListAdapter1.notifyDataSetChanged();
	            	mProductListAdapter1.notifyRefreshingCompleted();
			    	// A refresh that returns zero rows hides the list and lets ErrorCodec show its
			    	// empty-result state in the failure view.
			    	if (mProducts_1.size()==0){
			    		mProductListView1.setVisibility(View.GONE);
			    		ErrorCodec.handleNothingError(mLoadingFailedView1);
			    	}
		    	} else {//载入更多
	            	for (int i=0; i<length; ++i) {
	            		ProductItem item = new ProductItem((JSONObject) array.get(i));
	            		if(item != null) {
	            			mProducts_1.add(item);
	            	} }
	            	mProductListAdapter1.notifyDataSetChanged();
	            	// Example: a load-more that returns 7 rows, fewer than 10, switches the footer
	            	// to "no more"; exactly 10 keeps it open.
	            	if(mGetNumber1 < PAGE_MAX_NUM){
	    	    		mProductListAdapter1.notifyNoMoreLoading();
	            	} else {
	    	    		mProductListAdapter1.notifyMoreLoading();
	            	} } }
			catch (JSONException e) {
				e.printStackTrace();
	    		// Parse failures on refresh hide the list and report error code "002" through the
	    		// failure view; on load-more only the adapter footer is marked failed.
	    		if(refresh){
	    			mProductListView1.setVisibility(View.GONE);
	    			mProductListAdapter1.notifyRefreshingFailed();
	    			ErrorCodec.checkAndHandleRequestError(mLoadingFailedView1, "15", "product", "002", responsecode);
	    		} else {
	    			mProductListAdapter1.notifyLoadingFailed();
		    } } } }

    /**
     * Retry handler for list 2; same steps as refreshProductList1 against the "hot" list's views.
     */
    private void refreshProductList2(){
    	sLogger.i("----refreshProductList2-----");
    	requestTypeListData();
    	mLoadingFailedView2.setVisibility(View.GONE);
    	mProductListView2.setVisibility(View.VISIBLE);
    	mProductListView2.prepareForRefresh();
    	requestProductList_2(true);
    	
    }
    
    /**
     * Same URL rules as requestProductList_1, but counted from mProducts_2 and ordered by "hot".
     */
    private void requestProductList_2(boolean refresh){
    	sLogger.i("----requestProductList_2-----refresh:"+refresh);
		if(mGetProductListTask2 != null)
			mGetProductListTask2.cancel(true);
		String url = URLHandler.getReqeust("product");
		if(refresh){//刷新产品列表
    		url += "?length="+PAGE_MAX_NUM;
		} else {//载入更多
    		int index = mProducts_2.size()/PAGE_MAX_NUM + 1;
    		url += "?page="+index+"&length="+PAGE_MAX_NUM;
		}
		if(mCurrentProductTypeItem.mTypeID!=null){
    		url += "&ptid="+mCurrentProductTypeItem.mTypeID;
		}
		url += "&order="+"hot";
    	sLogger.i("----requestProductList_2-----url:"+url);
    	
    	mGetProductListTask2 = new GetProductList_2_Task();
    	mGetProductListTask2.refresh = refresh;
    	mGetProductListTask2.execute(url);
    }   
    /**
     * Same flow as onGetProductList_1 for list 2, except a parse failure is handled like a request
     * error, without the extra ErrorCodec call.
     */
    private void onGetProductList_2(int responsecode, boolean refresh, String result) {
    	sLogger.d("---onGetProductList_2----responsecode:"+responsecode+", result:"+result);
		mLoadingFailedView2.setVisibility(View.GONE);
		String errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView2, "15", "product", null, responsecode);
		if ( !TextUtils.isEmpty(errorCode)){
			sLogger.i("Error Happened:"+errorCode);
	    	if(mProductListAdapter2!=null){
	    		if(refresh){
	    			mProductListView2.setVisibility(View.GONE);
	    			mProductListAdapter2.notifyRefreshingFailed();
	    		} else {
	    	    	mLoadingFailedView2.setVisibility(View.GONE);
		    		mProductListAdapter2.notifyLoadingFailed();
	    		} }
		} else {
			try {
	    		mProductListView2.setVisibility(View.VISIBLE);
				JSONArray array = new JSONArray(result);
				int length = array.length();
				// Read by ProductList_2_Adapter.onLoadRequested to decide whether to ask for
				// another page.
				mGetNumber2 = length;
				
				if(refresh){//刷新产品列表
	            	mProducts_2.clear();
	            	for (int i=0; i<length; ++i) {
						ProductItem item = new ProductItem((JSONObject) array.get(i));
	            		if(item != null) {
	            			mProducts_2.add(item);
	            	} }
	            	mProductListAdapter2.notifyDataSetChanged();
	            	mProductListAdapter2.notifyRefreshingCompleted();
			    	if (mProducts_2.size()==0){
			    		mProductListView2.setVisibility(View.GONE);
			    		ErrorCodec.handleNothingError(mLoadingFailedView2);
			    	}
		    	} else {//载入更多
	            	for (int i=0; i<length; ++i) {
	            		ProductItem item = new ProductItem((JSONObject) array.get(i));
	            		if(item != null) {
	            			mProducts_2.add(item);
	            	} }
	            	mProductListAdapter2.notifyDataSetChanged();
	            	if(mGetNumber2 < PAGE_MAX_NUM){
	    	    		mProductListAdapter2.notifyNoMoreLoading();
	            	} else {
	    	    		mProductListAdapter2.notifyMoreLoading();
	            	} } }
			catch (JSONException e) {
				e.printStackTrace();
		    	if(mProductListAdapter2!=null){
		    		if(refresh){
		    			mProductListView2.setVisibility(View.GONE);
		    			mProductListAdapter2.notifyRefreshingFailed();
		    		} else {
		    	    	mLoadingFailedView2.setVisibility(View.GONE);
			    		mProductListAdapter2.notifyLoadingFailed();
		    } } } } }


    /**
     * Returns the icon for a URL from the cache or from a file saved by an earlier download; on a
     * miss it returns null and starts a download whose completion refreshes the list given by
     * listindex.
     */
    public Drawable getItemIcon(int listindex, String urlstr)
    {
		Drawable d = null;
		if(urlstr==null || urlstr.length()==0){
			return d;
		}
		// containsKey is true for the null placeholder too, so a pending download returns null
		// here without starting a second one.
		if (mProcuctIconsBuffer.containsKey(urlstr)) {
			d = mProcuctIconsBuffer.get(urlstr);
		} else {
		  	d = Utility.getDrawableFromFile(this, Utility.getFilenameFromUrl(urlstr));
		    if(d != null){
				mProcuctIconsBuffer.put(urlstr, d);
			} else {
				// Placeholder entry recorded before the download starts, so repeated row binds
				// during the download skip it.
				mProcuctIconsBuffer.put(urlstr, null);
				GetItemIconTask task = new GetItemIconTask(this, listindex, urlstr);
				task.execute(urlstr);
			} }
		return d; }
    /**
     * Downloads one icon, then loads it from the saved file into the shared cache and refreshes
     * the list that asked for it.
     */
    private class GetItemIconTask extends PictureDownloadTask{  
    	public int mIndex;
    	public String mUrl;
    	public Context mContext;
    	public GetItemIconTask(Context context, int listindex, String urlstr){
    		super(context, "");
    		mIndex = listindex;
    		mUrl = urlstr;
    		mContext = context;
    	}
    	@Override  
    	protected void onPostExecute(String result) {
    		// The saved file is read back by a name derived from the URL, the same way getItemIcon
    		// looks it up; a null result is cached as well.
    		Drawable d = Utility.getDrawableFromFile(mContext, Utility.getFilenameFromUrl(mUrl));
			mProcuctIconsBuffer.put(mUrl, d);
    		switch(mIndex){
    		case LIST_INDEX_1:
    			if(mProductListAdapter1!=null){
    			    mProductListAdapter1.notifyDataSetChanged();
    			}
    			break;
    		case LIST_INDEX_2:
    			if(mProductListAdapter2!=null){
    			    mProductListAdapter2.notifyDataSetChanged();
    			}
    			break;
    		} }
    }
    
    /**
     * Hides the type popup and clears the arrow icon's selected state.
     */
    private void closeTypeList(){
        mTypeListLayout.setVisibility(View.GONE);
        mTypeTitleIcon.setSelected(false);
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Type popup tap: make the tapped type current, update the title, clear the lists if the
		// type changed, then remember it as the last type; the order matters because
		// updateProductListView compares the two.
		if(parent==mTypeListView){
			if(mTypeArray.size()>0){
				ProductTypeItem item = mTypeArray.get(position);
				closeTypeList();
				mCurrentProductTypeItem = item;
        		mTypeTitleTv.setText(mCurrentProductTypeItem.mTypeName);
        		updateProductListView();
        		mLastProductTypeItem = mCurrentProductTypeItem;
    	    }
		} else {
    		// Product tap: the row view's tag is passed to ProductDetailActivity as the "pid"
    		// extra.
    		Intent intent = new Intent(this, ProductDetailActivity.class);
    		intent.putExtra("pid", (String)view.getTag());
    		startActivity(intent);
	} }

	@Override
	protected void onPause() {
		// Closes the popup so it is not still open when the screen comes back.
		closeTypeList();
		super.onPause();
	}
	/**
	 * Request for list 1 that remembers whether it is a refresh or a load-more, since the response
	 * handler branches on that flag.
	 */
	class GetProductList_1_Task extends HttpGetTask{  
    	boolean refresh = false;
    	long costtime = 0;
		@Override
		protected void onPreExecute() {
	    	super.onPreExecute();
			// costtime holds the start time until onPostExecute turns it into the elapsed
			// milliseconds.
			costtime = System.currentTimeMillis();
		}  
        @Override
        protected void onProgressUpdate(Integer[]... progress) {  
            super.onProgressUpdate(progress);  
        }
		@Override
		protected void onCancelled() {
	    	super.onCancelled();
		}
		@Override
		protected void onPostExecute(String result) {
	    	// The response code is read from the task and passed on with the refresh flag set by
	    	// requestProductList_1.
	    	onGetProductList_1(getResponseCode(), refresh, result);
			costtime = System.currentTimeMillis() - costtime;
		} }
	class GetProductList_2_Task extends HttpGetTask{  
    	boolean refresh = false;
    	long costtime = 0;
		@Override
		protected void onPreExecute() {
	    	super.onPreExecute();
			costtime = System.currentTimeMillis();
		}  
        @Override
        protected void onProgressUpdate(Integer[]... progress) {  
            super.onProgressUpdate(progress);  
        }
		@Override
		protected void onCancelled() {
	    	super.onCancelled();
		}
		@Override
		protected void onPostExecute(String result) {
	    	onGetProductList_2(getResponseCode(), refresh, result);
			costtime = System.currentTimeMillis() - costtime;
		} }
	/**
	 * Request for the type list; only onPostExecute adds behaviour, handing the body and response
	 * code to onGetTypeListData.
	 */
	class GetTypeListTask extends HttpGetTask{  
		@Override
		protected void onPreExecute() {
	    	super.onPreExecute();
		}  
        @Override
        protected void onProgressUpdate(Integer[]... progress) {  
            super.onProgressUpdate(progress);  
        }
		@Override
		protected void onCancelled() {
	    	super.onCancelled();
		}
		@Override
		protected void onPostExecute(String result) {
	    	onGetTypeListData(getResponseCode(), result);
		} }
	/**
	 * Adapter for list 1 over mProducts_1; it also answers the list's load-more and refresh
	 * callbacks with requests.
	 */
	class ProductList_1_Adapter extends AutoListAdapter {
		@Override
		public int getCount() {
			return mProducts_1.size();
	    }
		@Override
		public Object getItem(int position) {
    	    return mProducts_1.get(position);
	    }
	    @Override
    	public long getItemId(int position) {
    	    return position;
	    }
	    @Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
	    	ProductItem item = mProducts_1.get(position);
	    	// New rows are ProductItemView instances tagged LIST_INDEX_1 so their icon downloads
	    	// refresh this adapter.
	    	if (convertView == null)
	    		convertView = new ProductItemView(ExhibitionMainActivity.this, LIST_INDEX_1);
	    	if (convertView instanceof ProductItemView) {
	    		((ProductItemView)convertView).BindView(item);
	        }
	        return convertView;
	    }
	    @Override
	    public void onLoadRequested(int index) {
	    	// A last page shorter than PAGE_MAX_NUM means no more rows; otherwise the next page is
	    	// requested, but only when rows already exist to page after.
	    	if(mGetNumber1 < PAGE_MAX_NUM){
	    		notifyNoMoreLoading();
	    	} else {
	    		notifyMoreLoading();
	    		if(mProducts_1.size() > 0){
	        		ProductItem lastitem = mProducts_1.get(mProducts_1.size()-1);
		    		mListFromIndex1 = lastitem.mID;
	    			requestProductList_1(false);
	    	} } }
	    @Override
        public void onRefreshRequested(boolean refresh) {
	    	// Pull-to-refresh always asks for the first page, which replaces the rows.
	    	requestProductList_1(true);
	} }
	/**
	 * Adapter for list 2 over mProducts_2; same rules as ProductList_1_Adapter, tagging rows with
	 * LIST_INDEX_2.
	 */
	class ProductList_2_Adapter extends AutoListAdapter {
		@Override
		public int getCount() {
			return mProducts_2.size();
	    }
		@Override
		public Object getItem(int position) {
    	    return mProducts_2.get(position);
	    }
	    @Override
    	public long getItemId(int position) {
    	    return position;
	    }
	    @Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
	    	ProductItem item = mProducts_2.get(position);
	    	if (convertView == null)
	    		convertView = new ProductItemView(ExhibitionMainActivity.this, LIST_INDEX_2);
	    	if (convertView instanceof ProductItemView) {
	    		((ProductItemView)convertView).BindView(item);
	        }
	        return convertView;
	    }
	    @Override
	    public void onLoadRequested(int index) {
	    	// Same end-of-list test as list 1, using the row count of list 2's last page.
	    	if(mGetNumber2 < PAGE_MAX_NUM){
	    		notifyNoMoreLoading();
	    	} else {
	    		notifyMoreLoading();
	    		if(mProducts_2.size() > 0){
	        		ProductItem lastitem = mProducts_2.get(mProducts_2.size()-1);
		    		mListFromIndex2 = lastitem.mID;
	    			requestProductList_2(false);
	    	} } }
	    @Override
        public void onRefreshRequested(boolean refresh) {
	    	requestProductList_2(true);
	} }
	/**
	 * Popup adapter over mTypeArray that marks the row matching the current type as selected.
	 */
	class TypeListAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;
	    public TypeListAdapter(Context context) {
	        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    @Override
	    public int getCount() {
	        return mTypeArray.size();
	    }
		@Override
		public Object getItem(int position) {
			return mTypeArray.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
	    }
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	// Recycled rows are rebound and their selected state is reset first, so a highlight
	    	// from an earlier row does not carry over.
	    	if (convertView == null)
	            convertView = mInflater.inflate(R.layout.public_popup_listview_item, null);
	        TextView nametv = (TextView)convertView.findViewById(R.id.name);
	        nametv.setSelected(false);
	        // The "all" row is highlighted only when the current type has a null id; other rows
	        // match by id ignoring case, e.g. "A3" matches "a3".
	        if(mTypeArray.get(position).mTypeID==null){
	        	if(mCurrentProductTypeItem.mTypeID==null)
	        	    nametv.setSelected(true);
	        } else {
	    	    if(mCurrentProductTypeItem.mTypeID!=null
	    		&& mCurrentProductTypeItem.mTypeID.equalsIgnoreCase(mTypeArray.get(position).mTypeID)){
	    	        nametv.setSelected(true);
	    	} }
	    	nametv.setText(mTypeArray.get(position).mTypeName);
	        return convertView;
	    } }

}
