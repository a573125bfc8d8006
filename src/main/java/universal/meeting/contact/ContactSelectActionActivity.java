/*
 * Shows the current meeting's contacts, optionally narrowed to one organization tag, as a
 * multi-select list, and lets the user send an SMS to the chosen contacts or export them to the
 * device's contacts. The selection lives in mSelectedMap, keyed by uid. The main list adapter
 * reads the map to draw check icons, a collapsible second list re-queries the provider for exactly
 * those uids, and a counter button shows the map's size. Each path that changes the map then
 * refreshes the main adapter and calls updateSelectedNumber, so icons and count stay in step.
 * Search runs in a separate activity that gets the whole uid list and returns a new one, and
 * export runs on an AsyncTask that removes each exported uid from the map while a dialog shows
 * progress.
 */
package universal.meeting.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import universal.meeting.R;
import universal.meeting.auth.ConfManager;
import universal.meeting.contact.data.ContactOrganization;
import universal.meeting.contact.utility.ContactUtility;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.view.CustomerDialog;

/**
 * Registered as the item-click listener for both lists, so onItemClick tells them apart by the
 * parent view, and as the scroll listener for the main list only.
 */
public class ContactSelectActionActivity extends AnayzerActivity implements OnItemClickListener, OnScrollListener {
	
	/**
	 * Intent extra keys; onCreate reads the organization tag filter and the initial scroll
	 * position from the launching intent.
	 */
	public static final String FILTER_KEY = "filter_key";
    public static final String FILTER_ORGAN_TAG = "filter_organ_tag";
    public static final String FILTER_SELECTION_INDEX = "filter_selection_index";
    
    /**
     * onActivityResult only acts on results that carry this request code.
     */
    public static final int REQUEST_CODE_SEARCH = 100;

    ListView mListView;
    ListView mSelectedListView;

    View mShowSelectedListBtn;
    ImageView mShowSelectedListBtnImage;
    TextView mShowSelectedListBtnTV;

    View mSearchBarLayoutView;
    View mSearchBarView;

    View mAnimationItemView;
    TextView mAnimationItemNameTV;
    View mAnimationItemViewContainer;
    View mAnimationItemOffView;

    View mSmsBtn;
    View mSelectBtn;
    View mExportBtn;

    ImageView mSmsBtnIcon;
    ImageView mSelectBtnIcon;
    ImageView mExportBtnIcon;

    /**
     * Both cursors belong to this activity and are closed in onDestroy; mSelectedCursor is
     * replaced on each updateSelectedCursor call, and the adapter's changeCursor closes the
     * previous one.
     */
    Cursor mSelectCursor = null;
    Cursor mSelectedCursor = null;

    SelectListAdapter mSelectListAdapter;
    SelectedListAdapter mSelectedListAdapter;

    /**
     * Current selection, mapping uid to the row's _id. Entries restored from search carry 0, and
     * the check icons and every action use only the keys. The map's size drives the counter, and
     * an empty map blocks SMS and export.
     */
    private HashMap<String, Long> mSelectedMap = new HashMap<String, Long>();
    
    /**
     * Row position to scroll to on start; getInt gives 0 when the extra is absent.
     */
    int mSelectionIndex;

    /**
     * Organization tag prefix, where null or empty means the whole meeting; it is also passed to
     * the search activity and reused by the selected-list query.
     */
    String mFilterOrganTag;
    
    /**
     * True when the next press of the select button selects all; only doSelectAllAction flips it,
     * so toggling single rows leaves it as it was.
     */
    boolean selectAllFlag=true;
    ContactExportTask mContactExportTask;
    
    CustomerDialog mExportDialog;
    
    /**
     * Most contacts exported in one run: the task stops after this many successful inserts, and
     * the dialog shows it as the total when more are selected.
     */
    static final int CONTACT_EXPORT_MAXNUM=50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_enterprise_user_select_list_1);

        TextView mTitleTV = (TextView) findViewById(R.id.title_tv);

        // Overlay for the animation that runs when an item is checked; the container stays hidden
        // until startItemCheckedAnimation shows it.
        mAnimationItemView = findViewById(R.id.animation_item_layout);
        mAnimationItemNameTV = (TextView) findViewById(R.id.animation_item_name);
        mAnimationItemViewContainer = findViewById(R.id.animation_item_container);

        mAnimationItemOffView = findViewById(R.id.animation_item_off_layout);

        mListView = (ListView) findViewById(R.id.select_list);
        mSelectedListView = (ListView) findViewById(R.id.selected_list_view);
        mShowSelectedListBtn = findViewById(R.id.selected_list_btn);
        mShowSelectedListBtnTV = (TextView) findViewById(R.id.selected_list_btn_tv);
        mShowSelectedListBtnImage = (ImageView) findViewById(R.id.selected_list_btn_img);

        mShowSelectedListBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                ContactSelectActionActivity.this.exchangeSelectListViewState();
            }
        });

        mSmsBtn = (View) findViewById(R.id.sms_tab_btn);
        mExportBtn = (View) findViewById(R.id.export_tab_btn);
        mSelectBtn = (View) findViewById(R.id.select_tab_btn);

        mSmsBtnIcon = (ImageView) findViewById(R.id.tab_icon_sms);
        mExportBtnIcon = (ImageView) findViewById(R.id.tab_icon_export);
        mSelectBtnIcon = (ImageView) findViewById(R.id.tab_icon_select);
        
        //初始按钮为全选按钮
        selectAllFlag=true;
		mSelectBtnIcon.setImageResource(R.drawable.contact_select_action_selectall_icon);
        
        mSearchBarLayoutView = (View) findViewById(R.id.touch_keypad_txt_bar);
        mSearchBarView = (View) findViewById(R.id.search_bar_touch_view);
        mSearchBarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchList();
            }
        });

        // Swaps the icon to its pressed image on down and back on up; returning false leaves the
        // event unconsumed, so the click listener below still fires.
        mSmsBtn.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 按下操作
                    mSmsBtnIcon.setImageResource(R.drawable.contact_select_action_sms_icon_pressed);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mSmsBtnIcon.setImageResource(R.drawable.contact_select_action_sms_icon);
                }
                return false;
            }
        });

        mSmsBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                ContactSelectActionActivity.this.doSMSAction();
            }
        });

        mExportBtn.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 按下操作
                    mExportBtnIcon.setImageResource(R.drawable.contact_select_action_export_icon_pressed);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mExportBtnIcon.setImageResource(R.drawable.contact_select_action_export_icon);
                }
                return false;
            }
        });

        mExportBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                ContactSelectActionActivity.this.doExportAction();
            }
        });

        // The select button has no touch listener; its icon instead shows whether the next click
        // selects all or clears all.
        mSelectBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                ContactSelectActionActivity.this.doSelectAllAction();
            }
        });

        // The list adapter is set only when the intent carries an extras bundle; without it no
        // query runs and the list stays empty.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String filter_organ = bundle.getString(FILTER_ORGAN_TAG);
                mFilterOrganTag = filter_organ;
                mSelectionIndex = bundle.getInt(FILTER_SELECTION_INDEX);
                StringBuffer whereClause = new StringBuffer();
                // Meeting id bound as the selection argument, so each query stays within the
                // current meeting.
                String[] meetingArg = { ConfManager.getInstance(this).getCurrConf().mCID };
                // Only the current meeting's contacts are listed. A non-empty tag lists contacts whose organization starts with the tag, ordered
                // by weight. Single quotes are doubled, so a tag a'b becomes like 'a''b%'.
                if (filter_organ != null && filter_organ.length() > 0) {
                    ContactOrganization organ = ContactUtility.getOrganizationByTag(this, filter_organ);
                    if (organ != null) {
                        mTitleTV.setText(organ.getName());
                    }
                    // 单引号转义后再拼入SQL
                    mSelectCursor = this.getContentResolver().query(
                            Uri.parse("content://universal.meeting.contact/contact"), null,
                            "organization like '" + filter_organ.replace("'", "''") + "%' AND meeting_id=?", meetingArg, "weight DESC");
                }
                else {

                    mTitleTV.setText(R.string.contact_organization_root_name);

                    // The whole meeting, ordered by sort_key.
                    mSelectCursor = this.getContentResolver().query(
                            Uri.parse("content://universal.meeting.contact/contact"), null, "meeting_id=?", meetingArg,
                            "sort_key");

                }
                // The adapter reads mSelectedMap on every bind, so notifyDataSetChanged is enough
                // to redraw the check icons after the map changes.
                mSelectListAdapter = new SelectListAdapter(this, R.layout.contact_enterprise_user_select_list_item,
                        mSelectCursor);
                mListView.setAdapter(mSelectListAdapter);
                mListView.setOnItemClickListener(this);
                mListView.setOnScrollListener(this);
                mListView.setSelection(mSelectionIndex);
            }
        } else {
            finish();
        }

        initThemeLayout();
    }

    private void initThemeLayout() {
    	
    }

    @Override
    protected void onDestroy() {
        if (mContactExportTask != null) {
            mContactExportTask.cancel(true);
        }
        if (mExportDialog != null && mExportDialog.isShowing()) {
            mExportDialog.dismiss();
        }

        if (mSelectCursor != null)
            mSelectCursor.close();

        if (mSelectedCursor != null)
            mSelectedCursor.close();

        super.onDestroy();
    }

    /**
     * Called from the counter button, which shows or hides the selected list.
     */
    private void exchangeSelectListViewState() {
        if (mSelectedListView.getVisibility() == View.VISIBLE) {
            closeSelectedListView();
        } else {
        	showSelectedList();
        }
    }

    /**
     * Does nothing when the selection is empty; updateSelectedNumber hides the counter button in
     * that case.
     */
    private void showSelectedList(){
        if (mSelectedMap.size() != 0) {
            mShowSelectedListBtnImage.setImageResource(R.drawable.contact_enterprise_selected_num_icon_pressed);
            mSelectedListView.setVisibility(View.VISIBLE);
            updateSelectedCursor();
        }
    }
    
    /**
     * This rebuilds the selected-list cursor from the uids in the current meeting, quoting each one and doubling single
     * quotes. For example, a and b'c become 'a','b''c'.
     */
    private void updateSelectedCursor() {
        String[] selecteduid = new String[mSelectedMap.size()];
        mSelectedMap.keySet().toArray(selecteduid);
        StringBuffer uidbuf = new StringBuffer();
        for (int i = 0; i < selecteduid.length; i++) {
            if (i > 0)
                uidbuf.append(',');
            uidbuf.append("'" + String.valueOf(selecteduid[i]).replace("'", "''") + "'");
        }

        StringBuffer whereClause = new StringBuffer();
        // With a tag, the uid set is also limited to that organization prefix. Example: uids a and
        // b with tag x give ((uid in ('a','b')) AND (organization like 'x%')) AND meeting_id=?,
        // sorted by localized name.
        if (mFilterOrganTag != null && mFilterOrganTag.length() > 0) {
            whereClause.append("(( uid in (" + uidbuf.toString() + ")) AND ( organization like '"
                    + mFilterOrganTag.replace("'", "''") + "%' ))");
        } else {
            whereClause.append("uid in (" + uidbuf.toString() + ")");
        }
        whereClause.append(" AND meeting_id=?");

        mSelectedCursor = this.getContentResolver()
                .query(Uri.parse("content://universal.meeting.contact/contact"),
			                null, whereClause.toString(), new String[] { ConfManager.getInstance(this).getCurrConf().mCID },
			                "name COLLATE LOCALIZED");

        
        // The first call creates the adapter and registers this activity as its click listener;
        // later calls only swap the cursor, and changeCursor closes the old one.
        if (mSelectedListAdapter == null) {
            mSelectedListAdapter = new SelectedListAdapter(this, R.layout.contact_enterprise_user_selected_list_item,
                    mSelectedCursor);
            mSelectedListView.setAdapter(mSelectedListAdapter);
            mSelectedListView.setOnItemClickListener(this);
        } else {
        	mSelectedListAdapter.changeCursor(mSelectedCursor);
        	mSelectedListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The search bar is hidden while paused and shown again in onResume.
        mSearchBarLayoutView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSearchBarLayoutView.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the selected list, then hands the whole selection and the tag to the search activity;
     * onActivityResult treats the returned list as the complete new selection.
     */
    private void showSearchList(){
        closeSelectedListView();
        // An empty list is sent when nothing is selected.
        ArrayList<String> mSelectedUids = new ArrayList<String>();
        if (mSelectedMap.size() > 0) {
            String[] selecteduid = new String[mSelectedMap.size()];
            mSelectedMap.keySet().toArray(selecteduid);
            for (int i = 0; i < selecteduid.length; i++) {
                mSelectedUids.add(selecteduid[i]);
            }
        }
        Intent intent = new Intent(this, EnterpriseSelectActionSearchActivity.class);
        intent.putExtra("organ_tag", mFilterOrganTag);
        intent.putStringArrayListExtra("selected_uids", mSelectedUids);
        this.startActivityForResult(intent, REQUEST_CODE_SEARCH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SEARCH) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The map is cleared before the returned list is read, so a result without the
                    // extra leaves nothing selected and the views are not refreshed.
                    mSelectedMap.clear();
                    ArrayList<String> selected = data.getStringArrayListExtra("selected_uids");
                    if (selected != null) {
                        int size = selected.size();
                        for (int i = 0; i < size; i++) {
                            // The result holds no row ids, so 0 is stored; later code uses only
                            // the keys.
                            mSelectedMap.put(selected.get(i), (long) 0);
                        }
                        mSelectListAdapter.notifyDataSetChanged(); //更新选择
                        updateSelectedNumber(); //更新选中数量
                    }
                }
            }
        }
    }

    /**
     * Passes the selected uids as a String array extra and finishes this activity, so the
     * selection ends once it has been handed on.
     */
    private void doSMSAction() {
        closeSelectedListView();
        if (!mSelectedMap.isEmpty()) {
            String[] selecteduid = new String[mSelectedMap.size()];

            mSelectedMap.keySet().toArray(selecteduid);

            Intent intent = new Intent(this, ContactSMSInputActivity.class);
            intent.putExtra("request_sms_uids", selecteduid);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, getResources().getString(R.string.contact_no_selected_error), Toast.LENGTH_LONG)
                    .show();
        }
    }

    private void doExportAction() {
        closeSelectedListView();
        if (!mSelectedMap.isEmpty()) {
        	// A previous export still running is cancelled before a new one starts, since both
        	// would work on the same map.
        	if(mContactExportTask!=null){
        		mContactExportTask.cancel(true);
        	}
        	// The dialog is built once and reused; cancelling it also cancels the running task.
        	if(mExportDialog==null){
        		View mLoadDialogView = (View) LayoutInflater.from(this).inflate(R.layout.contact_exporting_dialog, null);
    			mExportDialog = new CustomerDialog(this, R.style.Theme_CustomDialog);
    			mExportDialog.setContentView(mLoadDialogView);
    			mExportDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						if(mContactExportTask != null){
							mContactExportTask.cancel(true);
						}
						mExportDialog.dismiss();
					}
    			});
        	}
        	
        	// More than the maximum only shows a warning; the export still runs and stops after
        	// the first 50 inserts.
        	if(mSelectedMap.size()>CONTACT_EXPORT_MAXNUM){
        		Toast.makeText(
                    this,
                    getResources().getString(
                            R.string.contact_export_to_local_max_error_str,
                            CONTACT_EXPORT_MAXNUM), Toast.LENGTH_LONG)
                    .show();
        	}
        	
        	((TextView)mExportDialog.findViewById(R.id.dialog_message)).setText(this.getString(R.string.contact_export_progressing)+"\n(0/"+(mSelectedMap.size()<CONTACT_EXPORT_MAXNUM?mSelectedMap.size():CONTACT_EXPORT_MAXNUM)+")");
        	((ProgressBar)mExportDialog.findViewById(R.id.dialog_progress)).setProgress(0);
			((TextView)mExportDialog.findViewById(R.id.dialog_progress_toast)).setText("0%");
			
			// The dialog opens at 0% with a total of min(selected, 50), e.g. (0/12) for 12
			// selected or (0/50) for 80, and the task starts once it is shown.
			mExportDialog.show();
        	mContactExportTask=new ContactExportTask();
        	mContactExportTask.execute();
        	
        } else {
            Toast.makeText(this, getResources().getString(R.string.contact_no_selected_error), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * The first press fills the map from every row of the current list and the next press clears
     * it. Because the map is cleared before it is filled, uids not in this cursor are dropped as
     * well.
     */
    private void doSelectAllAction() {
        closeSelectedListView();
        if(selectAllFlag){
            //点击按钮全选
            mSelectCursor.moveToFirst();
        	mSelectedMap.clear();
        	// Each row of the list cursor is added with its uid and _id.
        	while(!mSelectCursor.isAfterLast()){
	        	String userid = mSelectCursor.getString(mSelectCursor.getColumnIndex("uid"));
	        	long dbid = mSelectCursor.getLong(mSelectCursor.getColumnIndex("_id"));
	            mSelectedMap.put(userid, dbid);
	            mSelectCursor.moveToNext();
        	}
        	selectAllFlag=false;
        	mSelectBtnIcon.setImageResource(R.drawable.contact_select_action_cancelall_icon);
            
        }else{
            //点击按钮全不选
            selectAllFlag=true;
            mSelectedMap.clear();
            mSelectBtnIcon.setImageResource(R.drawable.contact_select_action_selectall_icon);
        }
        mSelectListAdapter.notifyDataSetChanged();
        updateSelectedNumber();
    }

    /**
     * On the main list, tapping toggles the row: an added row plays the animation, whose end
     * updates the counter, while a removed row updates the counter at once. On the selected list,
     * every row is selected, so a tap removes it and the re-query drops it from that list.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mListView) {
            closeSelectedListView();
            // getItem returns the adapter's cursor moved to that position, so columns are read
            // from it directly.
            Cursor c = (Cursor) mSelectListAdapter.getItem(position);
            String userid = c.getString(c.getColumnIndex("uid"));
            String username = c.getString(c.getColumnIndex("name"));
            long dbid = c.getLong(c.getColumnIndex("_id"));
            if (mSelectedMap.containsKey(userid)) {
                mSelectedMap.remove(userid);
                updateSelectedNumber();
            } else {
                mSelectedMap.put(userid, dbid);
                startItemCheckedAnimation(view, username);
            }
            mSelectListAdapter.notifyDataSetChanged();
        } else if (parent == mSelectedListView) {
            Cursor c = (Cursor) mSelectedListAdapter.getItem(position);
            String userid = c.getString(c.getColumnIndex("uid"));
            long dbid = c.getLong(c.getColumnIndex("_id"));

            if (mSelectedMap.containsKey(userid)) {
                mSelectedMap.remove(userid);
            } else {
                mSelectedMap.put(userid, dbid);
            }

            mSelectListAdapter.notifyDataSetChanged();
            updateSelectedCursor();
            updateSelectedNumber();
        }
    }

    /**
     * Places an overlay with the tapped name over the tapped row, using top padding equal to the
     * row's top plus the search bar height. It then fades from 1.0 to 0.3 alpha and scales to
     * nothing around a point at 90% of its width and 30 px down, over 600 ms.
     */
    private void startItemCheckedAnimation(View itemview, String name) {
        // Clearing first restarts the animation if an earlier one is still running.
        mAnimationItemViewContainer.clearAnimation();

        mAnimationItemNameTV.setText(name);

        mAnimationItemOffView.setPadding(0, itemview.getTop() + mSearchBarLayoutView.getHeight(), 0, 0);
        mAnimationItemViewContainer.setVisibility(View.VISIBLE);
        mAnimationItemViewContainer.requestLayout();
        // Posted so the animation starts after the layout requested above has run and view
        // positions are current.
        mAnimationItemView.post(new Runnable() {
            public void run() {
                int i = mSearchBarLayoutView.getRight() - 100;
                int btncenterY = mSearchBarLayoutView.getTop() + mSearchBarLayoutView.getHeight() / 2;
                int offsetY = -(mAnimationItemView.getTop() - btncenterY);

                AnimationSet animationSet = new AnimationSet(true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.00f, 1.0f, 0.00f, ScaleAnimation.RELATIVE_TO_SELF, 0.9f, ScaleAnimation.ABSOLUTE, 30f);
                animationSet.addAnimation(alphaAnimation);
                animationSet.addAnimation(scaleAnimation);
                animationSet.setDuration(600);
                animationSet.setAnimationListener(new MyAnimationListener());
                mAnimationItemViewContainer.startAnimation(animationSet);
            }
        });
    }

    /**
     * On start the counter button is shown, and on end the overlay is hidden and the count
     * refreshed, so the number changes as the animation finishes.
     */
    class MyAnimationListener implements AnimationListener {
        public void onAnimationEnd(Animation animation) {
            mAnimationItemViewContainer.clearAnimation();
            mAnimationItemViewContainer.setVisibility(View.GONE);
            updateSelectedNumber();
        }

        public void onAnimationRepeat(Animation animation) {

        }

        public void onAnimationStart(Animation animation) {
            mShowSelectedListBtn.setVisibility(View.VISIBLE);
            mShowSelectedListBtnImage.setImageResource(R.drawable.contact_enterprise_selected_num_icon);
        }

    }

    /**
     * Acts only when the list is visible, and resets the counter icon to its unpressed image.
     */
    private void closeSelectedListView(){
        if (mSelectedListView.getVisibility() == View.VISIBLE) {
            mSelectedListView.setVisibility(View.GONE);
            mShowSelectedListBtnImage.setImageResource(R.drawable.contact_enterprise_selected_num_icon);
        }
    }
    
    //更新用户选择数量
    private void updateSelectedNumber(){
    	
    	// An empty selection hides both the counter button and the selected list; after that the
    	// icon shows whether the list is visible.
    	mShowSelectedListBtnTV.setText(""+ mSelectedMap.size());
        if (mSelectedMap.size() == 0) {
            mShowSelectedListBtn.setVisibility(View.GONE);
            mSelectedListView.setVisibility(View.GONE);
        } else {
            mShowSelectedListBtn.setVisibility(View.VISIBLE);
        }

        if (mSelectedListView.getVisibility() == View.VISIBLE) {
            mShowSelectedListBtnImage.setImageResource(R.drawable.contact_enterprise_selected_num_icon_pressed);
        } else {
            mShowSelectedListBtnImage.setImageResource(R.drawable.contact_enterprise_selected_num_icon);
        }
    }

    /**
     * Binds the name and a check icon chosen by whether the row's uid is in mSelectedMap; the
     * phone number is set but hidden.
     */
    protected class SelectListAdapter extends ResourceCursorAdapter {

        public SelectListAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
            super(context, layout, c, autoRequery);
        }

        public SelectListAdapter(Context context, int layout, Cursor c) {
            super(context, layout, c);
        }

    

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView numberView = (TextView) view.findViewById(R.id.number);
            TextView nameView = (TextView) view.findViewById(R.id.name);
            ImageView imgView = (ImageView) view.findViewById(R.id.check_btn);

            String namestr = cursor.getString(cursor.getColumnIndex("name"));
            String numberstr = cursor.getString(cursor.getColumnIndex("telephonenum"));

            numberView.setText(numberstr);
            numberView.setVisibility(View.GONE);
            nameView.setText(namestr);

            String userid = cursor.getString(cursor.getColumnIndex("uid"));
            long dbid = cursor.getLong(cursor.getColumnIndex("_id"));
            if (mSelectedMap.containsKey(userid)) {
                imgView.setImageResource(R.drawable.contact_select_list_icon_selected);
            } else {
                imgView.setImageResource(R.drawable.contact_select_list_icon_unselected);

            }
        }

        @Override
        public int getCount() {
            return super.getCount();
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
     * Shows only the name of each selected contact; selection is implied, since the cursor holds
     * only selected uids.
     */
    protected class SelectedListAdapter extends ResourceCursorAdapter {

        public SelectedListAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
            super(context, layout, c, autoRequery);
        }

        public SelectedListAdapter(Context context, int layout, Cursor c) {
            super(context, layout, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            TextView nameView = (TextView) view.findViewById(R.id.name);

            String namestr = cursor.getString(cursor.getColumnIndex("name"));

            nameView.setText(namestr);

        }

        @Override
        public int getCount() {
            return super.getCount();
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

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

    }

    /**
     * Any change of scroll state, including the start of a drag, collapses the selected list.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        closeSelectedListView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Back first closes an open selected list and consumes the key; otherwise the default handling
     * applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mSelectedListView.getVisibility() == View.VISIBLE) {
            closeSelectedListView();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    
    /**
     * Raw AsyncTask: params are not used, progress values are Integers (0 for a regular update, -1
     * on cancellation), and the result is the Integer count of inserted contacts. total and
     * finised are set in doInBackground and read by the UI-thread callbacks.
     */
    class ContactExportTask extends AsyncTask{
    	
    	private int total;
    	private int finised;
    	
		@Override
		protected void onPreExecute() {
			
			// Broadcast sent before the export starts; the matching open broadcast is sent in
			// onPostExecute and in onCancelled, so it follows either ending.
			Intent intent = new Intent("oms.creative.hotpot.contact.local.CLOSE_CONTENTOBSERVER");
			sendBroadcast(intent);

			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			total=0;
			finised=0;
			if (!mSelectedMap.isEmpty()) {
	            String[] selecteduid = new String[mSelectedMap.size()];

	            mSelectedMap.keySet().toArray(selecteduid);
	            StringBuffer uidsb = new StringBuffer();
	            for(int i=0,size=selecteduid.length;i<size;i++){
	            	if(i>0){
	            		uidsb.append(",");
	            	}
	            	uidsb.append("'"+String.valueOf(selecteduid[i]).replace("'", "''")+"'");
	            }
	            
	            //从选中ui中，获取前50个联系人
	            Cursor cursor;
	            StringBuffer whereClause = new StringBuffer();
	            // Uids are quoted the same way as in updateSelectedCursor. Both branches use the
	            // same where clause, and the tag changes only the order: weight DESC with a tag,
	            // sort_key without.
	            whereClause.append("uid in ("+uidsb.toString()+") AND meeting_id=?");
	            String[] meetingArg = { ConfManager.getInstance(ContactSelectActionActivity.this).getCurrConf().mCID };
	            if (mFilterOrganTag != null && mFilterOrganTag.length() > 0) {
	            	cursor = ContactSelectActionActivity.this.getContentResolver().query(
                            Uri.parse("content://universal.meeting.contact/contact"), null,
                            whereClause.toString(), meetingArg, "weight DESC");
	            }else {
                    cursor = ContactSelectActionActivity.this.getContentResolver().query(
                            Uri.parse("content://universal.meeting.contact/contact"), null,
                            whereClause.toString(), meetingArg, "sort_key");
                }
	            

	            finised=0;
	            // A null or empty cursor leaves finised at 0, so the result toast reports 0.
	            if(cursor!=null&&cursor.getCount()>0){
		            cursor.moveToFirst();
		            total=cursor.getCount();
		            
		            // Caps the loop: 80 matching rows give a total of 50, and 12 rows give 12.
		            if(total>=CONTACT_EXPORT_MAXNUM){
		            	total=CONTACT_EXPORT_MAXNUM;
		            }
		            
		            while(!cursor.isAfterLast()&&finised<total){

		            	if (isCancelled()) {
		                	publishProgress(-1);
		                    break;
		    			}
		            	
		            	String uid = cursor.getString(cursor.getColumnIndex("uid"));
		            	String name = cursor.getString(cursor.getColumnIndex("name"));
		            	String tel = cursor.getString(cursor.getColumnIndex("telephonenum"));
		            	String email = cursor.getString(cursor.getColumnIndex("emailaddress"));
		            	
		            	// Each row is written through insertContact with its name, phone and
		            	// email; the first failed insert ends the loop, keeping the count of
		            	// contacts already inserted.
		            	boolean ret = ContactUtility.insertContact(ContactSelectActionActivity.this,name,tel,email,null,null);
		            	if(ret){
		            		finised++;
		            		// Exported uids leave the selection, so afterwards the map holds only
		            		// those not exported; 80 selected with 50 exported leave 30.
		            		mSelectedMap.remove(uid);
		            		if(finised<=CONTACT_EXPORT_MAXNUM) {
								// Progress is published on every fifth insert: with a total of 12
								// the dialog updates at 5 and 10, then closes when the task ends.
								if (finised % 5 == 0) {
									//每5条更新界面
		                			publishProgress(0);
		                		}
							}
		            	}else{
		            		//执行出错，退出执行
		            		break;
		            	}
		                cursor.moveToNext();
		            }
		            
	            }
	            
	            if(cursor!=null)
	            	cursor.close();
	        }
	        // Boxed to Integer as the task result; onPostExecute casts it back.
	        return finised;
		}

		/**
		 * Runs only when the task was not cancelled: it closes the dialog, reports the count, and
		 * refreshes the icons and counter, since exported uids were removed from the map.
		 */
		protected void onPostExecute(Object result){
			if(mExportDialog!=null){
				mExportDialog.dismiss();
			}
			int successcount = (Integer)result;
			Toast.makeText(ContactSelectActionActivity.this, getResources().getString(R.string.contact_export_success, successcount), Toast.LENGTH_LONG).show();
            mSelectListAdapter.notifyDataSetChanged(); //更新选择
            updateSelectedNumber(); //更新选中数量
            
            Intent intent = new Intent("oms.creative.hotpot.contact.local.OPEN_CONTENTOBSERVER");
            sendBroadcast(intent);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			Intent intent = new Intent("oms.creative.hotpot.contact.local.OPEN_CONTENTOBSERVER");
			sendBroadcast(intent);
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			// Reads the live counters: with finised 10 and total 12, progress is 10*100/12 = 83,
			// and the text reads (10/12).
			int current=finised;
			int progress=current*100/total;
			((TextView)mExportDialog.findViewById(R.id.dialog_message)).setText(getString(R.string.contact_export_progressing)+"\n("+current+"/"+total+")");
			((ProgressBar)mExportDialog.findViewById(R.id.dialog_progress)).setProgress(progress);
			((TextView)mExportDialog.findViewById(R.id.dialog_progress_toast)).setText(progress+"%");
			
			// A value of -1 marks a cancelled run, which reports the count exported so far and
			// refreshes the selection views.
			if((Integer)values[0]==-1){
				Toast.makeText(ContactSelectActionActivity.this, getResources().getString(R.string.contact_export_success, finised), Toast.LENGTH_LONG).show();
	            mSelectListAdapter.notifyDataSetChanged(); //更新选择
	            updateSelectedNumber(); //更新选中数量
			}
		}
		
	}

}
