package universal.meeting.login.gesture;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import universal.meeting.R;
import universal.meeting.login.gesture.util.BitmapUtil;

/**
 * 手势密码: a 3x3 pad. A drawing is reported as the comma-separated indexes (row-major, 0..8) of
 * the points it passed, e.g. "0,4,8"; a drawing of fewer than PASSWORD_MIN_LENGTH points is
 * reported as "". The saved gesture lives in the preferences "GesturePassword", key "password".
 */
public class LocusPassWordView extends View {
	private static final int PASSWORD_MIN_LENGTH = 4;
	private static final String PREFS_NAME = "GesturePassword";
	private static final String PREFS_KEY = "password";

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Point[][] mPoints = new Point[3][3];
	private List<Point> sPoints = new ArrayList<Point>();
	private Bitmap locus_round_original;
	private Bitmap locus_round_click;
	private Bitmap locus_round_click_error;
	/** radius of a point */
	private float r = 0;
	private boolean isCache = false;
	/** the finger is down and drawing */
	private boolean movingNoPoint = false;
	private float moveX, moveY;
	private boolean isError = false;

	private OnCompleteListener mCompleteListener;

	public LocusPassWordView(Context context) {
		super(context);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Lays the 3x3 points out in the centred square of the view. */
	private void initCache() {
		float w = getWidth();
		float h = getHeight();
		float side = Math.min(w, h);
		float offsetX = (w - side) / 2;
		float offsetY = (h - side) / 2;
		float cell = side / 3;
		for (int i = 0; i < 9; i++) {
			Point p = new Point(offsetX + (i % 3 + 0.5f) * cell, offsetY + (i / 3 + 0.5f) * cell);
			p.index = i;
			mPoints[i / 3][i % 3] = p;
		}
		r = cell / 4;
		locus_round_original = load(R.drawable.indicator_code_lock_point_area_default_holo);
		locus_round_click = load(R.drawable.indicator_code_lock_point_area_green_holo);
		locus_round_click_error = load(R.drawable.indicator_code_lock_point_area_red_holo);
		isCache = side > 0;
	}

	private Bitmap load(int resId) {
		Bitmap b = BitmapFactory.decodeResource(getResources(), resId);
		if (b == null || b.getWidth() == 0 || r <= 0) {
			return b;
		}
		return BitmapUtil.zoom(b, 2 * r / b.getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		isCache = false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (!isCache) {
			initCache();
		}
		// the trail
		mPaint.setStrokeWidth(r / 3);
		mPaint.setColor(isError ? Color.RED : Color.GREEN);
		for (int i = 1; i < sPoints.size(); i++) {
			Point a = sPoints.get(i - 1);
			Point b = sPoints.get(i);
			canvas.drawLine(a.x, a.y, b.x, b.y, mPaint);
		}
		if (movingNoPoint && sPoints.size() > 0) {
			Point last = sPoints.get(sPoints.size() - 1);
			canvas.drawLine(last.x, last.y, moveX, moveY, mPaint);
		}
		// the points
		for (Point[] ps : mPoints) {
			for (Point p : ps) {
				Bitmap b = p.state == Point.STATE_CHECK ? locus_round_click
						: p.state == Point.STATE_CHECK_ERROR ? locus_round_click_error : locus_round_original;
				if (b != null) {
					canvas.drawBitmap(b, p.x - r, p.y - r, mPaint);
				}
			}
		}
	}

	private Point checkSelectPoint(float x, float y) {
		for (Point[] ps : mPoints) {
			for (Point p : ps) {
				if ((p.x - x) * (p.x - x) + (p.y - y) * (p.y - y) <= r * r * 2) {
					return p;
				}
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isCache) {
			initCache();
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			reset();
			movingNoPoint = true;
			addPoint(checkSelectPoint(x, y));
			break;
		case MotionEvent.ACTION_MOVE:
			if (movingNoPoint) {
				addPoint(checkSelectPoint(x, y));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!movingNoPoint) {
				break;
			}
			addPoint(checkSelectPoint(x, y));
			movingNoPoint = false;
			if (sPoints.size() > 0 && mCompleteListener != null) {
				mCompleteListener.onComplete(sPoints.size() < PASSWORD_MIN_LENGTH ? "" : toPointString());
			}
			break;
		}
		moveX = x;
		moveY = y;
		invalidate();
		return true;
	}

	private void addPoint(Point p) {
		if (p != null && !sPoints.contains(p)) {
			p.state = Point.STATE_CHECK;
			sPoints.add(p);
		}
	}

	private String toPointString() {
		StringBuilder sb = new StringBuilder();
		for (Point p : sPoints) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(p.index);
		}
		return sb.toString();
	}

	/** 清除痕迹 */
	private void reset() {
		for (Point p : sPoints) {
			p.state = Point.STATE_NORMAL;
		}
		sPoints.clear();
		isError = false;
	}

	/** Clears the drawn trail. */
	public void clearPassword() {
		reset();
		movingNoPoint = false;
		invalidate();
	}

	/** Shows the trail as wrong; it is cleared when the next drawing starts. */
	public void markError() {
		isError = true;
		for (Point p : sPoints) {
			p.state = Point.STATE_CHECK_ERROR;
		}
		invalidate();
	}

	public boolean verifyPassword(String password) {
		return getPrefs().getString(PREFS_KEY, "").equals(password);
	}

	/** Saves the gesture password; "" clears it. */
	public void resetPassWord(String password) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(PREFS_KEY, password);
		editor.commit();
	}

	private SharedPreferences getPrefs() {
		return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mCompleteListener = listener;
	}

	public interface OnCompleteListener {
		void onComplete(String password);
	}
}
