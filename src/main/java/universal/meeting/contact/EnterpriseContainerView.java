/*
 * Shows the enterprise contacts of the current meeting in a list, either for all organizations or
 * for one chosen organization, and keeps the local contact data in step with the server. The
 * two-argument constructor inflates the layout, wires the buttons and starts a version check
 * through DownloadContactsTask. When the server reports an update, ContactDataServerParesTask
 * parses the response while the shared loading dialog shows progress, then showDefaultContactList
 * runs a query through ContactAsyncQueryHandler, and onQueryComplete hands the cursor to
 * ContactQueryListAdapter. mQueryCursor is shared by the adapter, the pinyin scroll task and the
 * context menu actions. The host activity must call setContainerActivity before any action that
 * starts an activity for a result, forward results to onContainerActivityResult, call
 * onActivityResume and onActivityPause, and call closeview when done.
 */
package universal.meeting.contact;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.auth.ConfManager;
import universal.meeting.contact.data.ContactOrganization;
import universal.meeting.contact.utility.ContactDataParseTask;
import universal.meeting.contact.utility.ContactUtility;
import universal.meeting.http.HttpGetTask;
import universal.meeting.http.PictureDownloadTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;
import universal.meeting.util.Utility;
import universal.meeting.view.CustomerDialog;

public class EnterpriseContainerView extends LinearLayout{
	/**
	 * Request codes passed to startActivityForResult; onContainerActivityResult accepts either one
	 * and handles both the same way.
	 */
	final static public int REQUEST_CODE_ROOT_ORGAN  = 100;
	final static public int REQUEST_CODE_CHILD_ORGAN = 200;
	
	private final static MyLogger sLogger = MyLogger.getLogger("EnterpriseContainerView"); 
	/**
	 * Binds one contact row from the cursor columns uid, name, telephonenum, position,
	 * organization and icon_url; the click handler and the icon download both reach back into the
	 * enclosing view's state.
	 */
	protected class ContactQueryListAdapter extends ResourceCursorAdapter{
		public ContactQueryListAdapter(Context context,int layout,Cursor c,boolean autoRequery){
			super(context, layout, c, autoRequery);
		}
		
		public ContactQueryListAdapter(Context context,int layout,Cursor c){
			super(context, layout, c);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView nameView    = (TextView)view.findViewById(R.id.name);
			TextView companyView = (TextView)view.findViewById(R.id.company);
			TextView positionView = (TextView)view.findViewById(R.id.position);
			View itemleftview    = view.findViewById(R.id.list_item_left_area);
			int index = cursor.getColumnIndex("uid");
			String uid = cursor.getString(index);
			index = cursor.getColumnIndex("name");
			String namestr = cursor.getString(index);
			index = cursor.getColumnIndex("telephonenum");
			String telstr  = cursor.getString(index);
			
			index = cursor.getColumnIndex("position");
			String positionstr = cursor.getString(index);
			// A null or empty position hides the view with INVISIBLE rather than GONE, so the row
			// keeps the space that view would take.
			if(positionstr != null && positionstr.length() > 0){
				positionView.setVisibility(View.VISIBLE);
				positionView.setText(positionstr);
			}else{
				positionView.setVisibility(View.INVISIBLE);
			}
			
			index = cursor.getColumnIndex("organization");
			String organstr = cursor.getString(index);
			// Null or empty organization hides the company line; otherwise only the value returned
			// by ContactUtility.getOrganizationNameFromPath is shown, not the raw column.
			if(organstr != null && organstr.length() > 0){
				companyView.setVisibility(View.VISIBLE);
				companyView.setText(ContactUtility.getOrganizationNameFromPath(organstr));
			}else{
				companyView.setVisibility(View.INVISIBLE);
			}
			View headerLayout   = view.findViewById(R.id.header_layout);
			TextView headerTextView = (TextView)view.findViewById(R.id.header_text);
			nameView.setText(namestr);
			// The row's cursor position is stored as a tag, and the click handler reads that tag
			// rather than the bind-time cursor, so a recycled view always opens the row it
			// currently shows: a view rebound at position 5 gets tag 5 and a click calls
			// getItem(5).
			int dbposition = cursor.getPosition();
			itemleftview.setTag(Integer.valueOf(dbposition));
			itemleftview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = (Integer)v.getTag();
					// CursorAdapter.getItem moves the adapter's shared cursor to that position and
					// returns it, so the uid is read from that row.
					Cursor c = (Cursor)mQueryAdapter.getItem(position);
					int index = c.getColumnIndex("uid");
					String uid = c.getString(index);
					Intent intent = new Intent(mContext,EnterpriseContactDetailActivity.class);
					intent.putExtra("contact_id", uid);
					mContext.startActivity(intent);
				}
			});
			// The item layout has a section header, but this list always hides it.
			headerLayout.setVisibility(View.GONE);
			
			//sync the item icon,
			index = cursor.getColumnIndex("icon_url");
			String iconurl = cursor.getString(index);
			ImageView iconimageview = (ImageView)view.findViewById(R.id.icon);
			// Icons are read from a local file named after the URL. If that file is missing, the
			// placeholder is shown and one GetItemIconTask per URL is started. When it finishes,
			// the adapter is notified, the rows rebind and this code reads the file again. Entries
			// are never taken out of mIconDowanloadBuffer, so each URL is requested at most once
			// while this view lives.
			if(iconurl != null && iconurl.length() > 0){
			    Drawable drawable = Utility.getDrawableFromFile(mContext,Utility.getFilenameFromUrl(iconurl));
			    if(drawable != null){
			        iconimageview.setImageDrawable(drawable);
			    }else{
			        iconimageview.setImageResource(R.drawable.public_default_speaker_head);
			        if(!mIconDowanloadBuffer.containsKey(iconurl)){
			            GetItemIconTask task = new GetItemIconTask(mContext);
			            mIconDowanloadBuffer.put(iconurl, task);
			            task.execute(iconurl);
			        }
			    }
			}else{
			    iconimageview.setImageResource(R.drawable.public_default_speaker_head);
			}
		}
		
		@Override
		public int getCount() {
			int ret;
			ret = super.getCount();
			return ret;
		}
		@Override
		public Object getItem(int position) {
			return super.getItem(position);
		}
		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}
	}
	
	/**
	 * Created in the view's constructor, so onQueryComplete is delivered on that thread's looper
	 * and may touch views directly.
	 */
	private class ContactAsyncQueryHandler extends AsyncQueryHandler{

		private ContactAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie,Cursor cursor) {
			// A null cursor and an empty cursor are both treated as no results: the old cursor is
			// closed, the list is hidden and the blank view is shown.
			if(cursor != null && cursor.getCount() > 0){
				if(mQueryCursor != null){
					mQueryCursor.close();
				}
				mQueryCursor = cursor ;
				// The adapter is created on the first non-empty result and reused afterwards by
				// swapping in the new cursor.
				if(mQueryAdapter == null ){
					mQueryAdapter = new ContactQueryListAdapter(mContext,R.layout.contact_enterprise_user_list_item, mQueryCursor);
					mListView.setAdapter(mQueryAdapter);
				}else{
					mQueryAdapter.changeCursor(mQueryCursor);
					mQueryAdapter.notifyDataSetChanged();
				}
				// Both branches detach the scroll listener and hide the pinyin index, so neither
				// the letter overlay nor the index is active for query results.
				if(mCurrentOrganization == null){
				    mListView.setOnScrollListener(null);
				    mPyListLayout.setVisibility(View.GONE);
				}else{
					mListView.setOnScrollListener(null);
					mPyListLayout.setVisibility(View.GONE);
				}
				mListView.setVisibility(View.VISIBLE);
				mBlankView.setVisibility(View.GONE);
				//reset the select index
				mListView.setSelection(0);
			}else{
				if(mQueryCursor != null){
					mQueryCursor.close();
				}
				mQueryCursor = null;
				mListView.setOnScrollListener(null);
				mListView.setVisibility(View.GONE);
				mBlankView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
     * Cache object used for displaying section headers pinned to the top of the
     * screen.
     */
	final static class PinnedHeaderCache {
        public TextView titleView;
        public ColorStateList textColor;
        public Drawable background;
    }
	
	/**
	 * Keyed by icon URL; a key that is present means a download for that URL has already been
	 * started.
	 */
	private HashMap<String,GetItemIconTask> mIconDowanloadBuffer = new HashMap<String,GetItemIconTask>();
	
	/**
	 * Identifies the contact query, so startQuery can drop a pending query with cancelOperation
	 * before issuing a new one.
	 */
	public static final int TOKEN = 1111;
	Context mContext;
	ContactAsyncQueryHandler mQueryHandler;
	ListView mListView;
	LinearLayout mPyListLayout;
	private ContactQueryListAdapter mQueryAdapter;
	Cursor mQueryCursor;
	View mInitDataLoadingView;
	private CustomerDialog mNewVersionConfirmDialog;
	
	private CustomerDialog mNoUpdateDialog;
	View mTitleActionBtn;

	View mSearchBarLayoutView;
	
	View mSearchBar;
	View mEditActionBtn;
	
	View mActionBtn;
	ImageView mTitleActionBtnIcon;
	ImageView mActionBtnIcon;
	
	TextView mTitleTextView;
	
	CustomerDialog mContextMenuDialog;
	/**
	 * Adapter position of the row that the context menu acts on; showContextMenuDialog and every
	 * menu action read the row at this index.
	 */
	int mClickIndex;
	
	ContactOrganization mCurrentOrganization;
	View mBlankView;
	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * initPinyinListLayout attaches it to the index letters.
	 */
	private PinyinOnclickListener mPinyinOnclickListener = new PinyinOnclickListener();
	DownloadContactsTask mDownloadContactsTask;
	TextView mInitDataLoadingTextView;
	private CustomerDialog mLoadDialog;
	ContactDataServerParesTask mContactDataServerParesTask;
	private View mLoadingFailedView;
	
	View mHomeBtn;
	boolean mSearchFlag;
	boolean mShowOrganChildList;
	boolean mInitedFlag = false;
	/**
	 * Set whenever a task dismisses the loading dialog; onActivityResume dismisses it once more if
	 * the flag is set, then clears it.
	 */
	boolean mLoadDialogShouldDismiss = false;
		
	private BroadcastReceiver mReceiver;
	
	private int mPinnedHeaderBackgroundColor = 0xe0c0c0c0;
	
	/**
	 * Does not inflate the layout or set mContext, so only the AttributeSet constructor, which
	 * layout inflation uses, gives a working view.
	 */
	public EnterpriseContainerView(Context context) {
		super(context);
	}
	
	/**
	 * The steps run in order. The layout is inflated into this view before any findViewById, and
	 * the version check runs last, because the download task it starts uses mLoadingFailedView and
	 * the loading dialog.
	 */
	public EnterpriseContainerView(Context context,AttributeSet attrs){
		super(context,attrs);
		mContext                       = context;
		LayoutInflater factory         = LayoutInflater.from(getContext());
		factory.inflate(R.layout.contact_enterprise_container2, this);
		this.initPinyinListLayout();
		mLoadingFailedView = findViewById(R.id.include_layout_loading_failed);
		View vRetry = mLoadingFailedView.findViewById(R.id.public_btn_loading_failed_retry);
		// The retry button may be absent from the included layout, so it is wired only when found.
		if(vRetry != null){
			vRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					manualUpdateContact();
				}
			});
		}
		
		mQueryHandler        = new ContactAsyncQueryHandler(mContext.getContentResolver());
		mListView            = (ListView)this.findViewById(R.id.user_list);
		// Inflated with the list as parent only for layout parameters; attachToRoot is false, so
		// the view is not added to the list.
		mPinnedHeader        = factory.inflate(R.layout.list_section, mListView, false);
		
		mBlankView           = findViewById(R.id.blank_text);
		mInitDataLoadingView = findViewById(R.id.init_data_loading_view);
		mInitDataLoadingTextView = (TextView)findViewById(R.id.init_data_loading_progress_tv);
		mTitleTextView       = (TextView)this.findViewById(R.id.title_tv);
		mSearchBarLayoutView = findViewById(R.id.touch_keypad_txt_bar);
		mSearchBar           = findViewById(R.id.search_bar_touch_view);
		mSearchBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSearchContactList();
			}
		});
		mEditActionBtn       = findViewById(R.id.edit_action_btn);
		mEditActionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditContactList();
			}
		});
		
		mTitleActionBtnIcon  = (ImageView)findViewById(R.id.title_icon);
		mTitleActionBtn      = findViewById(R.id.title_action_btn);
		mTitleActionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrganListView();
			}
		});
		
		mActionBtnIcon      = (ImageView)findViewById(R.id.action_btn_icon);
		mActionBtn          = findViewById(R.id.action_btn_view);
		mActionBtnIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doActionButton();
			}
		});
		mTxtOverlay = (TextView)findViewById(R.id.popup_char_hint);
	    mTxtOverlay.setVisibility(View.INVISIBLE);
	    // Posts the delayed hide of the letter overlay on the constructing thread.
	    mHandler = new Handler();
	    mDisapearThread = new DisapearThread();
	    
	    mScrollListener = new ListViewOnScrollListener();
		initThemeLayout();
		autoCheckContactVersion();
	}
	
	/**
	 * Hides the letter overlay; ListViewOnScrollListener posts it 1500 ms after the latest scroll
	 * movement.
	 */
	private class DisapearThread implements Runnable {
		@Override
		public void run() {
			mTxtOverlay.setVisibility(View.INVISIBLE);
		}
    }
	
	/**
	 * Each child of the pinyin list gets its child index as a tag, and scrollContactByPinyin uses
	 * that index in ContactUtility.PINYIN_LIST_CHARS, so the children must be in the same order as
	 * that array: the third child, tag 2, selects PINYIN_LIST_CHARS[2].
	 */
	private void initPinyinListLayout(){
		mPyListLayout = (LinearLayout)this.findViewById(R.id.pinyin_list);
 		int size = mPyListLayout.getChildCount();
 		for(int i = 0; i < size; ++i){
 			View v = mPyListLayout.getChildAt(i);
 			v.setTag(Integer.valueOf(i));
 			v.setOnClickListener(mPinyinOnclickListener);
 		}
	}
	
	private void scrollContactByPinyin(int index){
		String fpy = ContactUtility.PINYIN_LIST_CHARS[index];
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an earlier search
		// cannot move the list after a newer tap.
		if(mScrollContactTask != null){
			mScrollContactTask.cancel(true);
		}
		mScrollContactTask = new ScrollContactTask(fpy);
		mScrollContactTask.execute();
	}
	
	/**
	 * Needs setContainerActivity to have been called first.
	 */
	private void clickBackButton(){
		mContainerActivity.finish();
	}
	
	private void initThemeLayout(){
	}
	
	private void doActionButton(){
		manualUpdateContact();
	}
	
	/**
	 * With no organization selected, the fixed root tag is sent; startQuery treats that same tag
	 * as no organization filter.
	 */
	private void showChildOrganListView(){
		Intent intent = new Intent(mContext,EnterpriseChildOrganListActivity.class);
		if(mCurrentOrganization != null){
			intent.putExtra("current_tag", mCurrentOrganization.getTag());
		}else{
			intent.putExtra("current_tag", "CMCC");
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		mContainerActivity.overridePendingTransition(0, 0);
		mContainerActivity.startActivityForResult(intent, REQUEST_CODE_CHILD_ORGAN);
	}
	
	/**
	 * Blocked until the initial contact import has finished. mShowOrganChildList makes the next
	 * onActivityPause mark the title icon as selected.
	 */
	private void showOrganListView(){
		if(ContactUtility.mInitContactFinished == false){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.contact_msg_enterprise_still_loading), Toast.LENGTH_LONG).show();
		}else{
			mShowOrganChildList = true;
			showChildOrganListView();	
		}
	}
	
	private void showSameLiveOrganListView(){
		Intent intent = new Intent(mContext,EnterpriseSameLiveOrganListActivity.class);
		if(mCurrentOrganization != null){
			intent.putExtra("organ_tag", mCurrentOrganization.getTag());
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mContainerActivity.startActivityForResult(intent, REQUEST_CODE_CHILD_ORGAN);
	}
	
	Activity mContainerActivity;
	/**
	 * The container must be an AnayzerActivity, or the cast throws ClassCastException; it also
	 * receives the navigation back button.
	 */
	public void setContainerActivity(Activity ac){
		mContainerActivity = ac;
		Button navbackbtn = (Button)this.findViewById(R.id.nav_back_btn);
		((AnayzerActivity)mContainerActivity).setBackButton(navbackbtn);
		
	}
	
	/**
	 * Both request codes return the chosen tag in organ_tag. A cancelled result or missing data
	 * leaves the current list as it is.
	 */
	protected void onContainerActivityResult(int requestCode,int resultCode,Intent data){
		if(requestCode == REQUEST_CODE_ROOT_ORGAN || requestCode == REQUEST_CODE_CHILD_ORGAN){
			if(resultCode == Activity.RESULT_OK && data != null){
				String organtag = data.getStringExtra("organ_tag");
				showOrganizationContactList(organtag);
			}
		}
	}
	
	/**
	 * Undoes onActivityPause: shows the search bar again, clears the title icon's selected state
	 * and makes the buttons clickable again.
	 */
	public void onActivityResume(){
		mSearchBarLayoutView.setVisibility(View.VISIBLE);
		mTitleActionBtnIcon.setSelected(false);
		mTitleActionBtn.setClickable(true);
		mSearchBar.setClickable(true);
		mActionBtn.setClickable(true);
		mEditActionBtn.setClickable(true);
		if(mLoadDialogShouldDismiss && mLoadDialog != null){
			mLoadDialog.dismiss();
			mLoadDialogShouldDismiss = false;
		}
	}
	
	/**
	 * While paused, the four buttons ignore clicks. The search bar is hidden only when this pause
	 * came from opening search. Both flags are cleared here, so each one covers a single
	 * navigation.
	 */
	public void onActivityPause(){
		if(mSearchFlag){
			mSearchBarLayoutView.setVisibility(View.GONE);
		}
		if(mShowOrganChildList){
			mTitleActionBtnIcon.setSelected(true);
		}
		mSearchFlag = false;
		mShowOrganChildList = false;
		mTitleActionBtn.setClickable(false);
		mSearchBar.setClickable(false);
		mActionBtn.setClickable(false);
		mEditActionBtn.setClickable(false);
	}
	
	
	private void showSearchContactList(){
		if(ContactUtility.mInitContactFinished == false){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.contact_msg_enterprise_still_loading), Toast.LENGTH_LONG).show();
		}else{
			mSearchFlag = true;
			Intent intent = new Intent(mContext,EnterpriseSearchListActivity.class);
			if(mCurrentOrganization != null){
				intent.putExtra("organ_tag", mCurrentOrganization.getTag());
			}
			mContext.startActivity(intent);
		}
	}
	
	private void showHomeContactList(){
		showDefaultContactList();
	}
	/**
	 * Opens only when the current query has rows, and passes the first visible position as
	 * filter_selection_index along with the organization filter.
	 */
	private void showEditContactList(){
		if(ContactUtility.mInitContactFinished == false){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.contact_msg_enterprise_still_loading), Toast.LENGTH_LONG).show();
		}else{
			if(mQueryCursor != null && mQueryCursor.getCount() > 0){
				Intent intent = new Intent(mContext,ContactSelectActionActivity.class);
				if(mCurrentOrganization != null){
					intent.putExtra("filter_organ_tag", mCurrentOrganization.getTag());
				}
				intent.putExtra("filter_selection_index", mListView.getFirstVisiblePosition());
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mContext.startActivity(intent);
			}
		}
	}
	
	private void showRootOrganizationsList(){
		Intent intent = new Intent(mContext,EnterpriseRootOrganListActivity.class);
		if(mCurrentOrganization != null){
			intent.putExtra("organ_tag", mCurrentOrganization.getTag());
		}
		mContainerActivity.startActivityForResult(intent, REQUEST_CODE_ROOT_ORGAN);
	}
	
	/**
	 * Clearing mCurrentOrganization makes startQuery filter by meeting only.
	 */
	public void showDefaultContactList(){
		mCurrentOrganization = null;
		this.mTitleTextView.setText(R.string.contact_organization_root_name);
		this.mActionBtn.setVisibility(View.VISIBLE);
		this.mTitleActionBtn.setClickable(true);
		this.mTitleActionBtnIcon.setVisibility(View.VISIBLE);
		startQuery();
	}
	
	
	/**
	 * Only a tag that resolves to an organization updates the title and reruns the query.
	 */
	public void showOrganizationContactList(String organtag){
		mCurrentOrganization = ContactUtility.getOrganizationByTag(mContext, organtag);
		if(mCurrentOrganization != null){
			this.mTitleTextView.setText(mCurrentOrganization.getName());
			startQuery();
		}
	}
	
	/**
	 * Always returns false, leaving back-key handling to the caller.
	 */
	public boolean onBackKeyDown(int keyCode,KeyEvent event){
		return false;
	}
	//loading dialog
	private CustomerDialog getDataLoadDialog() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (mLoadDialog == null ) {
            View mLoadDialogView = inflater.inflate(R.layout.contact_loading_dialog, null);

            mLoadDialog = new CustomerDialog(mContext, R.style.Theme_CustomDialog );
            mLoadDialog.setContentView( mLoadDialogView );
            mLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mLoadDialog.dismiss();
					if(mContactDataServerParesTask != null && mContactDataServerParesTask.getStatus() != AsyncTask.Status.FINISHED){
						mContactDataServerParesTask.cancel(true);
					}
					if(mDownloadContactsTask != null && mDownloadContactsTask.getStatus() != AsyncTask.Status.FINISHED){
						mDownloadContactsTask.cancel(true);
					}
				}
			});
            mLoadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {	
					if (event.getAction() == KeyEvent.ACTION_DOWN) 
					{
						if (keyCode == KeyEvent.KEYCODE_BACK) 
						{
							mLoadDialog.cancel();
							return true ;
						}else if(keyCode == KeyEvent.KEYCODE_SEARCH){
							return true ;
						}
					}
					return false;	
				}
			});
        }
        
        return mLoadDialog;
    }
	
	
	
	
	
	/**
	 * Built once; the cancel button is hidden, so OK is the only way out apart from the dialog's
	 * own cancel.
	 */
	private CustomerDialog getNoUpdateDialog() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (mNoUpdateDialog == null ) {
            View mMsgView = inflater.inflate(R.layout.contact_message_dialog, null);
            mNoUpdateDialog = new CustomerDialog(mContext, R.style.Theme_CustomDialog );
            mNoUpdateDialog.setContentView( mMsgView );
            TextView messageview = (TextView)mMsgView.findViewById(R.id.dialog_message);
            messageview.setText(R.string.contact_msg_no_update);
            View cancel = mMsgView.findViewById(R.id.dialog_btn_cancel);
            cancel.setVisibility(View.GONE);
            View ok = mMsgView.findViewById(R.id.dialog_btn_ok);
            ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mNoUpdateDialog.dismiss();
				}
			});
        }
        return mNoUpdateDialog;
	}
	
	
	/**
	 * Automatic check: the loading dialog appears at once only when no local data version exists
	 * yet.
	 */
	private void autoCheckContactVersion(){
		updateContact(false);
	}
	
	/**
	 * Cancels an unfinished download, unregisters the init receiver if it is still registered, and
	 * closes the current cursor.
	 */
	public void closeview(){
		if(mDownloadContactsTask != null && mDownloadContactsTask.getStatus() != AsyncTask.Status.FINISHED ){
			mDownloadContactsTask.cancel(true);
		}
		if(mReceiver != null){
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if(mQueryCursor != null){
			mQueryCursor.close();
		}
	}

	/**
	 * Sends the local data version with the request and keeps one download in flight by cancelling
	 * any unfinished one. The dialog is created before its fields are reset, because they are
	 * looked up inside it. It is shown now only for version 0 or a manual update: first launch
	 * shows it at once, while an automatic check with version 5 stays hidden unless the server
	 * reports an update.
	 */
	private void updateContact(boolean manual){
		 long version = ContactUtility.getEnterpriseContactDataVersion(mContext);
		 String url = URLHandler.getReqeust("guests2", "version", ""+version);
		 if(mDownloadContactsTask != null && mDownloadContactsTask.getStatus() != AsyncTask.Status.FINISHED){
			 mDownloadContactsTask.cancel(true);
		 }
		 mDownloadContactsTask = new DownloadContactsTask();
		 mDownloadContactsTask.mManualUpdate = manual;
		 mDownloadContactsTask.execute(url);
		 getDataLoadDialog();
		 ((TextView)mLoadDialog.findViewById(R.id.dialog_message_summary)).setText(R.string.dialog_summary_loading);
	     ((TextView)mLoadDialog.findViewById(R.id.dialog_message)).setText(mContext.getString(R.string.contact_msg_downloading));
	     ((ProgressBar)mLoadDialog.findViewById(R.id.dialog_progress)).setProgress(0);
	     ((TextView)mLoadDialog.findViewById(R.id.dialog_progress_toast)).setText("0%");
	     if(version == 0 || manual){
	    	 mLoadDialog.show();
	     }
	}
		
	public void manualUpdateContact(){
		updateContact(true);
	}
	/**
	 * Same as manualUpdateContact.
	 */
	public void updateContactData(){
		manualUpdateContact();
	}
	
	/**
	 * mManualUpdate is set by updateContact before execute and decides how failures and the
	 * no-update case are shown.
	 */
	private class DownloadContactsTask extends HttpGetTask{
		boolean mManualUpdate;
		public DownloadContactsTask() {
		}
				

		@Override
		protected void onPostExecute(String result) {
			// A non-empty error code ends the task. For automatic checks the failure view is
			// hidden again, so background failures stay silent; manual ones keep whatever
			// ErrorCodec set on that view.
			String errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, "03",
											"guests2", null, this.getResponseCode());
			if(!TextUtils.isEmpty(errorCode)){
				sLogger.i("Error Happened:" + errorCode);
				mLoadDialog.dismiss();
				mLoadDialogShouldDismiss = true;
				if(mManualUpdate == false){
					mLoadingFailedView.setVisibility(View.GONE);
				}
				return;
			}
			
			try{
				JSONObject jo = new JSONObject(result);
				// optBoolean defaults to false, so a response without the key counts as no update.
				Boolean update = jo.optBoolean("update",false);
				if(update){
					// Shows the dialog even for an automatic check, cancels any earlier parse task
					// and gives the new one the whole response body.
					mLoadDialog.show();
					if(mContactDataServerParesTask != null){
						mContactDataServerParesTask.cancel(true);
					}
					mContactDataServerParesTask = new ContactDataServerParesTask(mContext);
					mContactDataServerParesTask.setData(result);
					mContactDataServerParesTask.execute();
				}else{
					mLoadDialog.dismiss();
					mLoadDialogShouldDismiss = true;
					if(mManualUpdate){
						getNoUpdateDialog().show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mLoadDialog.dismiss();
				mLoadDialogShouldDismiss = true;
				errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, "03",
						"guests2", "002", this.getResponseCode());
				sLogger.i("Error Happened:" + errorCode);
			}
		}
		
	}
	
	/**
	 * Parses downloaded contact data and reports progress in the shared loading dialog; when done
	 * it always returns to the root list, whatever organization was selected.
	 */
	class ContactDataServerParesTask extends ContactDataParseTask{
		public ContactDataServerParesTask(Context ctx) {
			super(ctx);
		}

		@Override
		protected void onPostExecute(Object result) {
			mLoadDialog.dismiss();
			mLoadDialogShouldDismiss = true;
			showDefaultContactList();
		}
		@Override
		protected void onProgressUpdate(Object... values) {
			// Expects three Integers: current item, progress and total. For (30, 60, 50) the
			// message ends with "(30/50)", the bar is set to 60 and the label reads "60%".
			int current = (Integer)values[0];
			int progress = (Integer)values[1];
			int total    = (Integer)values[2];
			((TextView)mLoadDialog.findViewById(R.id.dialog_message)).setText(mContext.getString(R.string.contact_msg_processing)+"\n("+current+"/"+total+")");
			((ProgressBar)mLoadDialog.findViewById(R.id.dialog_progress)).setProgress(progress);
            ((TextView)mLoadDialog.findViewById(R.id.dialog_progress_toast)).setText(""+progress+"%");
		}
	}
	
	/**
	 * Downloads a row icon; on completion it only notifies the adapter, so bindView reads the
	 * local file again on the next bind.
	 */
	private class GetItemIconTask extends PictureDownloadTask{
		public GetItemIconTask(Context context){
			super(context, "");
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(mQueryAdapter != null){
				mQueryAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Lowercases the first char of sort_key: "zhang" gives "Z", while "1abc" gives
	 * PINYIN_LIST_CHARS[0]. A null or empty sort_key throws.
	 */
	private String getStringFirstPinyin(Cursor cursor){
		final String sortKey = cursor.getString(cursor.getColumnIndex("sort_key"));
		
		char firstchar = sortKey.toLowerCase().charAt(0);
		if((firstchar >= 'a') && (firstchar <= 'z')){
			return String.valueOf(firstchar).toUpperCase();
		}
		return ContactUtility.PINYIN_LIST_CHARS[0];
	}
	
	/**
	 * Does nothing until the initial import has finished. With zero contacts it reports the empty
	 * state and runs no query, so the list keeps its old cursor. Otherwise it always filters by
	 * the current meeting, adds an organization filter for a non-null tag other than the root tag
	 * and sorts by weight descending. Meeting 7 with tag A gives "(( meeting_id='7') AND
	 * (organization = 'A'))".
	 */
	private void startQuery(){
		if(ContactUtility.mInitContactFinished){
		    if(ContactUtility.getEnterpriseContactCount(mContext) == 0){
		        ErrorCodec.handleNothingError(mLoadingFailedView);
		    }else{
		        mLoadingFailedView.setVisibility(View.GONE);
	            final String meetingid = ConfManager.getInstance(mContext).getCurrConf().mCID;
	            // values are escaped as SQL string literals before being put into the selection
	            final String meetingidLiteral = DatabaseUtils.sqlEscapeString(String.valueOf(meetingid));
	            StringBuffer  whereClause = new StringBuffer();
	            if(mCurrentOrganization != null ){
	                String organfiltertag = mCurrentOrganization.getTag();
	                if( organfiltertag != null && !organfiltertag.contentEquals("CMCC")){
	                    whereClause.append("(( meeting_id=" + meetingidLiteral + ") AND (");
	                    whereClause.append("organization = " + DatabaseUtils.sqlEscapeString(organfiltertag) + "))");
	                }else{
	                    whereClause.append("( meeting_id=" + meetingidLiteral + ")");
	                }
	                // Drops any not-yet-run query with the same token, so an older query cannot
	                // replace the newer result.
	                mQueryHandler.cancelOperation(TOKEN);
	                mQueryHandler.startQuery(TOKEN,null,Uri.parse("content://universal.meeting.contact/contact"), null, whereClause.toString(), null, "weight DESC");
	            }else{
	                mQueryHandler.cancelOperation(TOKEN);
	                whereClause.append("( meeting_id=" + meetingidLiteral + ")");
	                mQueryHandler.startQuery(TOKEN,null,Uri.parse("content://universal.meeting.contact/contact"), null, whereClause.toString(), null, "weight DESC");
	            }
		    }
		}
	}
	
	/**
	 * The dialog is built once. Its items are tagged 0 to 3 and routed through
	 * clickContextMenuItem; the title is set from the row at mClickIndex on every show.
	 */
	private void showContextMenuDialog(){
		if(mContextMenuDialog == null){
			    View mDialogView = LayoutInflater.from(mContext).inflate(R.layout.contact_list_item_contextmenu_dialog, null);
			    mContextMenuDialog = new CustomerDialog(mContext, R.style.Theme_CustomDialog );
			    mContextMenuDialog.setContentView( mDialogView );
	            MenuClickListener listener = new MenuClickListener();
	            View exportview = mDialogView.findViewById(R.id.export_item);
	            exportview.setTag(Integer.valueOf(0));
	            View vcardsmsview = mDialogView.findViewById(R.id.send_vcard_item);
	            vcardsmsview.setTag(Integer.valueOf(1));
	            View callview = mDialogView.findViewById(R.id.call_item);
	            callview.setTag(Integer.valueOf(2));
	            View smsview = mDialogView.findViewById(R.id.sms_item);
	            smsview.setTag(Integer.valueOf(3));
	            exportview.setOnClickListener(listener);
	            vcardsmsview.setOnClickListener(listener);
	            callview.setOnClickListener(listener);
	            smsview.setOnClickListener(listener);
	            
	            mContextMenuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mContextMenuDialog.dismiss();
					}
				});
	            
	            final Button cancelbtn = (Button)mDialogView.findViewById(R.id.dialog_btn_cancel);
	            cancelbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mContextMenuDialog.dismiss();
					}
				});
	            
			}
			//set the title name.
		TextView nameview = (TextView)mContextMenuDialog.findViewById(R.id.dialog_title);
		Cursor c = (Cursor)mQueryAdapter.getItem(mClickIndex);
		int indexnum = c.getColumnIndex("name");
		String namestr = c.getString(indexnum);
		nameview.setText(namestr);
		mContextMenuDialog.show();
	}
	
	class MenuClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			mContextMenuDialog.dismiss();
			clickContextMenuItem((Integer)v.getTag());
		}
	}
	
	/**
	 * Tag 0 exports, 1 sends the contact card, 2 calls and 3 opens SMS; any other value does
	 * nothing.
	 */
	private void clickContextMenuItem(int position){
		if(position == 0){
			exportContact();
		}else if(position == 1){
			sendContactVcard();
		}else if(position == 2){
			callContact();
		}else if(position == 3){
			smsContact();
		}
	}
	
	/**
	 * Copies the row's fields into ContactUtility.insertContact; the toast reflects its boolean
	 * result.
	 */
	private void exportContact(){
			
		Cursor c = (Cursor)mQueryAdapter.getItem(mClickIndex);
			
		int index = c.getColumnIndex("uid");
		String uid = c.getString(index);
			
		index = c.getColumnIndex("name");
		String name = c.getString(index);
			
		index = c.getColumnIndex("telephonenum");
		String tel = c.getString(index);
		     
		index = c.getColumnIndex("emailaddress");
		String email  = c.getString(index);
			
		index = c.getColumnIndex("organization");
		String organ = c.getString(index);
			
		index = c.getColumnIndex("position");
		String position = c.getString(index);
			
		boolean ret = ContactUtility.insertContact(mContext, name, tel, email, organ, position);
		if(ret){
			Toast.makeText(mContext, R.string.contact_msg_insert_succeed, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(mContext, R.string.contact_msg_insert_fail, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The body is name, phone, email, position and organization on separate lines; Java string
	 * concatenation turns a null field into the text "null". The empty smsto: address leaves the
	 * recipient to the user.
	 */
	private void sendContactVcard(){
		Cursor c = (Cursor)mQueryAdapter.getItem(mClickIndex);
		int index = c.getColumnIndex("name");
		String name = c.getString(index);
		index = c.getColumnIndex("telephonenum");
		String tel = c.getString(index);
		
		index = c.getColumnIndex("position");
		String position = c.getString(index);
		index = c.getColumnIndex("organization");
		String ogans = c.getString(index);
		index = c.getColumnIndex("emailaddress");
		String emailaddress = c.getString(index);
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"));
		smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		smsIntent.putExtra("sms_body", name+"\n"+tel+"\n"+emailaddress+"\n"+position+"\n"+ogans);
		// If no activity can handle the intent, the exception is swallowed and nothing is shown.
		try{
		    mContext.startActivity(smsIntent);
		}catch (Exception e) {
		}
	}
	
	/**
	 * A null or whitespace-only number shows a toast and sends no intent. ACTION_CALL dials
	 * directly, and any exception from startActivity, such as a SecurityException without call
	 * permission, is swallowed.
	 */
	private void callContact(){
		Cursor c = (Cursor)mQueryAdapter.getItem(mClickIndex);
		int index = c.getColumnIndex("telephonenum");
		String tel = c.getString(index);
		if(tel == null || tel.trim().length() <= 0){
			Toast.makeText(mContext, R.string.contact_tel_blank_info, Toast.LENGTH_SHORT).show();
			return;
		}
		try{
		    Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tel));
		    mContext.startActivity(callIntent);
		}catch (Exception e) {
		}
	}
	
	/**
	 * Pre-fills the recipient with the row's number and leaves the body empty; a blank number is
	 * rejected the same way as in callContact.
	 */
	private void smsContact(){
		Cursor c = (Cursor)mQueryAdapter.getItem(mClickIndex);
		int index = c.getColumnIndex("telephonenum");
     
		String tel = c.getString(index);
		if(tel == null || tel.trim().length() <= 0){
			Toast.makeText(mContext, R.string.contact_tel_blank_info, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+tel));
		smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		smsIntent.putExtra("sms_body", "");
		try{
		    mContext.startActivity(smsIntent);
		}catch (Exception e) {
		}
	}
	
	/**
	 * The tag is the child index set by initPinyinListLayout.
	 */
	class PinyinOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int index = (Integer)v.getTag();
       	 	scrollContactByPinyin(index);
		}
	}
	
	/**
	 * On the finished action it loads the root list, unregisters itself and clears mReceiver, so
	 * closeview skips unregistering. On the progress action it shows the progress extra,
	 * defaulting to 0. Actions are compared ignoring case.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			if(action.equalsIgnoreCase("universal.meeting.contact.CONTACT_INIT_FINISHED")){
				showDefaultContactList();
				mContext.unregisterReceiver(mReceiver);
				mReceiver = null;
				mInitDataLoadingView.setVisibility(View.GONE);
				Toast.makeText(mContext, mContext.getResources().getString(R.string.contact_enterprise_data_load_finished), Toast.LENGTH_SHORT).show();
			}else if(action.equalsIgnoreCase("universal.meeting.contact.CONTACT_INIT_PROGRESS")){
				mInitDataLoadingView.setVisibility(View.VISIBLE);
				mInitDataLoadingTextView.setText(mContext.getString(R.string.contact_msg_enterprise_still_loading_format, ""+intent.getIntExtra("progress", 0)+"%"));
			}
		}
	}
	
	/**
	 * Walks mQueryCursor from its first row, counting rows until one whose sort_key starts with
	 * the chosen letter, ignoring case. It returns that row index or -1. Rows are ordered by
	 * weight, so the first row in weight order with that letter wins: sort keys an, bo, bai with
	 * letter B give 1.
	 */
	class ScrollContactTask extends AsyncTask{
		String firtpy;
		public ScrollContactTask(String py){
			this.firtpy = py;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			int selection = 0;
			if(mQueryCursor != null && mQueryCursor.getCount() > 0){
				mQueryCursor.moveToFirst();
				while(mQueryCursor.isAfterLast() == false){
					String sortkey = mQueryCursor.getString(mQueryCursor.getColumnIndex("sort_key"));
					String fchar = ContactUtility.getPinyinFirstChar(sortkey);
					if(fchar != null && (firtpy.compareToIgnoreCase(fchar) == 0)){
						return selection;
					}
					++selection;
					mQueryCursor.moveToNext();
				}
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Object result) {
			// -1, meaning no matching row or no cursor, leaves the list where it is.
			int index = (Integer)result;
			if(index >= 0){
				mListView.setSelection(index);
			}
		}
	}
	
    View mPinnedHeader;
    ListViewOnScrollListener mScrollListener;
    ScrollContactTask mScrollContactTask;
    private TextView mTxtOverlay;
    private Handler mHandler;
    private DisapearThread mDisapearThread;
    
    /**
     * Written by onScrollStateChanged; onScroll shows the overlay only while this is not idle.
     */
    private int mScrollState;
    /**
     * List view OnScrollListener
     * 
     */
    private class ListViewOnScrollListener implements
            android.widget.AbsListView.OnScrollListener {
        /**
         * Takes the middle visible row: firstVisibleItem 10 with 7 visible gives 10 + (7 >> 1) =
         * 13. The overlay shows the uppercased first char of that row's name, not its sort key.
         * Each non-idle call restarts the 1500 ms hide timer, so the overlay disappears 1.5 s
         * after the last movement.
         */
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
          if (mQueryAdapter != null){
              int showindex = firstVisibleItem + (visibleItemCount >> 1);
              Cursor c = (Cursor)mQueryAdapter.getItem(showindex);
  			  int indexnum = c.getColumnIndex("name");
  			  String namekey = c.getString(indexnum);
  			  mTxtOverlay.setText((""+namekey.charAt(0)).toUpperCase());
  			  if(mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                 mTxtOverlay.setVisibility(View.VISIBLE);
                 mHandler.removeCallbacks(mDisapearThread);
                 mHandler.postDelayed(mDisapearThread, 1500);
  			  }
          }
        }

        /**
         * Stores the state for onScroll to read; it does not change the overlay itself.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) {
          (EnterpriseContainerView.this).mScrollState = scrollState;
        }
    }
}
