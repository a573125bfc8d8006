/*
 * Fetches a list of named phone numbers from the server, shows them in a list, and starts a call
 * when a row's button is pressed. startToGetTelList launches GetTelListTask, whose onPostExecute
 * checks the response, has parseTelList refill mTelList through TelInfo.getFromJSONObject, and
 * refreshes TelAdapter. mRemoteTask holds the request in flight, so only one runs at a time; it is
 * cleared when the result arrives and cancelled in onDestroy.
 */
package universal.meeting.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

public class MeetingServiceActivity extends AnayzerActivity implements View.OnClickListener {

	private final static MyLogger sLogger = MyLogger.getLogger("MeetingServiceActivity");
	
	private View mLoadingView;
	private View mLoadingFailedView;
	private ListView lv_tel;
	
	private BaseAdapter mTelAdapter = new TelAdapter();
	private ArrayList<TelInfo> mTelList = new ArrayList<TelInfo>();
	
	/**
	 * Non-null only while a request runs; startToGetTelList starts no other until onPostExecute
	 * clears it.
	 */
	private HttpGetTask mRemoteTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_activity_main);
		
		resetModuleTitle();
		
		mLoadingView = findViewById(R.id.include_layout_loading);
		mLoadingFailedView = findViewById(R.id.include_layout_loading_failed);
		
		setBackButton(findViewById(R.id.nav_back_btn));
		
		lv_tel = (ListView) findViewById(R.id.lv_tel);
		lv_tel.setAdapter(mTelAdapter);
		
		View vRetry = mLoadingFailedView.findViewById(R.id.public_btn_loading_failed_retry);
		if (vRetry != null) {
			vRetry.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					startToGetTelList();
				}
			});
		}
		
		startToGetTelList();
	}
	
	@Override
	protected void onDestroy() {
		if (mRemoteTask != null) {
			mRemoteTask.cancel(true);
			mRemoteTask = null;
		}
		super.onDestroy();
	}

	
	/**
	 * The list is cleared only after the text parses as a JSON array, so a malformed response
	 * keeps the previous entries; objects for which TelInfo returns null are skipped. The adapter
	 * is refreshed whenever the text is non-empty, even on failure.
	 */
	private boolean parseTelList(String jsonStr) {
		boolean success = false;
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONArray jArray = new JSONArray(jsonStr);
				TelInfo ti = null;
				mTelList.clear();
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObj = jArray.getJSONObject(i);
					ti = TelInfo.getFromJSONObject(jObj);
					if(ti != null)
						mTelList.add(ti);
				}
				success = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mTelAdapter.notifyDataSetChanged();
		}
		return success;
	}
	
	private void startToGetTelList() {
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingFailedView.setVisibility(View.GONE);
		// While a request is in flight, a retry only shows the loading view again.
		if (mRemoteTask == null) {
			mRemoteTask = new GetTelListTask();
			String targetURL = URLHandler.getReqeust("stele");
			sLogger.i("startToGetTelList():"+targetURL);
			mRemoteTask.execute(targetURL);
		}		
	}

	@Override
	public void onClick(View v) {
		// getView set the tag to the row's TelInfo, which is how one listener serves every row.
		TelInfo ti = (TelInfo) v.getTag();
		sLogger.i("onTel:"+ti.mTelNum);
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ti.mTelNum));
        // Any exception from starting the call, such as no handler or a refused permission, is
        // printed and the tap does nothing.
        try {
        	startActivity(intent);
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	
	class TelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTelList == null ? 0 : mTelList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vRes = null;
			// Recycled rows are rebound in full, including the button tag, so a tap reaches the
			// number shown.
			if (convertView == null) {
				vRes = getLayoutInflater().inflate(R.layout.service_tel_list_item, null);
			} else {
				vRes = convertView;
			}
			
			TelInfo ti = mTelList.get(position);
			TextView tv_tel_desc = (TextView) vRes.findViewById(R.id.tv_tel_desc);
			tv_tel_desc.setText(ti.mDesc);
			TextView tv_tel_num = (TextView) vRes.findViewById(R.id.tv_tel_num);
			tv_tel_num.setText(ti.mTelNum);
			View bt_tel = vRes.findViewById(R.id.bt_tel);
			bt_tel.setTag(ti);
			bt_tel.setOnClickListener(MeetingServiceActivity.this);
			
			return vRes;
		}
		
	}
	
	class GetTelListTask extends HttpGetTask {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			sLogger.i("GetTelListTask:"+result);
			
			// Cleared first so a retry can start a new request on every path below, including the
			// early error returns.
			mRemoteTask = null;
			mLoadingView.setVisibility(View.GONE);
			String errorCode = ErrorCodec.checkAndHandleRequestError(
        			mLoadingFailedView,
        			"16",
        			"stele",
        			null,
        			getResponseCode());
        	if (!TextUtils.isEmpty(errorCode)) {
        		sLogger.i("Error Happened:" + errorCode);
        		return;
        	}

        	if (parseTelList(result)) {
        		// An empty array goes to handleNothingError rather than showing an empty list.
        		if (mTelList.size() < 1) {
        			ErrorCodec.handleNothingError(mLoadingFailedView);
        		} else {
        			mTelAdapter.notifyDataSetChanged();
        		}
        	} else {
        		// Text that is not a JSON array is reported with the extra code.
        		errorCode = ErrorCodec.checkAndHandleRequestError(
        				mLoadingFailedView,
        				"16",
            			"stele",
            			"002",
            			getResponseCode());
        		sLogger.i("Error Happened:" + errorCode);
        		return;
        	}					
		}
	}

}
