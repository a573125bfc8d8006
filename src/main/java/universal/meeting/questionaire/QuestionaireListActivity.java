/*
 * Loads the question suits from the server, lists each with a polled or pending status, and opens
 * a pending suit in Questionaire2Activity. onCreate calls getQuestionList, whose
 * GetQuestionListTask passes the response to parseSuitList to refill mSuitList for
 * QuestionSuitAdapter. A preferences file keyed by suit id holds the update time stored when each
 * suit was last opened; initFromJSON compares against it to set timeout, and the row click
 * listener writes it. When an opened suit returns with RESULT_OK, onActivityResult marks it polled
 * in place without reloading.
 */
package universal.meeting.questionaire;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import universal.meeting.util.ToastManager;
import universal.meeting.util.URLHandler;

public class QuestionaireListActivity extends AnayzerActivity {
	
	private final static MyLogger sLogger = MyLogger.getLogger("QuestionaireListActivity");
	
	/**
	 * Passed to startActivityForResult by the row click listener; onActivityResult acts only on
	 * results carrying it.
	 */
	private final static int ACTIVITY_REQ_CODE = 100;
	
	/**
	 * Preferences file mapping a suit id, as a string, to the update time saved when that suit was
	 * last opened.
	 */
	public static String SP_QUESTION_SUIT = "question_suit";
	
	private ListView mListView;
	private View mLoadingView;
	private View mLoadingFailedView;
	private ArrayList<QuestionSuit> mSuitList = new ArrayList<QuestionSuit>(2);
	private QuestionSuitAdapter mAdapter;

	
	/**
	 * Inner class so initFromJSON can read the activity's preferences.
	 */
	private class QuestionSuit{
		
		public int id;
		public String title;
		public boolean isPool;
		public boolean timeout = false;
		public long time;

		public void initFromJSON(JSONObject jobj) {
			//id, title, ispoll, updatetimemillis
			try {
				id = jobj.getInt("id");
				title = jobj.getString("title");
				isPool = jobj.getBoolean("ispoll");
				time = jobj.getLong("updatetimemillis");				
				SharedPreferences sp = getSharedPreferences(SP_QUESTION_SUIT, MODE_PRIVATE);
				// A suit not opened before reads Long.MAX_VALUE, so it never counts as
				// updated. For example, with 1000 stored and 1500 received, the flag
				// is set.
				long lastTimestamp = sp.getLong(String.valueOf(id), Long.MAX_VALUE);
				// The suit counts as updated when its timestamp is newer than the stored one.
				if (time > lastTimestamp) {
					timeout = true;
				} else {
					timeout = false;
				}
				// The new timestamp is stored only when the suit is opened, so the flag holds on
				// every load until then.
			} catch (JSONException e) {
				// A missing or mistyped key leaves the remaining fields at their defaults, and
				// parseSuitList still adds the suit.
				e.printStackTrace();
			}
			
		}		
	}
	
	private class GetQuestionListTask extends HttpGetTask {
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			sLogger.d("------------------------------------------------------");
			sLogger.d("Result: " + result);
			sLogger.d("------------------------------------------------------");
			
			// Both status views are hidden first, so a failed view left from an earlier attempt
			// does not stay up over this result.
			mLoadingView.setVisibility(View.GONE);
			mLoadingFailedView.setVisibility(View.GONE);			
			String errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView,
					"14",
					"pollsuitlist",
					null,
					getResponseCode());			
			if(!TextUtils.isEmpty(errorCode)) {
				sLogger.i("Error Happened:" + errorCode);
				return;
			}
			// With a non-empty body, parseSuitList has already cleared the list, so the adapter is
			// refreshed to drop stale rows before the failure is reported with the extra code.
			if(!parseSuitList(result)) {
				mAdapter.notifyDataSetChanged();
				errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView,
						"14",
						"pollsuitlist",
						"002",
						getResponseCode());
				sLogger.i("Error Happened:" + errorCode);
				return;
			} else {
				// An empty array parses successfully but goes to handleNothingError instead of
				// showing an empty list.
				if(mSuitList.size() < 1) {
					ErrorCodec.handleNothingError(mLoadingFailedView);
				}else {
					mAdapter.notifyDataSetChanged();
				}
			}
			
			
			
		}
	}
	
	/**
	 * Returns false for an empty result or text that is not a JSON array of objects; the list is
	 * cleared first, so a failure part-way leaves only the suits read so far.
	 */
	private boolean parseSuitList(String result) {
		boolean success = false;
		
		if (!TextUtils.isEmpty(result)) {
			mSuitList.clear();
			try {
				JSONArray jarray = new JSONArray(result);
				int length = jarray.length();
				for (int i = 0; i < length; i++) {
					QuestionSuit qs = new QuestionSuit();
					qs.initFromJSON(jarray.getJSONObject(i));
					mSuitList.add(qs);
				}
				success = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return success;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == ACTIVITY_REQ_CODE && resultCode == RESULT_OK) {
			// Mark the returned suit as polled.
			int id = data.getIntExtra("_s_i", -1);
			// Setting isPool and clearing timeout makes the row show the polled status and later
			// taps give the toast; a missing extra gives -1, which matches no suit unless the
			// server sent that id.
			for (QuestionSuit qs : mSuitList) {
				if (qs.id == id) {
					qs.isPool = true;
					qs.timeout = false;
					mAdapter.notifyDataSetChanged();
				}
			}
		} else {
			return;
		}
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionaire_list);
		setBackButton(findViewById(R.id.nav_back_btn));
		
		
		mListView = (ListView) findViewById(R.id.list_question);
		mAdapter = new QuestionSuitAdapter();
		mListView.setAdapter(mAdapter);
		
		mLoadingView = findViewById(R.id.include_layout_loading);
		mLoadingFailedView = findViewById(R.id.include_layout_loading_failed);
		View retry = mLoadingFailedView.findViewById(R.id.public_btn_loading_failed_retry);
		if(retry !=null) {
			retry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getQuestionList();
				}
			});
			
		}
		
		getQuestionList();
		
	}
	
	private void getQuestionList() {
		mLoadingView.setVisibility(View.VISIBLE);
		GetQuestionListTask task = new GetQuestionListTask();
        String targetURL = URLHandler.getReqeust("pollsuitlist");
        task.execute(targetURL);
	}
	
	private class QuestionSuitAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSuitList.size();
		}

		@Override
		public Object getItem(int position) {
			return mSuitList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			QuestionSuit qs = (QuestionSuit) getItem(position);
			
			// Rows are recycled, so title, status, tag and listener are set on every bind to match
			// the current suit.
			if (convertView == null) {
				convertView = LayoutInflater.from(QuestionaireListActivity.this).inflate(
						R.layout.question_suit_list_item, null);
			}
			
			TextView titleView = (TextView) convertView.findViewById(R.id.suit_title);
			TextView statusView = (TextView) convertView.findViewById(R.id.suit_status);
			
			titleView.setText(qs.title);
			
			if (qs.isPool) {
				statusView.setText(R.string.question_suit_status_polled);
				statusView.setTextColor(getResources().getColor(R.color.public_c_text_sub1_list));			
			} else {
				statusView.setText(R.string.question_suit_status_polling);
				statusView.setTextColor(getResources().getColor(R.color.public_c_text_sub2_list));				
			}
			
			// The tag carries the suit to mClickListener, which reads it back to choose between
			// the toast and opening the suit.
			convertView.setTag(qs);
			convertView.setOnClickListener(mClickListener);
			
			return convertView;
		}		
		
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag != null) {
				QuestionSuit qs = (QuestionSuit)tag;
				if (qs.isPool) {
					ToastManager.getInstance().show(QuestionaireListActivity.this, R.string.toast_question_is_commit_before,
							0);
				} else {
					Intent intent = new Intent(QuestionaireListActivity.this, Questionaire2Activity.class);
					intent.putExtra("_s_i", qs.id);
					intent.putExtra("_p_i", qs.isPool);
					intent.putExtra("_t_i", qs.timeout);
					// The update time is saved before launching, so the next load finds no newer
					// time and leaves timeout unset until the server reports a later one. For
					// example, opening a suit with time 1500 stores 1500, and a reload still at
					// 1500 leaves the flag false.
					SharedPreferences.Editor editor = getSharedPreferences(SP_QUESTION_SUIT, MODE_PRIVATE).edit();
					editor.putLong(String.valueOf(qs.id), qs.time);
					editor.commit();
					startActivityForResult(intent, ACTIVITY_REQ_CODE);
				}			
			}
			
		}
	};
}
