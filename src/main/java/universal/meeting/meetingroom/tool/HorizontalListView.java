/*
 * Lays out one column per adapter item from left to right and scrolls them sideways, keeping as
 * children only the columns that cross the screen. Gestures change only mNextX (drag) or start
 * mScroller (fling) and then request a layout. onLayout clamps the target to 0..mMaxX, drops
 * columns that slide off, asks the adapter for new ones at either edge and places all children
 * moved by dx = mCurrentX - mNextX. Dropped views are queued and handed back to the adapter as
 * convertView. mMaxX is unknown until the last item has been measured.
 */
package universal.meeting.meetingroom.tool;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 水平方向的ListView：每个条目一列，从左到右排列，可左右拖动和快速滑动，移出屏幕的列被回收。
 * 滚动到最右端时向 HandlerMap 中 "MyBookedRoomTimeActivity" 的Handler发送消息0，以加载下一页。
 * 上下方向的拖动留给列中的ScrollView。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** Adapter position of the leftmost and one past the rightmost column on screen. */
	private int mLeftViewIndex = -1;
	private int mRightViewIndex = 0;
	/**
	 * Scroll position the children are laid out at, in pixels from the left end; mNextX is where
	 * the next layout moves them to.
	 */
	private int mCurrentX;
	private int mNextX;
	/**
	 * Largest scroll position, left at MAX_VALUE until fillListRight measures the last item; at
	 * mMaxX the last column's right edge meets the view's right edge.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	/**
	 * Left edge of the first child in view coordinates, zero or negative: it grows by the width of
	 * each column removed on the left and shrinks by each one added there.
	 */
	private int mDisplayOffset = 0;
	private boolean mDataChanged = false;
	/**
	 * Whether the previous layout already ended at mMaxX, so the load message goes out once on
	 * arriving there and not on every later layout.
	 */
	private boolean mAtRightEnd = false;
	/**
	 * Views removed at either edge, given back to the adapter as convertView in the order they
	 * were removed.
	 */
	private final LinkedList<View> mRemovedViewQueue = new LinkedList<View>();
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	private final int mTouchSlop;
	private float mDownX, mDownY;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The next onLayout rebuilds the columns at the current scroll position; clearing the
			// flag lets reaching the end of the grown list send the load message again.
			mDataChanged = true;
			mAtRightEnd = false;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, so dragging left shows columns
				// further right; onLayout clamps the sum.
				mNextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Flings opposite to the finger's velocity, within 0..mMaxX; onLayout reads the
				// scroller once per pass and posts the next layout until it stops.
				mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void reset() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mAtRightEnd = false;
		// The removed children are not put in mRemovedViewQueue.
		removeAllViewsInLayout();
	}

	private void addAndMeasureChild(View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		// A fixed width is measured exactly, otherwise a column may take up to this view's width;
		// the height always equals this view's.
		int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
		child.measure(widthSpec, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// The columns are built again from the adapter at the same scroll position.
			int oldCurrentX = mCurrentX;
			reset();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}
		// A running fling overrides any drag target.
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}

		// Example: mCurrentX 100 and mNextX 160 give dx -60, so every column moves 60 px left.
		// Removing first lets fillList reuse the dropped views, and positionItems adds dx to
		// mDisplayOffset only once.
		int dx = mCurrentX - mNextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;

		// The right end: the last column's right edge is on screen.
		boolean atRightEnd = mMaxX != Integer.MAX_VALUE && mCurrentX >= mMaxX;
		// When a fling stops at mMaxX, the first layout there sends message 0; layouts after it
		// send nothing until the position leaves mMaxX or onChanged clears the flag.
		if (atRightEnd && !mAtRightEnd) {
			Handler handler = HandlerMap.getMap("MyBookedRoomTimeActivity");
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
		}
		mAtRightEnd = atRightEnd;

		// A fling moves on only through these posted layouts.
		if (!mScroller.isFinished() || mCurrentX > mMaxX) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void fillList(final int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, final int dx) {
		// Adds columns while the last right edge, moved by dx, is still inside the view.
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				// Example: at mCurrentX 0, a last column ending at 1500 in a 720 px view gives
				// mMaxX 780; a list narrower than the view gets 0.
				mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, final int dx) {
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			// The new first column starts one width further left, so positionItems places it
			// before the old first one.
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(final int dx) {
		View child = getChildAt(0);
		// A column wholly left of the view after dx is dropped, and its width moves mDisplayOffset
		// to the next column's left edge.
		while (child != null && child.getRight() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			// Stepping back lets fillListRight fetch this item again when it comes into view.
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(final int dx) {
		if (getChildCount() > 0) {
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	/** Takes over a drag from the columns once it moves sideways more than up or down. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The detector sees every event, including those that go to the columns, so it already has
		// the down event when the drag is taken over.
		mGesture.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// Example: with a slop of 16, 30 px sideways and 10 down intercepts; 10 sideways and
			// 30 down stays with the column.
			return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}
}
