/*
 * Shows the booking schedule of meeting rooms for one chosen day in a horizontal list, six rooms
 * per page. onResume, or a capacity search, loads rooms from the local database and computes the
 * page count. It then appends the current page's rooms to showMRData and posts their ids with the
 * date to the server. BookedInfoDataTask parses the reply into data and pushes both lists into the
 * shared adapter. A handler registered in HandlerMap loads the next page, but only while no
 * request is in flight. Booking is allowed only for today or a later day.
 */
package universal.meeting.meetingroom.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpPostTask;
import universal.meeting.meetingroom.adapter.HListViewAdapter;
import universal.meeting.meetingroom.dao.MeetingRoomDBManager;
import universal.meeting.meetingroom.dao.db.MeetingRoom;
import universal.meeting.meetingroom.model.MeetingRoomBookedInfo;
import universal.meeting.meetingroom.tool.HandlerMap;
import universal.meeting.meetingroom.tool.HorizontalListView;
import universal.meeting.meetingroom.tool.MyScrollView;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ToastManager;
import universal.meeting.util.URLHandler;

/**
 * 显示我预定那一天会议的详细预定情况
 */
public class MyBookedRoomTimeActivity extends AnayzerActivity {

	/**
	 * Parts of the shown day, parsed from the launching intent; used for the title, the adapter
	 * and the booking intent.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Sent unchanged as bookingdate with every booking request.
	 */
	private String date;
	private String isSend;
	private String room_id;
	RelativeLayout mHead;// 第一行
	/**
	 * Static, so shared across instances; initListView replaces it on each creation.
	 */
	static HListViewAdapter myAdapter; // listview的适配器
	static HorizontalListView mHListView; // 水平listview
	public static int W = 0;
	public static int H = 0;
	/**
	 * Set to the size of the room list loaded in onResume.
	 */
	public static int roomNum = 0;// 会议室的总数
	/**
	 * True when the shown day is today or later; gates the book button and is passed to the
	 * adapter.
	 */
	private boolean isOrder = false;// 是否能预定
	private MeetingRoomDBManager dbManger;
	private List<MeetingRoom> meetingRoomData;//会议室表中的所有的会议室信息
	/**
	 * Grows page by page: each getDataOfMeetingRoom call appends the next rooms rather than
	 * replacing earlier ones.
	 */
	private List<MeetingRoom> showMRData;//page显示table中需要显示的会议室数据
	/**
	 * Booking records for every room in showMRData, appended as each page's reply is parsed.
	 */
	private List<MeetingRoomBookedInfo> data;
	private RelativeLayout rl_search;// 搜索layout
	private Button btn_title_filter;// 显示/隐藏搜索框按钮
	private Button btn_search;// 搜索按钮
	private Button btn_book_meeting_room;// 预定会议按钮
	private EditText ev_input_filter;// 输入框
	private TextView tv_title_tag;// 顶部的显示年月日的textview
	/**
	 * Non-null only while a request runs; the handler checks it to avoid a second concurrent page
	 * fetch.
	 */
	BookedInfoDataTask bInfoDataTask;
	private static ProgressDialog progressDialog;
	private int rows = 15;// 每一页默认显示的数据的条数
	/**
	 * Zero-based index of the last page loaded.
	 */
	private int page = 0;// 当前页数
	/**
	 * Page count rounded up, e.g. 14 rooms give 14/6+1 = 3.
	 */
	private int totalPager = 0;//总共的页数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_room_time);
		// Other code can look the handler up by this name; message 0 loads the next page.
		HandlerMap.putMap("MyBookedRoomTimeActivity", handler);
		dbManger = MeetingRoomDBManager.getInstance(this);
		meetingRoomData = new ArrayList<MeetingRoom>();
		data = new ArrayList<MeetingRoomBookedInfo>();
		showMRData = new ArrayList<MeetingRoom>();
		// A missing or non-numeric extra makes parseInt throw, so creation fails.
		year = Integer.parseInt(getIntent().getStringExtra(
				"INTENT_KEY_YEAR"));
		month = Integer.parseInt(getIntent().getStringExtra(
				"INTENT_KEY_MONTH"));
		day = Integer.parseInt(getIntent()
				.getStringExtra("INTENT_KEY_DAY"));
		date = getIntent().getStringExtra("INTENT_KEY_DATE");
		Calendar calendar = Calendar.getInstance();
		int todayYear = calendar.get(Calendar.YEAR);// 获取当前年
		int todayMonth = (calendar.get(Calendar.MONTH) + 1);// 获取当前月
		int todayDay = calendar.get(Calendar.DAY_OF_MONTH);// 获取当前天
		// A later year, a later month of this year, or today or a later day of this month allow
		// booking; any earlier day leaves isOrder false.
		if (year > todayYear) {
			isOrder = true;
		} else if (year == todayYear) {// 当年
			if (month > todayMonth)
				isOrder = true;
			else if (month == todayMonth) {// 当月
				if (day >= todayDay)
					isOrder = true;
			}
		}
		// The header must exist first, since initListView hands mHead to the adapter.
		initHeadView();
		initListView();
		setBackButton(findViewById(R.id.nav_back_btn));
	}

	private void initHeadView() {
		mHead = (RelativeLayout) findViewById(R.id.book_room_time_column);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		rl_search = (RelativeLayout) findViewById(R.id.book_room_time_search_rl);
		btn_title_filter = (Button) findViewById(R.id.book_room_time_btn_filter);
		btn_search = (Button) findViewById(R.id.book_room_time_search_btn);
		btn_book_meeting_room = (Button) findViewById(R.id.book_room_time_btn_book_room);
		ev_input_filter = (EditText) findViewById(R.id.book_room_time_search_et);
		tv_title_tag = (TextView) findViewById(R.id.tv_title_tag);
		btn_title_filter.setOnClickListener(new clickListener());
		btn_search.setOnClickListener(new clickListener());
		btn_book_meeting_room.setOnClickListener(new clickListener());
		tv_title_tag.setText(year + "." + month + "." + day);
	}

	private void initListView() {
		mHListView = (HorizontalListView) findViewById(R.id.book_room_time_hlistview);
		// isOrder is already computed here, so the adapter gets the final booking permission.
		myAdapter = new HListViewAdapter(MyBookedRoomTimeActivity.this,
				R.layout.book_room_time_item, mHead, year + "", month + "", day
						+ "", isOrder);
		 // The adapter receives the same list objects that are later cleared and refilled;
		 // addAdapterData sets them again after each change.
		 myAdapter.setData(data);
		 myAdapter.setShowMRData(showMRData);
		mHListView.setAdapter(myAdapter);
		mHListView.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		mHListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/**
	 * 从数据库重新读取所有会议室，并获取第一页的预定信息
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Resetting on every resume means returning from the booking screen reloads page 0 with
		// fresh data.
		data.clear();
		meetingRoomData.clear();
		showMRData.clear();
		page = 0;
		// Called with 0 here; the search passes the typed capacity instead.
		meetingRoomData= dbManger.getMeetingRoomsListFromDB(0);//获取会议室表中的所有的会议室信息
		roomNum=meetingRoomData.size();
    	if (meetingRoomData.size() != 0 && meetingRoomData != null) {
    		//根据每页显示的数据总数，计算总共的页数
    		if((meetingRoomData.size()%6) ==0)
    			totalPager=meetingRoomData.size()/6;
    		else
    			totalPager=meetingRoomData.size()/6+1;
			// Order matters: showMRData must be filled before getlistData reads it to build the
			// request.
			getDataOfMeetingRoom();//准备显示的数据
			getlistData();//获取数据
    	} else {
    		// With no rooms, the cleared lists stay empty and no request is made.
    		Toast.makeText(MyBookedRoomTimeActivity.this,R.string.meeting_room_table_is_empty,Toast.LENGTH_SHORT).show();
    	}
	}
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Ignored while a request is pending or once the last page is loaded; otherwise
			// advances exactly one page.
			if (msg.what == 0) {
				if (bInfoDataTask == null) {
					// 如果当前页数小于总页数，则获取为页面数据
					if (page < totalPager - 1) {
						page++;
						getDataOfMeetingRoom();//准备显示的数据
						getlistData();//获取数据
						// Shows the newly appended rooms at once; the reply refreshes again with
						// their bookings.
						addAdapterData();
					}
				}
				
			}
		};
	};
	private void getlistData(){
		// 获取数据
		StringBuffer strBuffer = new StringBuffer();
		// Starting at page*6 picks only the rooms added for the current page, since showMRData
		// also holds earlier pages; with 14 rooms, page 1 reads indexes 6 to 11 and builds
		// "id,...,id" with no trailing comma.
		for(int i = page*6; i < showMRData.size(); i++){
			if (i == showMRData.size() - 1)
				strBuffer.append(showMRData.get(i).getMeetingroom_id());
			else
				strBuffer.append(showMRData.get(i).getMeetingroom_id() + ",");
		}
		progressDialog = ProgressDialog.show(MyBookedRoomTimeActivity.this,
				null, "正在加载数据，请稍后...", false, true);
		// Assigning the field marks a request in flight until onPostExecute clears it.
		bInfoDataTask = new BookedInfoDataTask();
		bInfoDataTask.addNameValuePair("room_id", strBuffer.toString());
		bInfoDataTask.addNameValuePair("bookingdate", date);
		String url = URLHandler.getReqeust("meetingbookinglist");
		bInfoDataTask.execute(new String[] { url });// 获取数据
	}
	
	private class BookedInfoDataTask extends HttpPostTask {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("result-----------", result+"//////MyBookedRoomTimeActivity");
			if (result != null) {
				try {
					// The reply must be a JSON array; a missing key or bad element throws,
					// dropping the remaining elements but keeping entries already added.
					JSONArray array = new JSONArray(result);
					if (array.length() != 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String id = obj.getString("id");
							String roomId = obj.getString("room_id");//会议室ID
							String roomName = obj.getString("room_name");//会议室名字
							String title = obj.getString("title");
							String dateday = obj.getString("dateday");
							//（eg：start_time为“08:30:15”，而我们这边只需要08:30就够了
							String start_time = obj.getString("start_time");
							String end_time = obj.getString("end_time");
							String description = obj.getString("description");
							String status = obj.getString("status");//状态
							String bookingpeople = obj.getString("bookingpeople");
							String update_time = obj.getString("update_time");
							String bookingpeopleTel=obj.getString("phone");
							// Two characters after the first colon are kept: in "08:30:15" the
							// colon is at 2, so substring(0,5) gives "08:30".
							data.add(new MeetingRoomBookedInfo(id, roomId,
									roomName, title, dateday, start_time.substring(0, start_time.indexOf(":")+3),
									end_time.substring(0, end_time.indexOf(":")+3), description, status,bookingpeople, update_time,bookingpeopleTel));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs even for a null or unparsable reply, so the dialog is closed and bInfoDataTask
			// reset in every case, letting the next page load.
			addAdapterData();
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			bInfoDataTask = null;
		}
	}
	
	private void addAdapterData() {
		myAdapter.setShowMRData(showMRData);
		myAdapter.setData(data);
		myAdapter.notifyDataSetChanged();
	}
	/**
	 * 准备显示的会议室数据,在book_time_item布局的预定情况那一列显示某个会议室一天的所有预定情况
	 */
	private void getDataOfMeetingRoom(){
		// Six or fewer rooms form a single page, and page never advances, so all rooms are added
		// at once.
		if(meetingRoomData.size()<=6){
			for(int i=0;i<meetingRoomData.size();i++){
				this.showMRData.add(meetingRoomData.get(i));
			}
		}else{
			//如果当前页面小雨总的页面数
			if(page<totalPager-1){
				// Non-last pages take exactly six rooms and the last takes the rest: with 14
				// rooms, page 0 takes 0–5, page 1 takes 6–11, page 2 takes 12–13.
				for(int i=page*6;i<(page+1)*6;i++){
					this.showMRData.add(meetingRoomData.get(i));
				}
			}else{
				//如果当前页面是总的页面数
				for(int i=page*6;i<meetingRoomData.size();i++){
					this.showMRData.add(meetingRoomData.get(i));
				}
			}
		}
	}
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Forwards each touch on the header or list to the header's MyScrollView so the header
			// scrolls along; returning false lets the touched view handle the event too.
			MyScrollView headSrcrollView = (MyScrollView) mHead
					.findViewById(R.id.myscrollview);
			headSrcrollView.onTouchEvent(event);
			return false;
		}
	}

	class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.book_room_time_btn_filter:// 搜索输入框的显示与隐藏
				if (rl_search.getVisibility() == View.GONE)
					rl_search.setVisibility(View.VISIBLE);
				else
					rl_search.setVisibility(View.GONE);
				break;
			case R.id.book_room_time_btn_book_room:// 预定会议
				// The booking screen gets an empty start time and the day both as "year.month.day"
				// and as separate parts.
				if (isOrder) {
					rl_search.setVisibility(View.GONE);
					Intent intent = new Intent(MyBookedRoomTimeActivity.this,
							BookAMeetingRoomActivity.class);
					intent.putExtra("book_meeting_room_start_time", "");
					intent.putExtra("date", year + "."
							+ month + "." + day);
					intent.putExtra("intent_year", year + "");
					intent.putExtra("intent_month", month + "");
					intent.putExtra("intent_day", day + "");
					MyBookedRoomTimeActivity.this.startActivity(intent);
				} else
					ToastManager
							.getInstance()
							.show(MyBookedRoomTimeActivity.this,
									R.string.action_book_meeting_over_time,
									Toast.LENGTH_SHORT);
				break;
			case R.id.book_room_time_search_btn:// 搜索预定信息
				rl_search.setVisibility(View.GONE);
				// The typed text is a number of people.
				String search = ev_input_filter.getText().toString().trim();
				if (TextUtils.isEmpty(search)) {
					Toast.makeText(MyBookedRoomTimeActivity.this,
							R.string.input_people_num, Toast.LENGTH_SHORT)
							.show();
				} else {
					int num;
					try {
						num = Integer.parseInt(search);
					} catch (NumberFormatException e) {
						Toast.makeText(MyBookedRoomTimeActivity.this,
								R.string.input_people_num_limit, Toast.LENGTH_SHORT)
								.show();
						// Leaves the switch, so no query runs after non-numeric input.
						break;
					}
					// Values over 10000 are rejected; zero and negative numbers reach the query.
					if (num > 10000) {
						Toast.makeText(MyBookedRoomTimeActivity.this,
								R.string.input_people_num_limit, Toast.LENGTH_SHORT)
								.show();
					}else{
						data.clear();
						meetingRoomData.clear();
						showMRData.clear();
						page = 0;
						// Same reset and paging as onResume, but rooms are queried by the typed
						// capacity.
						meetingRoomData= dbManger.getMeetingRoomsListFromDB(Integer.parseInt(search));//查询指定容量的会议室信息
						if(meetingRoomData.size()==0){
							ToastManager
							.getInstance()
							.show(MyBookedRoomTimeActivity.this, "没有查到符合条件的会议室", Toast.LENGTH_SHORT);
							// The lists were cleared above, so this empties the table instead of
							// keeping earlier results.
							addAdapterData();// 刷新为空的会议室列表
						}else{
							if (meetingRoomData.size() != 0 && meetingRoomData != null) {
					    		//根据每页显示的数据总数，计算总共的页数
					    		if((meetingRoomData.size()%6) ==0)
					    			totalPager=meetingRoomData.size()/6;
					    		else
					    			totalPager=meetingRoomData.size()/6+1;
								getDataOfMeetingRoom();//准备显示的数据
								getlistData();//获取数据
					    	} else {
					    		Toast.makeText(MyBookedRoomTimeActivity.this,R.string.meeting_room_table_is_empty,Toast.LENGTH_SHORT).show();
					    	}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

}
