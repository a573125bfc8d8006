/*
 * Shows the desktop for the current meeting. On create it loads that meeting's module list,
 * inflates a layout and fills a DragBench grid with one BenchItemView per module, tagging each
 * view with its ModuleInfo. Tapping an item's center image launches the module's intent action;
 * the meeting-room action must first pass a permission check against CompanyIdEngine's static
 * result. Dragging items writes each one's page and cell back into its ModuleInfo. UIHandler
 * brings rebind and redraw requests onto the main thread, and each finished PicPool icon load
 * rebuilds the grid. When started from the splash screen, onResume also asks VersionUpdateManager
 * for a version check.
 */
package universal.meeting.desktop;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.ConfInfo;
import universal.meeting.auth.ConfManager;
import universal.meeting.auth.LoginActivity;
import universal.meeting.auth.UserInfo;
import universal.meeting.download.DLService;
import universal.meeting.http.ApkDownloadTask;
import universal.meeting.meetingroom.engine.CompanyIdEngine;
import universal.meeting.message.MessageCenterActivity;
import universal.meeting.message.MessageContainer;
import universal.meeting.message.MessageItem;
import universal.meeting.upgrade.ModuleInfo;
import universal.meeting.upgrade.ModuleManager_new;
import universal.meeting.upgrade.VersionUpdateManager;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.MyLogger;
import universal.meeting.util.PicPool;
import universal.meeting.view.BenchItemView;
import universal.meeting.view.DragBench;

public class MeetingMainActivity extends AnayzerActivity implements DragBench.BenchEventHandler,
        PicPool.PicLoadListener, FeedBackOnExitDialog.FeedBackCallBack {
	public static final MyLogger sLogger = MyLogger.getLogger("HotPotMainActivity");
	
    /**
     * Request code for MoreActivity; a RESULT_OK reply switches account by opening LoginActivity
     * and then finishing this screen.
     */
    private static final int ACTIVITY_RESULT_CODE_SETTING = 100;
    /**
     * Request code for MessageCenterActivity; a RESULT_OK reply recounts the unread badge.
     */
    private static final int ACTIVITY_REQUEST_MSG_CENTER  = 200;

    /**
     * Dialog ids for showDialog; DIALOG_MODULE_UPDATE is requested when an item's top-left tag is
     * tapped.
     */
    private static final int DIALOG_UPDATE_APP = 1;
    private static final int DIALOG_APP_UPDATE_PROGRESS = 3;
    private static final int DIALOG_MODULE_UPDATE = 4;
    private static final int DIALOG_INSTALL_CONFIRM = 5;
    
    /**
     * Boolean extra; true turns on the version check in onResume and the flag reset in onPause.
     */
    public static final String PARA_START_SRC = "start_from_splash";

    /**
     * Layout selector used by checkAndInitialLayout and passed to every BenchItemView: 0, 1, and
     * any other value each pick a different layout.
     */
    int mCurrLayout = 1;

    DragBench drag_bench;
    ViewGroup bottom_indicator;
    PicPool mPicPool;

    private UIHandler mUiHanlder = null;

    private List<ModuleInfo> mModuleList = new ArrayList<ModuleInfo>();
    private HashMap<String, ApkDownloadTask> mDownloadTaskList = new HashMap<String, ApkDownloadTask>();

    /**
     * ModuleInfo of the item tapped most recently, read from the tapped view's tag.
     */
    private ModuleInfo mSelectedModuleDragableInfo = null;
    private boolean mUpdateDialogClosed = true;

	private boolean mStartFromSplash = false;
	
	/**
	 * While true, taps on item centers are ignored; onResume sets it back to false.
	 */
	private boolean mAnimating = false;
	
	private ProgressBar mAppUpdateProgressBar;
	private TextView mAppUpdateSizeTv, mAppUpdateProgressTv;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Created before super.onCreate, so it is non-null for every later callback in this
    	// activity.
    	mUiHanlder = new UIHandler();
        super.onCreate(savedInstanceState);
        ConfInfo tConfCurr = ConfManager.getInstance(this).getCurrConf();
        UserInfo tUserLogin = AuthManager_new.getInstance(this).getLoginUser();

		mStartFromSplash = getIntent().getBooleanExtra(PARA_START_SRC, false);
		
        // A null list finishes the activity before any layout or PicPool is created, which is why
        // onDestroy checks the pool for null.
        mModuleList = ModuleManager_new.getInstance(this).getModuleListByMeetingID(tConfCurr.mCID);
        if(null == mModuleList) {
            sLogger.e("Can not get ModuleList from ModuleManager by meeting id:"
                    + tConfCurr.mCID);
            finish();
        } else {
            // Android requires window features to be requested before setContentView, which
            // checkAndInitialLayout calls below.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Icons are cached under the app's internal files directory, and this activity
            // receives the pool's load callbacks.
            mPicPool = new PicPool(this, true);
            mPicPool.setLocalDir(getFilesDir().getAbsolutePath());
            mPicPool.setPicLoadListener(this);

            mCurrLayout = 0;
            checkAndInitialLayout(mCurrLayout);
            
            TextView tv_user_info_bar = (TextView)findViewById(R.id.tv_user_info_bar);
            tv_user_info_bar.setText(this.getString(R.string.title_welcom, 
                    tUserLogin.mName, tConfCurr.mName));
            
            TextView tv_bottom_info_bar = (TextView)findViewById(R.id.tv_bottom_info_bar);
            tv_bottom_info_bar.setText(tConfCurr.mWelcome);

            // Posting the rebind puts it on the looper, so it runs after onCreate returns; REBIND
            // then falls through to a redraw.
            mUiHanlder.obtainMessage(UIHandler.MESS_TYPE_REBIND_APPINFO).sendToTarget();
            
            mFeedBackDialog = new FeedBackOnExitDialog(MeetingMainActivity.this, false);
            mFeedBackDialog.setCallBack(MeetingMainActivity.this);

            companyIdEngine = new CompanyIdEngine();
            // Starts the company lookup for the logged-in user; onItemClick later reads the
            // pending task and the static userInfo it leaves behind.
            companyIdEngine.getCompanyFromServer(tUserLogin.mUID, null);
            
            // Called directly so the questionnaire bar is hidden and its earlier visibility saved;
            // the next onDragStop shows it again only if it was visible.
            this.onDragStart();
        }
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mAnimating = false;
        drag_bench.postInvalidateDelayed(100);         
        if (mStartFromSplash) {
            VersionUpdateManager versionUpdateManager = VersionUpdateManager.getInstance(this);
            sLogger.d("onResume IResumeFromTheVersionUpdateActivity " + VersionUpdateManager.IResumeFromTheVersionUpdateActivity );
            // Sends a version request unless the screen is returning from the version update
            // activity, or when the manager reports a new start.
            if(!VersionUpdateManager.IResumeFromTheVersionUpdateActivity || VersionUpdateManager.getIAmAnNewStart()) {
                versionUpdateManager.setIgnoreNoReminderFlag(false);
                versionUpdateManager.sendVersionUpdateREQ();
            }
        }
    }
    
	 @Override
	protected void onPause() {
	     super.onPause();
	     // Clearing the flag makes the next resume send a request unless the flag has been set
	     // true again by then.
	     if(mStartFromSplash) VersionUpdateManager.IResumeFromTheVersionUpdateActivity = false;
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // The pool is not created when onCreate finished early without a module list
        if (mPicPool != null) {
            mPicPool.release();
        }
    }

    /**
     * Each call replaces the whole content view, so every view field, bench handler and click
     * listener is looked up and set again here.
     */
    private void checkAndInitialLayout(int layoutType) {
    	if (layoutType == 0) {
            setContentView(R.layout.desktop_activity_main_dragable_jean);
        }
    	else if (layoutType == 1) {
            setContentView(R.layout.activity_main_dragable_art);
        }
    	else {
    		setContentView(R.layout.activity_main_dragable_author);
    	}

        bottom_indicator = (ViewGroup)findViewById(R.id.bottom_indicator);
        drag_bench = (DragBench)findViewById(R.id.drag_bench);
        drag_bench.setEventHandler(this);
        drag_bench.setShortCutArea(findViewById(R.id.short_cut_area));
        
        findViewById(R.id.iv_msg_center).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingMainActivity.this, MessageCenterActivity.class);
				startActivityForResult(intent, ACTIVITY_REQUEST_MSG_CENTER);
			}
		});
        
        findViewById(R.id.nav_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        updateMessageCount();
    }

    /**
     * Rebuilds every item from mModuleList in list order; it is called both from UIHandler and
     * after every icon load, and each call starts from an empty bench.
     */
    private void bindDataToView() {
        drag_bench.removeAllViews();

        for (ModuleInfo mi : mModuleList) {
            BenchItemView biv = new BenchItemView(this, mCurrLayout);
            
            // 设置标题文字
            biv.setTitleText(mi.mName);
            
            // 设置Icon
            Bitmap bt = mPicPool.loadBitmap(mi.mIconURI, 0, 0);
            // A null bitmap falls back to the launcher icon; a later onPicLoaded rebuilds the grid
            // with whatever the pool returns at that point.
            if (null != bt) {
                biv.setCenterImageBitmap(bt);
            } else {
                biv.setCenterImageResource(R.drawable.ic_launcher);
            }

            // 将mi设置为biv的tag
            biv.setTag(mi);
            
            // 创建biv
            drag_bench.addViewOrdinal(biv);
        }

        //bottom_indicator在这一片
        regenBootomIndicator(drag_bench.getPageCount(), drag_bench.getCurrPage());
    }
    
    /**
     * Draws one dot per page and highlights the current one; for example, total 3 and curr 1 give
     * normal, highlighted, normal. Padding is horizontal only.
     */
    private void regenBootomIndicator(int total, int curr){
        if(null != bottom_indicator){
            int padding = getResources().getDimensionPixelSize(R.dimen.bottom_indicator_padding);
            bottom_indicator.removeAllViews();
            for(int i = 0;i<total;i++){
                ImageView iv = new ImageView(this);
                iv.setPadding(padding,0,padding,0);
                if(i==curr){
                    iv.setImageResource(R.drawable.main_indicator_bingo);
                }else{
                    iv.setImageResource(R.drawable.main_indicator_normal);
                }
                bottom_indicator.addView(iv);
            }
        }
    }

    @Override
    public void onItemClick(BenchItemView viewElem, int subViewID,
            int itemCellX, int itemCellY) {
        // The tag was set in bindDataToView, so every bench child carries its ModuleInfo.
        mSelectedModuleDragableInfo = (ModuleInfo) viewElem.getTag();
        if (R.id.image_center == subViewID) {
        	
        	if (!mAnimating) {
        		// 特殊的地方，判断权限
        		if (mSelectedModuleDragableInfo.mStartAction.equals("universal.meeting.Show_MeetingRoomActivity")) {
        			// A task that is still running means the permission result is not ready yet.
        			// After it ends, a null userInfo means the lookup failed, and a false status
        			// shows the server's message; each case blocks the launch.
        			if (companyIdEngine.getCompanyIdHttpTask != null) {
						Toast.makeText(this, "权限正在获取中，请稍后", Toast.LENGTH_SHORT).show();
						return;
        			}
					if (CompanyIdEngine.userInfo == null) {
						Toast.makeText(this, "权限获取失败", Toast.LENGTH_SHORT).show();
						return;
        			}
					if (!CompanyIdEngine.userInfo.status) {
						Toast.makeText(this, CompanyIdEngine.userInfo.message, Toast.LENGTH_SHORT).show();
						return;
        			}
        		}        		
            	startModuleAction(mSelectedModuleDragableInfo.mStartAction, 
                        mSelectedModuleDragableInfo.mStartParas, 
                        mSelectedModuleDragableInfo.mName);
        	}
        } else if (R.id.tag_top_right  == subViewID) {
            // the top-right tag has no action
        } else if (R.id.tag_top_left  == subViewID) {
            showDialog(DIALOG_MODULE_UPDATE);
        }

    }
    
    /**
     * Builds an implicit intent from the action string, adds each parameter as a string extra plus
     * "module_title", and starts it. An empty action only logs. Any exception while starting is
     * logged and followed by a rebind of the grid.
     */
    private void startModuleAction(String intentAct, Map<String, String> para, String moduleTitle) {
        if(TextUtils.isEmpty(intentAct)) {
            sLogger.e("Can not start null activity in startModuleAction() ");
        } else {
            sLogger.e("MeetingMainActivity====intentAct======="+intentAct);
        	Intent targetIntent = new Intent(intentAct);
        	targetIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	
        	Log.e("Intent Action", intentAct+"--------------");
        	
        	sLogger.e("Map<String, String> para===para======="+para);

            // A null or empty map adds no extras.
            if(null != para && para.size() > 0) {
                for(Map.Entry<String, String> pItem:para.entrySet()) {
                    targetIntent.putExtra(pItem.getKey(), pItem.getValue());
                }
            }
            
            if(!TextUtils.isEmpty(moduleTitle)) {
                targetIntent.putExtra("module_title", moduleTitle);
            }
            
            try {
                this.startActivity(targetIntent);
            } catch (Exception e) {
                sLogger.e("Unable to start target activity: " + e);
                mUiHanlder.obtainMessage(UIHandler.MESS_TYPE_REBIND_APPINFO).sendToTarget();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press leaves edit mode; back finishes the activity only when the bench is
        // not editable.
        if(null != drag_bench && drag_bench.getTouchModel() == DragBench.TOUCH_MODEL.EDITABLE){
            drag_bench.changeTouchModel(DragBench.TOUCH_MODEL.STABLE);
        }else{
            finish();
        }
    }
    
    /**
     * Consumes only KEYCODE_SEARCH; every other key returns false, so the dialog handles it as
     * usual.
     */
    private class BackKeyIgonrer implements DialogInterface.OnKeyListener{
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if(keyCode == KeyEvent.KEYCODE_SEARCH){
                return true;
            }else{
                return false;
            }
        }
    }

    @Override
    public void onPositionChange() {
        // Scans every cell of every page; for example, 2 pages of 4 columns by 3 rows means 24
        // lookups. Empty cells return null and are skipped, and each occupied cell writes its page
        // and coordinates into the shared ModuleInfo.
        int pageCount = drag_bench.getPageCount();
        int columns = drag_bench.getSingleColumns();
        int rows = drag_bench.getSingleRows();
        for(int i = 0;i<pageCount;i++){
            for(int j = 0; j<columns;j++){
                for(int m = 0;m<rows;m++){
                    View vt = drag_bench.getChildView(i, j, m);
                    if(null!=vt){
                        ModuleInfo mi = (ModuleInfo) vt.getTag();
                        mi.mAppdixLocalPage = i;
                        mi.mAppdixLocalPos.x = j;
                        mi.mAppdixLocalPos.y = m;
                    }
                }
            }
        }
    }

    @Override
    public void onPageChange(int oldPage, int newPage, int pageTotal) {
        if(null != bottom_indicator){
            // These bounds checks skip pages that have no dot, such as when the page count grew
            // after the indicator was last rebuilt.
            if(oldPage < bottom_indicator.getChildCount()){
                ((ImageView)bottom_indicator.getChildAt(oldPage)).setImageResource(R.drawable.main_indicator_normal);
            }
            if(newPage < bottom_indicator.getChildCount()){
                ((ImageView)bottom_indicator.getChildAt(newPage)).setImageResource(R.drawable.main_indicator_bingo);
            }
        }
    } 
    
    @Override
    public void onDropedOntoShortCutArea(Object tObj) {
        // Drops onto the shortcut area are only logged.
        sLogger.i("onDropedOntoShortCutArea:" + tObj);
    }
    

    
    @SuppressLint("HandlerLeak")
    class UIHandler extends Handler {
        public static final int MESS_TYPE_START_ACTIVITY = 1;
        public static final int MESS_TYPE_REBIND_APPINFO = 3;
        public static final int MESS_TYPE_REDRAW         = 4;

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MESS_TYPE_START_ACTIVITY:{
                    // Expects the action string under "intent_action" in the message data, and
                    // marks the launch with activity_start_typ 1 and a custom transition.
                    String actStr = msg.getData().getString("intent_action");
                    Intent i = new Intent(actStr);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    i.putExtra("activity_start_typ", 1);
                    MeetingMainActivity.this.startActivity(i);
                    overridePendingTransition(R.anim.anim_start_activity_in, R.anim.anim_start_activity_out);
                    break;
                }
                case MESS_TYPE_REBIND_APPINFO:{
                    sLogger.i("Rebind data to local app res");
                    bindDataToView();
                }
                // falls through: a rebind is followed by a redraw
                case MESS_TYPE_REDRAW:{
                    drag_bench.invalidate();
                    break;
                }
            }
        }
        
    }

    @Override
    public void onPicLoaded(String btURL, String btLocalDir) {
        sLogger.i("onPicLoaded: " + btLocalDir);
        bindDataToView();
    }

    @Override
    public void onPicLoadFailed(String btURL) {
        
    }

    
    
    /**
     * SINGLE_TOP stops a second copy of MoreActivity from stacking on top; the result arrives
     * under ACTIVITY_RESULT_CODE_SETTING.
     */
    public void onMoreClicked() {
        Intent i = new Intent(this, MoreActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivityForResult(i,ACTIVITY_RESULT_CODE_SETTING);
    }

    @Override
    public void onBtClick(boolean tClickedOK) {
        if (tClickedOK) {
            Intent i = new Intent(this, DLService.class);
            this.stopService(i);
            this.finish();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case ACTIVITY_REQUEST_MSG_CENTER:
                if (resultCode == RESULT_OK) {
                	updateMessageCount();
                }
                break;
            case ACTIVITY_RESULT_CODE_SETTING:{
                sLogger.v("onActivityResult, resultCode: " + resultCode);
                if (resultCode == RESULT_OK) {
                    //执行切换账号
                	Intent intent = new Intent(MeetingMainActivity.this, LoginActivity.class);
                	this.startActivity(intent);
                    mUiHanlder.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        	MeetingMainActivity.this.finish();
                        }
                    }, 500);
                }
                break;
            }
        }
    }
    
    /**
     * Adds up the list sizes across every message key and skips null lists. A total of 0 hides the
     * badge, 42 shows "42", and 150 shows "99+".
     */
    private void updateMessageCount() {
		TextView countView = (TextView) findViewById(R.id.tv_msg_count);
		int count = 0;
		MessageContainer mc = new MessageContainer(this);
		mc.loadMessages();
		HashMap<Integer, ArrayList<MessageItem>> map = mc.getMessages();
		if (map.size() > 0) {
			Set<Integer> keys = map.keySet();
			for (Integer key : keys) {
				ArrayList<MessageItem> list = map.get(key);
				if (list != null) {
					count += list.size();
				}
			}
		}
		if (count == 0) {
			countView.setText("");
			countView.setVisibility(View.GONE);
		} else {
			countView.setText(count >= 100 ? "99+" : String.valueOf(count));
			countView.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Set by the drag callbacks; no other method in this class reads it.
     */
    boolean mIsDraging = false;
    /**
     * Holds the questionnaire bar's visibility as it was when the last drag started.
     */
    int mQuesBarVisi = View.GONE;
    
	@Override
	public void onDragStart() {
		mIsDraging = true;
		View questionaireBar = findViewById(R.id.layout_questionaire_bar);
		mQuesBarVisi = questionaireBar.getVisibility();
		if (mQuesBarVisi == View.VISIBLE) {
			questionaireBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDragStop() {
		mIsDraging = false;
		if (mQuesBarVisi == View.VISIBLE) {
			View questionaireBar = findViewById(R.id.layout_questionaire_bar);
			questionaireBar.setVisibility(View.VISIBLE);
		}
	}

	private CompanyIdEngine companyIdEngine;
	    
	private FeedBackOnExitDialog mFeedBackDialog;
}
