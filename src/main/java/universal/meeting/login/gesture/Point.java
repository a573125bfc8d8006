package universal.meeting.login.gesture;

/**
 * One point of the 3x3 gesture pad: its centre, its state and its index 0..8 (row-major).
 */
public class Point {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_CHECK = 1;
	public static final int STATE_CHECK_ERROR = 2;

	public float x;
	public float y;
	public int state = STATE_NORMAL;
	public int index = 0;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
