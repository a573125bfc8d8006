/*
 * Serves an array's elements to a WheelView as text, by position.
 */
package universal.meeting.meetingroom.wheelview;

/**
 * 类的描述：数组滚轮适配器，每一项显示数组元素的 toString()
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// Positions out of range give null, which onDraw skips when it asks for rows past either
		// end.
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		return -1;
	}
}
