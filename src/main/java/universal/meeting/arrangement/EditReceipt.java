/*
 * Loads the user's pickup and send-off travel receipt from the server, shows it read-only, and
 * lets the user switch to an edit form and submit it back. onCreate wires the views and calls
 * requestReceip. That starts GetReceiptList, whose result goes through parseReceiptList into
 * mReceipInfo and the two leg flags. changeEditMode then swaps each read-only TextView for its
 * editor, and rePaintUI copies the stored values into both. The action button either enters edit
 * mode or calls postJourneyInfo, which validates the form and sends PostReceiptTask; a confirmed
 * save closes the screen. The date and time pickers share mIsComing to know which leg's fields to
 * fill.
 */
package universal.meeting.arrangement;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpGetTask;
import universal.meeting.http.HttpPostTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.ToastManager;
import universal.meeting.util.URLHandler;

/**
 * Activity state is the parsed receipt, the edit flag, the two leg flags and the picker seed
 * values, all read and written by the listeners and task callbacks below.
 */
public class EditReceipt extends AnayzerActivity {
	/**
	 * Logger tagged with this screen's name, used for request URLs, responses and error codes.
	 */
	private static final MyLogger sLogger = MyLogger.getLogger("EditReceipt");
	
	/**
	 * Overlay container shown while a request runs, and kept visible whenever the failure view
	 * inside it is shown.
	 */
	private View mLoadingLayout;
	/**
	 * Progress view whose hint_text says which request is running, either the load or the send.
	 */
	private View mLoadingView;
	/**
	 * Failure view whose visibility is decided by ErrorCodec.checkAndHandleRequestError.
	 */
	private View mLoadingFailedView;
	/**
	 * Tapping it retries the load.
	 */
	private View tv_no_content;
	/**
	 * Form content, made visible once a non-empty load response arrives.
	 */
	private View mScrollView;
	/**
	 * Editor for the special-demand text, capped at MAX_INPUT_LENGTH characters by the watcher in
	 * onCreate.
	 */
	private EditText mSpecialView;
	/**
	 * Counter that shows the number of characters typed against the maximum.
	 */
	private TextView mTextHint;
	
	/**
	 * Stays null until a non-empty array is parsed; rePaintUI does nothing while it is null.
	 */
	private ReceipInfo mReceipInfo;
	/**
	 * Non-null only while a load is in flight, so it doubles as the guard against starting a
	 * second load.
	 */
	private GetReceiptList mGetReceipTask;
	/**
	 * Character limit for the special-demand text; the watcher trims anything beyond it.
	 */
	private final int MAX_INPUT_LENGTH = 140;
	
	/**
	 * Decides what the action button does: true submits the form, false switches to edit mode.
	 */
	private boolean mIsEditable = false;
	/**
	 * True when arrival pickup is wanted; shows the arrival rows and makes postJourneyInfo
	 * validate and send them.
	 */
	private boolean mIsComeShow = false;
	/**
	 * Same as the arrival flag but for the departure send-off rows and the back* parameters.
	 */
	private boolean mIsGoShow = false;
	/**
	 * Set just before a date or time dialog opens, so the shared callbacks write to the arrival
	 * fields (true) or the departure fields (false).
	 */
	private boolean mIsComing = false;
	
	/**
	 * Picker seed values, set from the current time in onCreate and updated by the picker
	 * callbacks.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	
	/**
	 * Dates encoded as yyyyMMdd numbers so that a larger value is a later day, e.g. month 3, day 5
	 * of year Y gives Y0305.
	 */
	private long sel_date_int_value;
	private long now_date_int_value;
	
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	static final int TIME_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_receipt);
		setBackButton((View)findViewById(R.id.nav_back_btn));
		
		mLoadingLayout = findViewById(R.id.loading_layout);
		mLoadingView = findViewById(R.id.include_layout_loading);
		mLoadingFailedView = findViewById(R.id.include_layout_loading_failed);
		tv_no_content=findViewById(R.id.tv_no_content);
		mScrollView = findViewById(R.id.scroll_layout);
		mTextHint=(TextView) findViewById(R.id.text_counter);
		((TextView) findViewById(R.id.tv_demaind_spec)).setMovementMethod(new ScrollingMovementMethod());
		mSpecialView =(EditText)findViewById(R.id.ev_demaind_spec);
		// Counter starts at 0 of the maximum; the format string takes the typed count, then the
		// maximum.
		mTextHint.setText(String.format(getString(R.string.journey__hint_how_many_more_you_can_input), 0,MAX_INPUT_LENGTH));
		mSpecialView.addTextChangedListener(new TextWatcher(){

			public void onTextChanged(CharSequence s, int start, int before, int count) {
					
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			// Runs after every edit and updates the counter from the current length.
			public void afterTextChanged(Editable s) {
				int inputed = s.length();
				int inputMore = MAX_INPUT_LENGTH-inputed;
				// Under the limit, the real count is shown, e.g. 30 characters gives 30 of 140.
				if(inputMore>0)
				{
					 String hint = String.format(getString(R.string.journey__hint_how_many_more_you_can_input),inputed,MAX_INPUT_LENGTH);
					 mTextHint.setText(hint);  
				}
				else if(inputMore==0){
					mTextHint.setText(String.format(getString(R.string.journey__hint_how_many_more_you_can_input),MAX_INPUT_LENGTH,MAX_INPUT_LENGTH));
				}
				else
				{
					// Cut the input back to the maximum length
					mTextHint.setText(String.format(getString(R.string.journey__hint_how_many_more_you_can_input),MAX_INPUT_LENGTH,MAX_INPUT_LENGTH));					
					// Over the limit, e.g. 150 characters, this removes characters 140 to 149; the
					// setText below fires the watcher again with exactly 140, which takes the
					// equal branch.
					s.delete(MAX_INPUT_LENGTH,s.length());
                    mSpecialView.setText(s);
                    // setText resets the cursor, so it is moved back to the end of the trimmed
                    // text.
                    mSpecialView.setSelection(mSpecialView.getText().length());
				}
			}});
		
		// Only wired when the layout contains this view.
		if(tv_no_content!=null)
			tv_no_content.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				requestReceip();
			}
		});
		findViewById(R.id.public_btn_loading_failed_retry).setOnClickListener(
		new View.OnClickListener() {
			public void onClick(View v) {	requestReceip();	}
		});
		
		// setOnClickListener replaces the listener set just above, so only this one remains; both
		// call requestReceip.
		final View retry = (View)findViewById(R.id.public_btn_loading_failed_retry);
		if(retry!=null)
		retry.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				requestReceip();
			}
		});		
		// In edit mode this submits. Otherwise it enters edit mode and repaints, which reloads the
		// editors from mReceipInfo and relabels the button.
		findViewById(R.id.bt_act).setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if(mIsEditable){
					postJourneyInfo();
				}
				else{
					changeEditMode(true);
					rePaintUI();					
				}
			}
		});
		
		((RadioGroup)findViewById(R.id.rg_need_pic_come)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			// Keeps the arrival flag in step with the radio choice, then re-runs changeEditMode so
			// the arrival rows appear or disappear at once.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				if(radioButtonId==R.id.rd_yes_come){
					mIsComeShow=true;
				}else if(radioButtonId==R.id.rd_no_come){
					mIsComeShow=false;
				}
				changeEditMode(true);
			}
		});
		((RadioGroup)findViewById(R.id.rg_need_pic_go)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			// Same as the arrival group, for the departure flag and rows.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				if(radioButtonId==R.id.rd_yes_go){
					mIsGoShow=true;
				}else if(radioButtonId==R.id.rd_no_go){
					mIsGoShow=false;
				}
				changeEditMode(true);
			}
		});
		// Opens the mode picker and the date and time pickers on tap; changeEditMode(false)
		// detaches these listeners again.
		findViewById(R.id.ev_traff_mod_come).setOnClickListener(mListener);
		findViewById(R.id.ev_traff_mod_go).setOnClickListener(mListener);
		findViewById(R.id.tv_date_come).setOnClickListener(mListener);
		findViewById(R.id.tv_time_come).setOnClickListener(mListener);
		findViewById(R.id.tv_date_go).setOnClickListener(mListener);
		findViewById(R.id.tv_time_go).setOnClickListener(mListener);
		
		// Seeds the pickers with the current date and time.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		
		// Starts the first load as soon as the views are wired.
		requestReceip();
	}
	
	/**
	 * Shared click handler. Date and time taps first set mIsComing so the shared picker callbacks
	 * know their target leg; mode taps open a dialog bound to one field.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.ev_traff_mod_come:
				showTrafficModeDialog();
				break;
			
			case R.id.tv_date_come:
				mIsComing = true;
				// showDialog builds the dialog through onCreateDialog only the first time and
				// reuses it afterwards, so the seed values apply when it is first built.
				showDialog(DATE_DIALOG_ID);
				break;
			
			case R.id.tv_time_come:
				mIsComing = true;
				showDialog(TIME_DIALOG_ID);
				break;
			
			case R.id.ev_traff_mod_go:
				showBackTrafficModeDialog();
				break;
			
			case R.id.tv_date_go:
				mIsComing = false;
				showDialog(DATE_DIALOG_ID);
				break;
			
			case R.id.tv_time_go:
				mIsComing = false;
				showDialog(TIME_DIALOG_ID);
				break;
			}
			
		}
	};
	
	/**
	 * Starts a load only when none is in flight; a second tap while loading returns at once.
	 */
	private void requestReceip() {
		if(mGetReceipTask==null)
		{
			mLoadingLayout.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.VISIBLE);
			((TextView)mLoadingView.findViewById(R.id.hint_text)).setText(R.string.journey_toast_hint_get_receipt);
			mGetReceipTask = new GetReceiptList();
		}
		else
			return;
		
		// URL for the "myjourney2" request, built by URLHandler.
		String targetUrl = URLHandler.getReqeust("myjourney2");
		sLogger.i("requestReceip: "+targetUrl);
		mGetReceipTask.execute(targetUrl);
	}
	/**
	 * Reads the phone and demand text, then checks each enabled leg in turn: mode, ticket, date,
	 * time and a future time. It stops at the first missing or invalid entry with a toast. A
	 * disabled leg sends empty strings for its mode, ticket and time.
	 */
	private void postJourneyInfo() {
		String tele = ((EditText)findViewById(R.id.et_tel)).getText().toString().trim();
		String comment =((EditText)findViewById(R.id.ev_demaind_spec)).getText().toString().trim();
		
		boolean ispickup = mIsComeShow;
		String vehicle = "";
		String number = "";
		String time = "";
		// Arrival checks run only when arrival pickup is selected.
		if(ispickup){
			vehicle = ((TextView)findViewById(R.id.ev_traff_mod_come)).getText().toString().trim();
			if(TextUtils.isEmpty(vehicle)){
				ToastManager.getInstance().show(getApplicationContext(), R.string.journey_hint_traffic_mode,Toast.LENGTH_LONG);
				return ;
			}			
			number=((EditText)findViewById(R.id.ev_tick_come)).getText().toString().trim();
			if(TextUtils.isEmpty(number)){
				ToastManager.getInstance().show(getApplicationContext(), R.string.journey_hint_traffic_ticket_code,Toast.LENGTH_LONG);
				return ;
			}
			if(TextUtils.isEmpty(((TextView)findViewById(R.id.tv_date_come)).getText().toString().trim())){
				ToastManager.getInstance().show(getApplicationContext(), R.string.journey_hint_arrive_date,Toast.LENGTH_LONG);
				return ;
			}
			if(TextUtils.isEmpty(((TextView)findViewById(R.id.tv_time_come)).getText().toString().trim())){
				ToastManager.getInstance().show(getApplicationContext(), R.string.journey_hint_arrive_time,Toast.LENGTH_LONG);
				return ;
			}
			// Joins the date and time fields into the parser's pattern, e.g. "Y/03/05" and
			// "08:30:00" give "Y/03/05-08:30:00".
			time = ((TextView)findViewById(R.id.tv_date_come)).getText().toString().trim() + "-" + ((TextView)findViewById(R.id.tv_time_come)).getText().toString().trim();
			SimpleDateFormat parser = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.US);
			// Rejects an arrival earlier than now; if the text does not parse, the check is
			// skipped and the send goes ahead.
			try {
				long long_time = parser.parse(time).getTime();
				long this_time = (new Date()).getTime();
				if(long_time < this_time){
					ToastManager.getInstance().show(getApplicationContext(), R.string.journey_toast_avalid_time,Toast.LENGTH_LONG);
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		boolean issend = mIsGoShow;
		String back_vehicle = "";
		String back_number = "";
		String back_time = "";
		// Departure checks mirror the arrival ones, using the departure fields and hints.
		if(issend){
			back_vehicle = ((TextView)findViewById(R.id.ev_traff_mod_go)).getText().toString().trim();
			if(TextUtils.isEmpty(back_vehicle)){
				ToastManager.getInstance().show(getApplicationContext(), R.string.journey_hint_traffic_mode,Toast.LENGTH_LONG);
				return ;
			}
			back_number=((EditText)findViewById(R.id.ev_tick_go)).getText().toString().trim();
			if(TextUtils.isEmpty(back_number)){
				ToastManager.getInstance().show(getApplicationContext(), R.string.journey_hint_traffic_ticket_code,Toast.LENGTH_LONG);
				return ;
			}
			if(TextUtils.isEmpty(((TextView)findViewById(R.id.tv_date_go)).getText().toString().trim())){
				ToastManager.getInstance().show(getApplicationContext(), R.string.journey_hint_back_date,Toast.LENGTH_LONG);
				return ;
			}
			if(TextUtils.isEmpty(((TextView)findViewById(R.id.tv_time_go)).getText().toString().trim())){
				ToastManager.getInstance().show(getApplicationContext(), R.string.journey_hint_back_time,Toast.LENGTH_LONG);
				return ;
			}
			back_time = ((TextView)findViewById(R.id.tv_date_go)).getText().toString().trim() + "-" + ((TextView)findViewById(R.id.tv_time_go)).getText().toString().trim();
			
			// With both legs on, departure must not be earlier than arrival; equal times pass
			// because before() is strict.
			if(ispickup){
				SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
				try {
					Date comedate = formater.parse(time);
					Date backdate = formater.parse(back_time);
					if(backdate.before(comedate)){
						ToastManager.getInstance().show(getApplicationContext(), R.string.arrage_receipt_backdate_before_comedate,Toast.LENGTH_LONG);
						return ;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				
			}
			// Rejects a departure time earlier than now, in the same way as the arrival check.
			SimpleDateFormat parser = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.US);
			try {
				long long_time = parser.parse(back_time).getTime();
				long this_time = (new Date()).getTime();
				if(long_time < this_time){
					ToastManager.getInstance().show(getApplicationContext(), R.string.journey_toast_avalid_time,Toast.LENGTH_LONG);
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// All checks passed, so the overlay is shown with the sending hint until PostReceiptTask
		// finishes.
		mLoadingLayout.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.VISIBLE);
		((TextView)mLoadingView.findViewById(R.id.hint_text)).setText(R.string.journey_toast_hint_send_receipt);
		
		PostReceiptTask task = new PostReceiptTask();
		task.addNameValuePair("tele",tele);
		task.addNameValuePair("comment", comment);
		// Leg flags are sent as "true" or "false".
		task.addNameValuePair("pickup", String.valueOf(ispickup));
		task.addNameValuePair("vehicle", vehicle);
		task.addNameValuePair("number", number);
		task.addNameValuePair("time", time);
		
		// The same phone number is sent as the departure contact.
		task.addNameValuePair("backtele", tele);
		task.addNameValuePair("backpickup", String.valueOf(issend));
		task.addNameValuePair("backvehicle", back_vehicle);
		task.addNameValuePair("backnumber", back_number);
		task.addNameValuePair("backtime", back_time);
		
		// URL for the "journeysubmit2" request, built by URLHandler.
		String targetURL = URLHandler.getReqeust("journeysubmit2");
		task.execute(targetURL);
	}
	/**
	 * Writes every stored value into both the read-only view and its editor, so switching modes
	 * needs no copying. It also overwrites any unsent edits. The button label follows mIsEditable.
	 */
	public void rePaintUI() {
		if(mReceipInfo!=null)
		{
			if(mIsEditable)
			{
				((Button)findViewById(R.id.bt_act)).setText(R.string.arrage_receip_bt_submit);
			}
				
			else
			{
				((Button)findViewById(R.id.bt_act)).setText(R.string.arrage_receip_bt_modify);			
			}
			
			((TextView)findViewById(R.id.tv_tel)).setText(mReceipInfo.mContactNum);
			((EditText)findViewById(R.id.et_tel)).setText(mReceipInfo.mContactNum);
			((TextView)findViewById(R.id.tv_demaind_spec)).setText(mReceipInfo.mDemandSpec);
			((EditText)findViewById(R.id.ev_demaind_spec)).setText(mReceipInfo.mDemandSpec);
			
			// Shows yes or no for arrival pickup from the stored flag.
			if(mReceipInfo.mCMNeedPic)
				((TextView)findViewById(R.id.tv_need_pic_come)).setText(R.string.journey_hint_meet_yes);
			else
				((TextView)findViewById(R.id.tv_need_pic_come)).setText(R.string.journey_hint_meet_no);
			
			((TextView)findViewById(R.id.tv_traff_mod_come)).setText(mReceipInfo.mCMTransport);
			((TextView)findViewById(R.id.ev_traff_mod_come)).setText(mReceipInfo.mCMTransport);
			
			((TextView)findViewById(R.id.tv_tick_come)).setText(mReceipInfo.mCMTick);
			((EditText)findViewById(R.id.ev_tick_come)).setText(mReceipInfo.mCMTick);
			
			((TextView)findViewById(R.id.tv_date_come)).setText(mReceipInfo.mArrivDate);
			((TextView)findViewById(R.id.tv_time_come)).setText(mReceipInfo.mArrivTime);
			
			// Shows yes or no for departure send-off from the stored flag.
			if(mReceipInfo.mGONeedPic)
				((TextView)findViewById(R.id.tv_need_pic_go)).setText(R.string.journey_hint_meet_yes);
			else
				((TextView)findViewById(R.id.tv_need_pic_go)).setText(R.string.journey_hint_meet_no);
			
			((TextView)findViewById(R.id.tv_traff_mod_go)).setText(mReceipInfo.mGOTransport);
			((TextView)findViewById(R.id.ev_traff_mod_go)).setText(mReceipInfo.mGOTransport);
			
			((TextView)findViewById(R.id.tv_tick_go)).setText(mReceipInfo.mGOTick);
			((EditText)findViewById(R.id.ev_tick_go)).setText(mReceipInfo.mGOTick);
			
			((TextView)findViewById(R.id.tv_date_go)).setText(mReceipInfo.mGoDate);
			((TextView)findViewById(R.id.tv_time_go)).setText(mReceipInfo.mGoTime);
		}
	}
	/**
	 * Sets the mode flag, attaches or detaches the field click listeners, and swaps each TextView
	 * and editor pair. The leg detail rows and their dividers follow mIsComeShow and mIsGoShow in
	 * both modes. The button label is left to rePaintUI.
	 */
	private void changeEditMode(boolean bEdit) {
		mIsEditable=bEdit;
		if(bEdit)
		{
			findViewById(R.id.ev_traff_mod_come).setOnClickListener(mListener);
			findViewById(R.id.ev_traff_mod_go).setOnClickListener(mListener);
			findViewById(R.id.tv_date_come).setOnClickListener(mListener);
			findViewById(R.id.tv_time_come).setOnClickListener(mListener);
			findViewById(R.id.tv_date_go).setOnClickListener(mListener);
			findViewById(R.id.tv_time_go).setOnClickListener(mListener);
			findViewById(R.id.tv_tel).setVisibility(View.GONE);
			findViewById(R.id.et_tel).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_demaind_spec).setVisibility(View.GONE);
			findViewById(R.id.ev_demaind_spec).setVisibility(View.VISIBLE);
			mTextHint.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_need_pic_come).setVisibility(View.GONE);
			findViewById(R.id.rg_need_pic_come).setVisibility(View.VISIBLE);
			// Edit mode also checks the radio button that matches the flag, so the radio state and
			// the flag agree.
			if(mIsComeShow)
			{
				findViewById(R.id.traffic_mode_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.ticket_code_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.arrive_date_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.arrive_time_layout).setVisibility(View.VISIBLE);
				((RadioButton)findViewById(R.id.rd_yes_come)).setChecked(true);
				((RadioButton)findViewById(R.id.rd_no_come)).setChecked(false);
				findViewById(R.id.go_divider1).setVisibility(View.VISIBLE);
				findViewById(R.id.go_divider2).setVisibility(View.VISIBLE);
				findViewById(R.id.go_divider3).setVisibility(View.VISIBLE);
				findViewById(R.id.go_divider4).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.traffic_mode_layout).setVisibility(View.GONE);
				findViewById(R.id.ticket_code_layout).setVisibility(View.GONE);
				findViewById(R.id.arrive_date_layout).setVisibility(View.GONE);
				findViewById(R.id.arrive_time_layout).setVisibility(View.GONE);
				((RadioButton)findViewById(R.id.rd_yes_come)).setChecked(false);
				((RadioButton)findViewById(R.id.rd_no_come)).setChecked(true);
				findViewById(R.id.go_divider1).setVisibility(View.GONE);
				findViewById(R.id.go_divider2).setVisibility(View.GONE);
				findViewById(R.id.go_divider3).setVisibility(View.GONE);
				findViewById(R.id.go_divider4).setVisibility(View.GONE);
			}
			if(mIsGoShow)
			{
				findViewById(R.id.go_traffic_mode_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.go_ticket_code_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.go_arrive_date_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.go_arrive_time_layout).setVisibility(View.VISIBLE);
				((RadioButton)findViewById(R.id.rd_yes_go)).setChecked(true);
				((RadioButton)findViewById(R.id.rd_no_go)).setChecked(false);
				findViewById(R.id.back_divider1).setVisibility(View.VISIBLE);
				findViewById(R.id.back_divider2).setVisibility(View.VISIBLE);
				findViewById(R.id.back_divider3).setVisibility(View.VISIBLE);
				findViewById(R.id.back_divider4).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.go_traffic_mode_layout).setVisibility(View.GONE);
				findViewById(R.id.go_ticket_code_layout).setVisibility(View.GONE);
				findViewById(R.id.go_arrive_date_layout).setVisibility(View.GONE);
				findViewById(R.id.go_arrive_time_layout).setVisibility(View.GONE);
				((RadioButton)findViewById(R.id.rd_yes_go)).setChecked(false);
				((RadioButton)findViewById(R.id.rd_no_go)).setChecked(true);
				findViewById(R.id.back_divider1).setVisibility(View.GONE);
				findViewById(R.id.back_divider2).setVisibility(View.GONE);
				findViewById(R.id.back_divider3).setVisibility(View.GONE);
				findViewById(R.id.back_divider4).setVisibility(View.GONE);
			}
			
			findViewById(R.id.tv_traff_mod_come).setVisibility(View.GONE);
			findViewById(R.id.ev_traff_mod_come).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_tick_come).setVisibility(View.GONE);
			findViewById(R.id.ev_tick_come).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_need_pic_go).setVisibility(View.GONE);
			findViewById(R.id.rg_need_pic_go).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_traff_mod_go).setVisibility(View.GONE);
			findViewById(R.id.ev_traff_mod_go).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_tick_go).setVisibility(View.GONE);
			findViewById(R.id.ev_tick_go).setVisibility(View.VISIBLE);
		}
		else
		{
			// Read-only mode removes the listeners, so tapping the mode, date or time fields does
			// nothing.
			findViewById(R.id.ev_traff_mod_come).setOnClickListener(null);
			findViewById(R.id.ev_traff_mod_go).setOnClickListener(null);
			findViewById(R.id.tv_date_come).setOnClickListener(null);
			findViewById(R.id.tv_time_come).setOnClickListener(null);
			findViewById(R.id.tv_date_go).setOnClickListener(null);
			findViewById(R.id.tv_time_go).setOnClickListener(null);
			findViewById(R.id.tv_tel).setVisibility(View.VISIBLE);
			findViewById(R.id.et_tel).setVisibility(View.GONE);
			findViewById(R.id.tv_demaind_spec).setVisibility(View.VISIBLE);
			findViewById(R.id.ev_demaind_spec).setVisibility(View.GONE);
			
			findViewById(R.id.tv_need_pic_come).setVisibility(View.VISIBLE);
			findViewById(R.id.rg_need_pic_come).setVisibility(View.GONE);
			
			findViewById(R.id.tv_traff_mod_come).setVisibility(View.VISIBLE);
			findViewById(R.id.ev_traff_mod_come).setVisibility(View.GONE);
			
			findViewById(R.id.tv_tick_come).setVisibility(View.VISIBLE);
			findViewById(R.id.ev_tick_come).setVisibility(View.GONE);
			findViewById(R.id.tv_need_pic_go).setVisibility(View.VISIBLE);
			findViewById(R.id.rg_need_pic_go).setVisibility(View.GONE);
			findViewById(R.id.tv_traff_mod_go).setVisibility(View.VISIBLE);
			findViewById(R.id.ev_traff_mod_go).setVisibility(View.GONE);
			findViewById(R.id.tv_tick_go).setVisibility(View.VISIBLE);
			findViewById(R.id.ev_tick_go).setVisibility(View.GONE);
			// The character counter is shown only in edit mode.
			mTextHint.setVisibility(View.GONE);
			
			if(mIsComeShow)
			{
				findViewById(R.id.traffic_mode_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.ticket_code_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.arrive_date_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.arrive_time_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.go_divider1).setVisibility(View.VISIBLE);
				findViewById(R.id.go_divider2).setVisibility(View.VISIBLE);
				findViewById(R.id.go_divider3).setVisibility(View.VISIBLE);
				findViewById(R.id.go_divider4).setVisibility(View.VISIBLE);
				findViewById(R.id.go_divider1).setVisibility(View.VISIBLE);
				findViewById(R.id.go_divider2).setVisibility(View.VISIBLE);
				findViewById(R.id.go_divider3).setVisibility(View.VISIBLE);
				findViewById(R.id.go_divider4).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.traffic_mode_layout).setVisibility(View.GONE);
				findViewById(R.id.ticket_code_layout).setVisibility(View.GONE);
				findViewById(R.id.arrive_date_layout).setVisibility(View.GONE);
				findViewById(R.id.arrive_time_layout).setVisibility(View.GONE);
				findViewById(R.id.go_divider1).setVisibility(View.GONE);
				findViewById(R.id.go_divider2).setVisibility(View.GONE);
				findViewById(R.id.go_divider3).setVisibility(View.GONE);
				findViewById(R.id.go_divider4).setVisibility(View.GONE);
			}
			if(mIsGoShow)
			{
				findViewById(R.id.go_traffic_mode_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.go_ticket_code_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.go_arrive_date_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.go_arrive_time_layout).setVisibility(View.VISIBLE);
				
				findViewById(R.id.back_divider1).setVisibility(View.VISIBLE);				
				findViewById(R.id.back_divider2).setVisibility(View.VISIBLE);				
				findViewById(R.id.back_divider3).setVisibility(View.VISIBLE);				
				findViewById(R.id.back_divider4).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.go_traffic_mode_layout).setVisibility(View.GONE);
				findViewById(R.id.go_ticket_code_layout).setVisibility(View.GONE);
				findViewById(R.id.go_arrive_date_layout).setVisibility(View.GONE);
				findViewById(R.id.go_arrive_time_layout).setVisibility(View.GONE);
				findViewById(R.id.back_divider1).setVisibility(View.GONE);
				findViewById(R.id.back_divider2).setVisibility(View.GONE);
				findViewById(R.id.back_divider3).setVisibility(View.GONE);
				findViewById(R.id.back_divider4).setVisibility(View.GONE);
			}
			
			
			
		}
	}
	
	/**
	 * Returns false for an empty body or text that is not a JSON array, and true for any valid
	 * array. An empty array switches to edit mode without touching mReceipInfo. A non-empty one
	 * stores the parsed receipt and shows it read-only.
	 */
	private boolean parseReceiptList(String result) {
		boolean bSuccess = false;
		if(!TextUtils.isEmpty(result))
		{
			// The form is revealed for any non-empty body, even if parsing then fails.
			mScrollView.setVisibility(View.VISIBLE);
			try {
				JSONArray jArray = new JSONArray(result);
				if(jArray.length()>0){
					mReceipInfo = ReceipInfo.getFromJSONArray(jArray);
					// Leg flags are only raised from the server data here, never cleared.
					if(mReceipInfo!=null && mReceipInfo.mCMNeedPic)
						mIsComeShow = true;
					if(mReceipInfo!=null && mReceipInfo.mGONeedPic)
						mIsGoShow = true;
					changeEditMode(false);
				}
				else
					changeEditMode(true);
				
				bSuccess=true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return bSuccess;
	}
	/**
	 * Finishes a load started by requestReceip and decides between the error view and the form.
	 */
	private class GetReceiptList extends HttpGetTask {
		@Override
		protected void onPostExecute(String result) {	
			sLogger.i("GetReceiptList: "+result);
			
			// Clearing the guard first lets a retry start a new load.
			mGetReceipTask=null;
			mLoadingLayout.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			mLoadingFailedView.setVisibility(View.GONE);
			final String function_name = "myjourney2";
			// Checks the response code; if this shows the failure view, the overlay is shown again
			// to host it.
			String errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, "05", function_name, null, getResponseCode());
			if(mLoadingFailedView.getVisibility()==View.VISIBLE)
				mLoadingLayout.setVisibility(View.VISIBLE);
			
			if(!TextUtils.isEmpty(errorCode)){
				sLogger.i("Error Happened:"+errorCode);
			}else if(!parseReceiptList(result)) {
				errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, "05", function_name, "002", getResponseCode());
				sLogger.i("Error Happened:"+errorCode);
				if(mLoadingFailedView.getVisibility()==View.VISIBLE)
					mLoadingLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				// Empty data opens the edit form; a stored receipt opens read-only. The form is
				// then filled.
				if(mReceipInfo==null){
					changeEditMode(true);
				}else{
					changeEditMode(false);
				}
				rePaintUI();
			}
		}
	}
	/**
	 * Finishes a submit: it counts as saved only when the code is 200, the body is non-null and
	 * its JSON "submit" field is true.
	 */
	private class PostReceiptTask extends HttpPostTask {
		@Override
		protected void onPostExecute(final String result) {
			final int responseCode = getResponseCode();
			sLogger.d("--------------------------------------------");
			sLogger.d("Post MyJourney Info Code:"+responseCode+" Response:"+result);
			sLogger.d("--------------------------------------------");
			// The overlay is hidden before the outcome is shown.
			mLoadingLayout.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			if( getResponseCode() == 200 && result != null ) {
				try {
					JSONObject jObject = new JSONObject(result);
				    boolean isOk = jObject.getBoolean("submit");
				    if( isOk ) {
				    	// A confirmed save closes this screen and then shows the success toast.
				    	EditReceipt.this.finish();
				    	ToastManager.getInstance().show(getApplicationContext(), R.string.journey_toast_save_info_success,Toast.LENGTH_LONG);
				    } else {
				    	ToastManager.getInstance().show(getApplicationContext(), R.string.journey_toast_save_info_failed,Toast.LENGTH_LONG);
				    }		
				}catch( Exception e ) {
					e.printStackTrace();
					ToastManager.getInstance().show(getApplicationContext(), R.string.journey_toast_save_info_failed,Toast.LENGTH_LONG);
				}								
			} else {
				ToastManager.getInstance().show(getApplicationContext(), R.string.journey_toast_save_info_failed,Toast.LENGTH_LONG);
			}
		}
		
	}
	/**
	 * Handles a picked time for the current leg and writes it as "HH:mm:00".
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
    	new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				mHour = hourOfDay;
				mMinute = minute;
				String content;
				if(mIsComing){
					content = (String) ((TextView) findViewById(R.id.tv_date_come)).getText();
				}else{
					content = (String) ((TextView) findViewById(R.id.tv_date_go)).getText();
				}
				
				// A time can only be set after the same leg's date; with no date, a toast is shown
				// and the time field is left unchanged.
				if(TextUtils.isEmpty(content)){
					ToastManager.getInstance().show(getApplicationContext(), R.string.journey_toast_empty_date,Toast.LENGTH_SHORT);
				}else{
					// Removing the slashes turns "Y/03/05" into the number Y0305 for comparison.
					content = content.replaceAll("/", "");
					sel_date_int_value = Long.parseLong(content);
					
					Date now = new Date();
					// Today as yyyyMMdd, built from Date's year (offset by 1900) and month
					// (0-based), with zero padding.
					String now_date = new StringBuilder()
	                 .append((now.getYear() + 1900)).append(
	                		 ((now.getMonth() + 1) > 9) ? (now.getMonth() + 1) : ("0" + (now.getMonth() + 1))).append(
	                				 (now.getDate() > 9) ? now.getDate() : "0" + now.getDate()).toString();
					now_date_int_value = Long.parseLong(now_date);
					
					System.out.println("sel_date_int_value: "+sel_date_int_value+";;; now_date_int_value:"+now_date_int_value);
					// Only when the chosen date is today is the time compared with now, e.g. at
					// 14:20, 14:10 is rejected and 15:00 is kept.
					if(sel_date_int_value == now_date_int_value){
						now = new Date();
						int now_hour = now.getHours();
						int now_minute = now.getMinutes();
						if(mHour < now_hour){
							ToastManager.getInstance().show(getApplicationContext(), R.string.journey_toast_avalid_time,Toast.LENGTH_SHORT);
							return;
						}else if((mHour == now_hour)&&(mMinute < now_minute)){
							ToastManager.getInstance().show(getApplicationContext(), R.string.journey_toast_avalid_time,Toast.LENGTH_SHORT);
							return;
						}
					}
					
					// Zero-pads both parts and adds fixed seconds to match the submit parser, e.g.
					// 9 and 5 give "09:05:00".
					StringBuilder sb = new StringBuilder();

					if(mHour<10){
						sb.append("0" + mHour);
					}else{
						sb.append(mHour);
					}
					sb.append(":");
					if(mMinute<10){
						sb.append("0" + mMinute);
					}else{
						sb.append(mMinute);
					}
					sb.append(":00");
					String time = sb.toString();
					
					if(mIsComing){
						((TextView) findViewById(R.id.tv_time_come)).setText(time);
					}else{
						((TextView) findViewById(R.id.tv_time_go)).setText(time);
					}
				}
				
			}
		};
	/**
	 * Handles a picked date for the current leg; earlier days are rejected and today or later is
	 * written as "yyyy/MM/dd".
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
    	new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, 
	                      int monthOfYear, int dayOfMonth) {
				mYear = year;
				// The picker's month is 0-based, so it is shifted to 1 to 12 for display and
				// comparison.
				mMonth = monthOfYear + 1;
				mDay = dayOfMonth;
				
				// Dates are compared as yyyyMMdd numbers
				Date now = new Date();
				String sel_date = new StringBuilder()
                 .append(mYear).append(
                		 (mMonth > 9) ? mMonth : ("0" + mMonth)).append(
                				 (mDay > 9) ? mDay : "0" + mDay).toString();
				sel_date_int_value = Long.parseLong(sel_date);
				String now_date = new StringBuilder()
		                 .append((now.getYear() + 1900)).append(
		                		 ((now.getMonth() + 1) > 9) ? (now.getMonth() + 1) : ("0" + (now.getMonth() + 1))).append(
		                				 (now.getDate() > 9) ? now.getDate() : "0" + now.getDate()).toString();
				now_date_int_value = Long.parseLong(now_date);

				// Any earlier day is rejected with a toast and leaves the field unchanged; today
				// passes.
				if(now_date_int_value > sel_date_int_value){
					ToastManager.getInstance().show(getApplicationContext(), R.string.journey_toast_avalid_date,Toast.LENGTH_SHORT);
				}else{
					// Example: month 3, day 5 of year Y gives "Y/03/05".
					StringBuilder sb = new StringBuilder();
					sb.append(mYear + "/");
					
					if(mMonth<10){
						sb.append("0" + mMonth);
					}else{
						sb.append(mMonth);
					}
					
					sb.append("/");
					
					if(mDay<10){
						sb.append("0" + mDay);
					}else{
						sb.append(mDay);
					}
					String date = sb.toString();
					
					if(mIsComing){
						((TextView) findViewById(R.id.tv_date_come)).setText(date);
					}else{
						((TextView) findViewById(R.id.tv_date_go)).setText(date);
					}
				}
			}
		};
		
		/**
		 * Builds the 24-hour time picker or the date picker from the stored seed values; any other
		 * id returns null.
		 */
		@Override                  
		protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;

			switch (id) {
			case TIME_DIALOG_ID:
				dialog = new TimePickerDialog(this,
	                mTimeSetListener, mHour, mMinute, true);
				break;
			case DATE_DIALOG_ID:
				dialog = new DatePickerDialog(this,
			                    mDateSetListener,
			                    mYear, mMonth, mDay);
				break;
			}
			
			return dialog;
		}
		/**
		 * Pops up four travel-mode choices taken from the traffic_mode string array, indexes 0 to
		 * 3. A tap writes the chosen text into the arrival mode field and closes the popup. The
		 * array needs at least four entries.
		 */
		private void showTrafficModeDialog() {
			sLogger.d("showTrafficModeDialog()--Enter");
			final Dialog dialog = new Dialog(this, R.style.PublicThemeAlertDialog);
			View.OnClickListener listener = new View.OnClickListener() {
				// The listener reads its own copy of the array, so its indexes match the labels
				// set below.
				String[] items = getResources().getStringArray(R.array.traffic_mode);
				
				public void onClick(View v) {
					int id = v.getId();
					switch (id) {
					case R.id.traffic_car:
						((TextView) findViewById(R.id.ev_traff_mod_come)).setText(items[0]);
						break;
					case R.id.traffic_fire_car:
						((TextView) findViewById(R.id.ev_traff_mod_come)).setText(items[1]);
						break;
					case R.id.traffic_plane:
						((TextView) findViewById(R.id.ev_traff_mod_come)).setText(items[2]);
						break;
					case R.id.traffic_boat:
						((TextView) findViewById(R.id.ev_traff_mod_come)).setText(items[3]);
						break;
					}
					dialog.dismiss();
				}
			};
			View view = ((LayoutInflater)getSystemService(Context.	LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.arrange_dialog_layout, null);
			String[] items = getResources().getStringArray(R.array.traffic_mode);
			
			TextView carItem = (TextView) view.findViewById(R.id.traffic_car);
			carItem.setText(items[0]);
			carItem.setOnClickListener(listener);
			TextView firecarItem = (TextView) view.findViewById(R.id.traffic_fire_car);
			firecarItem.setText(items[1]);
			firecarItem.setOnClickListener(listener);
			TextView planeItem = (TextView) view.findViewById(R.id.traffic_plane);
			planeItem.setText(items[2]);
			planeItem.setOnClickListener(listener);
			TextView boatItem = (TextView) view.findViewById(R.id.traffic_boat);
			boatItem.setText(items[3]);
			boatItem.setOnClickListener(listener);
			
			dialog.setContentView(view);
			dialog.show();
	    }
		/**
		 * Same popup as for arrival, but the choice is written into the departure mode field.
		 */
		private void showBackTrafficModeDialog() {
			sLogger.d("showBackTrafficModeDialog()--Enter");
			final Dialog dialog = new Dialog(this, R.style.PublicThemeAlertDialog);
			View.OnClickListener listener = new View.OnClickListener() {
				String[] items = getResources().getStringArray(R.array.traffic_mode);
				
				public void onClick(View v) {
					int id = v.getId();
					switch (id) {
					case R.id.traffic_car:
						((TextView) findViewById(R.id.ev_traff_mod_go)).setText(items[0]);
						break;
					case R.id.traffic_fire_car:
						((TextView) findViewById(R.id.ev_traff_mod_go)).setText(items[1]);
						break;
					case R.id.traffic_plane:
						((TextView) findViewById(R.id.ev_traff_mod_go)).setText(items[2]);
						break;
					case R.id.traffic_boat:
						((TextView) findViewById(R.id.ev_traff_mod_go)).setText(items[3]);
						break;
					}
					dialog.dismiss();
				}
			};
			View view = ((LayoutInflater)getSystemService(Context.	LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.arrange_dialog_layout, null);
			String[] items = getResources().getStringArray(R.array.traffic_mode);
			
			TextView carItem = (TextView) view.findViewById(R.id.traffic_car);
			carItem.setText(items[0]);
			carItem.setOnClickListener(listener);
			TextView firecarItem = (TextView) view.findViewById(R.id.traffic_fire_car);
			firecarItem.setText(items[1]);
			firecarItem.setOnClickListener(listener);
			TextView planeItem = (TextView) view.findViewById(R.id.traffic_plane);
			planeItem.setText(items[2]);
			planeItem.setOnClickListener(listener);
			TextView boatItem = (TextView) view.findViewById(R.id.traffic_boat);
			boatItem.setText(items[3]);
			boatItem.setOnClickListener(listener);
			
			dialog.setContentView(view);
			dialog.show();
	    }
		
		
}
