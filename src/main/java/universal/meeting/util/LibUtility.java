/*
 * Static helpers for checking phone numbers, reading the active network's access point, reaching
 * files in the app's files dir, writing byte sizes and reading the version code; URL file names
 * and pictures go through Utility.
 */
package universal.meeting.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

import universal.meeting.BaseApp;

/**
 * Helpers of the app's network and file code. Files named from URLs live in the app's files dir,
 * named as Utility names them, so either class reads what the other wrote.
 */
public class LibUtility {

	/**
	 * Anchored, so the whole string must be "1", one of 3..9 and nine more digits: "13000000000"
	 * matches, "12000000000" and "1300000000" do not.
	 */
	private static final Pattern MOBILE_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * A mainland mobile number: 11 digits starting with 13..19.
	 */
	public static boolean isValidMobPhone(String phone) {
		return phone != null && MOBILE_PHONE.matcher(phone).matches();
	}

	/**
	 * True when the active network is a mobile one on the "cmwap" access point, whose traffic
	 * must go through the operator's proxy.
	 */
	public static boolean isCmwap() {
		ConnectivityManager cm = (ConnectivityManager) BaseApp.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network counts as not cmwap.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& "cmwap".equalsIgnoreCase(info.getExtraInfo());
	}

	public static String getFilenameFromUrl(String url) {
		return Utility.getFilenameFromUrl(url);
	}

	/**
	 * The file of this name in the app's files dir (where openFileOutput writes); null for no name.
	 */
	public static File getFile(String fileName) {
		return fileName == null ? null : new File(BaseApp.getInstance().getFilesDir(), fileName);
	}

	public static boolean deleteFile(String fileName) {
		File file = getFile(fileName);
		// False for a null name, and whenever File.delete fails, including when there is no such
		// file.
		return file != null && file.delete();
	}

	/**
	 * A byte count for people: "512B", "3.4KB", "1.2MB".
	 */
	public static String sizeToString(long bytes) {
		// Example: 512 gives "512B", 3500 gives "3.4KB" and 1258291 gives "1.2MB"; Locale.US keeps
		// the decimal point a dot, and anything larger is still shown in MB.
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", bytes / 1024.0);
		}
		return String.format(Locale.US, "%.1fMB", bytes / (1024.0 * 1024.0));
	}

	public static String getVersionCode() {
		return String.valueOf(BaseApp.S_VERSION_CODE);
	}

	public static Drawable getDrawableFromFile(Context context, String url) {
		return Utility.getDrawableFromFile(context, url);
	}

	public static boolean isPictureExist(Context context, String url) {
		return Utility.isPictureExist(context, url);
	}
}
