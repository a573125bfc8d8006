/*
 * Draws a horizontal bar whose width grows in steps toward a target percentage, with a text label
 * drawn just right of the bar's end. setMaxProgress turns the percentage into pixels of maxWidth
 * and posts the ani Runnable on the view's Handler. onSizeChanged derives maxWidth from the view
 * width. Each run adds dur pixels and redraws until the target is reached. Before onSizeChanged
 * has run, maxWidth is still 100, so a target set earlier is measured against that.
 */
package universal.meeting.vote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import universal.meeting.R;
import universal.meeting.util.MyLogger;

public class ProgressView extends View{
	
	private static final String TAG = ProgressView.class.getSimpleName();
	private final static MyLogger sLogger=MyLogger.getLogger(ProgressView.TAG);
	
	private float maxWidth=100;
	private float maxProgress=1;
	private String mProgressRightText="";
	
	Paint mPaint;
	private int drawColor=0xffff0000;
	private int mMaginProgressRight=10;
	private int mTextSize=20;
	
	int mViewWidth,mViewHeight;
	private int dur=5;//动画增长的步长
	public void setDrawColor(int color){
		drawColor=color;
	}
	/**
	 * Values above 100 are clamped to 100, and 0 becomes 1. For example, with maxWidth 300, p=50
	 * gives a target of 150 pixels.
	 */
	public void setMaxProgress(float p){
		if(p>100)
			p=100;
		if(p==0)
			p=1;
		maxProgress=maxWidth*(p/100);
		
		mHandler.post(ani);
		
	}
	float currentProgress=0;
    Handler mHandler = new Handler();
	Runnable ani=new Runnable(){
		@Override
		public void run() {
			// The last step can overshoot, so the value is snapped back to the target. For a
			// target of 12 with steps of 5, it goes 5, 10, 15, then snaps to 12. currentProgress
			// is never reset, so a lower new target snaps on the first run.
			if(currentProgress>=maxProgress){
				currentProgress=maxProgress;
				invalidate();
			    mHandler.removeCallbacks(ani);
			    return;
			}
			currentProgress+=dur;
			invalidate();
			mHandler.postDelayed(ani, 10);
		}
		
	};
	
	public void setProgressRightText(String text){
		mProgressRightText=text;
	}
	private void init() {
		 mPaint = new Paint();
		 mPaint.setAntiAlias(true);
		 mPaint.setTextSize(mTextSize);
		 mPaint.setColor(Color.BLACK);
	}
	public ProgressView(Context context) {
		super(context);
		init();
	}
	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		
		mPaint.setColor(drawColor); 
		canvas.drawRect(0, 0, currentProgress, getHeight(), mPaint);
		mPaint.setTextSize(this.getResources().getDimension(R.dimen.public_s_time_text_list2));
		mPaint.setColor(this.getResources().getColor(R.color.public_c_time_text_list2));
		// The label baseline is fixed at y=25, and the label starts mMaginProgressRight pixels
		// after the bar's end.
		canvas.drawText(mProgressRightText, ((float)currentProgress+mMaginProgressRight), 25, mPaint);
		
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mViewHeight=h;
		mViewWidth=w;
		// Reserves room for padding, the label margin and mTextSize. For example, width 400 with
		// 10+10 padding gives 400-20-10-20 = 350.
		maxWidth=mViewWidth-(this.getPaddingLeft()+this.getPaddingRight())-mMaginProgressRight-mTextSize;
		
	}
}
