package universal.meeting.login.gesture.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil {

	/** The bitmap scaled by the same factor in both directions. */
	public static Bitmap zoom(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
