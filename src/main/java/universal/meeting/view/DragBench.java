/*
 * Lays out child views on a grid of pages placed side by side horizontally, and lets the user
 * swipe between pages and, in the editable model, drag items to new cells. A three-dimensional
 * array indexed [page][column][row] drives measure, layout, drawing and hit testing, and the add,
 * remove and drag steps keep it in step with each child's DragBenchItemParams. dispatchTouchEvent
 * handles every touch itself. It forwards taps to the touched child, and a horizontal move past
 * the touch slop becomes page scrolling that snapToScreen settles through a Scroller. Delayed
 * UIHandler messages detect long presses. A half-long press in the editable model lifts the item
 * into a WindowManager window; moves then reflow the other items around the finger, and release
 * puts it back into a free cell and notifies the BenchEventHandler.
 */
package universal.meeting.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Scroller;
import android.widget.Toast;

import java.lang.reflect.Array;

import universal.meeting.R;
import universal.meeting.util.MyLogger;

/**
 * Implements ItemClickHandler so that each BenchItemView placed in the grid reports its clicks
 * back here, which relays them to the BenchEventHandler.
 */
public class DragBench extends ViewGroup
implements BenchItemView.ItemClickHandler {
	
	private static MyLogger slogger = MyLogger.getLogger("DragBench");
	
	/**
	 * STABLE only scrolls and forwards taps; EDITABLE also arms the half-long-press timer that
	 * starts a drag, and a tap on an empty area while EDITABLE switches back to STABLE.
	 */
	public static enum TOUCH_MODEL{STABLE,EDITABLE};
	
	private static final int INVALID_SCREEN = -1;

    /**
     * Velocity of a snap, in pixels per second
     */
    private static final int SNAP_VELOCITY = 600;
    
    /**
     * Width in pixels of the band at each side edge; while dragging, a finger inside it schedules
     * a page turn SCROLL_DELAY milliseconds later.
     */
    private static final int SCROLL_ZONE = 30;
    private static final int SCROLL_DELAY = 600;
    
    /**
     * Press durations in milliseconds: after 300 ms the editable model starts a drag, and after
     * 800 ms the press counts as a long click and the child no longer receives the release.
     */
    private static final int TOUCH_EVENT_DELAY_LONG = 800;
    private static final int TOUCH_EVENT_DELAY_HALF_LONG = 300;
    
	/**
	 * The floating copy of a dragged item is 1.2 times its size, e.g. a 200 x 150 pixel item
	 * floats as 240 x 180.
	 */
	private static final float DRAG_SCALE_QUOTIETY = 1.2f;
	
	private static final int VIBRATE_DURATION = 35;
	/**
	 * Upper bound for regenerateChildArray; growing past ten pages is refused and logged.
	 */
	private static final int MAX_PAGE_COUNT = 10;
	
	
	/**
	 * IDLE between gestures, SIMPLE_DOWN after a down, FLING while pages follow the finger, DRAG
	 * while an item floats, and HALF_LONG_CLICK or LONG_CLICK after a timer fires, in which moves
	 * are ignored.
	 */
	enum TOUCH_STATE {IDLE, SIMPLE_DOWN, WHILE_MOVE, FLING, 
		                DRAG, HALF_LONG_CLICK, LONG_CLICK}
	
	/**
	 * Index of the page the view is settled on or animating toward; snapToScreen updates it, and
	 * drag reflow and drop work on this page.
	 */
	int mCurrentScreen = 0;
	
	private int mNextScreen = INVALID_SCREEN;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private TOUCH_MODEL mTouchModel = TOUCH_MODEL.STABLE;
    private TOUCH_STATE mTouchState = TOUCH_STATE.IDLE;
    /**
     * Mirror of the scroll offset kept by scrollTo; touch handling adds it to view-local points to
     * reach the content coordinates in which children are laid out.
     */
    private int mSelfScrollX = 0;
    private int mSelfScrollY = 0;
    private int mTouchSlop;
    private int mMaximumVelocity;
    
    private Handler mUIHandler;
    
    private WindowManager mWindowManager;
    
    private final Rect mTempRect = new Rect();
    
    private View touchDownView = null;
    private PointF lastMotionPos = new PointF();
    private PointF downMotionPos = new PointF();
    
    /**
     * Window parameters of the floating drag view; processDrag rewrites x and y on each move.
     */
    private WindowManager.LayoutParams mDragedParams;
    /**
     * Non-null only between startDrag and processEndOfDrag; while set, the view lives in the
     * WindowManager window and not in the grid.
     */
    private View dragSourceView = null;
    
    private BenchEventHandler mEventHandler = null;
    private View mShortCutArea = null;
    
    private int mContentMarginTop = 0;
    private int mContentMarginLeft = 0;
    private int mContentMarginRight = 0;
    private int mContentMarginBottom = 0;

//==========================Component elems=======================//
    /**
     * dragable elements
     */
    private View[][][] mChildArray;
//==================================================================
    
//==========================Effect==================================//    
    private Animation mShortCutAreaFadeOutAnimation = null;
    private Animation mShortCutAreaFadeInAnimation = null;
    private final Vibrator mVibrator;
//==================================================================
    
   
    
//====================Config variables ================================//
    /**
     * The number of pages
     */
    private int mPageNum;
    /**
     * Where we place element horizontally in the screen
     */
    private final int mSinglePageColumns;
    /**
     * Grid size of every page, fixed after construction, while mPageNum can grow.
     */
    private final int mSinglePageRows;
//========================================================================//
    
    
    private float mDensity;
    
    private Context mContext;

    
    /**
     * Page count, rows, columns and margins come from the GridBench attributes, falling back to 1
     * page, 3 rows and 2 columns when no attributes are given or an attribute is absent.
     */
    public DragBench(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        if(attrs == null){
        	mPageNum = 1;
        	mSinglePageRows = 3;
        	mSinglePageColumns = 2;
        }else{
        	TypedArray typedArray = mContext.obtainStyledAttributes(attrs,R.styleable.GridBench);
        	mPageNum = typedArray.getInt(3, 1);
        	mSinglePageRows = typedArray.getInt(1, 3);
        	mSinglePageColumns = typedArray.getInt(2, 2);
        	
        	Resources resources = getResources();
            mDensity = resources.getDisplayMetrics().density;
        	
        	mContentMarginTop = typedArray.getInt(8, 0);
        	mContentMarginLeft = typedArray.getInt(9, 0);
        	mContentMarginRight = typedArray.getInt(10, 0);
        	mContentMarginBottom = typedArray.getInt(11, 0);
        	
        	// Margins are read as unscaled numbers and converted to pixels with rounding to
        	// nearest, e.g. 7 at density 1.5 gives 7 * 1.5 + 0.5 = 11.
        	mContentMarginTop = (int)(mContentMarginTop * mDensity + 0.5);
        	mContentMarginLeft = (int)(mContentMarginLeft * mDensity + 0.5);
        	mContentMarginRight = (int)(mContentMarginRight * mDensity + 0.5);
        	mContentMarginBottom = (int)(mContentMarginBottom * mDensity + 0.5);
        	
        	
        	typedArray.recycle();
        }
        
        // The layout editor offers no vibrator service, so the field stays null there.
        if(isInEditMode()){
        	mVibrator = null;
        }else{
        	mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
        
        // Must run after mPageNum, rows and columns are set, since it sizes the child array from
        // them.
        doInitial();
    }
    
    public DragBench(Context context, AttributeSet attrs){
    	this(context, attrs, 0);
    }
    
    public DragBench(Context context){
    	this(context, null);
    }
    
    /**
     * Creates the scroller, reads the slop and fling limits from ViewConfiguration and allocates
     * an array of mPageNum pages, each holding columns by rows null cells.
     */
    public void doInitial() {
        mScroller = new Scroller(getContext());
        
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        
        mUIHandler = new UIHandler();
        
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        
        int [] dimensions = new int[]{mPageNum, mSinglePageColumns, mSinglePageRows};
        mChildArray = (View[][][]) Array.newInstance(View.class, dimensions);
    }
    
    public void setShortCutArea(View tShortCut){
    	mShortCutArea = tShortCut;
    }
    
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
    	// A child added through the generic ViewGroup path must carry DragBenchItemParams, whose
    	// page and cell choose its slot; any other params type fails this cast.
    	DragBenchItemParams dbip = ((DragBenchItemParams) params);
    	
    	addView(child, dbip.pageIndex, dbip.cellX, dbip.cellY);
    }
    
    /**
     * Places a child in a given cell, growing the page array when the page index is beyond the
     * current count. Returns false and adds nothing for a negative page or a cell outside the
     * columns and rows. An occupied slot is overwritten, and since measure, layout and drawing
     * walk the array, the displaced view is no longer reached by them.
     */
    public boolean addView(View child, int tPageIndex, int tCellX, int tCellY){
    	boolean result = true;
    	
		if (tPageIndex < 0) {
			slogger.i("addView\u95bf\u6db3\u62f7nvalide pageNum :" + tPageIndex + ", capacity:" + mPageNum);
			result = false;
		} else {
			if (tPageIndex >= mPageNum) {
				regenerateChildArray(tPageIndex + 1);
			}

			if (tCellX < mSinglePageColumns && tCellX >= 0) {
				if (tCellY < mSinglePageRows && tCellY >= 0) {
					if (mChildArray[tPageIndex][tCellX][tCellY] != null) {
						slogger.i("addView\u95bf\u6db3\u62f7verride old view: " +
						  mChildArray[tPageIndex][tCellX][tCellY] + " with new view refrence: " + child);
					}
					// Fresh params with span 1 replace whatever the child carried, so its stored
					// cell matches the array slot.
					DragBenchItemParams dbip = new DragBenchItemParams(tPageIndex, tCellX, tCellY, 1, 1);
					child.setLayoutParams(dbip);
					mChildArray[tPageIndex][tCellX][tCellY] = child;
					if (child instanceof BenchItemView) {
						((BenchItemView) child).setClickHandler(this);
					}
					super.addView(child, dbip);
				} else {
					slogger.i("addView\u95bf\u6db3\u62f7nvalide cellY: " + tCellY + ", capacity:" + mSinglePageRows);
					result = false;
				}
			} else {
				slogger.i("addView\u95bf\u6db3\u62f7nvalide cellX: " + tCellX + ", capacity:" + mSinglePageColumns);
				result = false;
			}
		}

		return result;
    }

    /**
     * 添加View，采用Ordinal方式，找到一个适合放的坐标
     * 
     * @param child
     * @return 添加是否成功
     */
    public boolean addViewOrdinal(View child) {
    	boolean result = true;
    	
		// Fills pages in order and, within a page, rows top to bottom and columns left to right,
		// so with 2 columns the cells are taken as (0,0), (1,0), (0,1), (1,1) and so on. When
		// every page is full it appends one page and retries on it, or returns false once
		// MAX_PAGE_COUNT is reached.
		for (int i = 0; i < mPageNum; i++) {
			for (int m = 0; m < mSinglePageRows; m++) {
				for (int j = 0; j < mSinglePageColumns; j++) {
					if (mChildArray[i][j][m] == null) {
						DragBenchItemParams dbip = new DragBenchItemParams(i, j, m, 1, 1);
						child.setLayoutParams(dbip);

						mChildArray[i][j][m] = child;
						if (child instanceof BenchItemView) {
							((BenchItemView) child).setClickHandler(this);
						}
						// Goes through the overridden addView(View, LayoutParams), which stores
						// the child in the array again and attaches it with super.addView.
						addView(child, dbip);

						return result;
					}
				}
			}
		}
		result = regenerateChildArray(mPageNum + 1);

		if (result) {
			result = addViewOrdinal(child);
		}
		
		return result;
    }
    
    
    
    /**
     * Copies the existing pages into a larger array whose new pages are empty and updates
     * mPageNum; above MAX_PAGE_COUNT it returns false and changes nothing.
     */
    private boolean regenerateChildArray(int newPageCount){
    	if(newPageCount <= MAX_PAGE_COUNT){
    		int [] dimensions = new int[]{newPageCount, mSinglePageColumns, mSinglePageRows};
    		View[][][] newChildArray = (View[][][]) Array.newInstance(View.class, dimensions);
        	
        	for(int i = 0; i < newPageCount; i++){
        		for(int j = 0; j < mSinglePageColumns; j++){
        			for(int m = 0; m < mSinglePageRows; m++){
        				if(i < mPageNum){
        					newChildArray[i][j][m] = (mChildArray[i][j][m]);
        				}else{
        					newChildArray[i][j][m] = null;
        				}
        			}
        		}
        	}
        	
        	this.mChildArray = newChildArray;
        	this.mPageNum = newPageCount;
        	
        	return true;
    	}else{
    		slogger.e("exceed max page count: " + newPageCount + "/" + MAX_PAGE_COUNT);
    		return false;
    	}
    }

	@Override
	public void removeView(View view) {
		// Clears only the first slot holding the view, with the flag breaking out of all three
		// loops; a view not found in the array is still passed to super.removeView.
		boolean needBreak = false;
		for (int i = 0; i < mPageNum; i++) {
			for (int j = 0; j < mSinglePageColumns; j++) {
				for (int m = 0; m < mSinglePageRows; m++) {
					if (mChildArray[i][j][m] == view) {
						mChildArray[i][j][m] = null;
						needBreak = true;
						slogger.i("removeView:" + i + "/" + j + "/" + m);
						break;
					}
				}
				if (needBreak) {
					break;
				}
			}

			if (needBreak) {
				break;
			}
		}

		super.removeView(view);
	}

	@Override
	public void removeAllViews() {
		for (int i = 0; i < mPageNum; i++) {
			for (int j = 0; j < mSinglePageColumns; j++) {
				for (int m = 0; m < mSinglePageRows; m++) {
					mChildArray[i][j][m] = null;
				}
			}
		}

		super.removeAllViews();
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Each cell gets an exact size equal to the content area divided by the column or row
    	// count, rounded down, e.g. a 480 pixel wide view with 10 pixel side margins and 2 columns
    	// gives cells 230 pixels wide. Only views held in the array are measured.
    	final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        int contentWidth = (width - mContentMarginLeft - mContentMarginRight);
        int contentHeight = (height - mContentMarginTop - mContentMarginBottom);
        int childWidth = contentWidth / mSinglePageColumns;
        int childHeight = contentHeight / mSinglePageRows;
        
        for(int i = 0; i < mPageNum; i++){
			for(int j = 0; j < mSinglePageColumns; j++){
				for(int m = 0; m < mSinglePageRows; m++){
					View child = mChildArray[i][j][m]; 
					if(child != null){
						DragBenchItemParams dbip = (DragBenchItemParams) child.getLayoutParams();
						
						int childWidthMeasureSpec =
							MeasureSpec.makeMeasureSpec(childWidth*dbip.cellVSpan, MeasureSpec.EXACTLY);
						int childheightMeasureSpec =
							MeasureSpec.makeMeasureSpec(childHeight * dbip.cellHSpan, MeasureSpec.EXACTLY);
						
						child.measure(childWidthMeasureSpec, childheightMeasureSpec);
					}
				}
			}
		}
        // Takes the full spec sizes whatever the mode, so the bench fills the space it is offered.
        setMeasuredDimension(width, height);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	// Only children held in the array are drawn, in page, column, row order, so later ones
    	// draw over earlier ones where they overlap.
    	for(int i = 0; i < mPageNum; i++){
			for(int j = 0; j < mSinglePageColumns; j++){
				for(int m = 0; m < mSinglePageRows; m++){
					if(mChildArray[i][j][m] != null){
						drawChild(canvas, mChildArray[i][j][m], getDrawingTime());
					}
				}
			}
		}
    }
    
    /*
     * Touch sequence: action_down -> action_move* -> action_up | action_cancel.
     * 
     * On down, the touched child gets the event and the long click timers start
     * (the half long click one only in editable model, where it starts a drag).
     * Moving beyond the touch slop cancels the child's touch and scrolls the pages;
     * while dragging, moves carry the dragged view and rearrange the other elems.
     * lastMotionPos records the last raw position for computing the scroll.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // One tracker serves a whole gesture; it is recycled on up or cancel, after the fling end
        // has read its velocity.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        
        // Raw screen coordinates drive deltas, slop and the floating window, while view-local
        // coordinates drive hit testing and the drop cell.
        final float rawX = ev.getRawX();
        final float rawY = ev.getRawY();
        
        final float xf = ev.getX();
        final float yf = ev.getY();
        
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
            	mTouchState = TOUCH_STATE.SIMPLE_DOWN;
            	downMotionPos.set(rawX, rawY);
            	
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                
                // Both timers are cancelled by a move past the slop or a release in SIMPLE_DOWN;
                // otherwise UIHandler changes the touch state when they fire.
                mUIHandler.sendMessageDelayed(mUIHandler.obtainMessage(UIHandler.UI_MESS_LONG_CLICK), TOUCH_EVENT_DELAY_LONG);
                
                //Just on edit model we can perform a drag in handle down.
                if(mTouchModel == TOUCH_MODEL.EDITABLE){
                	mUIHandler.sendMessageDelayed(mUIHandler.obtainMessage(UIHandler.UI_MESS_HALF_LONG_CLICK), TOUCH_EVENT_DELAY_HALF_LONG);
                }
                
                
                // Adding the scroll offset turns a view-local point into content coordinates,
                // where pages sit side by side: with page width 480 and offset 480, a touch at x
                // 100 hits content x 580 on page 1. The event is then shifted by the child's left
                // and top so the child sees its own coordinates.
                touchDownView = findTargetView((int) (mSelfScrollX + xf), (int) (mSelfScrollY + yf));
                if(touchDownView != null){
                	ev.setLocation(mSelfScrollX + xf - touchDownView.getLeft(),
                			mSelfScrollY + yf - touchDownView.getTop());
                	boolean tProcessed = touchDownView.dispatchTouchEvent(ev);
                	// A child that refuses the down gets no further events of this gesture.
                	if(!tProcessed){
                		touchDownView = null;
                	}
                }
                
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:{
            	
            	// A release in SIMPLE_DOWN is a tap: it goes to the touched child or, with nothing
            	// touched in the editable model, ends editing. After a timer has fired or a fling
            	// or drag began, the child gets no release.
            	if(mTouchState == TOUCH_STATE.SIMPLE_DOWN){
            		mUIHandler.removeMessages(UIHandler.UI_MESS_LONG_CLICK);
            		mUIHandler.removeMessages(UIHandler.UI_MESS_HALF_LONG_CLICK);
            		if(touchDownView != null){
            			ev.setLocation(mSelfScrollX + xf - touchDownView.getLeft(),
                    			mSelfScrollY + yf - touchDownView.getTop());
            			touchDownView.dispatchTouchEvent(ev);
            		}else if(getTouchModel() == TOUCH_MODEL.EDITABLE){
            			changeTouchModel(TOUCH_MODEL.STABLE);
            		}
            	}
            	
            	// The fling end reads the velocity tracker, so it must run before the tracker is
            	// recycled below.
            	if(mTouchState == TOUCH_STATE.FLING){
            		processEndOfFlinge();
            	}else if(mTouchState == TOUCH_STATE.DRAG){
            		processEndOfDrag(rawX, rawY);
            	}
            	
            	if (mVelocityTracker != null) {
            		mVelocityTracker.recycle();
            		mVelocityTracker = null;
            	}
                mTouchState = TOUCH_STATE.IDLE;
            	touchDownView = null;
            	
    			break;
            }
            
            case MotionEvent.ACTION_MOVE:{
            	// lastMotionPos holds the previous event's raw position, which is the down
            	// position for the first move, so these are per-event steps.
            	final float deltaX = rawX - lastMotionPos.x;
            	final float deltaY = rawY - lastMotionPos.y;
            	
            	if(mTouchState == TOUCH_STATE.SIMPLE_DOWN){
            		// Only the horizontal distance from the down position is compared against
            		// the slop.
            		if(startScrollIfNeeded((int)(rawX - downMotionPos.x))){
            			mUIHandler.removeMessages(UIHandler.UI_MESS_LONG_CLICK);
            			mUIHandler.removeMessages(UIHandler.UI_MESS_HALF_LONG_CLICK);
            			if(touchDownView != null){
            				ev.setLocation(mSelfScrollX + xf - touchDownView.getLeft(),
                        			mSelfScrollY + yf - touchDownView.getTop());
            				// The child gets a cancel instead of a move, so it drops its pressed
            				// state once the gesture has become a scroll.
            				ev.setAction(MotionEvent.ACTION_CANCEL);
            				
            				touchDownView.dispatchTouchEvent(ev);
            			}
            			
            			mTouchState = TOUCH_STATE.FLING;
            		}else{
            			// Below the slop nothing scrolls, but lastMotionPos is still updated after
            			// the switch.
            			break;
            		}
            	}
            	
            	if(mTouchState == TOUCH_STATE.FLING){
            		// Negated so the content follows the finger: moving right by 20 pixels lowers
            		// the scroll offset by 20 and reveals the page to the left.
            		scrollBy(-(int)deltaX, 0);
            	}else if(mTouchState == TOUCH_STATE.DRAG){
                	processDrag(rawX, rawY, xf, yf, (int)deltaX, (int)deltaY);
                	checkAndScroll(xf, yf);
            	}
            	
            	break;
            }
        }

        // Recorded for every action, and the method returns true in every case, so this view
        // consumes the whole gesture itself.
        lastMotionPos.x = ev.getRawX();
        lastMotionPos.y = ev.getRawY();
        
        return true;
    }
    
    /**
     * Each move inside an edge zone posts another delayed message; when one fires, UIHandler
     * removes the rest of its kind, so while moves keep arriving at an edge the page turns about
     * once per SCROLL_DELAY.
     */
    private void checkAndScroll(float xf, float yf){
    	if(xf < SCROLL_ZONE){
        	mUIHandler.sendMessageDelayed(mUIHandler.obtainMessage(UIHandler.UI_MESS_SCROLL_LEFT), SCROLL_DELAY);
    	}else if(xf > getWidth() - SCROLL_ZONE){
        	mUIHandler.sendMessageDelayed(mUIHandler.obtainMessage(UIHandler.UI_MESS_SCROLL_RIGHT), SCROLL_DELAY);
    	}
    }
    
    /**
     * Drops the floating view into the first empty cell of the current page in row-then-column
     * order, not at the release position. If the current page is full it shows a toast and
     * searches page 1, or page 0 when the current page is not 0.
     */
    private void processEndOfDrag(float posX, float posY){
		int whichScreen = mCurrentScreen;
		if (dragSourceView != null) {
			int i = 0;
			int j = 0;
			// The column index is reset only after a whole row fails, so on success i and j name
			// the free cell, and j equals the row count when the page is full.
			for (; j < mSinglePageRows; j++) {
				boolean tAddSuc = false;
				for (; i < mSinglePageColumns; i++) {
					if (mChildArray[whichScreen][i][j] == null) {
						tAddSuc = true;
						break;
					}
				}
				if (tAddSuc) {
					break;
				} else {
					i = 0;
					continue;
				}
			}
			
			if (j >= mSinglePageRows) {  // not find blank in crrent screen
				Toast.makeText(mContext, mContext.getString(R.string.drag_mess_no_blank_in_curr_page), Toast.LENGTH_LONG).show();
				// choose another page
				whichScreen = (whichScreen == 0) ? 1 : 0;

				i = 0;
				j = 0;
				for (; j < mSinglePageRows; j++) {
					boolean tAddSuc = false;
					for (; i < mSinglePageColumns; i++) {
						if (mChildArray[whichScreen][i][j] == null) {
							tAddSuc = true;
							break;
						}
					}
					if (tAddSuc) {
						break;
					} else {
						i = 0;
						continue;
					}
				}
			}

			// The view must leave the window before addView can attach it to the bench again; when
			// both searched pages are full, addViewOrdinal takes the first free cell anywhere or
			// appends a page.
			mWindowManager.removeViewImmediate(dragSourceView);
			if (j >= mSinglePageRows) {
				addViewOrdinal(dragSourceView);
			} else {
				addView(dragSourceView, whichScreen, i, j);
			}
			
			// The shortcut area's hit rectangle is compared with the raw release point, and the
			// area fades out after every drop whether or not it was hit.
			if(mShortCutArea != null ){
				mShortCutArea.getHitRect(mTempRect);
				
				if(mTempRect.contains((int)posX, (int)posY)){
					if(mEventHandler != null){
						mEventHandler.onDropedOntoShortCutArea(dragSourceView.getTag());
					}
				}
				
				fadeOutShortCutPanel();
			}
			
			// Handlers hear about the position change before the drag stop.
			if(mEventHandler != null){
				mEventHandler.onPositionChange();
				mEventHandler.onDragStop();
			}
			
			dragSourceView = null;
		}
    }
    
    /**
     * Chooses the page to settle on from the fling velocity in pixels per second, where a positive
     * value means the finger moved right, toward lower pages. With width 480, offset 300 and
     * current page 1, whichScreen = (300 + 240) / 480 = 1 and scrolledPos = 0.625; a fast right
     * fling sets bound to 0 and snaps to page 0, while a slow release snaps back to page 1.
     */
    private void processEndOfFlinge(){
    	final VelocityTracker velocityTracker = mVelocityTracker;
        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

        int velocityX = (int) velocityTracker.getXVelocity();		//define Left is +, right is -

        final int screenWidth = getWidth();
        final int whichScreen = (mSelfScrollX + (screenWidth / 2)) / screenWidth;
        final float scrolledPos = (float) mSelfScrollX / screenWidth;

        if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
            // Fling hard enough to move left.
            // Don't fling across more than one screen at a time.
            final int bound = scrolledPos < whichScreen ? mCurrentScreen - 1 : mCurrentScreen;
            snapToScreen(Math.min(whichScreen, bound), velocityX, true);
        } else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < mPageNum - 1) {
            // Fling hard enough to move right
            // Don't fling across more than one screen at a time.
            final int bound = scrolledPos > whichScreen ? mCurrentScreen + 1 : mCurrentScreen;
            snapToScreen(Math.max(whichScreen, bound), velocityX, true);
        } else {
            // Without a strong enough fling the nearest page wins, clamped to the last page.
            snapToScreen(whichScreen < mPageNum ? whichScreen:(mPageNum -1), 0, true);
        }
    }
    
    /**
     * Uses float division, unlike onMeasure, so the cell under the finger comes from the exact
     * fraction, e.g. x 250 with 240 pixel cells falls in column 1.
     */
    private float getCellWidth(){
    	int contentWidth = (getWidth() - mContentMarginLeft - mContentMarginRight);
    	float cellWidth = ((float) contentWidth) / mSinglePageColumns;
    	return cellWidth;
    }
    
    
    private float getCellHeith(){
    	int contentHeight = (getHeight() - mContentMarginTop - mContentMarginBottom);
    	float cellHeight = ((float) contentHeight) / mSinglePageRows;
    	return cellHeight;
    }
    /*
     * Process the drag event, include drag view & change the arrangement of other
     * elems... 
     */
    private void processDrag(float rawX, float rawY,
    		float xf, float yf, int deltX, int deltY){
    	if(dragSourceView != null){
    		// Centers the floating window on the finger in screen coordinates.
    		int x = (int) rawX - (int)(dragSourceView.getWidth()/2);
    		int y = (int) rawY - (int)(dragSourceView.getHeight()/2);
    				
    		mDragedParams.x = x;
    		mDragedParams.y = y;
    		mWindowManager.updateViewLayout(dragSourceView, mDragedParams);	
	        	
    		// Over the shortcut area its background shows pressed and the grid is not reflowed;
    		// elsewhere the background shows enabled.
    		if(mShortCutArea != null){
    			mShortCutArea.getHitRect(mTempRect);
    			
    			if(mTempRect.contains((int)rawX, (int)rawY)){
    				Drawable bgDrawable = mShortCutArea.getBackground();
    				if(bgDrawable instanceof StateListDrawable){
    					StateListDrawable sld = (StateListDrawable)bgDrawable;
    					sld.setState(new int [] {android.R.attr.state_pressed });
    				}
    				
    				return;
    			}else{
    				Drawable bgDrawable = mShortCutArea.getBackground();
    				if(bgDrawable instanceof StateListDrawable){
    					StateListDrawable sld = (StateListDrawable)bgDrawable;
    					sld.setState(new int [] {android.R.attr.state_enabled });
    				}
    			}
    		}
	        	
	        float cellWidth = getCellWidth();
			float cellHeight = getCellHeith();
			
			// The cell under the finger comes from local coordinates, without the scroll offset or
			// margins. The result is clamped to the grid.
			int cellX = Math.max(0, (int)(xf / cellWidth));
			int cellY = Math.max(0, (int)(yf / cellHeight));
			
			if(cellX >= mSinglePageColumns){
				cellX = mSinglePageColumns - 1;
			}
			
			if(cellY >= mSinglePageRows){
				cellY = mSinglePageRows -1;
			}
			
    		// Frees the cell under the finger by shifting items one step in row-then-column order
    		// toward the page's first empty cell. On a 2-column, 3-row page with cells numbered
    		// row * 2 + column: if cell 1 is empty and the finger is over cell 4, items in 2, 3
    		// and 4 move to 1, 2 and 3; if cell 5 is the first empty and the finger is over 2,
    		// items in 2, 3 and 4 move to 3, 4 and 5. A full page is left unchanged.
    		if(mChildArray[mCurrentScreen][cellX][cellY] != null){
    			int emptyX = -1;
    			int emptyY = -1;
    			
    			int i = 0;
    			int j = 0;
    			
    			//Find the first empty elem
    			while(j < mSinglePageRows && i < mSinglePageColumns){
    				if(mChildArray[mCurrentScreen][i][j] == null){
    					emptyX = i;
    					emptyY = j;
    					break;
    				}
    				i++;
    				if(i >= mSinglePageColumns && j < mSinglePageRows){
    					i = 0;
    					j++;
    				}
    			}
    			
    			//If found an first empty elem, start to rearrange elems
    			if( (emptyX != -1) && (emptyY != -1) ){
    				boolean tFindEmpty = false;
    				// Runs only when the empty cell precedes the target; its first pass sees that
    				// empty cell, so tFindEmpty is set and the forward shift below is skipped.
    				// Each occupied cell moves into the current gap and leaves a new gap behind
    				// it.
    				while(j < cellY || ( j == cellY && i<= cellX) ){
    					if(mChildArray[mCurrentScreen][i][j] == null){
    						emptyX = i;
    						emptyY = j;
    						tFindEmpty = true;
    						
    					}else if(emptyX != -1 && emptyY != -1){
    						View tv = mChildArray[mCurrentScreen][i][j];
    						DragBenchItemParams dbip = (DragBenchItemParams) tv.getLayoutParams();
    						
    						final int tOldCellX = dbip.cellX;
    		    			final int tOldCellY = dbip.cellY;
    						
    						dbip.cellX = emptyX;
    						dbip.cellY = emptyY;
    						
    						// Self-relative values count in the view's own size, which is one cell
    						// for span 1, so a move from column 1 to column 0 starts one cell to
    						// the right and slides into the place layout gives it.
    						TranslateAnimation ta = new TranslateAnimation(
    		    					TranslateAnimation.RELATIVE_TO_SELF, tOldCellX - emptyX,
    		    					TranslateAnimation.RELATIVE_TO_SELF, 0f,
    		    					TranslateAnimation.RELATIVE_TO_SELF, tOldCellY - emptyY,
    		    					TranslateAnimation.RELATIVE_TO_SELF, 0f
    		    					);
    		    		    ta.setDuration(500);
    		    			tv.startAnimation(ta);
    		    			
    		    			mChildArray[mCurrentScreen][emptyX][emptyY] = tv; 
    						mChildArray[mCurrentScreen][i][j] = null;
    						
    						emptyX = i;
    	    				emptyY = j;
    					}
    					
    					if(++i >= mSinglePageColumns) {
    						i = 0;
    						j++;
    					}
    				}
    				
    				if(tFindEmpty){
    					requestLayout();
    					return;
    				}
    				
    				// Here the empty cell lies after the target: the target's view is lifted and
    				// carried forward, swapping at each step with the next cell's occupant until
    				// an empty cell absorbs it.
    				View vCurr = mChildArray[mCurrentScreen][cellX][cellY];
    				
    				mChildArray[mCurrentScreen][cellX][cellY] = null;
    				
    				//Start new elem after this elem
    				if(++cellX >= mSinglePageColumns){
    					cellX = 0;
    					cellY++;
    				}
    				
    				for(i = cellX, j = cellY ;i < mSinglePageColumns && j < mSinglePageRows;){
    					
    					View tv;
    					DragBenchItemParams dbip = (DragBenchItemParams) vCurr.getLayoutParams();
    					
    					final int tOldCellX = dbip.cellX;
		    			final int tOldCellY = dbip.cellY;
    					
    					dbip.cellX = i;
    					dbip.cellY = j;
    					
    					TranslateAnimation ta = new TranslateAnimation(
    	    					TranslateAnimation.RELATIVE_TO_SELF, tOldCellX - dbip.cellX,
    	    					TranslateAnimation.RELATIVE_TO_SELF, 0f,
    	    					TranslateAnimation.RELATIVE_TO_SELF, tOldCellY - dbip.cellY,
    	    					TranslateAnimation.RELATIVE_TO_SELF, 0f
    	    					);
    	    		    ta.setDuration(500);
    	    		    
    	    		    
    	    			vCurr.startAnimation(ta);
    					
    					tv = mChildArray[mCurrentScreen][i][j];
    					mChildArray[mCurrentScreen][i][j] = vCurr;
    					
    					vCurr = tv;
    					
    					if(vCurr  == null){
    						break;
    					}
    					
    					if(++i >= mSinglePageColumns){
    						i = 0;
    						j++;
    					}
    				}
    				
    				//  child pos change and notify refresh.
    				requestLayout();
    			}
    			
    		}
    	}
    }
    
	public TOUCH_MODEL getTouchModel() {
		return mTouchModel;
	}

	/**
	 * Pushes the model to each BenchItemView currently attached, then stores it for touch
	 * handling; a dragged view sitting in the window is not a child and is not updated.
	 */
	public void changeTouchModel(TOUCH_MODEL tModle) {
		final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View vt = getChildAt(i);
            if(vt instanceof BenchItemView){
	            BenchItemView bivTemp = (BenchItemView)vt;
	            bivTemp.changeTouchModel(tModle);
            }
        }
        
        mTouchModel = tModle;
	}
    
    /**
     * Hit tests content coordinates against each child's hit rectangle, which onLayout offsets by
     * its page, and returns the first match in page, column, row order, or null.
     */
    private View findTargetView(final int scrolledXInt, final int scrolledYInt){
    	View vRes = null;
    	
    	for(int i = 0; i < mPageNum; i++){
			for(int j = 0; j < mSinglePageColumns; j++){
				for(int m = 0; m < mSinglePageRows; m++){
					if(mChildArray[i][j][m] != null){
						vRes = mChildArray[i][j][m];
						vRes.getHitRect(mTempRect);
			
						if(mTempRect.contains(scrolledXInt, scrolledYInt)){
							return vRes;
						}
					}
				}
			}
		}
    	
    	return null;
    }
    
    @Override
    public void scrollTo(int x, int y){
    	// Every scroll change, including View.scrollBy and computeScroll, passes through here,
    	// which keeps mSelfScrollX and mSelfScrollY equal to the real offset.
    	mSelfScrollX = x;
    	mSelfScrollY = y;
    	
    	super.scrollTo(x, y);
    }
    
    /**
     * Clamps the target page and animates the offset to page * width. It reports the change before
     * mCurrentScreen takes the new value, so onPageChange receives both the old and the new index.
     */
    private void snapToScreen(int whichScreen, int velocity, boolean settle) {
        // get the valid layout page
        whichScreen = Math.max(0, Math.min(whichScreen, mPageNum - 1));

        View focusedChild = getFocusedChild();
        if (focusedChild != null && whichScreen != mCurrentScreen &&
                focusedChild == getChildAt(mCurrentScreen)) {
            focusedChild.clearFocus();
        }

        // Duration grows with pages crossed, and a faster fling adds less time: one page at rest
        // takes (1 + 1) * 100 + 100 = 300 ms, at 2500 pixels per second 200 + 200 / 1 * 0.4 = 280
        // ms, and at 5000 pixels per second 200 + 200 / 2 * 0.4 = 240 ms.
        final int screenDelta = Math.max(1, Math.abs(whichScreen - mCurrentScreen));
        final int newX = whichScreen * getWidth();
        final int delta = newX - getScrollX();
        int duration = (screenDelta + 1) * 100;

        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        
        // Velocity is a positive for bouncing back to the left
        // and negative for bouncing back to the right
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            duration = (int) (duration + (duration / (velocity / 2500f) * 0.4f));
        } else {
            duration += 100;
        }
        
        awakenScrollBars(duration);
        
        // Only x animates; computeScroll applies each step.
        mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
        
        invalidate();
        
        if(mEventHandler != null){
        	mEventHandler.onPageChange(mCurrentScreen, whichScreen, mPageNum);
        }
        
        mCurrentScreen = whichScreen;
    }

    
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Places each array child at its page's left edge plus the margins plus its cell index
		// times its measured size, e.g. with width 480, no margins and 2 columns, page 1 column 1
		// starts at 480 + 240 = 720. Gone children keep their slot but are not laid out.
		final int actualWidth = (r-l);
		final int childTop = this.mContentMarginTop;
		final int childLeft = this.mContentMarginLeft;
		
		for(int i = 0; i < mPageNum; i++){
			for(int j = 0; j < mSinglePageColumns; j++){
				for(int m = 0; m < mSinglePageRows; m++){
					final View child = mChildArray[i][j][m]; 
					if(child != null){
						final int childWidth = child.getMeasuredWidth();
						final int childHeight = child.getMeasuredHeight();
						
						DragBenchItemParams dbip = (DragBenchItemParams) child.getLayoutParams();
						int tPageLeft = (dbip.pageIndex * actualWidth);
						
						
						
						final int childLeft2 = tPageLeft + childLeft +
								dbip.cellX * childWidth; 
						
						final int childTop2 = childTop + dbip.cellY *childHeight;
						
						
						if(child.getVisibility() != View.GONE){
			                child.layout(childLeft2, childTop2,
			                		childLeft2 + childWidth, childTop2 + childHeight);
			            }
					}
				}
			}
		}
	}

	   //=================================================================================================//
    @Override
    public void computeScroll() {
        // While the scroller runs, each frame applies its x, sets y to 0 and invalidates to get
        // another frame.
        if (mScroller.computeScrollOffset()) {
        	int tSX = mScroller.getCurrX();
            
            scrollTo(tSX, 0);
            invalidate();
        } else {
            super.computeScroll();
        }
    }

	/**
	 * These three keep every child on DragBenchItemParams, whether it is inflated from XML or
	 * added with other params.
	 */
	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		 return new DragBenchItemParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		 return p instanceof DragBenchItemParams;
	}
	
	@Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new DragBenchItemParams(p);
    }
	
	
//================================================================================================//
	
	
	
	private boolean startScrollIfNeeded(int deltaY) {
		// Only a distance strictly greater than the slop starts a scroll; a distance equal to it
		// does not.
		final int distance = Math.abs(deltaY);
		if(distance > mTouchSlop){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * PUBLIC: if in drag model, end the drag and drop the dragged view as on release.
	 */
	public void cancleDrag(){
		// Uses the last raw position recorded by dispatchTouchEvent as the drop point.
		if(mTouchState == TOUCH_STATE.DRAG){
			processEndOfDrag(lastMotionPos.x, lastMotionPos.y);
		}
	}
	/**
	 * Lifts the given view out of the bench into a floating window and enters the drag state.
	 */
	private void startDrag(View sourceView, int startRawX, int startRawY){
		int[] arrayTemp = new int [2];
		// The floating window starts where the item sits on screen, and TOP | LEFT gravity makes x
		// and y absolute offsets from the screen's top-left corner.
		sourceView.getLocationOnScreen(arrayTemp);

		
        //size
		dragSourceView = sourceView;
		int dragWidth = (int) (dragSourceView.getWidth() * DRAG_SCALE_QUOTIETY);
		int dragHeight = (int)(dragSourceView.getHeight() * DRAG_SCALE_QUOTIETY);
        final BenchItemView dragSourceView = (BenchItemView) (this.dragSourceView);
    			
    	mDragedParams = new WindowManager.LayoutParams(dragWidth, dragHeight, 
    			arrayTemp[0], arrayTemp[1], 
    			WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
    			WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
    			| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
    			| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
    			PixelFormat.TRANSLUCENT);
    	
    	mDragedParams.gravity = Gravity.TOP | Gravity.LEFT;	//absolute pos
    	
    	// The view leaves the grid and the array before it goes into the window, since a view can
    	// have only one parent.
    	removeView(this.dragSourceView);
    	mWindowManager.addView(this.dragSourceView, mDragedParams);
    	
    	mVibrator.vibrate(VIBRATE_DURATION);
    	mTouchState = TOUCH_STATE.DRAG;
    	
    	if(mEventHandler != null){
    		mEventHandler.onDragStart();
    	}
	}
	
	/**
	 * Steps one page left or right, clamped to the existing pages, with no fling velocity.
	 */
	public void scrollLeft(){
		int whichScreen = Math.max(0, Math.min(mCurrentScreen - 1, mPageNum - 1));
		snapToScreen(whichScreen, 0, true);
	}
	
	public void scrollRight(){
		int whichScreen = Math.max(0, Math.min(mCurrentScreen + 1, mPageNum - 1));
		snapToScreen(whichScreen, 0, true);
	}
	
	/**
	 * Loads the move-out animation once and reuses it; its listener hides the area when the
	 * animation ends.
	 */
	private void fadeOutShortCutPanel(){
		if(mShortCutAreaFadeOutAnimation == null){
			mShortCutAreaFadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.short_cut_area_move_out);
			mShortCutAreaFadeOutAnimation.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if(mShortCutArea != null){
						mShortCutArea.setVisibility(View.GONE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
			});
		}
		
		if(mShortCutArea != null){
			mShortCutArea.startAnimation(mShortCutAreaFadeOutAnimation);
		}
	}
	
	/**
	 * Loads the move-in animation once and reuses it; its listener makes the area visible when the
	 * animation ends.
	 */
	private void fadeInShortCutPanel(){
		if(mShortCutAreaFadeInAnimation == null){
			mShortCutAreaFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.short_cut_area_move_in);
			mShortCutAreaFadeInAnimation.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if(mShortCutArea != null){
						mShortCutArea.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
			});
		}
		
		if(mShortCutArea != null){
			mShortCutArea.startAnimation(mShortCutAreaFadeInAnimation);
		}
	}
	
	public int getPageCount(){
		return this.mPageNum;
	}
	
	public int getCurrPage(){
		return mCurrentScreen;
	}
	
	public int getSingleColumns(){
		return mSinglePageColumns;
	}
	
	public int getSingleRows(){
		return mSinglePageRows;
	}
	
	/**
	 * Callbacks for page changes, drags, drops and item clicks of the bench.
	 */
	public static interface BenchEventHandler{
		/**
		 * lastPageIndex is the page before the snap and currPageIndex the clamped target.
		 */
		public void onPageChange(int lastPageIndex, int currPageIndex, int totalPage);
		
		public void onDragStart();
		
		public void onDragStop();
		
		/**
		 * Invoke when element has moved to the its final position, include elem lift up or drop up into another elem's place
		 */
		public void onPositionChange();
		
		public void onItemClick(BenchItemView viewElem, int subViewID, int ItemCellX, int ItemCellY);
		
		/**
		 * Receives the tag of the dragged view.
		 */
		public void onDropedOntoShortCutArea(Object tag);
	}
	
	public void setEventHandler(BenchEventHandler tEventHandler){
		mEventHandler = tEventHandler;
	}
	
	/**
	 * Runs the delayed press timers and edge scrolls on the thread that created it; each case
	 * first removes pending messages of its own kind, so queued duplicates act once.
	 */
	private class UIHandler extends Handler{
		 public static final int UI_MESS_SCROLL_RIGHT = 100;
		 public static final int UI_MESS_SCROLL_LEFT = 200;
		 public static final int UI_MESS_LONG_CLICK = 500;
		 public static final int UI_MESS_HALF_LONG_CLICK = 250;
		
		@Override
	    public void handleMessage(Message msg) {
			switch(msg.what){
			case UI_MESS_SCROLL_RIGHT:
				mUIHandler.removeMessages(UI_MESS_SCROLL_RIGHT);
				if(mCurrentScreen < mPageNum -1){
					scrollRight();
				}
				break;
			case UI_MESS_SCROLL_LEFT:
				mUIHandler.removeMessages(UI_MESS_SCROLL_LEFT);
				if(mCurrentScreen > 0){
					scrollLeft();
				}
				break;
			case UI_MESS_HALF_LONG_CLICK:
				mUIHandler.removeMessages(UI_MESS_HALF_LONG_CLICK);
				// Sets HALF_LONG_CLICK, so the release no longer reaches the child; a drag starts
				// only in the editable model with a child under the press, and then the long-click
				// timer is cancelled.
				mTouchState = TOUCH_STATE.HALF_LONG_CLICK;
				if(mTouchModel == TOUCH_MODEL.EDITABLE && touchDownView != null){
					mUIHandler.removeMessages(UI_MESS_LONG_CLICK);
					startDrag(touchDownView, (int)lastMotionPos.x, (int)lastMotionPos.y);
				}
				break;
			// Cancels both timers and marks the press as a long click; no callback is invoked
			// here.
			case UI_MESS_LONG_CLICK:	
				mUIHandler.removeMessages(UI_MESS_LONG_CLICK);
				mUIHandler.removeMessages(UI_MESS_HALF_LONG_CLICK);
				mTouchState = TOUCH_STATE.LONG_CLICK;
				break;
			}
				
		}		
	}

	/**
	 * Relays the item's click to the event handler unchanged; nothing happens when no handler is
	 * set.
	 */
	@Override
	public void onItemClick(BenchItemView viewElem, int subViewID,  int itemCellX, int itemCellY) {
		
		if(mEventHandler != null){
			mEventHandler.onItemClick(viewElem, subViewID, itemCellX, itemCellY);
		}
	}
	
	/**
	 * Reads a slot directly: null for an empty cell, and an ArrayIndexOutOfBoundsException for a
	 * page, column or row outside the array.
	 */
	public View getChildView(int page, int x, int y){
		return mChildArray[page][x][y];
	}

}
