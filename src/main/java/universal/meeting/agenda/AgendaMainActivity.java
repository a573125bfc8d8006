/*
 * Loads the list of agenda dates from the "calendar" request and shows one tab per date, each
 * hosting an AgendaSingleDayActivity through a TabHost driven by a LocalActivityManager, with a
 * scrollable row of date buttons above it. onCreate sets up the host with a placeholder tab and
 * calls requestDateList. The GetDateList task's onPostExecute parses the response into mDateList
 * and hands off to resetDateTab, which rebuilds both the tabs and the buttons. The handler defers
 * work until the scroll view has a width, and mCurrDateIndex links resetDateTab with
 * onDateCategClick so only one button stays highlighted.
 */
package universal.meeting.agenda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import universal.meeting.R;
import universal.meeting.http.HttpGetTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;

public class AgendaMainActivity extends AnayzerActivity {

    private static final MyLogger sLogger = MyLogger.getLogger( "AgendaMainActivity" );

    /**
     * Runs the child activities used as tab content; this activity must forward its own lifecycle
     * to it, which is why onCreate, onResume and onDestroy call the dispatch methods.
     */
    private LocalActivityManager mLocalActivityManager;
    
    private View mLoadingView;
    private View mLoadingFailedView;
    
    TabHost tab_agenda_single_day;
    HorizontalScrollView horizontal_scroll;
    
    /**
     * Non-null only while a request is in flight, so requestDateList refuses to start a second
     * one; onPostExecute sets it back to null.
     */
    private GetDateList mGetDateList;
    /**
     * Cleared before each parse; an entry's position is both its tab index and the index of its
     * button inside frame_category.
     */
    private ArrayList<DateInfo> mDateList = new ArrayList<DateInfo>();
    
    int activituIndex = 0;
    
    public static final int MSG_RESET_TAB = 1000;
    public static final int MSG_SMOOTH_SCROLL = 2000;
    
    /**
     * Runs on the main thread. MSG_RESET_TAB re-enters resetDateTab with arg1 as the default index
     * once layout has had a chance to run, and MSG_SMOOTH_SCROLL scrolls the date bar to arg1
     * pixels.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandlerRefreshTab = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int msgType = msg.what;
            switch ( msgType )
            {
            case MSG_RESET_TAB:
                int defaultIndex = msg.arg1;
                resetDateTab(defaultIndex);
                break;
            case MSG_SMOOTH_SCROLL:
                int scrollDiv = msg.arg1;
                horizontal_scroll.smoothScrollTo(scrollDiv, 0);
                break;
            }
        }
    };
    
    /**
     * Index of the highlighted date button, kept so that onDateCategClick can restore the previous
     * button's normal look.
     */
    private Integer mCurrDateIndex = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.agenda_main );
        
        Log.e("AgendaMainActivity", "AgendaMainActivity------------98" );

        setBackButton( findViewById( R.id.nav_back_btn ) );
        resetModuleTitle();

        // Tab view
        tab_agenda_single_day = (TabHost)findViewById( R.id.tab_agenda_single_day );
        // The false argument selects non-single mode; both overrides only return the superclass
        // result unchanged.
        mLocalActivityManager = new LocalActivityManager( this, false )
        {
            public Activity getActivity( String id )
            {
                Activity aiRes = super.getActivity( id );
                return aiRes;
            }

            public Window startActivity( String id, Intent intent )
            {
                Window aiRes = super.startActivity( id, intent );
                return aiRes;
            }
        };

        // The manager receives dispatchCreate before setup hands it to the TabHost, which then
        // uses it to start intent-based tab content.
        mLocalActivityManager.dispatchCreate( savedInstanceState );
        tab_agenda_single_day.setup( mLocalActivityManager );

        // add View to tab
        TabHost.TabSpec spec1 = tab_agenda_single_day.newTabSpec( "tab1" ).setIndicator( "tab1 indicator" )
                .setContent( R.id.view1 );

        // This placeholder tab lasts only until resetDateTab calls clearAllTabs and adds the date
        // tabs.
        tab_agenda_single_day.addTab( spec1 );
        
        mLoadingView = findViewById( R.id.include_layout_loading );
        mLoadingFailedView = findViewById( R.id.include_layout_loading_failed );
        
        // Retry reuses requestDateList, so a tap while a request is still running is ignored.
        View vRetry = mLoadingFailedView.findViewById( R.id.public_btn_loading_failed_retry );
        if( vRetry != null )
        {
            vRetry.setOnClickListener( new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    requestDateList();
                }
            });
        }
        
        horizontal_scroll = (HorizontalScrollView)findViewById( R.id.horizontal_scroll );
        
        requestDateList();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        mLocalActivityManager.dispatchResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Removing pending messages stops a queued MSG_RESET_TAB or scroll from touching views
        // after destruction.
        mHandlerRefreshTab.removeCallbacksAndMessages( null );
        mLocalActivityManager.dispatchDestroy( isFinishing() );
    }
    
    private void requestDateList()
    {
        if( mGetDateList != null )
        {
            sLogger.d( "GetDateList is running ... " );
        } else
        {
            mLoadingView.setVisibility( View.VISIBLE );
            mLoadingFailedView.setVisibility( View.GONE );
            mGetDateList = new GetDateList();
            String localLangure = Locale.getDefault().getLanguage();
            sLogger.i( "localLangure: " + localLangure );
            String targetURL;
            // Any default language other than zh requests with lang set to en_US; zh uses the
            // plain calendar request.
            if( !TextUtils.equals( localLangure, "zh" ))
            {
                targetURL = URLHandler.getReqeust( "calendar", "lang", "en_US" );
            }else
            {
                targetURL = URLHandler.getReqeust( "calendar" );
            }
            sLogger.i( "GetDateList URL: " + targetURL );
            mGetDateList.execute( targetURL );
        }
    }
    
    private class GetDateList extends HttpGetTask
    {
        public GetDateList(){
            super();
            setTaskName( "GetDateList" );
        }
        
        @Override
        protected void onPostExecute( String result )
        {
            super.onPostExecute( result );
            sLogger.i( "GetDateList: " + result );
            // Clearing the task first lets the retry button start a new request, whatever the
            // outcome below.
            mGetDateList = null;
            mLoadingView.setVisibility( View.GONE );
            
            // With a null sub-code this checks the HTTP response code; a non-empty result means
            // the failed view has already been set up for that error.
            String errorCode = ErrorCodec.checkAndHandleRequestError( mLoadingFailedView, "01", "calendar", null, getResponseCode() );
            if( !TextUtils.isEmpty( errorCode ) )
            {
                sLogger.i( "Error Happened:" + errorCode );
            }else
            {
                mDateList.clear();
                int defaultIndex = parseDateList( result );
                // A negative index means the body was not a JSON array, reported as sub-code
                // "002"; an empty array is shown as the nothing-found state instead.
                if( defaultIndex < 0 )
                {
                    errorCode = ErrorCodec.checkAndHandleRequestError( mLoadingFailedView, "01", "calendar", "002", getResponseCode() );
                    sLogger.i( "Error Happened:" + errorCode );
                }else if( mDateList.size() < 1 )
                {
                    ErrorCodec.handleNothingError( mLoadingFailedView );
                }else
                {
                    resetDateTab( defaultIndex );
                }
            }
        }
    }
    
    /**
     * Returns -1 only if the text is not a JSON array. Otherwise it returns the index of the last
     * entry marked default, or 0 if none is; for entries a, b(default), c(default) it returns 2. A
     * parse failure partway through keeps the entries added so far and the index found so far.
     */
    private int parseDateList( String jsonStr )
    {
        int defaultIndex = -1;
        try {
            JSONArray jArr = new JSONArray( jsonStr );
            defaultIndex = 0;
            for( int i=0; i<jArr.length(); ++i )
            {
                DateInfo di = DateInfo.getFromJSONObject( jArr.getJSONObject( i ));
                if( di.mIsDefault )
                {
                    defaultIndex = i;
                }
                mDateList.add( di );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultIndex;
    }
    
    private void resetDateTab( int defaultIndex )
    {
        int itemWidth = 0;
        // With zero or one date the button bar is hidden and itemWidth stays 0.
        if( mDateList.size() <= 1 )
        {
            horizontal_scroll.setVisibility( View.GONE );
        }else
        {
            horizontal_scroll.setVisibility( View.VISIBLE );
            // Three buttons share the visible width, or two when there are exactly two dates; a
            // 720-pixel bar gives 240 each, or 360 for two dates.
            itemWidth = horizontal_scroll.getWidth()/3;
            if( mDateList.size() == 2 )
            {
                itemWidth = horizontal_scroll.getWidth()/2;
            }
            sLogger.i( "itemWidth: " + itemWidth );
            // The width is 0 before the first layout pass, so this requests layout and posts
            // MSG_RESET_TAB to try again. It repeats until a width appears or the activity is
            // finishing.
            if( itemWidth <= 0 )
            {
                if( isFinishing() )
                {
                    return;
                }
                horizontal_scroll.requestLayout();
                Message msg = mHandlerRefreshTab.obtainMessage( MSG_RESET_TAB );
                msg.arg1 = defaultIndex;
                msg.sendToTarget();
                return;
            }
        }
        
        // Each tab's tag and indicator is the date's mRequestID, and its content is an intent
        // carrying the same value as the agenda_id extra.
        tab_agenda_single_day.clearAllTabs();
        for( DateInfo di : mDateList )
        {
            TabHost.TabSpec spec1 = tab_agenda_single_day.newTabSpec( di.mRequestID );
            Intent intent = new Intent( this, AgendaSingleDayActivity.class );
            intent.putExtra( "agenda_id", di.mRequestID );
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            spec1.setIndicator( di.mRequestID );
            spec1.setContent( intent );
            tab_agenda_single_day.addTab( spec1 );
        }
        
        ViewGroup frame_category = (ViewGroup)findViewById( R.id.frame_category );
        LayoutInflater lif = getLayoutInflater();
        frame_category.removeAllViews();
        for( int i=0; i<mDateList.size(); ++i )
        {
            DateInfo di = mDateList.get( i );
            // The index stored as the tag lets onDateCategClick find both the matching tab and the
            // button's position.
            ViewGroup vg = (ViewGroup)lif.inflate( R.layout.public_tab_item, null );
            TextView tv = (TextView)vg.findViewById( R.id.tv_title );
            tv.setText( di.mShowTag );
            if( i == defaultIndex )
            {
                vg.setBackgroundResource( R.drawable.public_title_tab_focus_state );
                tv.setTextColor( getResources().getColor( R.color.public_c_text_tab_pre ) );
                mCurrDateIndex = i;
            }else
            {
                vg.setBackgroundResource( R.drawable.public_title_tab_normal_state );
                tv.setTextColor( getResources().getColor( R.color.public_c_text_tab_nm ) );
            }
            vg.setTag( Integer.valueOf( i ) );
            vg.setOnClickListener( new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    onDateCategClick( v );
                }
            });
            
            frame_category.addView( vg, new ViewGroup.LayoutParams( itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT ) );
        }
        
        // The first three buttons are already visible, so only a later default index needs
        // scrolling. The scroll is posted to run after the new buttons are laid out; for itemWidth
        // 240 and defaultIndex 4 it targets 960.
        if( defaultIndex > 2 )
        {
            Message msg = mHandlerRefreshTab.obtainMessage( MSG_SMOOTH_SCROLL );
            msg.arg1 = itemWidth*defaultIndex;
            msg.sendToTarget();
        }
        
        tab_agenda_single_day.setCurrentTab( defaultIndex );
    }
   
    
    /**
     * Highlights the tapped button, switches to its tab, and, when the index changed, restores the
     * previous button and centres the new one.
     */
    private void onDateCategClick( View v )
    {
        v.setBackgroundResource( R.drawable.public_title_tab_focus_state );
        ((TextView)v.findViewById( R.id.tv_title )).setTextColor( getResources().getColor( R.color.public_c_text_tab_pre ) );
        Integer tIndex = (Integer)v.getTag();
        tab_agenda_single_day.setCurrentTab( tIndex );
        if( !tIndex.equals( mCurrDateIndex ) )
        {
            ViewGroup frame_category = (ViewGroup)findViewById( R.id.frame_category );
            View vLastCate = frame_category.getChildAt( mCurrDateIndex );
            if( vLastCate != null )
            {
                vLastCate.setBackgroundResource( R.drawable.public_title_tab_normal_state );
                ((TextView)vLastCate.findViewById( R.id.tv_title )).setTextColor( getResources().getColor( R.color.public_c_text_tab_nm ) );
            }
        }
        
        if( !tIndex.equals( mCurrDateIndex ) )
        {
            mCurrDateIndex = tIndex;
            Rect parentRect = new Rect();
            v.getHitRect( parentRect );
            // This centres the button in the bar: with left 480, width 240 and a 720-pixel bar,
            // 480 + 120 - 360 gives a scroll of 240.
            int scrollX = parentRect.left + parentRect.width()/2 - horizontal_scroll.getWidth()/2;
            horizontal_scroll.smoothScrollTo( scrollX, 0 );
        }
    }
}
