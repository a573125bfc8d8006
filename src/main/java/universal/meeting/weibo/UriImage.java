/*
 * Reads a picture through the content resolver. The constructor opens the Uri twice, once to
 * decode only its bounds and once to count its bytes. getResizedImageData opens it again, decodes
 * a reduced bitmap, and compresses it to JPEG within the given limits. When reading fails, the
 * width, height and size stay 0 and getResizedImageData returns null.
 */
package universal.meeting.weibo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A picture given by a Uri: its bounds and byte size, and a JPEG copy scaled into given limits.
 */
public class UriImage {

	private final Context mContext;
	private final Uri mUri;
	private int mWidth;
	private int mHeight;
	private long mSize;

	public UriImage(Context context, Uri uri) {
		mContext = context;
		mUri = uri;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Fills outWidth and outHeight without decoding the pixels.
		opt.inJustDecodeBounds = true;
		InputStream in = null;
		try {
			in = open();
			BitmapFactory.decodeStream(in, null, opt);
			mWidth = opt.outWidth;
			mHeight = opt.outHeight;
			in.close();
			in = open();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				mSize += n;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
		}
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public long getSizeOfImage() {
		return mSize;
	}

	/**
	 * The picture scaled to fit widthLimit x heightLimit (keeping its proportions) and encoded as
	 * JPEG of at most byteLimit bytes, lowering the quality and then the size until it fits. Null
	 * when the picture cannot be read or made small enough.
	 */
	public byte[] getResizedImageData(int widthLimit, int heightLimit, int byteLimit) {
		if (mWidth <= 0 || mHeight <= 0) {
			return null;
		}
		// The scale never goes above 1, so small pictures are not enlarged; 4000x3000 with limits
		// of 800x600 gives 0.2.
		float scale = Math.min(1f, Math.min(widthLimit / (float) mWidth, heightLimit / (float) mHeight));
		// decode at the largest power-of-two reduction that still keeps the target size
		int sample = 1;
		// Example, 4000 wide to 800: 2000 and 1000 are still at least 800, so sample reaches 4;
		// 500 is not, so decoding gives about 1000x750, which is then scaled to 800x600.
		while (mWidth / (sample * 2) >= mWidth * scale && mHeight / (sample * 2) >= mHeight * scale) {
			sample *= 2;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = sample;
		InputStream in = null;
		Bitmap decoded;
		try {
			in = open();
			decoded = BitmapFactory.decodeStream(in, null, opt);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			close(in);
		}
		if (decoded == null) {
			return null;
		}
		int w = Math.max(1, Math.round(mWidth * scale));
		int h = Math.max(1, Math.round(mHeight * scale));
		// Up to five sizes, each tried at qualities 90, 75, 60, 45 and 30 before shrinking.
		for (int attempt = 0; attempt < 5; attempt++) {
			Bitmap scaled = (decoded.getWidth() == w && decoded.getHeight() == h) ? decoded
					: Bitmap.createScaledBitmap(decoded, w, h, true);
			for (int quality = 90; quality >= 30; quality -= 15) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				scaled.compress(CompressFormat.JPEG, quality, out);
				if (out.size() <= byteLimit) {
					if (scaled != decoded) {
						scaled.recycle();
					}
					// Both bitmaps are recycled before returning; only the JPEG bytes remain.
					decoded.recycle();
					return out.toByteArray();
				}
			}
			if (scaled != decoded) {
				scaled.recycle();
			}
			// Example: 800x600 becomes 600x450, then 450x337.
			w = Math.max(1, w * 3 / 4);
			h = Math.max(1, h * 3 / 4);
		}
		decoded.recycle();
		return null;
	}

	private InputStream open() throws IOException {
		InputStream in = mContext.getContentResolver().openInputStream(mUri);
		if (in == null) {
			throw new IOException("Can not open " + mUri);
		}
		return in;
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
