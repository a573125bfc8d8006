/*
 * Lists votes fetched with the "votelist" request and opens either the voting screen or the result
 * screen for the tapped item. The adapter's refresh callback and the retry button start
 * GetVoteItemListTask. That task shows the loading view, checks the response code through
 * ErrorCodec, and hands the body to onGetVoteItemListTask to rebuild voteItems. The tapped item is
 * stored in the public vi field, and the activity exposes itself through the static self.
 * VoteContentActivity reads the item from here rather than from intent extras.
 */
package universal.meeting.vote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpGetTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;
import universal.meeting.view.AutoListAdapter;
import universal.meeting.view.AutoListView;

public class VoteMainActivity extends AnayzerActivity{
	
	AutoListView mVoteList;
	private int index;
	
	private View      mLoadingView;
	private View      mLoadFailView;
	private GetVoteItemListTask mGetVoteItemListTask;
	
	public VoteItem vi;
	
	public static class VoteItemHolder {
	    public TextView voteZmView;
	    public TextView voteNameView;
	    public TextView voteNumView;
	    public TextView voteStatusView;
	}
    
	private final static MyLogger sLogger=MyLogger.getLogger("VoteMainActivity");
	
	/**
	 * Set in onCreate and not cleared in this class, so it refers to the most recently created
	 * instance.
	 */
	static VoteMainActivity self;
	public static VoteMainActivity getMainActivity(){
		return self;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_activity_main);
		resetModuleTitle();

		mVoteList=(AutoListView)findViewById(R.id.vote_item_list);
		self=this;  
		mLoadingView = findViewById(R.id.layout_loading);
		mLoadFailView = findViewById(R.id.layout_loading_failed);
		View btnRetry = mLoadFailView.findViewById( R.id.public_btn_loading_failed_retry);
		if(btnRetry!=null) {
		    btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionGetVoteItemListTask();
                }
            });
		}

		// The list stays hidden until a fetch returns at least one item.
		mVoteList.setVisibility(View.GONE);
		mVoteList.setAdapter(listAdapter);
		mVoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are shifted down by one before indexing voteItems, so position 3
				// selects voteItems.get(2).
				index=position-1;
				vi=voteItems.get(index);
				
				Intent intent=new Intent();
				// Only a vote that is still open and not yet voted on goes to the voting screen.
				// Ended or already-voted votes go to the result screen with VOTE_ACTION_VIEW.
				if(!vi.isEnd&&!vi.isVoted)
					intent.setClass(VoteMainActivity.this,VoteContentActivity.class);
				else{
					intent.putExtra(VoteContentActivity.VOTE_ACTION, VoteContentActivity.VOTE_ACTION_VIEW);
					intent.setClass(VoteMainActivity.this,VoteResultActivity.class);
				}
				startActivity(intent);
			}
		});
		
		Button navbackbtn = (Button)findViewById(R.id.nav_back_btn);
		setBackButton(navbackbtn);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Rebinds the rows on return, so changes made to the shared VoteItem objects while another
		// screen was on top are redrawn.
		if(listAdapter!=null)
			listAdapter.notifyDataSetChanged();
	}
	ArrayList<VoteItem> voteItems=new ArrayList<VoteItem>();
	VoteListAdapter listAdapter=new VoteListAdapter();
	/**
	 * True while a fetch is in progress; onLoadRequested checks it.
	 */
	boolean refreshing=false;
	int testnum=0;
	Handler mHandler=new Handler();
	
	private void ActionGetVoteItemListTask(){
		refreshing=true;
        String url=URLHandler.getReqeust("votelist");
    	mGetVoteItemListTask=new GetVoteItemListTask();
		mGetVoteItemListTask.setTaskName("GetVoteItemListTask");
		mGetVoteItemListTask.execute(url);
    }
	/**
	 * Clears and refills voteItems from a JSON array of vote objects. A parse failure shows the
	 * failure view with code "002". An empty array shows the nothing-found view. Only a non-empty
	 * list makes the list visible. Every branch calls notifyRefreshingCompleted so the list leaves
	 * its refreshing state.
	 */
	private void onGetVoteItemListTask(String result){
		sLogger.v("onGetVoteItemListTask:"+ result);
		
		if(voteItems==null)
			voteItems=new ArrayList<VoteItem>();
			
		// Reset before parsing, so refreshing is false on every return path.
		refreshing=false;  
		voteItems.clear();
		
		try {
			JSONArray ja=new JSONArray(result);
			
			int jaL=ja.length();
			for (int i=0;i<jaL;i++){
				// A non-object element or a bad array read throws out of the loop and is caught
				// below, since the catch takes any Exception, including ClassCastException.
				// Missing keys inside an element are handled by VoteItem.getFromJSON itself.
				VoteItem vi=VoteItem.getFromJSON((JSONObject)ja.get(i));
				voteItems.add(vi);
			}
		} catch (Exception e) {
			e.printStackTrace();
            listAdapter.notifyDataSetChanged();
            listAdapter.notifyRefreshingCompleted();
            mVoteList.setVisibility(View.GONE);
            
		    ErrorCodec.checkAndHandleRequestError(mLoadFailView, "13", "votelist", "002", 200);
			return;
		}
		if(voteItems.size()<1){
            listAdapter.notifyDataSetChanged();
            listAdapter.notifyRefreshingCompleted();
            mVoteList.setVisibility(View.GONE);
            
		    ErrorCodec.handleNothingError(mLoadFailView);
		}else{
		    mVoteList.setVisibility(View.VISIBLE);
            listAdapter.notifyDataSetChanged();
            listAdapter.notifyRefreshingCompleted();
		}
	}

	private class GetVoteItemListTask extends HttpGetTask { 

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingView();
		}
		
        @Override
        protected void onPostExecute(String result) {
            sLogger.v("GetVoteItemListTask onPostExecute() ---> Enter");
            
            /*hide loading ui*/
            mLoadingView.setVisibility(View.GONE);
            mLoadFailView.setVisibility(View.GONE);
            
            /*check error*/
            String errorCode = ErrorCodec.checkAndHandleRequestError(mLoadFailView, "13", "votelist", null, getResponseCode());
            // A non-empty code means ErrorCodec treated the response as failed. The list is hidden
            // and the body is not parsed.
            if(!TextUtils.isEmpty(errorCode)){
                /*failed*/
                sLogger.i("Error Happened:" + errorCode);
                
                /*feed back*/
                listAdapter.notifyDataSetChanged();
                listAdapter.notifyRefreshingCompleted();
                mVoteList.setVisibility(View.GONE);
            }else{
                /*success*/
                onGetVoteItemListTask(result);
                
                sLogger.v("GetVoteItemListTask onPostExecute() ---> Exit");
            }
        }
    }
	
	private void showLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadFailView.setVisibility(View.GONE);
        TextView tv=(TextView) mLoadingView.findViewById(R.id.hint_text);
        tv.setText(R.string.loading_vote_items);
    }
	
    
	public class VoteListAdapter extends AutoListAdapter {     
        /**
         * Same mapping as in VoteContentActivity: voted items get the voted string and the sub1
         * color.
         */
        private int getStatusId(VoteItem vi){
            return vi.isVoted?R.string.vote_isvoted_str:R.string.vote_unvoted_str;
        }
        private int getColorInt(VoteItem vi){
            return vi.isVoted?getResources().getColor(R.color.public_c_text_sub1_list):getResources().getColor(R.color.public_c_text_sub2_list);
        }
        
        @Override
        public int getCount() {
        	return voteItems.size();
        }

        @Override
        public VoteItem getItem(int position) {
            return voteItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getItemView(int pos, View convertView, ViewGroup root) {
        	// Recycled rows are reused, and every text field and the status color are overwritten,
        	// so nothing stale from an earlier row remains.
        	if(convertView==null)
        		convertView=getLayoutInflater().inflate(R.layout.layout_vote_item, null);
        	
		     TextView titletv= (TextView)convertView.findViewById(R.id.vote_title);
		     TextView statustv= (TextView)convertView.findViewById(R.id.vote_status);
		     TextView numtv= (TextView)convertView.findViewById(R.id.vote_num);
		     
		     VoteItem vi=voteItems.get(pos);
		     
		     String  name=vi.subject;
		     String status=getString(getStatusId(vi));
		     int num=vi.num;
		     
		     // Rows are numbered from pos+1, so the first item shows "1. subject".
		     titletv.setText(String.valueOf(pos+1)+". "+name);
			 numtv.setText(String.valueOf(num)+getString(R.string.vote_num));
			 statustv.setText(status);
			 statustv.setTextColor(getColorInt(vi));
        	
			 return convertView;
        }


        @Override
        public void onLoadRequested(int page) {
            if (!refreshing) {
                notifyNoMoreLoading();
            }
        }

        @Override
        public void onRefreshRequested(boolean manual) {
        	ActionGetVoteItemListTask();
        }
    }
	
}
