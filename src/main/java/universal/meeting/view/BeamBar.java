/*
 * Draws a row of ten lamp images side by side, either as a static progress meter or as an animated
 * sweep that lights lamps outward from the middle. The lamp drawables are loaded once into static
 * arrays. Their bounds are reset to one lamp's slot whenever the view is measured or resized.
 * startGleam records a start time and starts UIHandler, which invalidates every 50 ms until
 * stopGleam clears mIsAniming. dispatchDraw checks that flag to choose between the animation and
 * the progress rendering, and updateProgress sets the lit count used while no animation runs.
 */
package universal.meeting.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import universal.meeting.R;

public class BeamBar extends View {
	public static final int FLASH_TYPE_STREAM_RIGHT = 1;
	public static final int FLASH_TYPE_STREAM_LEFT = 2;
	public static final int FLASH_TYPE_CENTRALIZE = 3;
	public static final int FLASH_TYPE_SPLIT_OUT = 4;

    /**
     * Lamp images ordered from index 0, drawn for unlit lamps, to the last index, drawn for lit
     * lamps in the progress view; the sweep steps each lamp through all of them in order.
     */
    private static final int[] mLampResIDs = {
    	R.drawable.gleam_bar_lamp_0, 
    	R.drawable.gleam_bar_lamp_1,
        R.drawable.gleam_bar_lamp_2,
        R.drawable.gleam_bar_lamp_3};
	// 动画帧的间隔
	private static final int GLEAM_PERIOD = 50;
    
	/**
	 * Static, so all BeamBar instances share one set of drawables and their bounds; doInit fills
	 * it only when no earlier instance has loaded it.
	 */
	private static Drawable[] mStateLamp = null;
	private static Drawable[] mReadyToDraw = null;
	private int mLampCount = 0;
	
	// 灯圈的宽高
	int mLampWidth = 0;
	int mLampHeight = 0;
	
	// 动画时长 每次闪烁的间隔时间
	private long mAnimDur = 1000;
	/**
	 * Taken from AnimationUtils' clock, which dispatchDraw also reads, so the sweep phase is
	 * measured from the last startGleam.
	 */
	private long mTimeAnimStart = 0;
	private boolean mIsAniming = false;
	
	/**
	 * Created at field initialization, so it posts to the looper of the thread that constructs the
	 * view.
	 */
	private UIHandler mHandler = new UIHandler();
	
	// 进度
	private int mProgress = 0;

	/**
	 * Redraw loop. Each handled START_ANIM invalidates and posts one more START_ANIM GLEAM_PERIOD
	 * ms later, for as long as mIsAniming holds and the view is attached.
	 */
	private class UIHandler extends Handler{
		public static final int START_ANIM = 500;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_ANIM:
				// Once stopGleam clears the flag, the next pending tick drops any queued ticks and
				// does not reschedule, which ends the loop.
				if(!mIsAniming){
					removeMessages(START_ANIM);
					// 直接退出不刷新
				}else {
					BeamBar.this.invalidate();
					// 定时发送消息给自己以持续刷新
		            sendMessageDelayed(obtainMessage(START_ANIM), GLEAM_PERIOD);
				}
				break;
			default:
				break;
			}
		}
	}

    public BeamBar(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
		doInit(context);
    }

    public BeamBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeamBar(Context context) {
        this(context, null);
    }
    
    /**
     * 设置动画的特征
     * @param tAnimDur 动画的时长
     */
    public void setAnimDur(long tAnimDur){
    	// Must be at least 9 (four lamp states plus half of ten lamps), otherwise the per-step
    	// duration in drawAnimSplitOut becomes zero and the division by it throws; zero also
    	// breaks the modulo in dispatchDraw.
    	mAnimDur = tAnimDur;
    }
    
    /**
     * 开始动画
     * @param tGleamType
     */
    public void startGleam(int tGleamType){
    	// Resetting the start time makes the sweep begin from its first step, even if an animation
    	// was already running.
    	mTimeAnimStart = AnimationUtils.currentAnimationTimeMillis();
    	mIsAniming = true;
    	// This first tick starts the self-rescheduling loop in UIHandler.
    	mHandler.sendMessage(mHandler.obtainMessage(UIHandler.START_ANIM));
    }
    
    /**
     * 停止动画
     */
    public void stopGleam(){
    	mIsAniming = false;
    	// One redraw so dispatchDraw switches back to the progress rendering; the handler loop
    	// ends on its next tick.
    	invalidate();
    }
    
    private void doInit(Context context) {
    	// Fixed lamp count; onMeasure and onSizeChanged divide the width by it, and both draw
    	// paths iterate over it.
    	mLampCount = 10;
    	// In the layout editor, or when another instance already loaded them, the drawables are
    	// not loaded again.
    	if(isInEditMode() || mStateLamp != null){
    		return;
    	}
    	Resources res = context.getResources();
    	// 灯的图片
    	mStateLamp = new Drawable[mLampResIDs.length];
    	for(int i=0; i<mLampResIDs.length; i++){
    		mStateLamp[i] = res.getDrawable(mLampResIDs[i]);
    		// Intrinsic size is only the starting bound; onMeasure and onSizeChanged replace it
    		// with the slot size.
    		mStateLamp[i].setBounds(
        			0, 0, 
        			mStateLamp[i].getIntrinsicWidth(), 
        			mStateLamp[i].getIntrinsicHeight()
        			);
    	}
    	// 每个灯位对应一项的待绘制数组
    	mReadyToDraw = new Drawable[mLampCount];
    }
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int width = MeasureSpec.getSize(widthMeasureSpec);
    	int widthMode = MeasureSpec.getMode(widthMeasureSpec);

    	int height = MeasureSpec.getSize(heightMeasureSpec);
    	int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    	// Determine our own width
    	if (widthMode != MeasureSpec.EXACTLY) {
    		// Width not specified - depend on total width of the lamps
    		width = mLampCount * mStateLamp[0].getIntrinsicWidth();
    	}
		
    	// Determine our own height
    	if (heightMode != MeasureSpec.EXACTLY) {
    		// Height not specified - depend on height of a lamp
    		height = mStateLamp[0].getIntrinsicHeight();
    	}
    	
    	// 更新灯的宽度
    	mLampWidth = width/mLampCount;
    	// Integer division: a width of 305 gives 30-pixel lamps, leaving 5 pixels unused at the
    	// right.
    	mLampHeight = height;
    	// 更新灯的WH
    	for(int i=0; i<mStateLamp.length; i++){
    		// Each lamp is drawn at the canvas origin within these bounds; dispatchDraw shifts the
    		// canvas one slot right between lamps.
    		mStateLamp[i].setBounds(
        			0, 0, 
        			mLampWidth, 
        			mLampHeight
        			);
    	}
    	
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	if(mIsAniming){
    		// Clearing first keeps a single tick chain running when the view is reattached
    		// mid-animation.
    		mHandler.removeMessages(UIHandler.START_ANIM);
    		mHandler.sendMessage(mHandler.obtainMessage(UIHandler.START_ANIM));
    	}
    }

    @Override
    protected void onDetachedFromWindow() {
    	// Stops redraw ticks while detached; mIsAniming stays set so onAttachedToWindow can resume
    	// them.
    	mHandler.removeMessages(UIHandler.START_ANIM);
    	super.onDetachedFromWindow();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// 置灯的尺寸
    	mLampWidth = w/mLampCount;
    	// Repeats onMeasure's slot sizing with the final laid-out size.
    	mLampHeight = h;
    	
    	// 更新灯的WH
    	for(int i=0; i<mStateLamp.length; i++){
    		mStateLamp[i].setBounds(
        			0, 0, 
        			mLampWidth, 
        			mLampHeight
        			);
    	}
    	super.onSizeChanged(w, h, oldw, oldh);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas){
    	if(!mIsAniming){
    		// Lit count rounds down: progress 45 gives 4.5, so four lamps show the last image and
    		// six show image 0.
    		int tProgressCount = (int)(mProgress/100f*mLampCount);
    		// 按进度依次绘制亮灯和暗灯
        	for(int i=0; i<mLampCount; i++){
        		if(i<tProgressCount){
        			mStateLamp[mLampResIDs.length-1].draw(canvas);
        		}else {
        			mStateLamp[0].draw(canvas);
        		}
        		// Translations accumulate, so lamp i lands at i times mLampWidth.
        		canvas.translate(mLampWidth, 0);
        	}
    		return ;
    	}
    	long tTimeDiv = AnimationUtils.currentAnimationTimeMillis()-mTimeAnimStart;
    	// Elapsed time wraps each mAnimDur, e.g. 2350 ms with the default 1000 gives 350, so the
    	// sweep repeats.
    	tTimeDiv = tTimeDiv%mAnimDur;
    	// 动画方式：由中间向两侧照亮
    	drawAnimSplitOut(canvas, tTimeDiv);
    }
    
    /**
     * Splits the cycle into (image count + half the lamp count) steps, 9 steps of 111 ms at the
     * default duration, and gives lamp i the image at the step number minus its distance from the
     * center, so light spreads outward one lamp per step.
     */
    private void drawAnimSplitOut(Canvas canvas, long tTimeDiv){
    	// 单个的停留时长
    	long singleStayDur = mAnimDur/(mStateLamp.length+mLampCount/2);
    	// 第几个灯需要摁下
    	long tStempCount = tTimeDiv/singleStayDur;
    	// 中间的灯
    	int centerIndex = mLampCount/2;
    	// For an odd lamp count the center moves one lamp to the right.
    	if(mLampCount%2!=0){
    		centerIndex++;
    	}
    	// 开始绘制
    	int targetIndex = 0;
    	for(int i=0; i<mLampCount; i++){
    		if(i<=centerIndex){
    			// 左侧的灯
    			targetIndex = (int)tStempCount-(centerIndex-i);
    			// Lamps the wave has not reached show image 0; an index equal to the image count
    			// wraps to 0 through the modulo and larger ones are set to 0, so each lamp goes
    			// dark after its four states. At step 2, lamp 5 shows image 2, lamps 4 and 6 image
    			// 1, and the rest image 0.
    			if(targetIndex<0){
    				targetIndex = 0;
    			}else if(targetIndex>mStateLamp.length){
    				targetIndex = 0;
    			}else{
    				targetIndex = targetIndex%mStateLamp.length;
    			}
			}else{
    			// Right-hand lamps mirror the left ones, using their distance past the center.
    			targetIndex = (int)tStempCount-(i-centerIndex);
    			if(targetIndex<0){
    				targetIndex = 0;
    			}else if(targetIndex>mStateLamp.length){
    				targetIndex = 0;
    			}else{
    				targetIndex = targetIndex%mStateLamp.length;
    			}
    		}
			mStateLamp[targetIndex].draw(canvas);
			canvas.translate(mLampWidth, 0);
    	}
    }
    
    private void drawAnimStreamLeft(Canvas canvas, long tTimeDiv){
    	// 单个的停留时长
    	long singleStayDur = mAnimDur/(mStateLamp.length+mLampCount);
    	// 第几个灯需要摁下
    	long tStempCount = (tTimeDiv%mAnimDur)/singleStayDur;
    	// 开始绘制
    	int targetLamp = 0;
    	for(int i=0; i<mLampCount; i++){
    		if(i>tStempCount){
    			targetLamp = 0;
    		}else if((tStempCount-i)>=mStateLamp.length){
    			targetLamp = 0;
    		}else {
    			targetLamp = (int)(tStempCount-i);
    			targetLamp = targetLamp%mStateLamp.length;
    		}
			mStateLamp[targetLamp].draw(canvas);
			canvas.translate(mLampWidth, 0);
    	}
    }
    
    /**
     * 更新进度
     * @param tProgress
     */
    public void updateProgress(int tProgress){
    	// Values outside 0 to 100 are ignored, leaving the previous progress and skipping the
    	// redraw.
    	if(tProgress>=0&&tProgress<=100){
    		mProgress = tProgress;
        	invalidate();
    	}
    }
    public int getProgress(){
    	return mProgress;
    }
}
