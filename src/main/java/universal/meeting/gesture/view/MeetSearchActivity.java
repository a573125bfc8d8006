/*
 * Runs a meeting search screen: typing a name sends a paged meeting-list query, the parsed rows
 * fill a list, and tapping a row enters that meeting and then loads its function modules before
 * opening the main meeting screen. Each edit resets the page counters and calls onReflash, which
 * records the slide direction and starts an SSOGetMeetingListTask; that task's onPostExecute
 * stores the body in meetListStr and picks initAfterListView or initBeforeListView from the
 * recorded direction. Both parsers add rows to listItem and MeetingNode entries to allMeetingList,
 * which the item click later relies on through selectedMeetID. Entering a meeting is a strict
 * chain: SSOInitMeeting, then GetMeetingFuncListTask, then MessageFetchingTask, and only the last
 * one starts MeetingMainActivity.
 */
package universal.meeting.gesture.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.ConfInfo;
import universal.meeting.auth.ConfManager;
import universal.meeting.auth.MeetingFuncItem;
import universal.meeting.auth.MeetingNode;
import universal.meeting.auth.UserInfo;
import universal.meeting.desktop.MeetingMainActivity;
import universal.meeting.gesture.util.Constants;
import universal.meeting.gesture.view.adapter.SearchMeetListAdapter;
import universal.meeting.http.HttpGetTask;
import universal.meeting.message.MessageContainer;
import universal.meeting.upgrade.ModuleInfo;
import universal.meeting.upgrade.ModuleManager;
import universal.meeting.upgrade.ModuleManager_new;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;

/**
 * Implementing MeetingRefreshListener lets the list view's pull gestures call onReflash with a
 * direction, the same entry point the search box uses.
 */
public class MeetSearchActivity extends Activity implements MeetingListView.MeetingRefreshListener{
	private View mGetMeetingProgress ;
	private View mGetMeetingFuncProgress ;
	private ImageButton meeting_dropdown;
	private TextView blank_text;
	 /**
	  * Set by the row click and read later by SSOInitMeeting and GetMeetingFuncListTask, so it
	  * must still hold the clicked ID when those responses arrive.
	  */
	 private String selectedMeetID;
	 private boolean flag;
	 private String id;
	private MeetingListView mListView = null;
	private SearchMeetListAdapter adapter = null;
	/**
	 * Each row is a map with keys meetID, meetTime and meetName; earlier meetings are pushed to
	 * the front and later ones appended to the back.
	 */
	private LinkedList<HashMap<String, Object>> listItem = new LinkedList<HashMap<String, Object>>();
	private ArrayAdapter<String> adapter1;
	private Map<String, String> map;
	 private boolean isRefresh = true;// 下拉刷新标记
	 /**
	  * True from the moment a search request starts until a list response arrives with no chained
	  * request, so typing cannot start a second query meanwhile.
	  */
	 private Boolean isSearching=false;
	 /**
	  * Keyed by meeting ID and filled by both parsers; the click handler's enter flow looks the
	  * selected ID up here to build the current conference.
	  */
	 private Map<String, MeetingNode> allMeetingList = new HashMap<String, MeetingNode>();
	 private ArrayList<Map<String, String>> list;
	 private ArrayList<MeetingFuncItem> mMeetingFuncArray = new ArrayList<MeetingFuncItem>();
	 /**
	  * Raw JSON body of the latest list response; the init*ListView methods parse it rather than
	  * taking a parameter.
	  */
	 private String meetListStr = "";
	 private Toast toast;
	    /**
	     * Direction of the request in flight, written by onReflash and read by onPostExecute to
	     * choose which parser runs.
	     */
	    private String refreshByTopOrBottom = Constants.MEET_LIST_SLIDE_AFTER;
	    /**
	     * One-based page numbers for each direction, advanced after every parsed response; both
	     * being 1 means the current query has produced no page yet.
	     */
	    private int meetListAfterPage = 1;
	    private int meetListBeforePage = 1;
	   private ArrayList<String> arraylist;
	   private ImageButton search;
	   private Button btn_meeting_list_search;
	 private EditText et_meeting_search;
	private ImageButton clear;
	private String searchMeetName;
	private TextView tv_cancel;
	private TextView tv_search_class ;
	private LinearLayout ll_search_none ;
	private String userName ;
	

	  private static final MyLogger sLogger = MyLogger.getLogger("MeetingListActivity");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_meet);
		// Login user ID, sent as the uid parameter on every list and module request.
		userName=AuthManager_new.getInstance(this).getLoginUser().mUID;
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_search_class = (TextView) findViewById(R.id.tv_search_class);
		blank_text=(TextView) findViewById(R.id.blank_text);
		et_meeting_search = (EditText) findViewById(R.id.et_meeting_search);
		search = (ImageButton) findViewById(R.id.search);
		clear = (ImageButton) findViewById(R.id.clear);
		 ll_search_none = (LinearLayout) findViewById(R.id.ll_search_none);
		ll_search_none.setVisibility(View.GONE);
		
		 arraylist= new ArrayList<String>();
		
		 
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			   
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				et_meeting_search.setText("");
				searchMeetName = "";
			}
		});





		// Every edit throws away the previous results and, for a non-empty text, starts a fresh
		// query from page 1.
		et_meeting_search.addTextChangedListener(new TextWatcher() {
			@Override  
			public void onTextChanged (CharSequence arg0, int arg1, int arg2, int arg3) {   
				// Hides results while typing; afterTextChanged shows the list again only when text
				// remains.
				mListView.setVisibility(View.GONE);
			}  

			@Override  
			public void beforeTextChanged (CharSequence arg0, int arg1, int arg2, int arg3) {   

			}  

			@Override  
			public void afterTextChanged (Editable s) {   
				// A new list object is made so rows of the previous query never mix with the new
				// one, and the adapter is pointed at it.
				listItem = new LinkedList<HashMap<String,Object>>();
				adapter.onDataChange(listItem);
				
				if(s.length()==0){
					clear.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					ll_search_none.setVisibility(View.GONE);
					
				}else if(s.length()>0){
					searchMeetName = et_meeting_search.getText().toString().trim();
					ll_search_none.setVisibility(View.GONE);
					if(adapter!=null){
						adapter.setSearchMeetName(searchMeetName);
					}
						// Resetting both counters makes the new query start at page 1 in each
						// direction and lets the parsers recognise an empty first reply.
						meetListAfterPage = 1;
					meetListBeforePage = 1;
						mGetMeetingListProgress.setVisibility(View.VISIBLE);
						// The field is disabled while a request runs, so only the first change
						// after a response reaches this branch and starts a query.
						if(!isSearching){
							isSearching = true;
							// A search always begins by asking for later meetings;
							// initAfterListView switches to earlier ones if that first page is
							// empty.
							onReflash(Constants.MEET_LIST_SLIDE_AFTER);
							et_meeting_search.setEnabled(false);
						}
						clear.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.VISIBLE);
				}  
			}
		});


		userName=AuthManager_new.getInstance(this).getLoginUser().mUID;

		mListView = (MeetingListView) findViewById(R.id.lsv_meeting_list);
		mListView.setMeetingRefreshListener(this);
		mListView.hideFooter();	
		// searchMeetName is still null here; the adapter receives the real term through
		// setSearchMeetName on each edit.
		adapter = new SearchMeetListAdapter(searchMeetName,this, listItem);	
		mListView.setAdapter(adapter);	
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
				// 当前所选中的会议ID
					selectedMeetID =((TextView) view.findViewById(R.id.meeting_list_id)).getText().toString();
				SSOinitMeeting = new SSOInitMeeting("SSOInitMeetingTASK");
				String targetURL = URLHandler.getReqeust("entermeeting",
						"meetingid", selectedMeetID);
				sLogger.i("targetURL: " + targetURL);
				SSOinitMeeting.execute(new String[] { targetURL });// 先进入会议，再下载模块数据

			
			}
		});

		mGetMeetingProgress = findViewById(R.id.include_layout_enterMeeting);
		((TextView)mGetMeetingProgress.findViewById(R.id.hint_text))
		.setText(R.string.str_hint_getting_meeting);

		mGetMeetingFuncProgress = findViewById(R.id.include_layout_enterMeetingFunc);
		((TextView)mGetMeetingFuncProgress.findViewById(R.id.hint_text))
		.setText(R.string.str_hint_getting_meeting_function);

		// Progress overlay for list queries, shown on each search and hidden by
		// SSOGetMeetingListTask once no further request is chained.
		mGetMeetingListProgress = findViewById(R.id.include_layout_initMeetingList);
		((TextView)mGetMeetingListProgress.findViewById(R.id.hint_text))
		.setText("查询会议中...");

	}
	private View mGetMeetingListProgress;//mListView的加载页面	
	 @Override
	    public void onReflash(String topOrBottom) {
	        refreshByTopOrBottom = topOrBottom;
	        if (Constants.MEET_LIST_SLIDE_AFTER.equals(refreshByTopOrBottom)) {
	        	getMeetingListByBottomRefresh();
	        } else {
	        	getMeetingListByTopRefresh();
	        }
	    }
	private void lockUI() {
	}

	private void unlockUI() {
	}
	
	//初始化mListView
		public void initBeforeListView() {
			try {
				JSONObject json = new JSONObject(meetListStr);
				JSONArray meetList = json.getJSONArray("meetinglist");
				
				if (meetList == null || meetList.length() == 0) {
					// Both counters at 1 means the later-meetings page was already empty and
					// chained here, so nothing matched at all and the empty panel is shown.
					if (meetListAfterPage == 1 && meetListBeforePage == 1) {
		                ll_search_none.setVisibility(View.VISIBLE);
		                if (mListView.getVisibility() == View.VISIBLE) {
		                    mListView.setVisibility(View.GONE);
		                }
		                mListView.refreshCompleteByTop();
		                return;
		            } else {
		                // A later page of earlier meetings came back empty, so only a toast is
		                // shown and the existing rows stay.
		                Toast.makeText(this, "没有开会时间更早的会议！", Toast.LENGTH_SHORT).show();
		                mListView.refreshCompleteByTop();
		                return;
		            }
				} else {
					// Passes the number of rows about to be prepended to the list view.
					mListView.setFirstVisibleView(meetList.length());
				for (int i = meetList.length() - 1; i > -1; i--) {
					JSONObject tmp = meetList.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("meetID", tmp.getString("meetingid"));				
					// The start time is turned into a localized date: the first two hyphens become
					// year and month characters, everything from the first space on is dropped,
					// and a day character is appended.
					String startTime = tmp.getString("starttime")//2014-8-8 00:00:00转换为2014年8月8日
							.replaceFirst("-","年").replaceFirst("-", "月");
					startTime = startTime.substring(0, startTime.indexOf(" ")) + "日";
					
					String endTime = tmp.getString("endtime")//2014-8-8 00:00:00转换为2014年8月8日
							.replaceFirst("-","年").replaceFirst("-", "月");
					endTime = endTime.substring(0, endTime.indexOf(" ")) + "日";
					// Start and end dates are joined with a hyphen into the single meetTime cell.
					map.put("meetTime",startTime+"-"+endTime);							
					map.put("meetName", tmp.get("title"));
					MeetingNode tmpMeet = new MeetingNode();

					tmpMeet.mMeetingID = tmp.getString("meetingid");

					tmpMeet.mMeetingName = tmp.getString("title");

					tmpMeet.mWelcome = tmp.getString("welcome");
					allMeetingList.put(tmpMeet.mMeetingID,tmpMeet);// 所有会议的数据集		
					listItem.addFirst(map);
				}
				}
			} catch (JSONException e) {
				// On a parse error the rows already added stay in listItem, and the page counter
				// below still advances.
				e.printStackTrace();
			
			}		
			
			adapter.onDataChange(listItem);
			
			meetListBeforePage++;
	        mListView.refreshCompleteByTop();
		}
	//初始化mListView
			public void initAfterListView() {
				try {
					JSONObject json = new JSONObject(meetListStr);
					JSONArray meetList = json.getJSONArray("meetinglist");
					
					if (meetList == null || meetList.length() == 0) {
						// 首次查询没有更晚的会议时，改为加载更早的会议
						if (meetListAfterPage == 1 && meetListBeforePage == 1) {
			                // Chaining here makes onReflash assign a new list task, so the check
			                // at the end of onPostExecute keeps the progress view and disabled
			                // field until that second reply.
			                onReflash(Constants.MEET_LIST_SLIDE_BEFORE);
			                mListView.refreshCompleteByBottom();
			                return;
			            } else {
			            	mListView.hideFooter();
			                Toast.makeText(this, "没有开会时间更晚的会议！", Toast.LENGTH_SHORT).show();
			                mListView.refreshCompleteByBottom();
			                return;
			            }
					} else {	
						// Requests ask for 10 rows, so a shorter page is the last one and the
						// load-more footer is hidden; a full page may have more.
						if (meetList.length() < 10) {
		                    mListView.hideFooter();
		                } else {
		                    mListView.showFooter();
		                }
					for (int i = 0; i < meetList.length(); i++) {
						JSONObject tmp = meetList.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("meetID", tmp.getString("meetingid"));				
						String startTime = tmp.getString("starttime")//2014-8-8 00:00:00转换为2014年8月8日
								.replaceFirst("-","年").replaceFirst("-", "月");
						startTime = startTime.substring(0, startTime.indexOf(" ")) + "日";
						
						String endTime = tmp.getString("endtime")//2014-8-8 00:00:00转换为2014年8月8日
								.replaceFirst("-","年").replaceFirst("-", "月");
						endTime = endTime.substring(0, endTime.indexOf(" ")) + "日";
						map.put("meetTime",startTime+"-"+endTime);						
						map.put("meetName", tmp.getString("title"));
						MeetingNode tmpMeet = new MeetingNode();

						tmpMeet.mMeetingID = tmp.getString("meetingid");

						tmpMeet.mMeetingName = tmp.getString("title");
						tmpMeet.mWelcome = tmp.getString("welcome");
						allMeetingList.put(tmpMeet.mMeetingID,tmpMeet);// 所有会议的数据集		
						listItem.addLast(map);
					}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				
				}		
				
				adapter.onDataChange(listItem);
				meetListAfterPage++;
		        mListView.refreshCompleteByBottom();
			}
			Handler mHandler;
			/**
			 * Holds the list request in flight; it is cleared when a response arrives and set
			 * again only if a parser chains another request.
			 */
			private SSOGetMeetingListTask SSOGetMeetingListTask = null;
			// 下拉刷新，获取开会时间更早的10条
			private void getMeetingListByTopRefresh() {
				SSOGetMeetingListTask = new SSOGetMeetingListTask(
						"SSOGetMeetingListTask");
				String url = URLHandler.getReqeust("meetinglist", 
						"slide", Constants.MEET_LIST_SLIDE_BEFORE, "uid",  
						userName, "meetingname", searchMeetName, "rows", 
						10 + "", "page", meetListBeforePage + "");
				SSOGetMeetingListTask.execute(new String[] { url });
			}
			// 上拉加载，获取开会时间更晚的10条
			private void getMeetingListByBottomRefresh() {
				SSOGetMeetingListTask = new SSOGetMeetingListTask(
						"SSOGetMeetingListTask");
				String url = URLHandler.getReqeust("meetinglist", 
						"slide", Constants.MEET_LIST_SLIDE_AFTER, "uid", 
						userName, "meetingname", searchMeetName, "rows", 
						10 + "", "page", meetListAfterPage + "");
				SSOGetMeetingListTask.execute(new String[] { url });
			}
	/**
	 * 异步任务，用于拉取会议列表
	 * 
	 */
	private class SSOGetMeetingListTask extends HttpGetTask {

		public SSOGetMeetingListTask(String name) {
			setTaskName(name);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
			mGetMeetingListProgress.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared before parsing so that a request chained by initAfterListView is visible in
			// the final null check.
			SSOGetMeetingListTask = null;
			// When the activity is closing the response is only logged and no view is touched.
			if (isFinishing()) {
				sLogger.d("get meeting list activity isn't finished and come back!!!!!!!!!!!!!!!!");
			} else {
				int responseCode = getResponseCode();
				sLogger.d("--------------------------------------------");
				sLogger.d("Login Code:" + responseCode + " Response:" + result);
				sLogger.d("--------------------------------------------");

				if (responseCode == 200
						&& result != null) {
				
					meetListStr = result;
					
					// The direction recorded by onReflash decides whether rows are prepended or
					// appended.
					if(Constants.MEET_LIST_SLIDE_BEFORE.equals(refreshByTopOrBottom))
					{
						initBeforeListView();
					}
					else{
						initAfterListView();
					}
					
					
				} else if (responseCode == 401) {
					onVerifyError();
				} else {
					onNetworkError("Non-200 Response");
				}
				
				// The progress view is hidden and the field enabled again for every response code,
				// not just 200, unless the parser chained another list request.
				if (SSOGetMeetingListTask == null) {
					mGetMeetingListProgress.setVisibility(View.GONE);
					isSearching = false;
					et_meeting_search.setEnabled(true);
				}
			}
		}
	}

	private SSOInitMeeting SSOinitMeeting = null;
	/**
	 * 异步任务，用于初始化会议
	 * 
	 */
	private class SSOInitMeeting extends HttpGetTask {
		public SSOInitMeeting(String name) {
			setTaskName(name);
		}

		@Override
		protected void onPreExecute() {
			// The function-loading overlay stays up across the whole enter chain and is hidden by
			// the error handlers or after MessageFetchingTask.
			mGetMeetingFuncProgress.setVisibility(View.VISIBLE);
			lockUI();
		}

		@Override
		protected void onPostExecute(String result) {
			SSOinitMeeting = null;
			if (isFinishing()) {
				sLogger.d("Initialize meeting at meetingList activity isn't finished and come back!!!!!!!!!!!!!!!!");
			} else {
				int responseCode = getResponseCode();
				sLogger.d("--------------------------------------------");
				sLogger.d("SSOinitMeeting Code:" + responseCode + " Response:"
						+ result);
				sLogger.d("--------------------------------------------");

				if (responseCode == 200
						&& result != null) {
					// 获取用户名
					try {
						UserInfo ui = new UserInfo();
						ui.mUID = userName;
						JSONObject sessionID_json = new JSONObject(result);
						ui.mName = sessionID_json.getString("uname");
						AuthManager_new.getInstance(MeetSearchActivity.this)
								.resetLoginUser("token.login", ui);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					GetMeetingFuncListTask task = new GetMeetingFuncListTask(
							"GetMeetingFuncListTask");// 模块列表（功能标签）
					String localLangure = Locale.getDefault().getLanguage();
					sLogger.i("localLangure: " + localLangure);
					String targetURL = null;
					// Any device language other than Chinese adds lang=en_US to the module
					// request; Chinese sends no language.
					if (!TextUtils.equals(localLangure, "zh")) {

						// 加载功能列表，非中文环境请求英文
						targetURL = URLHandler.getReqeust("userapps",
								"uid", userName, "confid",
								selectedMeetID, "lang", "en_US");
					} else {
						// 加载功能列表，中文环境不指定语言
						targetURL = URLHandler.getReqeust("userapps",
								"uid", userName, "confid",
								selectedMeetID);
					}
					ConfInfo ci = new ConfInfo();

					// The clicked meeting's ID, name and welcome text become the current
					// conference before its modules are requested.
					MeetingNode mn = allMeetingList.get(selectedMeetID);

					ci.mCID = mn.mMeetingID;
					ci.mName = mn.mMeetingName;
					ci.mWelcome = mn.mWelcome;
					ConfManager.getInstance(getApplicationContext())
							.resetCurrConf("token.login", ci);

					sLogger.i("targetURL: " + targetURL);
					task.execute(new String[] { targetURL });

				} else if (responseCode == 401) {
					onVerifyError();
				} else {
					onNetworkError("Non-200 Response");
				}
			}
		}

	}

	/**
	 * Shared by list and enter failures; it hides the function overlay and shows a network-failure
	 * toast.
	 */
	private void onNetworkError(String detail) {
		mGetMeetingFuncProgress.setVisibility(View.GONE);
		unlockUI();
		Toast.makeText(this,
				getString(R.string.toast_login_network_failed),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Used for 401 replies; same cleanup as onNetworkError with a verification-failure toast.
	 */
	private void onVerifyError() {
		mGetMeetingFuncProgress.setVisibility(View.GONE);
		unlockUI();
		Toast.makeText(this,
				getString(R.string.toast_login_verify_failed),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Final step of the enter chain, reached only from MessageFetchingTask.
	 */
	private void onLoginSuccess() {
		Intent intent = new Intent(MeetSearchActivity.this,
				MeetingMainActivity.class);
		startActivity(intent);
	}

	/**
	 * Loads the selected meeting's function modules, stores them, then starts the message fetch.
	 */
	private class GetMeetingFuncListTask extends HttpGetTask {

		public GetMeetingFuncListTask(String name) {
			setTaskName(name);
		}

		@Override
		protected void onCancelled() {
			mGetMeetingFuncProgress.setVisibility(View.GONE);
			unlockUI();
			Toast.makeText(
					MeetSearchActivity.this,
					getString(R.string.toast_login_progress_is_canceled),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPostExecute(String result) {
			if (isFinishing()) {
				sLogger.d("get meeting list activity isn't finished and come back!!!!!!!!!!!!!!!!");
			} else {
				int responseCode = getResponseCode();
				sLogger.d("--------------------------------------------");
				sLogger.d("Login Code:" + responseCode + " Response:" + result);
				sLogger.d("--------------------------------------------");

				if (responseCode == 200
						&& result != null) {
					//解析模块列表
					JSONArray jMeetingArray;
					List<ModuleInfo> moduleList;
					try {
						
						// The reply is a JSON array; each element is read both as a ModuleInfo and
						// as a MeetingFuncItem.
						jMeetingArray = new JSONArray(result);// 模块列表（功能标签）
				         moduleList = new ArrayList<ModuleInfo>(jMeetingArray.length());
				         for (int i = 0; i < jMeetingArray.length(); i++) {
				             JSONObject jb = jMeetingArray.getJSONObject(i);
				             ModuleInfo mi = ModuleInfo.getFromJSONObject(jb);
				             sLogger.e("---LoginActiviity-----671行-----------ModuleInfo mi--------" + mi);
				             // Elements that give no ModuleInfo are left out of moduleList, yet
				             // their MeetingFuncItem is still appended.
				             if (mi != null) {
				                 moduleList.add(mi);
				             }
				         
							MeetingFuncItem pMfd = MeetingFuncItem
							.getFromServerJSONObject(jb);
							mMeetingFuncArray.add(pMfd);

							sLogger.d("get meeting list confFuncName = "
									+ pMfd.mName + "   confFunIntent ="
									+ pMfd.mStartIntent);
						}
					} catch (JSONException e) {
						// A parse failure is reported like a network error and ends the chain, so
						// no modules are saved and the main screen is not opened.
						onNetworkError("JSON Parse Fail");
						e.printStackTrace();
						return;
					}
					 if (moduleList != null) {
			             // Modules are stored under the selected meeting ID, and the raw array is
			             // stored separately as well.
			             ModuleManager_new.getInstance(getApplicationContext()).saveModuleListByMeetingID(selectedMeetID,moduleList);
			         }
					 ModuleManager.getInstance().saveModuleListArray(jMeetingArray);
					 
			            MessageFetchingTask task = new MessageFetchingTask();
			            task.execute(new String[]{"http://meeting.example/service/notifypull"});

				} else if (responseCode == 401) {
					onVerifyError();
				} else {
					onNetworkError("Non-200 Response");
				}
			}
		}
	}
	 private class MessageFetchingTask extends HttpGetTask {

	        @Override
	        protected void onPostExecute(String result) {
	            if (!isFinishing()) {
	                int responseCode = getResponseCode();
	                if (responseCode == 200 && result != null) {
	                    MessageContainer mc = new MessageContainer(MeetSearchActivity.this);
	                    mc.addMessages(result);
	                } else {
	                    sLogger.d("Fail to fetch message");
	                }
	                // The main screen opens whether or not messages were fetched; a failure is
	                // only logged.
	                onLoginSuccess();
	                // The overlay is hidden one second after starting the main activity, not at
	                // once.
	                mGetMeetingFuncProgress.postDelayed(new Runnable() {
	                    @Override
			public void run() {
	                        mGetMeetingFuncProgress.setVisibility(View.GONE);
	                        unlockUI();
	                    }
	                }, 1000);
	            }
	        }
	    }
	    @Override
	    	public void onBackPressed() {
	    		super.onBackPressed();
	    	}
}
