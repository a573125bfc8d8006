/*
 * Static helpers for an Android app, with no instances. They render bitmaps (rating strips, pie
 * charts, shadowed and grayscale icons), load images cached in app storage, format strings (error
 * codes, highlighted HTML, wrapped name lists, colored mentions and topics) and query the package
 * manager. They also hold process-wide flags and handlers that one screen sets and another reads.
 * Cached images are addressed through getFilenameFromUrl, so the loaders, isPictureExist and
 * delLocalFileIfExsit all resolve the same URL to the same file. The only call order needed is
 * that each setter runs before its getter; until then the getter returns the field's initial
 * value.
 */
package universal.meeting.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import universal.meeting.R;

/**
 * utility tools.
 * 
 */
public class Utility {
	/**
	 * Kept in a static field so any component in the process can post to the handler another
	 * component registered; null until setContactGroupHandler is called.
	 */
	private static Handler mContactGrouphandler;

	/**
	 * Same scheme as the group handler: null until setContactHandler stores one.
	 */
	private static Handler mContacthandler;
	/**
	 * Sets both the highest level getLevelBitmap accepts and the number of icon slots it draws.
	 */
	private static final int sMaxLevel = 5;

	/**
	 * Public mutable contact state shared across the process; nothing here reads or writes it
	 * beyond these initial values.
	 */
	public static long mContactVersion = 0l;
	public static boolean mInitContactFinished = true;

	private static final Pattern sWeiboTopicPattern = Pattern
			.compile("#([^\\#|.]+)#");
	private static final Pattern sWeiboUserPattern = Pattern
			.compile("@[\\u4e00-\\u9fa5\\w\\-]+");

	/**
	 * cache reused image to save memory
	 */
	private static HashMap<String, SoftReference<Bitmap>> sLevelBitmapHash = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * The two reload flags act as one-way signals: a flag stays set until some caller clears it
	 * with its setter, so a reader that acts on it should reset it.
	 */
	private static boolean sNeedReloadGrade = false;

	private static boolean sNeedReloadComment = false;

	/**
	 * Starts true; skipStartActivity clears it and nothing here sets it back, so it stays false
	 * for the rest of the process.
	 */
	private static boolean sShowStartActivity = true;
	/**
	 * One shared SimpleDateFormat instance; that class is not thread-safe, so callers on several
	 * threads must not use it at the same time.
	 */
	public static final SimpleDateFormat SDF_SERVER = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");

	
	public static void writeStringToFile(String request,String result,String parsedresult){
		// The file name is request, plus "_" and result when result is non-null, appended to this
		// fixed directory; e.g. "login" and "ok" give ".../login_ok", and null gives ".../login".
		String filename = "/data/data/oms.creative.hotpot/";
		if (result != null){
			filename = filename + request + "_" + result;
		}
		else {
			filename = filename + request;
		}
		try {
			// FileWriter truncates any existing file, so each call replaces the previous content;
			// any write error is only printed.
			FileWriter fw = new FileWriter(filename);
			fw.write(parsedresult);
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Drawable makeShadowDrawable(Drawable dSrc, float shadowRadius) {
		// Works on a fresh mutable copy, so the caller's drawable is not modified.
		Bitmap rawicon = createBitmapFromDrawable(dSrc);
		Paint mBlurPaint = new Paint();
		mBlurPaint.setColor(Color.rgb(211, 227, 233));
		mBlurPaint.setAlpha(150);
		mBlurPaint.setMaskFilter(new BlurMaskFilter(shadowRadius,
				BlurMaskFilter.Blur.NORMAL));
		int[] xy = new int[2];
		// extractAlpha applies the paint's blur to the icon's alpha channel and writes the mask's
		// offset into xy; the blur grows the mask, so the offsets are typically negative and
		// realign it with the icon.
		Bitmap mask = rawicon.extractAlpha(mBlurPaint, xy);

		Canvas canvas = new Canvas(rawicon);
		// The tinted, semi-transparent mask is painted over the icon's own bitmap, so the glow is
		// clipped to the icon's bounds.
		canvas.drawBitmap(mask, xy[0], xy[1], mBlurPaint);
		Drawable draw = new BitmapDrawable(rawicon);
		return draw;
	}

	public static void setReloadGrade(boolean need) {
		sNeedReloadGrade = need;
	}

	public static void setReloadComment(boolean need) {
		sNeedReloadComment = need;
	}

	public static boolean needReloadGrade() {
		return sNeedReloadGrade;
	}

	public static boolean needReloadComment() {
		return sNeedReloadComment;
	}

	/**
	 * removes all line breaks from the String str
	 */
	public static String getQAFormatString(String str) {
		// CRLF is removed before LF so no stray carriage return is left from Windows line ends; a
		// lone "\r" is kept.
		return str == null ? null : str.replace("\r\n", "").replace("\n", "");
	}

	/**
	 * find out whether target intent available
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(action);
		// MATCH_DEFAULT_ONLY counts only activities that declare CATEGORY_DEFAULT, which are the
		// ones startActivity with an implicit intent can launch.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Returns the versionCode, as a string, of the package owning the first activity that handles
	 * action; null if none matches or the package lookup fails.
	 */
	public static String getInstalledApkVersion(Context context, String action) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0) {
			ResolveInfo rinfo = list.get(0);
			try {
				PackageInfo pinfo = packageManager.getPackageInfo(
						rinfo.activityInfo.packageName, 0);
				return String.valueOf(pinfo.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Draws sMaxLevel icons in a row: full icons for the whole part of currentLevel, one half icon
	 * if there is a fraction, and dark icons for the rest. Example: icon width w and level 3.5
	 * give light icons at x 0, w+3 and 2w+6, a half icon at 3w+9 and a dark icon at 4w+12.
	 */
	public static Bitmap getLevelBitmap(Context context, float currentLevel,
			int maxLevel, int lightImageId, int halfImageId, int darkImageId) {

		BitmapDrawable mLevelLight = (BitmapDrawable) context.getResources()
				.getDrawable(lightImageId);
		BitmapDrawable mLevelDark = (BitmapDrawable) context.getResources()
				.getDrawable(darkImageId);
		BitmapDrawable mLevelHalf = (BitmapDrawable) context.getResources()
				.getDrawable(halfImageId);

		int height = mLevelLight.getIntrinsicHeight();
		// five icons plus four 3px gaps between them
		int width = mLevelLight.getIntrinsicWidth() * 5 + 12;
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// A level outside (-1, sMaxLevel] returns the blank, fully transparent bitmap already
		// sized for a full row.
		if (!(currentLevel > -1 && currentLevel <= sMaxLevel)) {
			return bitmap;
		}
		int maxFullLevel = (int) currentLevel;
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);

		Bitmap lightBitmap = mLevelLight.getBitmap();
		Bitmap darkBitmap = mLevelDark.getBitmap();
		Bitmap halfBitmap = mLevelHalf.getBitmap();

		int index = 0;
		for (; index < maxFullLevel; index++) {
			canvas.drawBitmap(lightBitmap,
					index * lightBitmap.getWidth() + index * 3, 0, p);
		}
		// Any nonzero fraction, e.g. 0.1 or 0.9, draws the same half icon.
		if (currentLevel - maxFullLevel != 0) {
			canvas.drawBitmap(halfBitmap,
					index * halfBitmap.getWidth() + index * 3, 0, p);
			index++;
		}
		for (; index < sMaxLevel; index++) {
			canvas.drawBitmap(darkBitmap,
					index * darkBitmap.getWidth() + index * 3, 0, p);
		}
		return bitmap;
	}

	/**
	 * Requires a positive intrinsic width and height; drawables that report -1, such as plain
	 * colors, make createBitmap throw.
	 */
	public static Bitmap createBitmapFromDrawable(Drawable drwSrc) {
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		Bitmap btRes = Bitmap.createBitmap(drwSrc.getIntrinsicWidth(),
				drwSrc.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(btRes);
		// Bounds must be set before draw, otherwise the drawable draws into its previous, possibly
		// empty, bounds.
		drwSrc.setBounds(0, 0, drwSrc.getIntrinsicWidth(),
				drwSrc.getIntrinsicHeight());
		drwSrc.draw(canvas);
		return btRes;
	}

	public static boolean showStartActivity() {
		return sShowStartActivity;
	}

	public static void skipStartActivity() {
		sShowStartActivity = false;
	}

	public static void setContactHandler(Handler h) {
		mContacthandler = h;
	}

	public static Handler getContactHandler() {
		return mContacthandler;
	}

	public static void setContactGroupHandler(Handler h) {
		mContactGrouphandler = h;
	}

	public static Handler getContactGroupHandler() {
		return mContactGrouphandler;
	}

	/**
	 * mapping of url to file name
	 */
	public static String getFilenameFromUrl(String url) {
		return url == null || url.length() == 0 ? null : url.replace(
				"http://", "").replace("/", "");
	}

	/**
	 * load photo file from local storage.
	 */
	public static Drawable getDrawableFromFile(Context context, String url) {
		if (url == null || context == null) {
			return null;
		}
		File baseDir = context.getFilesDir();
		String fileName = getFilenameFromUrl(url);
		if (fileName == null) {
			return null;
		}
		File file = new File(baseDir, fileName);
		Drawable result = null;
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = context.openFileInput(file.getName());
			byte[] buf = new byte[4096];
			int count;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while ((count = in.read(buf)) != -1) {
				out.write(buf, 0, count);
			}
			byte[] portraitBytes = out.toByteArray();
			// The whole file is read into memory first and decoded from the byte array.
			out.flush();
			out.close();

			try {
				BitmapFactory.Options ops = new BitmapFactory.Options();
				ops.inPurgeable = true;
				result = new BitmapDrawable(BitmapFactory.decodeByteArray(
						portraitBytes, 0, portraitBytes.length, ops));
			} catch (Exception e) {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {
					// Ignore.
				}
			}
		}
		return result;
	}

	/**
	 * Same as the overload above, but reads from the given directory path instead of the app's
	 * private files directory.
	 */
	public static Drawable getDrawableFromFile(Context context, String dir,
			String url) {
		if (url == null || context == null) {
			return null;
		}
		String fileName = getFilenameFromUrl(url);
		if (fileName == null) {
			return null;
		}
		File file = new File(dir, fileName);
		Drawable result = null;
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int count;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while ((count = in.read(buf)) != -1) {
				out.write(buf, 0, count);
			}
			byte[] portraitBytes = out.toByteArray();
			out.flush();
			out.close();

			try {
				BitmapFactory.Options ops = new BitmapFactory.Options();
				ops.inPurgeable = true;
				result = new BitmapDrawable(BitmapFactory.decodeByteArray(
						portraitBytes, 0, portraitBytes.length, ops));
			} catch (Exception e) {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {
					// Ignore.
				}
			}
		}
		return result;
	}

	public static Uri getBitmapUrlFromFile(Context context, String url) {
		Uri uri = null;
		if (url == null || context == null) {
			return uri;
		}
		File baseDir = context.getFilesDir();
		String fileName = getFilenameFromUrl(url);
		File file = new File(baseDir, fileName);
		if (file != null && file.exists()) {
			uri = Uri.fromFile(file);
		}
		return uri;
	}

	/**
	 * Unlike the other loaders, fileName is used as-is and not passed through getFilenameFromUrl.
	 */
	public static Bitmap getBitmapFromFile(Context context, String fileName) {
		Bitmap bitmap = null;
		if (fileName == null || context == null) {
			return bitmap;
		}
		File baseDir = context.getFilesDir();
		File file = new File(baseDir, fileName);
		if (file != null && file.exists()) {
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inPurgeable = true;
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), ops);
		}
		return bitmap;
	}

	public static Bitmap getBitmapFromFile(Context context, String fileUri,
			int width, int height) {
		if (fileUri == null || context == null) {
			return null;
		}
		String fileName = getFilenameFromUrl(fileUri);
		File baseDir = context.getFilesDir();
		Bitmap bitmap = null;
		File file = new File(baseDir, fileName);
		if (file != null && file.exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// First pass: with inJustDecodeBounds the decoder only fills outWidth and outHeight
			// and allocates no pixels.
			opts.inJustDecodeBounds = true;
			try {
				bitmap = BitmapFactory.decodeStream(new FileInputStream(file),
						null, opts);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return null;
			}
			int actWidth = 0;
			int actHeight = 0;
			// The target size is the requested size, capped at the image's own size; zero or
			// negative means keep the image size, which makes the ratio 1.
			if (width <= 0) {
				actWidth = opts.outWidth;
			} else if (opts.outWidth < width) {
				actWidth = opts.outWidth;
			} else {
				actWidth = width;
			}
			if (height <= 0) {
				actHeight = opts.outHeight;
			} else if (opts.outHeight < height) {
				actHeight = opts.outHeight;
			} else {
				actHeight = height;
			}
			// Both operands are int, so this is integer division; the larger of the width and
			// height ratios is kept, so the result fits both limits.
			int sampleSize = Math.round(opts.outWidth / actWidth);
			if (sampleSize < Math.round(opts.outHeight / actHeight)) {
				sampleSize = Math.round(opts.outHeight / actHeight);
			}

			// round the sample size down to a power of two
			if (sampleSize > 0) {
				int temp = 2;
				while (temp < sampleSize) {
					temp *= 2;
				}
				// Traced: 5 becomes 4 (temp goes 2, 4, 8), 4 becomes 2, and 1 or 2 become 1; a
				// zero ratio takes the else branch and becomes 1.
				sampleSize = temp / 2;
			} else {
				sampleSize = 1;
			}

			BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
			// Second pass decodes for real, with each dimension shrunk by sampleSize; e.g. a
			// 1600x1200 image with sampleSize 4 gives 400x300.
			decodeOpts.inSampleSize = sampleSize;
			decodeOpts.inPurgeable = true;
			decodeOpts.inInputShareable = true;
			decodeOpts.inJustDecodeBounds = false;
			try {
				bitmap = BitmapFactory.decodeStream(new FileInputStream(file),
						null, decodeOpts);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				bitmap = null;
			}
		}
		return bitmap;
	}

	/**
	 * whether this url is in local storage.
	 */
	public static boolean isPictureExist(Context context, String url) {
		// Uses the same URL-to-name mapping as the loaders, so it reports exactly the file they
		// would read.
		File baseDir = context.getFilesDir();
		String fileName = getFilenameFromUrl(url);
		boolean exists = false;
		if (fileName != null) {
			File file = new File(baseDir, fileName);
			if (file.exists()) {
				exists = true;
			}
		}
		return exists;
	}

	public static void delLocalFileIfExsit(Context context, String url) {
		File baseDir = context.getFilesDir();
		String fileName = getFilenameFromUrl(url);
		if (fileName != null) {
			File file = new File(baseDir, fileName);
			if (file.exists()) {
				// The result of delete is ignored; a file that cannot be removed goes unreported.
				file.delete();
			}
		}
	}

	/**
	 * pad the response code with leading zeros to three digits; negative
	 * codes are made positive.
	 */
	public static String formateResponseCode(int responseCode) {
		// Examples: 404 gives "404", 42 gives "042", 7 gives "007", -5 gives "5".
		return responseCode >= 100 ? String.valueOf(responseCode)
				: responseCode >= 10 ? "0" + responseCode
						: responseCode >= 0 ? "00" + responseCode : String
								.valueOf(Math.abs(responseCode));
	}

	/**
	 * tColor must have at least value.length entries, one per slice.
	 */
	public static Bitmap createPie(int tWidth, int tHeight, int[] tColor,
			float[] value) {
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		Bitmap btRes = Bitmap.createBitmap(tWidth, tHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(btRes);
		float nSum = 0;
		for (int i = 0; i < value.length; i++)
			nSum += value[i];
		float nAngleStart = 0;
		RectF mOvals = new RectF(0, 0, tWidth, tHeight);
		for (int i = 0; i < value.length; i++) {
			// Each slice sweeps a share of 360 degrees in proportion to its value; for values {1,
			// 3} the sum is 4, so the sweeps are 90 and 270 degrees, starting at 0, i.e. the 3
			// o'clock direction.
			float tAngle = (value[i] / nSum) * 360;
			mPaint.setColor(tColor[i]);
			canvas.drawArc(mOvals, nAngleStart, tAngle, true, mPaint);
			// The label sits on the slice's bisecting angle, a third of the width and height from
			// the center, so it falls inside the slice.
			float radian = (float) ((nAngleStart + (tAngle / 2)) / 180 * Math.PI);
			float tx = (float) ((tWidth / 3f) * Math.cos(radian) + tWidth / 2f);
			float ty = (float) ((tHeight / 3f) * Math.sin(radian) + tHeight / 2f);
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(Color.WHITE);
			// The percentage is truncated, not rounded; 1 of 3 prints "33%".
			canvas.drawText((int) ((value[i] / nSum) * 100) + "%", tx, ty,
					mPaint);
			nAngleStart += tAngle;
		}
		return btRes;
	}

	/**
	 * UNZIP an zipped file to targetDir
	 */
	@SuppressWarnings("unused")
	private static void Unzip(String zipFile, String targetDir) {
		try {
			int BUFFER = 4096; // 这里缓冲区我们使用4KB，
			String strEntry; // 保存每个zip的条目名称

			BufferedOutputStream dest = null; // 缓冲输出流
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(
					new BufferedInputStream(fis));
			ZipEntry entry; // 每个zip条目的实例

			// A failure on one entry is printed and the loop moves on to the next entry.
			while ((entry = zis.getNextEntry()) != null) {
				try {
					int count;
					byte data[] = new byte[BUFFER];
					strEntry = entry.getName();

					// skip entries that would escape targetDir
					if (strEntry.equals("..") || strEntry.startsWith("../")
							|| strEntry.contains("/../")
							|| strEntry.endsWith("/..")) {
						continue;
					}

					// The entry name is concatenated onto targetDir, so targetDir must end with a
					// path separator.
					File entryFile = new File(targetDir + strEntry);
					File entryDir = new File(entryFile.getParent());
					if (!entryDir.exists()) {
						entryDir.mkdirs();
					}

					FileOutputStream fos = new FileOutputStream(entryFile);
					dest = new BufferedOutputStream(fos, BUFFER);
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * setup color
	 */
	public static String appendColor(String string, String color, int iStart,
			int iEnd) {

		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(string)) {
			// Requires 0 <= iStart <= iEnd <= length, else substring throws; text before iStart is
			// not included, so "abcdef" with 1 and 3 gives the tag around "bc" followed by "def".
			String highLight = string.substring(iStart, iEnd);
			String rest = string.substring(iEnd, string.length());
			sb.append("<font color=\"" + color + "\">" + highLight + "</font>"
					+ rest);
		}
		return sb.toString();
	}

	/**
	 * convert dip to pixel
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to nearest for non-negative values; at density 1.5,
		// 11 dp is 16.5, plus 0.5 is 17.0, giving 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * convert pixel to dip
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static Drawable makeGrayDrawable(Drawable dSrc, float shadowRadius) {
		Bitmap bmRes = Bitmap.createBitmap(dSrc.getIntrinsicWidth(),
				dSrc.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Bitmap bmRaw = createBitmapFromDrawable(dSrc);
		Paint mBlurPaint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		// Saturation 0 maps each pixel to its luminance, giving a grayscale copy with alpha kept.
		colorMatrix.setSaturation(0f);
		ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(
				colorMatrix);
		mBlurPaint.setColorFilter(colorMatrixFilter);

		Canvas canvas = new Canvas(bmRes);
		canvas.drawBitmap(bmRaw, 0, 0, mBlurPaint);
		// bmRaw was created here only as an intermediate, so it is recycled; the drawable itself
		// is left untouched.
		bmRaw.recycle();
		Drawable draw = new BitmapDrawable(bmRes);
		return draw;
	}

	/**
	 * The source bitmap is only read and not recycled, so the caller keeps ownership of it.
	 */
	public static Bitmap makeGrayBitmap(Bitmap dSrc, float shadowRadius) {
		Bitmap bmRes = Bitmap.createBitmap(dSrc.getWidth(), dSrc.getHeight(),
				Bitmap.Config.ARGB_8888);
		Bitmap bmRaw = dSrc;
		Paint mBlurPaint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0f);
		ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(
				colorMatrix);
		mBlurPaint.setColorFilter(colorMatrixFilter);

		Canvas canvas = new Canvas(bmRes);
		canvas.drawBitmap(bmRaw, 0, 0, mBlurPaint);

		return bmRes;
	}

	/**
	 * parse and append module code to back-end returned response code.
	 */
	public static String getErrorCode(Activity module, int networkResponseCode) {
		String moduleNumber = null;
		ComponentName cn = new ComponentName(module, module.getClass());
		// get module number from manifest
		try {
			// Reads the "moduleNumber" meta-data entry declared for this exact activity class in
			// the manifest.
			ActivityInfo ai = module.getPackageManager().getActivityInfo(cn,
					PackageManager.GET_META_DATA);
			if (ai != null) {
				Bundle b = ai.metaData;
				if (b != null) {
					moduleNumber = b.getString("moduleNumber");
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (moduleNumber == null) {
			// Without the entry a single space stands in for the module part of the code.
			moduleNumber = " ";
		}
		// The module part and the padded response code are concatenated before formatting, e.g.
		// module "12" and code 5 give "12005".
		return String
				.format(module.getString(R.string.public_str_error_code_number),
						moduleNumber
								+ formateResponseCode(networkResponseCode));
	}

	/**
	 * parsing and modify weibo topic and "@" into blue color
	 */
	public static SpannableString getWeiboContentSpannable(Context context,
			String str) {
		SpannableString ss = new SpannableString(str);
		// Mention
		Matcher matcher = sWeiboUserPattern.matcher(str);
		while (matcher.find()) {
			ss.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.public_text_blue)), matcher.start(),
					matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Topic
		matcher = sWeiboTopicPattern.matcher(ss);
		while (matcher.find()) {
			ss.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.public_text_blue)), matcher.start(),
					matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/**
	 * join user names with spaces, breaking lines so each fits maxWidth.
	 */
	public static String getNameFormattedString(List<String> nameList,
			TextPaint paint, float maxWidth) {
		if (nameList == null || nameList.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		StringBuilder line = new StringBuilder();
		String name;
		int length = nameList.size();
		// line tracks only the current visual line; sb builds the whole result.
		for (int i = 0; i < length; i++) {
			name = nameList.get(i);
			line.append(name);
			line.append(" ");
			// When adding a name pushes the line past maxWidth, a newline goes before that name
			// and the line restarts with it; a name wider than maxWidth on its own still takes a
			// full line.
			if (Layout.getDesiredWidth(line.toString(), paint) > maxWidth) {
				sb.append("\n");
				line.setLength(0);
				line.append(name);
				line.append(" ");
			}
			sb.append(nameList.get(i));
			sb.append(" ");
		}
		// The result keeps a trailing space after the last name.
		return sb.toString();
	}

	/**
	 * system event names, prefixed with the package name.
	 */
	public static String getSysEvent_APP_EXIT(Context tContext) {
		// The suffix is appended with no separator, e.g. package "com.example" gives
		// "com.exampleBC_APP_EXIT"; the methods below build their names the same way.
		String pkgName = tContext.getPackageName();
		return pkgName + "BC_APP_EXIT";
	}

	public static String getSysEvent_USER_LOGIN(Context tContext) {
		String pkgName = tContext.getPackageName();
		return pkgName + "USER_LOGIN";
	}

	public static String getSysEvent_USER_LOGOUT(Context tContext) {
		String pkgName = tContext.getPackageName();
		return pkgName + "USER_LOGOUT";
	}

	public static String getSysEvent_VERSION_CANCLE_NEW(Context tContext) {
		String pkgName = tContext.getPackageName();
		return pkgName + "VERSION_CANCLE_NEW";
	}

	public static String getSysEvent_VERSION_CANCLE_APK_DOWNLOADING(
			Context tContext) {
		String pkgName = tContext.getPackageName();
		return pkgName + "VERSION_CANCLE_APK_DOWNLOADING";
	}
}
