/*
 * Shows the current user's arrangement as a list. onCreate wires the views and starts one HTTP GET
 * for the "mytrip" request. GetArrangeList.onPostExecute checks the response for errors,
 * parseArrangeList rebuilds mArrangeList from the JSON body, and ArrangeListAdapter renders each
 * entry by calling its renderUI. mGetArrangeTask is the single in-flight request: it is set when a
 * request starts, cleared when its result arrives, and cancelled in onDestroy. The retry button
 * and the no-content view both go through onRefreshClick, which shows the loading view and
 * requests again.
 */
package universal.meeting.arrangement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpGetTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;

public class MyArrange extends AnayzerActivity
{

	private static final MyLogger sLogger = MyLogger.getLogger( "MyArrange" );
	private BaseAdapter mAdapter;
	private ListView lv_arrange;
	private View mLoadingView;
	private View mLoadingFailedView;
	private View tv_no_content;
	
	
	/**
	 * Backing data for the adapter; parseArrangeList rebuilds it in place, so the adapter keeps
	 * the same list reference.
	 */
	private ArrayList<ArrangeObj> mArrangeList = new ArrayList<ArrangeObj>(); 
    /**
     * Non-null only while a request is outstanding; requestArrangeList uses it to refuse a second
     * concurrent request.
     */
    private GetArrangeList mGetArrangeTask;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_my_arrange );
		
        setBackButton( findViewById( R.id.nav_back_btn ) );

        lv_arrange = (ListView)findViewById( R.id.lv_arrange );

        mLoadingView = findViewById( R.id.include_layout_loading );
        mLoadingFailedView = findViewById( R.id.include_layout_loading_failed );
        tv_no_content = findViewById( R.id.tv_no_content );  
        
        
        if(tv_no_content != null){
        	tv_no_content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onRefreshClick();
					
				}
			});
        }
        
        // The retry button sits inside the included failure layout, so it is looked up there
        // rather than in the activity's root view.
        View retry = mLoadingFailedView.findViewById( R.id.public_btn_loading_failed_retry );
        if ( retry != null ) {
            retry.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                	onRefreshClick();
                }
            } );
        }
        
        mAdapter = new ArrangeListAdapter();
        lv_arrange.setAdapter( mAdapter );
        
        requestArrangeList();
        
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ( mGetArrangeTask != null ) {
            mGetArrangeTask.cancel( true );
            mGetArrangeTask = null;
        }
    }
	
	private void onRefreshClick(){
        // Shows the loading indicator before requesting; GetArrangeList hides it again once a
        // result arrives, whatever the outcome.
        mLoadingView.setVisibility( View.VISIBLE );
        tv_no_content.setVisibility( View.GONE );

        requestArrangeList();

	}
	
	 private void requestArrangeList() {
	        // Repeated taps while a request is pending are ignored, because the field is only
	        // cleared in onPostExecute.
	        if ( mGetArrangeTask == null ) {
	            mGetArrangeTask = new GetArrangeList();
	            String targetURL = URLHandler.getReqeust( "mytrip" );
	            mGetArrangeTask.execute( targetURL );
	        }
	    }
	 
	 
	 /**
	  * Returns true only when the body is non-empty, valid JSON and yields at least one entry;
	  * otherwise it returns false, which the caller reports as error "002".
	  */
	 private boolean parseArrangeList( String result ) {
	        boolean bRes = false;

	        if ( !TextUtils.isEmpty( result ) ) {
        		// The list is cleared before parsing, so a body that fails to parse leaves it
        		// empty rather than holding the previous result.
        		mArrangeList.clear();
	            try {
	            	
	            	JSONObject jObj = new JSONObject(result);
	            	JSONObject jItem = jObj.optJSONObject("driver");
					ArrangeObj ao = null;
					// A missing "driver" object still contributes an entry via getEmptyObject
					// whenever that returns non-null; "lodgement" and "groups" are simply skipped
					// when absent.
					if(jItem != null){
	            	ao = ArrangeStation.getFromJSONObject(jItem);
					}else{
						ao = ArrangeStation.getEmptyObject();
					}
        			
					if(ao != null){
        				mArrangeList.add(ao);
        			}
					
					ao = null;
					jItem = jObj.optJSONObject("lodgement");
					if(jItem != null){
						ao = ArrangeLodging.getFromJSONObject(jItem);
					}
					
					if(ao != null){
						mArrangeList.add(ao);
					}
					
					ao = null;
					// The order of the additions fixes the row order: driver first, then
					// lodgement, then groups.
					JSONArray jArray = jObj.optJSONArray("groups");
					if(jArray != null){
					ao = ArrangeGroup.getFromJSONArray(jArray);
					}
					
					if(ao != null){
						mArrangeList.add(ao);
					}

					// Both branches hide tv_no_content; only the list visibility and the return
					// value differ.
					if(mArrangeList.size()<1){
						tv_no_content.setVisibility(View.GONE );
						lv_arrange.setVisibility(View.GONE);
					}else{
						tv_no_content.setVisibility(View.GONE );
						lv_arrange.setVisibility(View.VISIBLE);
						bRes = true;
					}
					
	                              

	            } catch ( JSONException e ) {
	                e.printStackTrace();
	            }
	        }
	        return bRes;
	    }
	 
	    private class ArrangeListAdapter extends BaseAdapter {

	        @Override
	        public int getCount() {
	            return mArrangeList == null ? 0 : mArrangeList.size();
	        }

	        @Override
	        public Object getItem( int position ) {
	            return mArrangeList == null ? null : mArrangeList.get( position );
	        }

	        @Override
	        public long getItemId( int position ) {
	            return position;
	        }

	        @Override
	        public View getView( int position, View convertView, ViewGroup parent ) {
	            View vRes;
	            // Rows are recycled: a supplied convertView is reused, and renderUI fills its
	            // content again on every call.
	            if ( convertView != null ) {
	                vRes = convertView;
	            } else {
	                vRes = (ViewGroup)getLayoutInflater().inflate( R.layout.arrange_item, null );
	            }
	            ArrangeObj ao = (ArrangeObj)mArrangeList.get( position );
	            ao.renderUI(MyArrange.this, vRes );

	            return vRes;
	        }
	        
	    }
	    
	    private class GetArrangeList extends HttpGetTask {

	        @Override
	        protected void onPostExecute( String result ) {
	            sLogger.i( "GetArrangeList: " + result );
	            // Cleared first so that requestArrangeList accepts the next refresh.
	            mGetArrangeTask = null;

	            mLoadingView.setVisibility( View.GONE );
	            mLoadingFailedView.setVisibility( View.GONE );
	            
	            
	            // An empty return means no request-level error was found for the response code; a
	            // non-empty code is only logged here.
	            String errorCode = ErrorCodec.checkAndHandleRequestError( mLoadingFailedView, "05", "mytrip", null, getResponseCode() );
	            
	            if ( !TextUtils.isEmpty( errorCode ) ) {
	                sLogger.i( "Error Happened:" + errorCode );
	            } else if ( !parseArrangeList( result ) ) {
	                errorCode = ErrorCodec.checkAndHandleRequestError( mLoadingFailedView, "05", "mytrip", "002", getResponseCode() );
	                sLogger.i( "Error Happened:" + errorCode );
	            } else if ( mArrangeList.size() < 1 ) {
	                ErrorCodec.handleNothingError( mLoadingFailedView);
	            } else {
	                // Only a successful parse with entries refreshes the adapter; the error paths
	                // leave the list as parseArrangeList left it.
	                mAdapter.notifyDataSetChanged();
	            }
	        }
	    }
	    
	    
	@Override
	public void onBackPressed() {
		sLogger.i("onBackPressed ");
		super.onBackPressed();
	}
    
    
}
