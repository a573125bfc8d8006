/*
 * Runs a contact picker in which the user searches the current meeting's contacts with an
 * on-screen twelve-key keypad and toggles people into a selection set, then returns that set to
 * the caller. Keypad presses become key events on a text field that cannot show the soft keyboard.
 * The text watcher on that field goes with startQuery, which builds a SQL filter and runs it
 * through ContactAsyncQueryHandler; the results are swapped into ContactQueryListAdapter. All
 * views share one map of selected uids: row binding, item clicks, the badge count, the
 * selected-list cursor and the result Intent. That map is seeded from the "selected_uids" extra
 * and handed back by closeActivity with RESULT_OK.
 */
package universal.meeting.contact;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import universal.meeting.R;
import universal.meeting.auth.ConfManager;
import universal.meeting.contact.TwelveKeypad.KeypadClickListener;
import universal.meeting.contact.TwelveKeypad.KeypadLongClickListener;
import universal.meeting.contact.utility.HighLightUtility;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.view.CustomerDialog;

/**
 * 手机企业通讯录搜索页面
 *
 */
public class EnterpriseSelectActionSearchActivity extends AnayzerActivity implements ContactQueryListener,
                                                        OnItemClickListener{

    
    /**
     * Tags the lookup query so startQuery can cancel a pending lookup before it issues the next
     * one; this is the only query token used.
     */
    public static final int     TOKEN                  = 0x457;
    TwelveKeypad                   mKeypad;
    
    CustomerDialog                 mContextMenuDialog;

    private KeypadListener         mKeypadListener;
    
    EditText                       mKeyEditText;

    ListView                       mListView;

    private ContactQueryListAdapter mQueryAdapter;

    ContactAsyncQueryHandler        mQueryHandler;

    Cursor                          mQueryCursor;

    int                             mClickIndex;
    
    /* 空内容提示 */
    View                            mBlankView;
    /*列表滚动监听*/
    ListViewOnScrollListener        mListViewOnScrollListener;
    
    ListView mSelectedListView;
    SelectedListAdapter mSelectedListAdapter;
    Cursor mSelectedCursor;
    
    View mShowSelectedListBtn;
    TextView mShowSelectedListBtnTV;
    ImageView mShowSelectedListBtnImage;
    
    /*组织机构筛选*/
    String mOrganFilterTag;

    /*动画层开始播放的视图*/
    View mAnimationItemViewContainer;
    View mAnimationItemView;
    View mAnimationItemOffView;
    TextView mAnimationItemNameTV;
    View mSearchBarLayoutView;
    /*已选中用户ID*/
    private HashMap<String,Long> mSelectedMap = new HashMap<String,Long>();
    /**
     * Lookups of the selected-list views must finish before updateSelectedNumber runs at the end,
     * because that method reads and changes their visibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_enterprise_select_action_search_list);

        mKeyEditText = (EditText) findViewById(R.id.keypad_key_txt);
        /* 禁用软键盘 */
        mKeyEditText.setInputType(InputType.TYPE_NULL);

        // The watcher gets this activity, which supplies startQuery for running searches as the
        // text changes.
        mKeyEditText.addTextChangedListener(new ContactQueryTextWatcher(this));

        mListViewOnScrollListener = new ListViewOnScrollListener();
        
        //已选中用户列表
        mSelectedListView = (ListView) findViewById(R.id.selected_list_view);
        // Both lists report clicks to this activity, and onItemClick tells them apart by comparing
        // the parent with each ListView.
        mSelectedListView.setOnItemClickListener(this);
        
        
        //查看已选择用户按钮
        mShowSelectedListBtn = findViewById(R.id.selected_list_btn);
        mShowSelectedListBtnTV = (TextView) findViewById(R.id.selected_list_btn_tv);
        mShowSelectedListBtnImage = (ImageView) findViewById(R.id.selected_list_btn_img);
        mShowSelectedListBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                exchangeSelectListViewState();
            }
        });
        
        //动画View开始播放的视图
        mAnimationItemView = findViewById(R.id.animation_item_layout);
        mAnimationItemNameTV = (TextView) findViewById(R.id.animation_item_name);
        mAnimationItemViewContainer = findViewById(R.id.animation_item_container);
        mAnimationItemOffView = findViewById(R.id.animation_item_off_layout);
        mSearchBarLayoutView = findViewById(R.id.touch_keypad_txt_bar);
        
        
        
        mListView = (ListView) findViewById(R.id.user_list);
        mListView.setOnItemClickListener(this);

        mBlankView = findViewById(R.id.blank_text);

        mKeypad = (TwelveKeypad) findViewById(R.id.touch_keypad);
        mKeypadListener = new KeypadListener(this);
        mKeypad.setKeypadClickListener(mKeypadListener);
        mKeypad.setKeypadLongClickListener(mKeypadListener);
        
        // AsyncQueryHandler runs queries on a worker thread and calls onQueryComplete on the
        // thread that created it, here the UI thread.
        mQueryHandler = new ContactAsyncQueryHandler(this.getContentResolver());

        //获取组织筛选筛选条件和已选择用户ID列表
        Intent intent = getIntent();
        if(intent != null){
        	// The organization tag acts as a prefix filter on the organization column. When it is
        	// null, startQuery adds no organization condition. updateSelectedCursor also treats an
        	// empty tag as no filter.
        	mOrganFilterTag = intent.getStringExtra("organ_tag");
        	ArrayList<String> selected = intent.getStringArrayListExtra("selected_uids");
        	if(selected != null){
        		int size = selected.size();
        		for(int i = 0; i < size; i++){
        			// Uids that come in from the caller have no known row _id, so 0 is stored.
        			// Only the keys are read for display and for the result.
        			mSelectedMap.put(selected.get(i), (long)0);
        		}
        	}
        }
        
        // Tapping the field hides the selected list and brings back the keypad if scrolling or the
        // '*' key had hidden it.
        mKeyEditText.setOnClickListener(new OnClickListener() {
        	public void onClick(View v)
            {
        		closeSelectedListView();
        		
        		if(mKeypad.getVisibility() == View.GONE){
        			mKeypad.setVisibility(View.VISIBLE);
        		}
            }
        });
        
        /* 防止编辑框弹出长按菜单 */
        mKeyEditText.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v)
            {
                /* 屏蔽长按内容 */
                return true;
            }
        });
        
        // Tapping the background outside the panel ends the activity and returns the current
        // selection, as the back key does when the selected list is closed.
        View keypadcontainer = (View) findViewById(R.id.background_container);
        keypadcontainer.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                closeActivity();
            }
        });
        
        // Sets the badge from the seeded selection. With no seeded uids, the button and the
        // selected list stay hidden.
        updateSelectedNumber();
    }

    @Override
    protected void onDestroy() {
        // Both cursors belong to this activity, so they are closed here before the activity is
        // destroyed.
        if (mQueryCursor != null) {
            mQueryCursor.close();
        }
        if(mSelectedCursor != null){
        	mSelectedCursor.close();
        }
        super.onDestroy();
    }
 
    /**
     * The badge button toggles the selected-list panel open and closed.
     */
    private void exchangeSelectListViewState(){
    	if(mSelectedListView.getVisibility() == View.VISIBLE){
    		closeSelectedListView();
    	}else{
    		//展示列表
    		showSelectedList();
    	}
    }
    
    private void showSelectedList(){
    	// With an empty selection nothing opens. Otherwise the icon switches to its pressed look
    	// and the list is filled fresh from the database.
    	if(mSelectedMap.size() != 0){
    		mShowSelectedListBtnImage.setImageResource(R.drawable.contact_enterprise_selected_num_icon_pressed);
    		mSelectedListView.setVisibility(View.VISIBLE);
    		updateSelectedCursor();
    	}
    }
    
    /**
     * Each uid is quoted with sqlEscapeString and joined by commas. For example, uids a and b give
     * "uid in ('a','b') AND meeting_id=?", and a tag X gives "((uid in ('a','b')) AND
     * (organization like 'X%')) AND meeting_id=?".
     */
    private void updateSelectedCursor(){
    	String[] selecteduid = new String[mSelectedMap.size()];
    	mSelectedMap.keySet().toArray(selecteduid);
    	StringBuffer uidbuf = new StringBuffer();
		for(int i=0; i< selecteduid.length; i++){
			if(i>0){
				uidbuf.append(',');
			}
			uidbuf.append(DatabaseUtils.sqlEscapeString(selecteduid[i]));
		}
    	StringBuffer whereClause = new StringBuffer();
        if(mOrganFilterTag!=null && mOrganFilterTag.length()>0){
        	//添加组织过滤
        	whereClause.append("(( uid in (" +uidbuf.toString() +")) AND ( organization like "
        	        + DatabaseUtils.sqlEscapeString(mOrganFilterTag + "%") + " ))");
        }else{
        	whereClause.append("uid in ("+uidbuf.toString()+")");
        }
        whereClause.append(" AND meeting_id=?");
        
        // This query runs on the UI thread, unlike the search. It is scoped to the current
        // conference id and sorted by name with locale-aware collation.
        mSelectedCursor = getContentResolver().query(Uri.parse("content://universal.meeting.contact/contact"), null, whereClause.toString(), new String[] { ConfManager.getInstance(this).getCurrConf().mCID }, "name COLLATE LOCALIZED");
        if(mSelectedListAdapter == null){
	        mSelectedListAdapter = new SelectedListAdapter(this, R.layout.contact_enterprise_user_selected_list_item,
	        		mSelectedCursor);
	        mSelectedListView.setAdapter(mSelectedListAdapter);
	        mSelectedListView.setOnItemClickListener(this);
        }else{
        	// changeCursor closes the cursor it replaces, so earlier selected-list cursors do not
        	// leak.
        	mSelectedListAdapter.changeCursor(mSelectedCursor);
        	mSelectedListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Back first closes an open selected-list panel. A second back returns the selection. Other
     * keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	if(mSelectedListView.getVisibility() == View.VISIBLE){
        		closeSelectedListView();
        	}else{
        		closeActivity();
        	}
        }else{
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * <p>
     * 关闭Activity
     * </p>
     * 
     */
    private void closeActivity(){
        // The map's keys are copied into an ArrayList because Intent extras take a string list. An
        // empty selection still returns RESULT_OK with an empty list.
        ArrayList<String> selectedUids = new ArrayList<String>();
        if(mSelectedMap.size()>0){
        	String[] selecteduid = new String[mSelectedMap.size()];
        	mSelectedMap.keySet().toArray(selecteduid);
			for(int i=0; i< selecteduid.length; i++){
				selectedUids.add(selecteduid[i]);
			}
		}
        
        Intent data = new Intent();
        data.putStringArrayListExtra("selected_uids", selectedUids);
        setResult(RESULT_OK, data);
        finish();
    }

    private void deleteKeyString()
    {
       // A single DEL key-down removes one character before the cursor, and the text watcher then
       // reacts as it does to typed input.
       KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
       mKeyEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
    }

    /**
     * Runs a new lookup for the typed text, or clears the results when the text is empty.
     */
    public void startQuery(String text)
    {
    	closeSelectedListView();
        // Cancelling the pending lookup stops results for older text from arriving after, and
        // overwriting, the newer query.
        mQueryHandler.cancelOperation(TOKEN);
        // Empty text runs no query and hides both the result list and the empty-result hint.
        if(text ==null || text.length()==0){
            //空字符串不进行查询
            mListView.setVisibility(View.GONE);
            mBlankView.setVisibility(View.GONE);
        }else{
        	// The scroll listener is detached here and reattached in onQueryComplete only when
        	// rows come back.
        	mListView.setOnScrollListener(null);

            StringBuffer whereClause = new StringBuffer();
            // The filter is read from the field itself; the text argument only decides whether a
            // query runs at all.
            String filterstr = mKeyEditText.getText().toString();
            if(filterstr.length()>0){
                //按照1）首字母，2of首字， 4)号码查询
	            whereClause.append("(( key like " + DatabaseUtils.sqlEscapeString(filterstr + "%") + " AND index_type =1 )");
	            whereClause.append(" OR ");
	            whereClause.append("( key like " + DatabaseUtils.sqlEscapeString(filterstr + "%") + " AND index_type =2 )");
	            whereClause.append(" OR ");
	            whereClause.append("( key like " + DatabaseUtils.sqlEscapeString("%" + filterstr + "%") + " AND index_type =4 ))");
            }else{
                //默认查询，显示 1) 自拟首字母（后缀有拼音） 2)全拼
                whereClause.append("(( index_type=2 AND str_index=0 ) OR (index_type=1 AND str_size=1 ))");
            }
            
            // The tag is a prefix match, so tag "A01" also matches organizations such as "A0102".
            // It is joined with AND in front of the meeting condition.
            if(mOrganFilterTag != null){
                if(whereClause.length()>0){
                	whereClause.append(" AND ");
                	whereClause.append("( organization like "+ DatabaseUtils.sqlEscapeString(mOrganFilterTag + "%") + ")");
                }else{
                	whereClause.append("organization like "+ DatabaseUtils.sqlEscapeString(mOrganFilterTag + "%"));
                }
            }
            // only the current meeting's contacts
            whereClause.append(" AND meeting_id=?");
            // Lookup rows are limited to the current conference id, sorted by name with
            // locale-aware collation, and delivered to onQueryComplete under TOKEN.
            mQueryHandler.startQuery(TOKEN, null, Uri.parse("content://universal.meeting.contact/lookup"),
                    null, whereClause.toString(), new String[] { ConfManager.getInstance(EnterpriseSelectActionSearchActivity.this).getCurrConf().mCID },
                    "name COLLATE LOCALIZED");
        }
    }

    /**
     * Receives lookup results and switches the view between the result list, the empty-result
     * hint, or nothing.
     */
    private class ContactAsyncQueryHandler extends AsyncQueryHandler {

        private ContactAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            
            // A non-empty result replaces the held cursor. The adapter is built on the first
            // result and only gets a new cursor after that.
            if (cursor != null && cursor.getCount() > 0) {
                if (mQueryCursor != null) {
                    mQueryCursor.close();
                }
                mQueryCursor = cursor;
                if (mQueryAdapter == null) {
                	mQueryAdapter = new ContactQueryListAdapter(EnterpriseSelectActionSearchActivity.this,
                            R.layout.contact_search_user_select_list_item, mQueryCursor);
                    mListView.setAdapter(mQueryAdapter);
                } else {
                    mQueryAdapter.changeCursor(mQueryCursor);
                    mQueryAdapter.notifyDataSetChanged();
                }
                mListView.setOnScrollListener(mListViewOnScrollListener);
                mListView.setVisibility(View.VISIBLE);
                mBlankView.setVisibility(View.GONE);
                // Each new result set starts scrolled to the top.
                mListView.setSelection(0);
            }else {
                // A null or empty result is closed at once. The list hides and the empty-result
                // hint shows.
                if (cursor != null) {
                    cursor.close();
                }
                if (mQueryCursor != null) {
                    mQueryCursor.close();
                }
                mQueryCursor = null;
                mListView.setVisibility(View.GONE);
                mBlankView.setVisibility(View.VISIBLE);
            }
            
            // If the field was cleared while the query was running, both views are hidden whatever
            // the result held.
            String filterString = mKeyEditText.getText().toString();
            if(filterString.length()==0)
            {
                mListView.setVisibility(View.GONE);
                mBlankView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds a lookup row to name, number and pinyin views, highlighting the matched part and
     * showing whether the uid is selected.
     */
    protected class ContactQueryListAdapter extends ResourceCursorAdapter{

        public ContactQueryListAdapter(Context context, int layout, Cursor c, boolean autoRequery){
            super(context, layout, c, autoRequery);
        }

        public ContactQueryListAdapter(Context context, int layout, Cursor c){
            super(context, layout, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor){
            
            TextView numberView = (TextView) view.findViewById(R.id.number);
            TextView nameView = (TextView) view.findViewById(R.id.name);
            ImageView selectView = (ImageView) view.findViewById(R.id.check_btn);
            
            String userid = cursor.getString(cursor.getColumnIndex("uid"));
            String namestr = cursor.getString(cursor.getColumnIndex("name"));
            String numberstr = cursor.getString(cursor.getColumnIndex("telephonenum"));
            String pinyinnamekey = cursor.getString(cursor.getColumnIndex("pinyin_name_key"));

            TextView pinyinView = (TextView) view.findViewById(R.id.pinyin);

            int pos = cursor.getPosition();
            
            String filterString = mKeyEditText.getText().toString();
                        
            // With no filter text, the three fields show plain text.
            if(filterString == null || filterString.length() <=0)
            {
                numberView.setText(numberstr);
                nameView.setText(namestr);
                pinyinView.setText(pinyinnamekey);
            }
            else{
                // The lookup row's match data (key, str_index, str_size, index_type) is passed to
                // HighLightUtility, which returns HTML with the matched part in #cd5c14.
                // Html.fromHtml then renders that HTML.
                String key = cursor.getString(cursor.getColumnIndex("key"));
                int index = cursor.getInt(cursor.getColumnIndex("str_index"));
                int size = cursor.getInt(cursor.getColumnIndex("str_size"));
                int type = cursor.getInt(cursor.getColumnIndex("index_type"));

                // A number match (type 4) highlights only the phone number.
                if(type == 4)
                {
                    String numbertext = HighLightUtility.calculateNumberHighLightText(numberstr, filterString, key,
                            type, index, size, "#cd5c14");
                    numberView.setText(Html.fromHtml(numbertext));
                    nameView.setText(namestr);
                    pinyinView.setText(pinyinnamekey);
                }
                else if(type == 2 || type == 1)
                {
                    // An initial or full-spelling match (types 1 and 2) highlights both the name
                    // and the pinyin line.
                    String namehighstr = HighLightUtility.calculateNameHighLightText(namestr, filterString,
                                key, type, index, size, true, "#cd5c14");
                    nameView.setText(Html.fromHtml(namehighstr));
                    numberView.setText(numberstr);
                    
                    String pinyintext = HighLightUtility.calculatePinyinHighLightText(type, index, filterString,
                            pinyinnamekey, "#cd5c14");
                    pinyinView.setText(Html.fromHtml(pinyintext));
                }
            }

            // The check icon comes only from the selection map, so notifyDataSetChanged after a
            // toggle is enough to refresh every icon.
            if(mSelectedMap.containsKey(userid)){
            	selectView.setImageResource(R.drawable.contact_select_list_icon_selected);
            }else{
            	selectView.setImageResource(R.drawable.contact_select_list_icon_unselected);
            }
        }

        /**
         * These overrides only pass through to the cursor adapter.
         */
        @Override
        public int getCount()
        {
            return super.getCount();
        }

        @Override
        public Object getItem(int position)
        {
            return super.getItem(position);
        }

        @Override
        public long getItemId(int position)
        {
            return super.getItemId(position);
        }
    }

    /**
     * A search-list click toggles that uid. A click in the selected list removes it and rebuilds
     * that list.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	if(parent == mListView){
    		//搜索列表,在所选名单中添加或去除
    		closeSelectedListView();
    		// The adapter's item at the position is its cursor moved to that row, from which uid,
    		// name and _id are read.
    		Cursor c=(Cursor) mQueryAdapter.getItem(position);
            final String userid = c.getString(c.getColumnIndex("uid"));
            final String username = c.getString(c.getColumnIndex("name"));
            long dbid = c.getLong(c.getColumnIndex("_id"));
            // Removing updates the badge at once. Adding instead starts the fly-to-badge
            // animation, and the badge count is updated when that animation ends.
            if(mSelectedMap.containsKey(userid)){
            	mSelectedMap.remove(userid);
            	updateSelectedNumber();
            }else{
            	mSelectedMap.put(userid, dbid);
            	startItemCheckedAnimation(view, username);
            }
            // Rebinding the visible rows refreshes their check icons.
            mQueryAdapter.notifyDataSetChanged();
    	}else if(parent == mSelectedListView){
    		//已选名单中去除项目
    		Cursor c=(Cursor) mSelectedListAdapter.getItem(position);
            // A row in this list is normally in the map, so a click removes it; the else branch
            // adds it back with its _id.
            final String userid = c.getString(c.getColumnIndex("uid"));
            long dbid = c.getLong(c.getColumnIndex("_id"));
            if(mSelectedMap.containsKey(userid)){
            	mSelectedMap.remove(userid);
            }else{
            	mSelectedMap.put(userid, dbid);
            }
            mSelectedListAdapter.notifyDataSetChanged();
            // Requerying drops the removed row from the list. updateSelectedNumber then hides the
            // button and the list once the count reaches zero.
            updateSelectedCursor();
            updateSelectedNumber();
            
            // The search adapter exists only after a lookup has returned rows, hence the null
            // check before refreshing its icons.
            if(mQueryAdapter != null){
            	mQueryAdapter.notifyDataSetChanged();
            }
    	}
    }
    
    /**
     * Hides the selected list and restores the badge icon's normal look; it does nothing if the
     * list is already hidden.
     */
    private void closeSelectedListView(){
    	if(mSelectedListView.getVisibility() == View.VISIBLE){
    		mSelectedListView.setVisibility(View.GONE);
    		mShowSelectedListBtnImage.setImageResource(R.drawable.contact_enterprise_selected_num_icon);
    	}
    }
    
    /**
     * Shows the selection size on the badge and hides the button and the list at zero. The icon's
     * pressed look follows whether the list is visible.
     */
    private void updateSelectedNumber(){
    	mShowSelectedListBtnTV.setText(""+mSelectedMap.size());
    	if(mSelectedMap.size() == 0){
    		mShowSelectedListBtn.setVisibility(View.GONE);
    		mSelectedListView.setVisibility(View.GONE);
    	}else{
    		mShowSelectedListBtn.setVisibility(View.VISIBLE);
    	}
    	if(mSelectedListView.getVisibility() == View.VISIBLE){
    		mShowSelectedListBtnImage.setImageResource(R.drawable.contact_enterprise_selected_num_icon_pressed);
    	}else{
    		mShowSelectedListBtnImage.setImageResource(R.drawable.contact_enterprise_selected_num_icon);
    	}
    }
    
    /**
     * Shows only the name column for each selected contact.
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

        /**
         * These overrides only pass through to the cursor adapter.
         */
        @Override
        public int getCount()
        {
            return super.getCount();
        }

        @Override
        public Object getItem(int position)
        {
            return super.getItem(position);
        }

        @Override
        public long getItemId(int position)
        {
            return super.getItemId(position);
        }
    }
    
    /**
     * Places an overlay copy of the clicked row at the same height, using the row's top plus the
     * search bar's height as top padding. The animation is started in a posted Runnable so it runs
     * after the layout pass asked for by requestLayout.
     */
    private void startItemCheckedAnimation(View itemview, String name){
    	// Clearing any running animation first lets a quick second selection restart the effect on
    	// the reused overlay.
    	mAnimationItemViewContainer.clearAnimation();
    	mAnimationItemNameTV.setText(name);
    	
    	mAnimationItemOffView.setPadding(0,itemview.getTop()+mSearchBarLayoutView.getHeight(),0,0);
    	mAnimationItemViewContainer.setVisibility(View.VISIBLE);
    	mAnimationItemViewContainer.requestLayout();
    	mAnimationItemView.post(new Runnable() {
            public void run() {

		    	 int rightX = mSearchBarLayoutView.getRight() - 100;
		    	 int btncenterY = mSearchBarLayoutView.getTop() + mSearchBarLayoutView.getHeight()/2;
		         int offsetY = -(mAnimationItemView.getTop() -btncenterY);
		         AnimationSet animationSet =  new AnimationSet(true);
		         // Over 600 ms the overlay fades to 30% opacity and shrinks to nothing, pivoting
		         // at 90% of its width and 30 px from its top. AnimationSet(true) gives both
		         // animations one shared interpolator.
		         AlphaAnimation alphaAnimation =new AlphaAnimation(1.0f, 0.3f);  
		         ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f,0.0f,  
		                 Animation.RELATIVE_TO_SELF, 0.9f, Animation.ABSOLUTE,30); 
		         animationSet.addAnimation(alphaAnimation);
		         animationSet.addAnimation(scaleAnimation);
		         animationSet.setDuration(600);
		         animationSet.setAnimationListener(new MyAnimationListener());
		         mAnimationItemViewContainer.startAnimation(animationSet);
            }
        });
    	
    }
    
    /**
     * 监听滑动与输入法事件的联动
     *
     */
    private class ListViewOnScrollListener implements AbsListView.OnScrollListener{

        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }

        /**
         * Once the list starts scrolling, the keypad and the selected list are hidden to give the
         * results room. Tapping the text field brings the keypad back.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            
            if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                if(mKeypad.getVisibility() == View.VISIBLE){
                    mKeypad.setVisibility(View.GONE);
                }
                closeSelectedListView();
            }
        }
        
    }
    
    /**
     * The badge button appears when the animation starts, in its unpressed look. The count is
     * refreshed only when the animation ends, after the overlay is hidden.
     */
    class MyAnimationListener implements AnimationListener  
    {  
        public void onAnimationEnd(Animation animation)   
        {  
        	mAnimationItemViewContainer.clearAnimation();
        	mAnimationItemViewContainer.setVisibility(View.GONE);
        	updateSelectedNumber();
        }  
        public void onAnimationRepeat(Animation animation)   
        {  
        }  
        public void onAnimationStart(Animation animation)   
        {  
        	mShowSelectedListBtn.setVisibility(View.VISIBLE);
        	mShowSelectedListBtnImage.setImageResource(R.drawable.contact_enterprise_selected_num_icon);
        }  
    }  
    
    /**
     * Maps keypad keys to edit actions: '#' deletes, '*' hides the keypad or closes the activity,
     * and other keys type into the field.
     */
    private class KeypadListener implements KeypadClickListener,KeypadLongClickListener{

        @SuppressWarnings("unused")
        private Context mContext;

        public KeypadListener(Context context){
            mContext = context;
        }

        public void onClick(char c){

            // One press of '#' deletes one character.
            if(c == '#')
            {
            	deleteKeyString();
            } 
            else if(c == '*')
            {
            	//空内容时显示关闭Activity
                if(mBlankView.getVisibility() == View.GONE && mListView.getVisibility() == View.GONE){
                    // With neither results nor the empty hint showing, so no search is active, '*'
                    // closes the activity and returns the selection. Otherwise '*' only hides the
                    // keypad.
                    closeActivity();
                }
                else{
                    //隐藏键盘
                    mKeypad.setVisibility(View.GONE);
                }
            }
            else
            {
            	// TwelveKeypad turns the key into a KeyEvent. Feeding it to the field appends the
            	// character and fires the text watcher.
            	KeyEvent event = TwelveKeypad.generateKeyEvent(c);
            	mKeyEditText.onKeyDown(event.getKeyCode(), event);
            }
        }

        public boolean onLongClick(char c)
        {
        	// A long press on '#' clears all text. Both views are hidden directly, not left to a
        	// query result.
        	if(c == '#')
            {
                //清空键盘文字
                mKeyEditText.setText(null);
                mListView.setVisibility(View.GONE);
                mBlankView.setVisibility(View.GONE);
            } 
            else if(c == '*')
            {
                //空内容时显示关闭Activity
                if(mBlankView.getVisibility() == View.GONE && mListView.getVisibility() == View.GONE){
                    closeActivity();
                }
                else{
	                //隐藏键盘
	                mKeypad.setVisibility(View.GONE);
                }
            }
            else
            {
                // A long press on any other key acts like a single click, and the event is always
                // reported as consumed.
                onClick(c);
            }

            return true;
        }
    }
    
}
