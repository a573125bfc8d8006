/*
 * An ImageView that supports pinch zoom, one-finger panning while zoomed, and double-tap toggling,
 * all by scaling the canvas about a pivot point before the image draws. onDraw uses mScaleV and
 * mPtCenter, while mLastScaleV and mLastPtCenter hold the values committed when the last pinch
 * ended, and each new pinch scales from those. mDistanceOrg doubles as the flag for a pinch in
 * progress. Events the pinch does not take go through a GestureDetector whose listener handles
 * double and single taps, and the zoom notifier is told when a pinch begins and when a zoom ends.
 */
package universal.meeting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import universal.meeting.util.MyLogger;

/*
 * 多点触碰+放大+平移
 */
public class MultiImageView extends ImageView {
    private static final MyLogger sLogger = MyLogger.getLogger("MultiImageView");
    
    /**
     * Scale is clamped from 1, meaning unzoomed, up to 5.
     */
    private static final float ZOOM_OUT_MAX = 5.0f;
    private static final float ZOOM_IN_MIN = 1.0f;
    
    GestureDetector mGestureDetector = new GestureDetector(
    		getContext(), new SimpleGestureListener());
    
    /**
     * Scale and pivot committed when the last pinch ended; a new pinch multiplies its distance
     * ratio onto mLastScaleV.
     */
    float mLastScaleV = 1.0f;
    PointF mLastPtCenter = new PointF();
    
    // 初始距离
	double  mDistanceOrg = 0;
    // 放大因子
    float mScaleV = 1.0f;
    // 放大中心点
    PointF mPtCenter = new PointF();
    // 触点
    PointF pt1 = new PointF();
    PointF pt2 = new PointF();
    // 上一次拖动点
    PointF ptLastMove = new PointF();
    PointF ptTemp = new PointF();
    
    int ori = 2;

    public MultiImageView(Context context) {
        super(context);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setZoomNotifier(MultiZoomNotifier tZoomNotifier){
    	mZoomNotifier = tZoomNotifier;
    }
    
    /**
     * Also resets the committed values, so the next pinch starts from an unzoomed image.
     */
    public void resetScaleStatus(){
    	mScaleV = ZOOM_IN_MIN;
    	mPtCenter.x = 0;
    	mPtCenter.y = 0;
    	this.mLastScaleV = mScaleV;
    	this.mLastPtCenter.x = mPtCenter.x;
    	this.mLastPtCenter.y = mPtCenter.y;
    }
    
    public interface MultiZoomNotifier{
    	void onMultiZoomBegin(float scale);
    	void onMultiZoom(float scale);
    	void onMultiZoomEnd(float scale);
    }
    
    private MultiZoomNotifier mZoomNotifier;
    
    public interface OnSingleTap{
    	void onSingleTap();
    }
    
    private OnSingleTap mOnSingleTap;
    
    public void setTapListener(OnSingleTap tOnSingleTap){
    	mOnSingleTap = tOnSingleTap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // here we'll handle multi-finger touches
    	boolean eventRes = false;
        // Two or more pointers: only the first two are used.
        if(event.getPointerCount()>1){
        	pt1.x = event.getX(0);
        	pt1.y = event.getY(0);
        	pt2.x = event.getX(1);
        	pt2.y = event.getY(1);
        	// A zero starting distance means no pinch is under way, so this first multi-touch
        	// event records the finger spacing and restores the committed scale and pivot.
        	if(Math.abs(mDistanceOrg-0.0)<0.0001){
        		// 保存此时焦距
            	mDistanceOrg = Math.sqrt(
            			(pt1.x-pt2.x)*(pt1.x-pt2.x)+(pt1.y-pt2.y)*(pt1.y-pt2.y));
            	// 保存数值
            	this.mScaleV = this.mLastScaleV;
            	this.mPtCenter.x = mLastPtCenter.x;
            	this.mPtCenter.y = mLastPtCenter.y;
            	if(mZoomNotifier!=null){
            		mZoomNotifier.onMultiZoomBegin(mScaleV);
            	}
        	}else if(event.getAction()==MotionEvent.ACTION_MOVE){
            	// 开始计算距离
            	double newDis = Math.sqrt(
            			(pt1.x-pt2.x)*(pt1.x-pt2.x)+(pt1.y-pt2.y)*(pt1.y-pt2.y));
            	// 伸缩因子
            	float newScaleV = (float)Math.abs(newDis/mDistanceOrg);
            	// 获取放大中心点
            	ptTemp.x = (pt1.x+pt2.x)/2.0f;
            	ptTemp.y = (pt1.y+pt2.y)/2.0f;
            	// Moves the pivot toward the finger midpoint by 1/scale of the gap: at scale 2
            	// with pivot x 100 and midpoint x 200 it becomes 150; at scale 1 it jumps straight
            	// to the midpoint.
            	mPtCenter.x = (ptTemp.x-mPtCenter.x)/mScaleV+mPtCenter.x;
            	mPtCenter.y = (ptTemp.y-mPtCenter.y)/mScaleV+mPtCenter.y;
            	// 缩放
            	mScaleV = mLastScaleV*newScaleV;
            	// Scale is the committed scale times the spacing ratio: committed 2 with fingers
            	// spreading from 100 to 150 pixels gives 3.
            	if(mScaleV<ZOOM_IN_MIN){
            		mScaleV = ZOOM_IN_MIN;
            	}else if(mScaleV>ZOOM_OUT_MAX){
            		mScaleV = ZOOM_OUT_MAX;
            	}
        	}else if(event.getAction()==MotionEvent.ACTION_UP
        			||event.getAction()==MotionEvent.ACTION_CANCEL){
        		// 保存
        		mDistanceOrg = 0;
        		// Commits this pinch so the next one continues from the current zoom.
        		this.mLastScaleV = mScaleV;
                this.mLastPtCenter.x = mPtCenter.x;
                this.mLastPtCenter.y = mPtCenter.y;
            	if(mZoomNotifier!=null){
            		mZoomNotifier.onMultiZoomEnd(mScaleV);
            	}
            	// Seeds the pan origin, so a remaining finger's next move is measured from here.
            	ptLastMove.x = event.getX();
            	ptLastMove.y = event.getY();
        	}
            eventRes = true;
        }else{
        	// A single pointer while a pinch was recorded means the pinch ended without the commit
        	// above, so it is committed and reported here.
        	if(Math.abs(mDistanceOrg-0.0)>0.0001){
        		mDistanceOrg = 0;
        		this.mLastScaleV = mScaleV;
                this.mLastPtCenter.x = mPtCenter.x;
                this.mLastPtCenter.y = mPtCenter.y;
            	if(mZoomNotifier!=null){
            		mZoomNotifier.onMultiZoomEnd(mScaleV);
            	}
        	}
        	
        	// 其他默认处理
        	eventRes = mGestureDetector.onTouchEvent(event);
        	// 单触点移动
        	int padingW = 0;
    		int padingH = 0;
        	// Panning applies only when the detector did not take the event and the image is
        	// zoomed.
        	if(!eventRes&&Math.abs(mScaleV-1.0f)>0.0001){
        		// The pivot moves opposite to the drag, divided by the scale: dragging 50 pixels
        		// right at scale 2 moves it 25 pixels left.
        		if(event.getAction()==MotionEvent.ACTION_MOVE){
        			int tDrH, tDrW;
        			// 移动了多少
        			ptTemp.x = mPtCenter.x-(event.getX()-ptLastMove.x)/mScaleV;
        			ptTemp.y = mPtCenter.y-(event.getY()-ptLastMove.y)/mScaleV;
        			
        			Drawable dr = this.getDrawable();
        	    	if(dr!=null){
        	    		tDrH = dr.getIntrinsicHeight();
        	    		tDrW = dr.getIntrinsicWidth();
        	    		// Letterbox margins of the image fitted to the view: a 400x600 view with
        	    		// an 800x400 drawable shows it 200 pixels tall, so padingH is 200 and the
        	    		// pivot's y is held between 200 and 400.
        	    		if(tDrH<tDrW){
        	    			padingH = (int)((getHeight()-(float)tDrH*getWidth()/tDrW)/2f);
        	    		}else{
        	    			padingW = (int)((getWidth()-(float)tDrW*getHeight()/tDrH)/2f);
        	    		}
        	    	}
        			// Keeps the pivot within the image's area inside the view.
        			if(ptTemp.x>getWidth()-padingW){
        				ptTemp.x = getWidth()-padingW;
        			}else if(ptTemp.x<padingW){
        				ptTemp.x = padingW;
        			}
        			if(ptTemp.y>getHeight()-padingH){
        				ptTemp.y = getHeight()-padingH;
        			}else if(ptTemp.y<padingH){
        				ptTemp.y = padingH;
        			}
        			mPtCenter.x = ptTemp.x;
        			mPtCenter.y = ptTemp.y;
        			// 已处理拖动
        			eventRes = true;
        		}
        	}
        	// Claiming DOWN makes the view receive the rest of the gesture.
        	if(event.getAction()==MotionEvent.ACTION_DOWN){
        		eventRes = true;
        	}
        	// 记录上一次位置
        	if(eventRes){
        		// Recorded only for handled events, and used as the origin of the next pan step.
        		ptLastMove.x = event.getX();
        		ptLastMove.y = event.getY();
        	}
        }
        if(eventRes){
        	// 立即刷新
        	invalidate();
        }
        return eventRes;
    }

    @Override
    protected void onDraw(Canvas canvas){
    	// The pivot stays fixed on screen while the image scales around it.
    	canvas.scale(mScaleV, mScaleV, mPtCenter.x, mPtCenter.y);
    	super.onDraw(canvas);
    }
    
	private class SimpleGestureListener
	extends GestureDetector.SimpleOnGestureListener {
		
		/**
		 * Toggles the zoom: any zoom resets to 1; otherwise it jumps to the maximum of 5 centered
		 * on the tap, committing both values so a following pinch starts from them.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// 清除缩放
        	if(Math.abs(mScaleV-ZOOM_IN_MIN)>0.0001f){
        		MultiImageView.this.resetScaleStatus();
        	}else{
        		mScaleV = ZOOM_OUT_MAX;
            	// 需要设置缩放中心点
            	mPtCenter.x = e.getX();
            	mPtCenter.y = e.getY();
            	mLastScaleV = mScaleV;
            	mLastPtCenter.x = mPtCenter.x;
            	mLastPtCenter.y = mPtCenter.y;
        	}
        	// The notifier gets onMultiZoomEnd for double taps too, with the new scale.
        	if(mZoomNotifier!=null){
        		mZoomNotifier.onMultiZoomEnd(mScaleV);
        	}
        	invalidate();
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Without a listener it returns false, so the tap counts as unhandled.
			if(mOnSingleTap!=null){
				mOnSingleTap.onSingleTap();
				return true;
			}
			return false;
		}

	}
}
