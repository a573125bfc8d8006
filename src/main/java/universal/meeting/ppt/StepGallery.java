/*
 * Drives a Gallery that moves one page per fling and shares touch gestures with zoomable child
 * images. onInterceptTouchEvent chooses, for each gesture, whether the gallery pages or a child
 * keeps the touches. A single finger on unzoomed content is taken over for paging. Two or more
 * fingers, or a zoomed child, make the gallery cancel its own tracking and leave the gesture to
 * the child. The zoom state arrives through the MultiZoomNotifier callbacks, and setPagingEnable
 * can switch interception off entirely.
 */
package universal.meeting.ppt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import universal.meeting.view.MultiImageView;

public class StepGallery extends Gallery implements MultiImageView.MultiZoomNotifier {
	/**
	 * Set once per gesture after the synthetic ACTION_CANCEL is fed to the gallery, so later moves
	 * in the same gesture do not cancel again; cleared on each ACTION_DOWN.
	 */
	boolean mSendActionCancle;
	private MotionEvent mDownEvent;
	private boolean mEnablePaging = true;
	/**
	 * True while the notifier reports a zoom factor other than 1.0; it makes onInterceptTouchEvent
	 * hand every non-down event to the child.
	 */
	private boolean mSubZoomed = false;


	public StepGallery(Context context) {
		super(context);
		doInitial();
	}

	public StepGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		doInitial();
	}

	public StepGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		doInitial();
	}

	private void doInitial() {

	}

	/**
	 * Compares the move against e1, or against the last down event when e1 is missing.
	 */
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		// A null e1 falls back to the copy saved on the last ACTION_DOWN, so this assumes
		// onInterceptTouchEvent has seen at least one down.
		if (e1 == null) {
			return e2.getX() > mDownEvent.getX();
		} else {
			return e2.getX() > e1.getX();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With paging disabled the gallery never intercepts, and it also skips feeding itself the
		// down event, so children get the whole gesture.
		if (!mEnablePaging) return false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Copies the down event because the framework may reuse the original, and
			// isScrollingLeft may need it later.
			mDownEvent = MotionEvent.obtain(ev);
			// Feeds the down to the gallery's own touch handling while still returning false, so
			// both the gallery and the child see where the gesture began.
			onTouchEvent(ev);
			mSendActionCancle = false;
		} else {
			if (this.mSubZoomed) {
				if (!mSendActionCancle) {
					MotionEvent ev_temp = MotionEvent.obtain(ev);
					ev_temp.setAction(MotionEvent.ACTION_CANCEL);
					// Ends the gallery's own scroll tracking so it stops following a gesture that
					// the zoomed child now owns.
					this.onTouchEvent(ev_temp);
					mSendActionCancle = true;
				}
			} else {
				// A second pointer means a pinch; the gallery cancels its tracking and lets the
				// child handle the zoom.
				if (ev.getPointerCount() > 1) {
					if (!mSendActionCancle) {
						MotionEvent ev_temp = MotionEvent.obtain(ev);
						ev_temp.setAction(MotionEvent.ACTION_CANCEL);
						this.onTouchEvent(ev_temp);
						mSendActionCancle = true;
					}
				} else {
					// One finger on unzoomed content: intercepting sends the rest of the gesture
					// to the gallery's onTouchEvent, which pages.
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode;
		// Compares x positions only; a finger that ends to the right of where it started counts as
		// left and selects the previous item.
		if (isScrollingLeft(e1, e2)) { // Check if scrolling left
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else { // Otherwise scrolling right
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}

		// Routing the fling through the Gallery's directional key handling moves exactly one item,
		// instead of a free scroll by velocity.
		onKeyDown(keyCode, null);
		// Always consumes the fling, so the base class never scrolls by velocity.
		return true;
	}

	@Override
	public void onMultiZoom(float tZoomFactor) {
		// Uses a tolerance rather than equality because the factor is a float; for example
		// 1.000005 counts as unzoomed and 1.5 as zoomed.
		if(Math.abs(tZoomFactor -1.0f)<0.00001) {
			mSubZoomed = false;
		}
		else //other image is zoomed
		{
			mSubZoomed = true;
		}
	}

	@Override
	public void onMultiZoomBegin(float tZoomFactor) {
		if(Math.abs(tZoomFactor -1.0f)<0.00001) {
			mSubZoomed = false;
		}
		else //other image is zoomed
		{
			mSubZoomed = true;
		}
	}

	@Override
	public void onMultiZoomEnd(float tZoomFactor) {
		if(Math.abs(tZoomFactor -1.0f)<0.00001) {
			mSubZoomed = false;
		}
		else //other image is zoomed
		{
			mSubZoomed = true;
		}
	}
	
	public void setPagingEnable(boolean enable) {
		mEnablePaging = enable;
	}
}
