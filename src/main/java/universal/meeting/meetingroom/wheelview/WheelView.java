/*
 * Draws a wheel of text rows centred on currentItem, with a band behind the centre row. A drag
 * moves the rows pixel by pixel through scrollBy, which turns each full row height of offset into
 * a change of currentItem. A fling feeds the scroller's travel into the same scrollBy from
 * computeScroll. When the finger lifts with no fling running, or when the fling ends, justify
 * snaps the offset to zero, first moving one more item if more than half a row was covered.
 */
package universal.meeting.meetingroom.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 类的描述：滚轮选择器。显示适配器中当前项及上下各两项，上下拖动或快速滑动切换当前项，停下时对齐到一项。
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	/** Offset of the drawn items from the current one, in pixels, while dragging or flinging. */
	private int scrollOffset = 0;
	private int itemHeight;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	/**
	 * The scroller's Y at the previous computeScroll, so each pass scrolls only the new travel.
	 */
	private int lastFlingY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Text is 18 and a row 36 density-independent pixels, scaled for the screen.
		textPaint.setTextSize(18 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (36 * density);
		bandPaint.setColor(0xFFBBD3EE);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up; negated, a downward drag gives a
				// positive offset, which moves the rows down and shows earlier items.
				scrollBy((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastFlingY = 0;
				// The fling starts at 0 with practically no Y limits; scrollBy keeps it within the
				// items.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollOffset = 0;
		invalidate();
	}

	/** Positions outside the adapter's items are ignored. */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		currentItem = index;
		scrollOffset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves the items by dy pixels; each full item height moves the current item by one, within the items. */
	private void scrollBy(int dy) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		scrollOffset += dy;
		// Example with itemHeight 36 and currentItem 5: offset 80 gives steps 2, target 3 and
		// offset 8; offset -80 truncates to steps -2, target 7 and offset -8.
		int steps = scrollOffset / itemHeight;
		int target = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem - steps));
		scrollOffset -= (currentItem - target) * itemHeight;
		currentItem = target;
		// At the first or last item the offset cannot pull the rows past it.
		if ((currentItem == 0 && scrollOffset > 0) || (currentItem == adapter.getItemsCount() - 1 && scrollOffset < 0)) {
			scrollOffset = 0;
		}
		invalidate();
	}

	/** Snaps to the nearest item once the drag or fling is over. */
	private void justify() {
		// Example with itemHeight 36: offset 20 calls scrollBy(16), making 36, which is one step
		// to the previous item; offset 10 is simply dropped.
		if (Math.abs(scrollOffset) > itemHeight / 2) {
			scrollBy(scrollOffset > 0 ? itemHeight - scrollOffset : -itemHeight - scrollOffset);
		}
		scrollOffset = 0;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = gestureDetector.onTouchEvent(event);
		// A fling started by this up event leaves the scroller running, and computeScroll
		// justifies when it ends.
		if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return handled || super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			scrollBy(y - lastFlingY);
			lastFlingY = y;
			if (scroller.isFinished()) {
				justify();
			} else {
				invalidate();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Five rows plus padding; resolveSize lets the parent's spec limit it.
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerY = getHeight() / 2;
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, bandPaint);
		if (adapter == null) {
			return;
		}
		float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
		// Runs i from -3 to 3, one row beyond each visible edge, so a row sliding in during a drag
		// is drawn before it reaches the visible area.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			String text = adapter.getItem(currentItem + i);
			if (text == null) {
				continue;
			}
			textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			textPaint.setTypeface(i == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			canvas.drawText(text, getWidth() / 2, baseline + i * itemHeight + scrollOffset, textPaint);
		}
	}
}
