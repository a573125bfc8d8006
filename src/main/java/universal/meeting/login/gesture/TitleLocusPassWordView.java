/*
 * Draws a fixed 3x3 grid of point images, some shown as checked, used as a small echo of a pattern
 * drawn elsewhere. drawCheckedPoint stores parsed indexes and requests a redraw. onDraw builds the
 * grid lazily on the first draw through initCache, then drawToCanvas sets each point's state and
 * paints the checked or default bitmap. Indexes run row by row from 0 to 8, so index n sits at row
 * n/3, column n%3.
 */
package universal.meeting.login.gesture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import universal.meeting.R;
import universal.meeting.login.gesture.util.BitmapUtil;

/**
 * 手势密码
 * 
 */
public class TitleLocusPassWordView extends View {
	/** 选中区域的宽高 */
	private float w = 0, h = 0;

	/* 画笔 */
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** 解锁背景 */
	private Bitmap locus_round_original;
	/** 选中后的bitmap */
	private Bitmap locus_round_click;
	/**
	 * 控件的全部点
	 */
	private Point[][] mPoints = new Point[3][3];

	private Canvas canvasPoint;
	/**
	 * Half the scaled bitmap height; subtracting it from a point's centre gives the bitmap's
	 * top-left corner.
	 */
	private float r = 0;
	/** 画图 */	
	private List<Point> sPoints=new ArrayList<Point>();
    
	private LocusPassWordView mLocusPassWordView = new LocusPassWordView(getContext());
	
	/** bitmap是否初始化 */
	private boolean isCache;

	/**
	 * True while pointIndexs holds indexes to show as checked.
	 */
	private boolean isCheckedPoint;
	
	private Integer[] pointIndexs;
	
	public TitleLocusPassWordView(Context context) {
		super(context);
		isCheckedPoint =false;
	}

	public TitleLocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		isCheckedPoint =false;
	}

	public TitleLocusPassWordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		isCheckedPoint =false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvasPoint = canvas;
		// The view size is known only after layout, so the grid is built at draw time; if the
		// bitmap fails to decode, isCache stays false and building is retried on every draw.
		if (!isCache) {
			initCache();
		}
		drawToCanvas(canvasPoint);
	}
	
	public void drawCheckedPoint(String checkedPoint){
		// A piece that is not a number makes parseInt throw, and an index outside 0 to 8 fails
		// later when drawing indexes into mPoints.
		if(checkedPoint.length()>0){
			isCheckedPoint = true;
			String[] checkedIndex =checkedPoint.split(",");
			pointIndexs = new Integer[checkedIndex.length];
			for(int i=0;i<checkedIndex.length;i++){
				pointIndexs[i] = Integer.parseInt(checkedIndex[i]);
			}
			invalidate();
		}else{
			isCheckedPoint = false;
			invalidate();
		}
	}
	
	protected void drawToCanvas(Canvas canvas) {
		// Points are not reset before marking, so points checked by an earlier call stay checked
		// until an empty string is passed.
		if(isCheckedPoint){
			for(int i=0;i<pointIndexs.length;i++){
				mPoints[(int)pointIndexs[i]/3][(int)pointIndexs[i]%3].state = Point.STATE_CHECK;
			}
		}else{
			for (int i = 0; i < mPoints.length; i++) {
				for (int j = 0; j < mPoints[i].length; j++) {
					mPoints[i][j].state = Point.STATE_NORMAL;
				}
			}
		}
		
		// 绘制点
		for (int i = 0; i < mPoints.length; i++) {
			for (int j = 0; j < mPoints[i].length; j++) {
				Point p = mPoints[i][j];
				if (p != null) {					
					if (p.state == Point.STATE_CHECK) {
						canvas.drawBitmap(locus_round_click, p.x - r, p.y - r, mPaint);
					} else {
						canvas.drawBitmap(locus_round_original, p.x - r, p.y - r, mPaint);
					}
				}
			}
		}

	}

	/** 初始化 */
	private void initCache() {
		w = this.getWidth();
		h = this.getHeight();
		float offsetX = 0;
		float offsetY = 0;

		// 屏幕坐标系平移
		if (w > h) {
			offsetX += (w - h) / 2;
			w = h;
		} else {
			offsetY += (h - w) / 2;
			h = w;
		}

		/** 解锁背景 */
		locus_round_original = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_code_lock_point_area_default_holo);
		/** 选中后的bitmap */
		locus_round_click = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_code_lock_point_area_green_holo);

		float x = offsetX, y = offsetY;
		float t = w;
		if (w > h) {
			t = h;
		}
		float canvasMinW = t;
		// Target bitmap size is a quarter of the square side, e.g. 400 gives t 100 and Padding 50.
		t = t / 8 * 2;
		float Padding = t / 2;
		// Side modulo 16, halved, then added twice to x, e.g. a side of 410 gives 5 and shifts the
		// grid right by 10.
		float jianju = canvasMinW % 16 / 2;
		x += jianju+ jianju;
		if (locus_round_original != null) {
			// Bitmaps are only shrunk, never enlarged, and Padding then follows the scaled width.
			if (locus_round_original.getWidth() > t) {
				float scale = 1f * t / locus_round_original.getWidth();
				locus_round_original = BitmapUtil.zoom(locus_round_original, scale);
				locus_round_click = BitmapUtil.zoom(locus_round_click, scale);
				Padding = locus_round_original.getWidth() / 2;
			}

			mPoints[0][0] = new Point(0 + x + Padding, 0 + y + Padding);
			mPoints[0][1] = new Point(w / 2 + x, 0 + y + Padding);
			mPoints[0][2] = new Point(w + x - Padding, 0 + y + Padding);

			mPoints[1][0] = new Point(0 + x + Padding, h / 2 + y);
			mPoints[1][1] = new Point(w / 2 + x, h / 2 + y);
			mPoints[1][2] = new Point(w + x - Padding, h / 2 + y);

			mPoints[2][0] = new Point(0 + x + Padding, h + y - Padding);
			mPoints[2][1] = new Point(w / 2 + x, h + y - Padding);
			mPoints[2][2] = new Point(w + x - Padding, h + y - Padding);
			//增加锁点的索引值
			int i = 0;
			for (Point[] ps : mPoints) {
				for (Point p : ps) {
					p.index = i;
					i++;
				}
			}
			r = locus_round_original.getHeight() / 2;
			isCache = true;
		}
	}

	/** 清除痕迹 */
	private void reset() {
		for (Point p : sPoints) {
			p.state = Point.STATE_NORMAL;
		}
		sPoints.clear();
	}

}
