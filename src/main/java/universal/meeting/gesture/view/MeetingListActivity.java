/*
 * Shows the signed-in user's meetings in a paged list under a left slide-out menu, and opens a
 * meeting when a row is tapped. onCreate builds the drawer and its menu, starts the push and
 * company-id lookups, and asks for the first page. onReflash picks a direction, and
 * SSOGetMeetingListTask passes the JSON to initAfterListView or initBeforeListView, which add rows
 * to listItem for MyNewAdapter to draw. A tap runs SSOInitMeeting, then GetMeetingFuncListTask,
 * then MessageFetchingTask, each started from the previous result and all sharing selectedMeetID,
 * before MeetingMainActivity opens.
 */
package universal.meeting.gesture.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.quavora.qapush.main.OpenfirePushReceive;
import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.ConfInfo;
import universal.meeting.auth.ConfManager;
import universal.meeting.auth.LoginActivity;
import universal.meeting.auth.MeetingFuncItem;
import universal.meeting.auth.MeetingNode;
import universal.meeting.auth.UserInfo;
import universal.meeting.desktop.MeetingMainActivity;
import universal.meeting.desktop.MoreActivity;
import universal.meeting.gesture.util.Constants;
import universal.meeting.gesture.util.MeetingListPushMessage;
import universal.meeting.http.HttpGetTask;
import universal.meeting.meetingroom.engine.CompanyIdEngine;
import universal.meeting.message.MessageContainer;
import universal.meeting.upgrade.ModuleInfo;
import universal.meeting.upgrade.ModuleManager;
import universal.meeting.upgrade.ModuleManager_new;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;

public class MeetingListActivity extends Activity implements MeetingListView.MeetingRefreshListener{
	
    private static final MyLogger sLogger = MyLogger.getLogger("MeetingListActivity");
    
    /**
     * Bundle keys for the menu drawer's saved state and the active view id; onSaveInstanceState
     * writes both, onRestoreInstanceState reads the first, and onCreate reads the second.
     */
    private static final String STATE_MENUDRAWER = "net.simonvt.menudrawer.samples.WindowSample.menuDrawer";
    private static final String STATE_ACTIVE_VIEW_ID = "net.simonvt.menudrawer.samples.WindowSample.activeViewId";
    /**
     * Request code for the settings screen, opened from menu position 2; onActivityResult checks
     * this code before treating the result as a logout.
     */
    private static final int ACTIVITY_RESULT_CODE_SETTING = 100;

    private MenuDrawer mMenuDrawer;
    private TextView mContentTextView;

    /**
     * View id restored from the saved bundle in onCreate; it stays 0 on a fresh start, so
     * findViewById finds no view and the active-view block is skipped.
     */
    private int mActiveViewId;
    
    private MeetingListView mListView = null;
    private SimpleAdapter mSimpleAdapter = null;
    /**
     * Direction of the request in flight, set by onReflash and read by
     * SSOGetMeetingListTask.onPostExecute to pick which handler parses the reply.
     */
    private String refreshByTopOrBottom = Constants.MEET_LIST_SLIDE_AFTER;
    /**
     * Next page to ask for in each direction; both start at 1, each is raised only by its own
     * handler, and while both are 1 the handlers treat the reply as the first load.
     */
    private int meetListAfterPage = 1;
    private int meetListBeforePage = 1;
    /**
     * Row data for MyNewAdapter, with the keys meetID, meetTime, meetName and messageNum; earlier
     * meetings are added at the front and later ones at the back.
     */
    private LinkedList<HashMap<String, Object>> listItem = new LinkedList<HashMap<String, Object>>();
    /**
     * Meetings keyed by meeting id, filled from every page; a repeated id overwrites the old
     * entry, and SSOInitMeeting looks up the tapped meeting here.
     */
    private Map<String, MeetingNode> allMeetingList = new HashMap<String, MeetingNode>();
    private SSOGetMeetingListTask SSOGetMeetingListTask = null;
    private SSOInitMeeting       SSOinitMeeting = null;
    private MyNewAdapter myNewAdapter;
    /**
     * Raw JSON of the last successful list reply, set just before initBeforeListView or
     * initAfterListView parses it.
     */
    private String meetListStr = "";
    private View mGetMeetingProgress;
    private View mGetMeetingFuncProgress;
    private View loadMeetingList;
    /**
     * Id of the tapped meeting, shared by the three request tasks that follow a tap.
     */
    private String selectedMeetID ;
    private TextView mPushMessageTextView = null;
    private Button exit_btn;
    private Button btn_meeting_list_search;//查找积压消息的按钮
    private Button menu_btn;
    private ListView menulist;
    private Button btn_meeting_list_more;
    private List<Map<String, Object>> data;
    private SimpleAdapter myAdapter;
    private CompanyIdEngine companyIdEngine;
    
    // 更多页面相关
    private ArrayList<MeetingFuncItem> mMeetingFuncArray = new ArrayList<MeetingFuncItem>();
    /**
     * Icons and labels for the left menu, matched by index; positions 0 to 2 here are the cases
     * handled in the menu click listener.
     */
    private int[] id=new int[]{R.drawable.meeting_icon_home,R.drawable.meeting_icon_booking,R.drawable.meeting_icon_set};
    private String[] name=new String[]{"首页","预订会议室","设置"};
    
    // qapush
	private MeetingListPushMessage mPushMessage = new MeetingListPushMessage();
	private String userName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The login user's id is needed first: the push setup, the company-id lookup and the list
        // URLs all use userName.
        userName = AuthManager_new.getInstance(this).getLoginUser().mUID;
        OpenfirePushReceive.init(this, userName, new String[]{"hy", }, "YOUR_QAPUSH_APP_CODE");

        if (savedInstanceState != null) {
            mActiveViewId = savedInstanceState.getInt(STATE_ACTIVE_VIEW_ID);
        }
        
        // The MenuDrawer library draws the menu behind the content on the left, and the whole
        // window can be dragged to open it.
        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
        
        mMenuDrawer.setContentView(R.layout.activity_meeting_list);
        
        // Both setContentView and setMenuView add their layouts to the activity window, so
        // findViewById here finds views in either layout.
        menu_btn=(Button) findViewById(R.id.btn_meeting_list_more);
        
        mMenuDrawer.setMenuView(R.layout.activity_meeting_leftmenu);
        menulist=(ListView)findViewById(R.id.meeting_menu_list);
        exit_btn=(Button) findViewById(R.id.btn_menu_exit);
        data=new ArrayList<Map<String,Object>>();
         
        // Builds one row map per menu entry; the count 3 must match the lengths of the id and name
        // arrays.
        for(int i=0;i<3;i++)
           {
        	Map<String, Object> item=new HashMap<String, Object>();
        	item.put("img_id", id[i]);
        	item.put("menu_text",name[i]);
        	data.add(item);
          }
        myAdapter=new SimpleAdapter(this, data, R.layout.activity_meeting_leftmenu_item, new String[]{"img_id","menu_text"}, new int[]{R.id.meeting_menu_item_img,R.id.meeting_menu_item_tv});
        menulist.setAdapter(myAdapter);
        menulist.setSelection(0);
        menulist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			
				// Position 0 (home) only closes the drawer, position 1 opens booking only after
				// the permission check passes, and position 2 opens settings for a result.
				switch(position){
				
				case 0:
					mMenuDrawer.closeMenu();
					break;		
				case 1:
					if(confirmForMeetingRoom()){
						startModuleAction("universal.meeting.Show_MeetingRoomActivity", "会议室预定");
						}
					break;
				case 2:
					Intent intent = new Intent(MeetingListActivity.this, MoreActivity.class);
					startActivityForResult(intent, ACTIVITY_RESULT_CODE_SETTING);
					break;
				}
			}
        	
        });
        
        int sdk = Build.VERSION.SDK_INT;
		menu_btn.setOnClickListener(new View.OnClickListener() {//左上角菜单
	         @Override
	         public void onClick(View v) {
	        	 
	        	 int drawerState = mMenuDrawer.getDrawerState();

	             // When the drawer is closed or closing, closeMenu is called first, so toggleMenu
	             // always opens it.
	             if (drawerState != MenuDrawer.STATE_OPEN && drawerState != MenuDrawer.STATE_OPENING)
	             {
	                 mMenuDrawer.closeMenu();
	                 mMenuDrawer.toggleMenu();
	             }
	             else
	             	mMenuDrawer.closeMenu();
	         }
		});
        exit_btn.setOnClickListener(new View.OnClickListener() {
			
		    @Override
			public void onClick(View v) {
				
		    	Intent i=new Intent(MeetingListActivity.this,LoginActivity.class);
		    	// Clearing the stored gesture password before going back to login makes the next
		    	// sign-in need a new one; finish() then takes this screen off the back stack.
		    	SharedPreferences sp = MeetingListActivity.this.getSharedPreferences("GesturePassword", MODE_PRIVATE);  
		        SharedPreferences.Editor editor = sp.edit();  
		        editor.putString("password", ""); 
		        editor.commit();  
		        
		    	startActivity(i);
				mMenuDrawer.closeMenu();
				finish();
			}
		});
        TextView activeView = (TextView) findViewById(mActiveViewId);

        if (activeView != null) {
            mMenuDrawer.setActiveView(activeView);
            mContentTextView.setText("Active item: " + activeView.getText());
        }
        
        // 获取企业ID
        companyIdEngine = new CompanyIdEngine();
        // Starts the lookup of the user's company permissions; confirmForMeetingRoom later reads
        // the engine's task field and its static userInfo to learn the outcome.
        companyIdEngine.getCompanyFromServer(userName, null);
        
        // 布局相关
        mListView = (MeetingListView) this.findViewById(R.id.lsv_meeting_list);
        mListView.setMeetingRefreshListener(this);
        
        // The first request loads later meetings. Its handler uses loadMeetingList and
        // myNewAdapter, which are set below, so the reply must only be handled after onCreate
        // returns.
        onReflash(Constants.MEET_LIST_SLIDE_AFTER);
        
        mGetMeetingProgress = this.findViewById(R.id.include_layout_enterMeeting);
        ((TextView)mGetMeetingProgress.findViewById(R.id.hint_text)).setText(R.string.str_hint_getting_meeting);
        
        mGetMeetingFuncProgress = this.findViewById(R.id.include_layout_enterMeetingFunc);
        ((TextView)mGetMeetingFuncProgress.findViewById(R.id.hint_text)).setText(R.string.str_hint_getting_meeting_function);
        
        loadMeetingList = this.findViewById(R.id.include_layout_loadMeetingList);
        ((TextView)loadMeetingList.findViewById(R.id.hint_text)).setText(R.string.load_list);
        // The loading hint stays up until initAfterListView hides it; initBeforeListView does not
        // touch it.
        loadMeetingList.setVisibility(View.VISIBLE);
        
        //查找积压消息按钮
        btn_meeting_list_search=(Button)findViewById(R.id.btn_meeting_list_search);
        btn_meeting_list_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				    Intent intent = new Intent(MeetingListActivity.this, MeetSearchActivity.class);
			        startActivity(intent);
			     }
		});
        
        myNewAdapter = new MyNewAdapter();
    }

    /************************************************
     * 刷新数据
     ***********************************************/
    @Override
    public void onReflash(String topOrBottom) {
    	// Saves the direction so the reply handler knows where to put the rows.
    	// MEET_LIST_SLIDE_AFTER loads later meetings (bottom) and any other value loads earlier
    	// ones (top).
    	this.refreshByTopOrBottom = topOrBottom;
    	if(Constants.MEET_LIST_SLIDE_AFTER.equals(this.refreshByTopOrBottom)){
    		getMeetingListByBottomRefresh();
    	}else{
    		getMeetingListByTopRefresh();
    	}
    }
    
    /**
     * Returns true only when the company-id request has finished, gave user info, and that info's
     * status is true. A request still in flight, a null result, or a false status shows a toast
     * and returns false.
     */
    public boolean confirmForMeetingRoom(){
    	boolean is_local_doName_exist=false;
		if(companyIdEngine.getCompanyIdHttpTask != null){
			Toast.makeText(MeetingListActivity.this, "权限正在获取中，请稍后", Toast.LENGTH_SHORT).show();
		}else if(CompanyIdEngine.userInfo == null){
			Toast.makeText(MeetingListActivity.this, "权限获取失败", Toast.LENGTH_SHORT).show();
		}else if(!CompanyIdEngine.userInfo.status){
			Toast.makeText(MeetingListActivity.this, CompanyIdEngine.userInfo.message, Toast.LENGTH_SHORT).show();
		}else{
			is_local_doName_exist=true;
		}
		return is_local_doName_exist;
    }
    
    private void lockUI(){
    	
    }
    
    private void unlockUI(){
    	
    }
    
    /**
     * Puts a page of earlier meetings in front of the list. If the page is empty on the first
     * load, it shows "no meetings"; otherwise it just ends the top refresh. A JSONException is
     * printed, and the code still goes on to set up the adapter and raise the page count.
     */
    public void initBeforeListView(){
        try {
			JSONArray meetList = new JSONObject(meetListStr).getJSONArray("meetinglist");
			if(meetList == null || meetList.length() == 0){
				if(this.meetListAfterPage == 1 && this.meetListBeforePage == 1){
					Toast.makeText(MeetingListActivity.this, "没有会议记录！", Toast.LENGTH_SHORT).show();
				}else {
					this.mListView.refreshCompleteByTop();
				}
				return;
			}
			// The list view gets the number of rows about to be prepended.
			this.mListView.setFirstVisibleView(meetList.length());
			// Walking the array from last to first while calling addFirst keeps the server's
			// order. For [a, b, c], c goes in first, then b, then a, so the list starts a, b, c.
			for(int i = meetList.length() - 1; i > -1 ; i--){
				JSONObject tmp = meetList.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("meetID",tmp.getString("meetingid"));
				// Turns the first two dashes into 年 and 月, cuts at the first space and adds 日, so
				// "Y-M-D hh:mm" becomes "Y年M月D日". A time with no space makes indexOf give -1, and
				// substring then throws StringIndexOutOfBoundsException, which the JSONException
				// catch does not handle.
				String startTime = tmp.getString("starttime").replaceFirst("-", "年").replaceFirst("-", "月");
				startTime = startTime.substring(0, startTime.indexOf(" "));
				startTime += "日";
				String endTime = tmp.getString("endtime").replaceFirst("-", "年").replaceFirst("-", "月");
				endTime = endTime.substring(0, endTime.indexOf(" "));
				endTime += "日";
				map.put("meetTime", startTime + "-" + endTime);
				map.put("meetName", tmp.getString("title"));
		
				// Unread push count for this user and meeting; MyNewAdapter parses it as an int
				// when drawing the row.
				map.put("messageNum", mPushMessage.getMessageNum(userName, tmp.getString("meetingid")));
				
				MeetingNode tmpMeet = new MeetingNode();
				tmpMeet.mMeetingID = tmp.getString("meetingid");
				tmpMeet.mMeetingName = tmp.getString("title");
				tmpMeet.mWelcome = tmp.getString("welcome");
				this.allMeetingList.put(tmpMeet.mMeetingID, tmpMeet);
				listItem.addFirst(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        // The adapter and row click listener are set only on the first load; later loads only call
        // notifyDataSetChanged on the same adapter.
        if(this.meetListAfterPage == 1 && this.meetListBeforePage == 1){
        	 mListView.setAdapter(myNewAdapter);
	       	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	       		@Override
	   			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	   				// The meeting id is read from the row's id text view, not from position, so it
	   				// always matches the row's data.
	   				selectedMeetID = ((TextView)view.findViewById(R.id.meeting_list_id)).getText().toString();
	   				SSOinitMeeting = new SSOInitMeeting("SSOInitMeetingTASK");
	   				((TextView)view.findViewById(R.id.meeting_list_qapush_message)).setVisibility(View.GONE);
	   				mPushMessage.updateIsNew(userName, selectedMeetID);
	   				String targetURL = URLHandler.getReqeust("entermeeting", "meetingid", selectedMeetID);
	   				sLogger.i("targetURL: " + targetURL);
	   				SSOinitMeeting.execute(targetURL);
	
	   			}
	   		});
        }else {
        	myNewAdapter.notifyDataSetChanged();
		}
        this.meetListBeforePage ++;
        this.mListView.refreshCompleteByTop();
    }
    
    /**
     * Adds a page of later meetings to the end of the list. If the first page is empty, it asks
     * for earlier meetings instead, and a later empty page shows a "no later meetings" toast. It
     * hides the loading hint first, on every path.
     */
    public void initAfterListView(){
    	loadMeetingList.setVisibility(View.GONE);

    	try {
			JSONArray meetList = new JSONObject(meetListStr).getJSONArray("meetinglist");
			if(meetList == null || meetList.length() == 0){
				if(this.meetListAfterPage == 1 && this.meetListBeforePage == 1){
					// When there are no upcoming meetings on the first load, it falls back to the
					// earlier-meetings request. Both page counters are still 1 then, so an empty
					// reply there shows the "no meetings" toast.
					onReflash(Constants.MEET_LIST_SLIDE_BEFORE);
					this.mListView.hideFooter();
				}else{
					this.mListView.hideFooter();
					Toast.makeText(MeetingListActivity.this, "没有开会时间更晚的会议！", Toast.LENGTH_SHORT).show();
					this.mListView.refreshCompleteByBottom();
				}
				return;
			}
			// Each request asks for 10 rows, so a shorter page means there are no more later
			// meetings and the footer is hidden.
			if(meetList.length() < 10){
				this.mListView.hideFooter();
			}
			for(int i = 0; i < meetList.length(); i++){
				JSONObject tmp = meetList.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("meetID", tmp.getString("meetingid"));
				System.out.println("liuweihe meetinglist id is "+tmp.getString("meetingid"));
				String startTime = tmp.getString("starttime").replaceFirst("-", "年").replaceFirst("-", "月");
				startTime = startTime.substring(0, startTime.indexOf(" "));
				startTime += "日";
				String endTime = tmp.getString("endtime").replaceFirst("-", "年").replaceFirst("-", "月");
				endTime = endTime.substring(0, endTime.indexOf(" "));
				endTime += "日";
				map.put("meetTime", startTime + "-" + endTime);
				map.put("meetName", tmp.getString("title"));
				
				map.put("messageNum", mPushMessage.getMessageNum(userName, tmp.getString("meetingid")));
				System.out.println("lllllllllll is "+mPushMessage.getMessageNum(userName, tmp.getString("meetingid")));
				
				
				MeetingNode tmpMeet = new MeetingNode();
				tmpMeet.mMeetingID = tmp.getString("meetingid");
				tmpMeet.mMeetingName = tmp.getString("title");
				tmpMeet.mWelcome = tmp.getString("welcome");
				this.allMeetingList.put(tmpMeet.mMeetingID, tmpMeet);
				listItem.addLast(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        if(this.meetListAfterPage == 1 && this.meetListBeforePage == 1){
	       	 mListView.setAdapter(myNewAdapter);
	       	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	 			 @Override
	 			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	 				
	 				selectedMeetID = ((TextView)view.findViewById(R.id.meeting_list_id)).getText().toString();
	 				
	 				((TextView)view.findViewById(R.id.meeting_list_qapush_message)).setVisibility(View.GONE);
	 				mPushMessage.updateIsNew(userName, selectedMeetID);
	 				SSOinitMeeting = new SSOInitMeeting("SSOInitMeetingTASK");
	 				String targetURL = URLHandler.getReqeust("entermeeting", "meetingid", selectedMeetID);
	 				sLogger.i("targetURL: " + targetURL);
	 				
	 				SSOinitMeeting.execute(targetURL);
	 				
	 			}
	 		});
        }else {
        	myNewAdapter.notifyDataSetChanged();
		}
        this.meetListAfterPage ++;
        this.mListView.refreshCompleteByBottom();
    }
    
    private void getMeetingListByTopRefresh() {
    	SSOGetMeetingListTask = new SSOGetMeetingListTask("SSOGetMeetingListTask");
    	// The server pages each direction separately, so the top request sends meetListBeforePage
    	// and the bottom one sends meetListAfterPage, with an empty name filter and 10 rows a
    	// page.
    	String url = URLHandler.getReqeust("meetinglist", "slide", Constants.MEET_LIST_SLIDE_BEFORE, "uid", userName, "meetingname", "", "rows", "10", "page", this.meetListBeforePage + "");
    	SSOGetMeetingListTask.execute(url);
	}
    
    private void getMeetingListByBottomRefresh() {
    	SSOGetMeetingListTask = new SSOGetMeetingListTask("SSOGetMeetingListTask");
    	String url = URLHandler.getReqeust("meetinglist", "slide", Constants.MEET_LIST_SLIDE_AFTER, "uid", userName, "meetingname", "", "rows", "10", "page", this.meetListAfterPage + "");
    	SSOGetMeetingListTask.execute(url);
	}

    
    /************************************************
     * SSOGetMeetingListTask 跟服务器获取会议列表
     ***********************************************/
    private class SSOGetMeetingListTask extends HttpGetTask {
		public SSOGetMeetingListTask(String name) {
		    this.setTaskName(name);
		}
		
		@Override
		protected void onPostExecute(String result) {
		    // Clears the activity's field for the finished task. The reply is dropped if the
		    // activity is finishing, and any response other than 200 with a body is ignored
		    // without a message.
		    SSOGetMeetingListTask = null;

		    if(MeetingListActivity.this.isFinishing()) {
		    	sLogger.d("get meeting list activity isn't finished and come back!!!!!!!!!!!!!!!!");
		    	return;
		    }
		    
		    int responseCode = getResponseCode();
	
		    sLogger.d("--------------------------------------------");
		    sLogger.d("Login Code:" + responseCode + " Response:" + result);
		    sLogger.d("--------------------------------------------");
	
		    if (responseCode == 200 && result != null){
		    	meetListStr = result;
		    	if(Constants.MEET_LIST_SLIDE_BEFORE.equals(refreshByTopOrBottom)){
		    		initBeforeListView();
		    	}else{
		    		initAfterListView();
		    	}
		    }
		}
	}
    
    /************************************************
    *
    * SSOInitMeeting
    ***********************************************/
    private class SSOInitMeeting extends HttpGetTask {

		public SSOInitMeeting(String name) {
		    this.setTaskName(name);
		}
		
		/**
		 * Shows the "getting meeting functions" progress view. It stays up until a later step in
		 * the chain hides it.
		 */
		@Override
		protected void onPreExecute() {
			mGetMeetingFuncProgress.setVisibility(View.VISIBLE);
			lockUI();
		}
		
		@Override
		protected void onPostExecute(String result) {
		    SSOinitMeeting = null;
	
		    if(MeetingListActivity.this.isFinishing()) {
		    	sLogger.d("Initialize meeting at meetingList activity isn't finished and come back!!!!!!!!!!!!!!!!");
		    	return;
		    }
		    
		    int responseCode = getResponseCode();
	
		    sLogger.d("--------------------------------------------");
		    sLogger.d("SSOinitMeeting Code:" + responseCode + " Response:" + result);
		    sLogger.d("--------------------------------------------");
		    GetMeetingFuncListTask task;
		    // On success, the user name from the reply is stored with the login user. A
		    // JSONException here is only printed, and the function-list request still starts.
		    if(responseCode == 200 && result != null){
		    	try {
		    		UserInfo ui = new UserInfo();
		    		ui.mUID = userName;
					ui.mName = new JSONObject(result).getString("uname");
					AuthManager_new.getInstance(MeetingListActivity.this).resetLoginUser("token.login", ui);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    		task = new GetMeetingFuncListTask("GetMeetingFuncListTask");
	    		String localLangure = Locale.getDefault().getLanguage();
	    		sLogger.i("localLangure: " + localLangure );
	    		String targetURL = "";
	    		// Any device language other than Chinese asks for the app list in en_US; Chinese
	    		// uses the server default.
	    		if(!TextUtils.equals(localLangure, "zh")){
	    			targetURL = URLHandler.getReqeust("userapps", "uid", userName, "confid", selectedMeetID, "lang", "en_US");
	    		}else{
					targetURL = URLHandler.getReqeust("userapps", "uid", userName, "confid", selectedMeetID);
	    		}
				ConfInfo ci = new ConfInfo();
				// The tapped id was put into allMeetingList when its row was built, so the lookup
				// finds the meeting. Its id, name and welcome text become the current conference
				// before the function list is requested.
				MeetingNode mn = allMeetingList.get(selectedMeetID);
				ci.mCID = mn.mMeetingID;
				ci.mName = mn.mMeetingName;
				ci.mWelcome = mn.mWelcome;
				ConfManager.getInstance(getApplicationContext()).resetCurrConf("token.login", ci);
				sLogger.i("targetURL: " + targetURL); 
				task.execute(targetURL);
		    }else {
		    	// Any failure hides the progress view and shows the network-failure toast, so no
		    	// further request starts.
		    	mGetMeetingFuncProgress.setVisibility(View.GONE);
		    	unlockUI();
		    	Toast.makeText(MeetingListActivity.this, MeetingListActivity.this.getString(R.string.toast_login_network_failed), Toast.LENGTH_SHORT).show();
		    }
		}
    }
    
    /**
     * Last step of the tap chain, called by MessageFetchingTask once the messages are fetched or
     * have failed.
     */
    private void onLoginSuccess(){
    	Intent intent = new Intent(this, MeetingMainActivity.class);
		startActivity(intent);
	}
	
	/************************************************
     * 
     * GetMeetingFuncListTask http
     * 
     ***********************************************/
    
    private class GetMeetingFuncListTask extends HttpGetTask {

		public GetMeetingFuncListTask(String name) {
			this.setTaskName(name);
		}

		@Override
		protected void onCancelled(){
			mGetMeetingFuncProgress.setVisibility(View.GONE);
			unlockUI();
			Toast.makeText(MeetingListActivity.this, MeetingListActivity.this.getString(R.string.toast_login_progress_is_canceled), Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPostExecute(String result) {
	
		    if(MeetingListActivity.this.isFinishing()) {
		    	sLogger.d("get meeting list activity isn't finished and come back!!!!!!!!!!!!!!!!");
		    	return;
		    }
		    
		    int responseCode = getResponseCode();
	
		    sLogger.d("--------------------------------------------");
		    sLogger.d("Login Code:" + responseCode + " Response:" + result);
		    sLogger.d("--------------------------------------------");
	
		    if (responseCode == 200 && result != null){
		    	List<ModuleInfo> moduleList;
		    	
				JSONArray jMeetingArray;
				try {
					
					jMeetingArray = new JSONArray(result);
					moduleList = new ArrayList<ModuleInfo>(jMeetingArray.length());
					
					for(int i = 0; i < jMeetingArray.length(); i++){
						JSONObject jb = jMeetingArray.getJSONObject(i);
						// Entries for which ModuleInfo returns null are skipped, but every entry
						// still adds a MeetingFuncItem to mMeetingFuncArray.
						ModuleInfo mi = ModuleInfo.getFromJSONObject(jb);
						sLogger.e("---LoginActiviity-----671行-----------ModuleInfo mi--------"+mi);
						if(mi != null){
							moduleList.add(mi);
						}
						
						MeetingFuncItem pMfd = MeetingFuncItem.getFromServerJSONObject(jb);
						mMeetingFuncArray.add(pMfd);
						sLogger.d("get meeting list confFuncName = " + pMfd.mName + "   confFunIntent =" + pMfd.mStartIntent);
					}
				} catch (JSONException e) {
					// A parse error stops the chain here, so neither module list is saved and no
					// message fetch starts.
					onNetworkError("JSON Parse Fail");
					e.printStackTrace();
					return;
				}

				//save to ModuleManger
				if(moduleList != null){
					ModuleManager_new mmn = ModuleManager_new.getInstance(MeetingListActivity.this.getApplicationContext());
					mmn.saveModuleListByMeetingID(selectedMeetID, moduleList);
				}
				
				ModuleManager mm = ModuleManager.getInstance();
			    mm.saveModuleListArray(jMeetingArray);
		    	MessageFetchingTask task = new MessageFetchingTask();
		    	String url = URLHandler.getReqeust("notifypull", "uid", userName, "confid", selectedMeetID);
		    	task.execute(url);
		    }else if(responseCode == 401){
		    	onVerifyError();
		    }else {
		    	onNetworkError("Non-200 Response");
		    }
		}
		
		/**
		 * The detail text is not shown; the user sees the same network-failure toast as in
		 * SSOInitMeeting.
		 */
		private void onNetworkError(String detail){
			mGetMeetingFuncProgress.setVisibility(View.GONE);
			unlockUI();
			Toast.makeText(MeetingListActivity.this, MeetingListActivity.this.getString(R.string.toast_login_network_failed), Toast.LENGTH_SHORT).show();
		}
		
		private void onVerifyError(){
			mGetMeetingFuncProgress.setVisibility(View.GONE);
			unlockUI();
			Toast.makeText(MeetingListActivity.this, MeetingListActivity.this.getString(R.string.toast_login_verify_failed), Toast.LENGTH_SHORT).show();
		}
	}
    
    /***************************************************
	 * MessageFetchingTask
	 ***************************************************/
	private class MessageFetchingTask extends HttpGetTask {

		@Override
		protected void onPostExecute(String result) {
			if(MeetingListActivity.this.isFinishing()){
				return;
			}
			
			if (getResponseCode() == 200 && result != null)
			{
				MessageContainer mc = new MessageContainer(MeetingListActivity.this);
				mc.addMessages(result);
			}
			else
			{
				sLogger.d("Fail to fetch message");
			}

			onLoginSuccess();
			// The progress view is hidden one second after the next activity starts, so it stays
			// visible during the switch.
			mGetMeetingFuncProgress.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mGetMeetingFuncProgress.setVisibility(View.GONE);
					unlockUI();
				}
			}, 1000);
		}
	}
    
    /**
     * Draws listItem rows, using the position as the row id; each getView call inflates a new row
     * view.
     */
    class MyNewAdapter extends BaseAdapter{
    	@Override
    	public int getCount() {
    		return listItem.size();
    	}

    	@Override
    	public Object getItem(int position) {
    		return listItem.get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}

    	@Override
    	public View getView(final int position, View convertView,ViewGroup parent) {
    		View view = View.inflate(getApplicationContext(), R.layout.meeting_list_item, null);
    		TextView meetID = (TextView) view.findViewById(R.id.meeting_list_id);
    		TextView meetName = (TextView) view.findViewById(R.id.meeting_list_title);
    		TextView meetTime = (TextView) view.findViewById(R.id.meeting_list_date);
    		TextView messCount = (TextView) view.findViewById(R.id.meeting_list_qapush_message);//设置qapush消息个数
    		HashMap<String, Object> map = listItem.get(position);  
    		meetID.setText(map.get("meetID").toString());
    		meetName.setText(map.get("meetName").toString());
    		meetTime.setText(map.get("meetTime").toString());
    		
    		// 判断消息个数
    		int messageNum = Integer.parseInt(map.get("messageNum").toString().trim());
    		if(messageNum > 0 && messageNum <= 99){
    			messCount.setText(map.get("messageNum").toString());
    			messCount.setVisibility(View.VISIBLE);
    		}else if(messageNum > 99){
    			messCount.setText("99+");
    			messCount.setVisibility(View.VISIBLE);
    		}
    		return view;
    	}

    }

  
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A logout in the settings goes to the login as the exit button does
        if (requestCode == ACTIVITY_RESULT_CODE_SETTING && resultCode == RESULT_OK) {
            exit_btn.performClick();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // Restores the drawer's open or closed state saved in onSaveInstanceState.
        mMenuDrawer.restoreState(inState.getParcelable(STATE_MENUDRAWER));
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_MENUDRAWER, mMenuDrawer.saveState());
        // Saves mActiveViewId so onCreate can find the view again after the activity is recreated.
        outState.putInt(STATE_ACTIVE_VIEW_ID, mActiveViewId);
    }

	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        boolean isHandled;
	        switch (item.getItemId()) {
	        // The action bar's home button opens or closes the drawer.
	        case android.R.id.home:
	            mMenuDrawer.toggleMenu();
	            isHandled = true;
	            break;
	        default:
	            isHandled = super.onOptionsItemSelected(item);
	        }

	        return isHandled;
	    }
	
	 @Override
	    public void onBackPressed() {
		  Log.d("点击返回键","点击返回键");
	        final int drawerState = mMenuDrawer.getDrawerState();
	        
	        // Back closes an open or opening drawer; it only leaves the screen when the drawer is
	        // closed.
	        if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
	            mMenuDrawer.closeMenu();
	            return;
	            
	        }
	        super.onBackPressed();
	    }
    
    
    /**
     * Starts an activity by action string, as booking does from the menu. REORDER_TO_FRONT brings
     * a running instance to the front instead of creating a new one. An empty action is logged and
     * ignored, and a failed start, such as no activity for the action, is caught and logged.
     */
    private void startModuleAction(String actionUrl, String moduleTitle){
		if (TextUtils.isEmpty(actionUrl)) {
			sLogger.e("Can not start null activity in startModuleAction() ");
			return;
		}
		sLogger.e("MeetingMainActivity====intentAct======="+actionUrl);
		Intent meetingMainIntent = new Intent(actionUrl);
		meetingMainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Log.e("Intent Action", actionUrl+"--------------");
	    // The title is passed as the module_title extra only when one is given.
	    if (!TextUtils.isEmpty(moduleTitle)) {
	    	meetingMainIntent.putExtra("module_title", moduleTitle);
	    }
	    try {
	    	startActivity(meetingMainIntent);
	    } catch (Exception e) {
	    	sLogger.e("Unable to start target activity: " + e);
	    }
	}
}
