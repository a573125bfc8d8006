/*
 * Static helpers for an Android app: a request-keyed text cache in a fixed app-private directory,
 * image loading from the app's files directory, drawing utilities, storage and network checks,
 * formatting of prices, sizes and dates, and month or year differences between two calendars. The
 * class keeps no state beyond its constant paths and public endpoint strings. The text cache
 * helpers share one naming scheme, TEMP_PATH + request + "_" + id, so writers and readers must be
 * given matching arguments. clearTempFile empties that directory except for one protected name.
 * The image helpers resolve names inside Context.getFilesDir(), mapping URLs to names through
 * getFilenameFromUrl.
 */
package universal.meeting.barcode.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utility {
	
	/**
	 * App data root; TEMP_PATH and getFilePath() are both built by appending to it.
	 */
	private static final String  PHONE_PATH = "/data/data/universal.meeting.barcode/";
	
	/**
	 * Slot count for getLevelBitmap: it sets the number of gaps in the strip width and where the
	 * dark fill loop stops.
	 */
	private final static int sMaxLevel = 5;
	
	public final static String TEMP_PATH = PHONE_PATH + "cache/";
	
	private static final String FILE_PATH = "Reader/Files/";
	
	
	/**
	 * Joined as TEMP_PATH + this + "_1" to form the only path clearTempFile keeps.
	 */
	private static String BOOK_MAIN_ACTION ="TODO:";
	
	/**
	 * Content URIs of the telephony carrier table and its preferred-APN row.
	 */
	public static final Uri APN_URI = Uri.parse("content://telephony/carriers");
	public static final Uri CURRENT_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	
	/**
	 * Formal and test variants of the full service URL, the bare host and the GET base URL; public
	 * and non-final, so callers may reassign them.
	 */
	public static String mFormalServiceAddress = "http://portal.example/reader/portalapi";
	public static String mTestServiceAddress = "http://203.0.113.10/reader/portalapi";
	public static String mFormalHostAddress = "portal.example";
	public static String mTestHostAddress = "203.0.113.10";
	public static String mFormalGetAddress = "http://portal.example/reader";
	public static String mTestGetAddress = "http://203.0.113.10/reader";

	
	/**
	 * 动态设置ListView的高度
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		
		// Each row view is built through the adapter and measured with spec 0, which is
		// UNSPECIFIED, so it reports its natural height.
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
	
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n - 1 dividers, e.g. three 40px rows with 2px dividers give 120 + 4 = 124px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	/**
	 * 单位转换
	 * @param priceInfo
	 * @return
	 */
	public static String unitConversion(String priceInfo) {
		double price = 0.0;
		try {
			// Null, "0" or blank input returns "0.00" without parsing.
			if(priceInfo == null || "0".equalsIgnoreCase(priceInfo) || priceInfo.trim().length() == 0){
				priceInfo = "0.00";
				return priceInfo;
			}

			if (priceInfo != null && priceInfo.trim().length() != 0) {
				// Input counts in hundredths: "1234" becomes 12.34; unparsable text becomes 0.0.
				price = Utility.parseDouble(priceInfo, 0.0) / 100;
			}
			// The pattern has no required integer digit, so "50" formats as ".50" and 0.0 as
			// ".00".
			DecimalFormat df = new DecimalFormat("###.00");
			priceInfo = df.format(price);
		} catch (Exception e) {
		}
		return priceInfo;
	}
	
	public static void writeStringToFile(String request, String label, String content){
		String path = getTempPath();
		String fileName;
		// With a null label the file is named by request alone; isFileExist and getStringFromFile
		// always append "_" + id.
		if(label != null){
			fileName = (path + request+ "_" + label);
		} else {
			fileName = (path + request);
		}
		try {
			// FileWriter replaces any existing file; failures such as a missing directory are
			// printed and not reported to the caller.
			FileWriter fw = new FileWriter(fileName);
			fw.write(content);
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isFileExist(String request, String Id){
		boolean flag;
		// 文件夹是否存在
		String path = getTempPath();
		File file = new File(path);
		boolean isCreated = file.exists();
		
		// 是否要写的文件
		String filename = (path + request + "_" + Id);
		File f = new File(filename);
		boolean isFileExist = f.exists();
		
		// True only when both the cache directory and the request_Id file exist.
		flag = (isCreated && isFileExist);
		return flag;
	}
	
	public static String getStringFromFile(String request, String id){
		String message = null;
		String path = getTempPath();
		String filename = (path + request + "_" + id);
		try {
			// Reads the whole file in 128-byte chunks and decodes it as UTF-8; any exception,
			// including a missing file, yields null.
			FileInputStream fin = new FileInputStream(new File(filename));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[128];

			while (true) {
				int ch = fin.read(buf);
				if (ch == -1) {
					break;
				}
				baos.write(buf, 0, ch);
			}
			message = new String(baos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	
	/**
	 * 获取临时文件夹地址
	 * @return
	 */
	public static String getTempPath(){
		return TEMP_PATH;
	}
	
	public static String getFilePath(){
		String path = "";
		path = PHONE_PATH + FILE_PATH;
		return path;
	}
	
	public static void clearTempFile(){
		String path;
		try {
			path = getTempPath();
			File file = new File(path);
			if(file.exists()){
				// Deletes each entry directly in the directory; File.delete fails on a non-empty
				// subdirectory, which is then left in place.
				File[] files = file.listFiles();
				for(int i = 0; i < files.length; i++){
					// Skips the single protected file built in isTempBookMainPagePath.
					if(!isTempBookMainPagePath(files[i].getPath())){
						files[i].delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private static boolean isTempBookMainPagePath(String arg){
		boolean flag = false;
		String mTempBookMainPagePath;
		if(arg != null){
			// Exact string comparison, so the argument must be the same path form that listFiles
			// produces under TEMP_PATH.
			mTempBookMainPagePath = getTempPath() + BOOK_MAIN_ACTION + "_" + "1";
			if(mTempBookMainPagePath.equals(arg)){
				flag = true;
			}
		}
		return flag;
	}
	
	public static boolean isWifiConnected(Context context) {
		WifiManager wm = (WifiManager)context.getSystemService (Context.WIFI_SERVICE);
		// Returns the enabled state of the Wi-Fi radio as reported by WifiManager.
		return wm.isWifiEnabled();
    }
	
	public static boolean isFoodPictureExist(Context aContext, String url) {
		File fileCache =  aContext.getFilesDir();
		// Only the last path segment of the URL is used as the file name inside the files
		// directory.
		String fileName = getFilenameFromUrl(url);
		
		File f = new File(fileCache, fileName);
		return f.exists();
	}
	
	public static Drawable makeShadowDrawable(Drawable dSrc,float shadowRadius) {
		Bitmap rawicon = createBitmapFromDrawable(dSrc);
		
		Paint mBlurPaint = new Paint();
		// Light blue-grey at alpha 150 of 255, about 59% opaque.
		mBlurPaint.setColor(Color.rgb(211, 227, 233));
		mBlurPaint.setAlpha(150);
		mBlurPaint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
		int[] xy = new int[2];

		// extractAlpha returns the blurred alpha mask and writes its offset into xy, because the
		// blur spreads past the source edges.
		Bitmap mask = rawicon.extractAlpha(mBlurPaint, xy);
		// The tinted mask is painted onto the source bitmap itself, so the shadow is clipped to
		// its bounds and drawn over its pixels.
		Canvas canvas = new Canvas(rawicon);
		canvas.drawBitmap(mask, xy[0], xy[1], mBlurPaint);
		Drawable draw = new BitmapDrawable(rawicon);
		return draw;
	}
	
	public static Drawable getDrawableFromFile(Context context, String url) {
		Drawable result = null;
		
		if(url == null || context == null) return null;
		
		File fileCache =  context.getFilesDir();
		String fileName = getFilenameFromUrl(url);
		
		File file = new File(fileCache, fileName);
		if(!file.exists()) return null;
		
		InputStream in = null;
		try {
			in = context.openFileInput(file.getName());
			byte[] buf = new byte[4096];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// n starts at 0, so the first write is empty; later passes copy each chunk until read
			// returns -1.
			for(int n = 0; n != -1; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
			byte[] portraitBytes = out.toByteArray();
			out.flush();
			out.close();
		
			// Bytes that do not decode make decodeByteArray return null; an IOException leaves
			// result null.
			result = new BitmapDrawable(BitmapFactory.decodeByteArray(portraitBytes, 0, portraitBytes.length));

		} catch (IOException e) {
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		
		return result;
	}
	
	public static Bitmap getBitmapFromFile(Context context, String name) {
		Bitmap result = null;
		
		// Takes the file name directly, unlike getDrawableFromFile, which derives it from a URL.
		if(name == null || context == null) return null;
		
		
		File fileCache =  context.getFilesDir();
		
		File file = new File(fileCache, name);
		if(!file.exists()) return null;
		
		InputStream in = null;
		try {
			in = context.openFileInput(file.getName());
			byte[] buf = new byte[4096];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for(int n = 0; n != -1; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
			byte[] portraitBytes = out.toByteArray();
			out.flush();
			out.close();
			// Default options decode at full size with no sampling.
			BitmapFactory.Options ops = new BitmapFactory.Options();
			result = BitmapFactory.decodeByteArray(portraitBytes, 0, portraitBytes.length,ops);

		} catch (IOException e) {
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		
		return result;
	}
	
	public static boolean isDrawableFileExit(Context context, String name) {
		if(name == null || context == null) return false;
		
		File fileCache =  context.getFilesDir();
		File file = new File(fileCache, name);
		return file.exists();
	}
	
	public static File getDownloadFile(Context context, String name) {
		if(name == null || context == null) return null;
		
		File fileCache =  context.getFilesDir();
		File file = new File(fileCache, name);
		// Null when the name is null or the file is absent, so callers must check before use.
		if(!file.exists()) return null;
		return file;
	}
	
	public static void deleteApkDownLoadFile(Context context, String name) {
		if(name == null || context == null) return;
		
		File fileCache =  context.getFilesDir();
		File file = new File(fileCache, name);
		if (file.exists()) {
			file.delete();
		}
	}
	
	public static void clearDataFiles(Context context) {
		File fileCache =  context.getFilesDir();
		File files[] = fileCache.listFiles();
		// Removes only regular files at the top level of the files directory; subdirectories are
		// kept.
		if (files != null) {
			for (int i=0; i<files.length; i++) {
				if (files[i].isFile()) files[i].delete();
			}
		}
	}
	
	public static void requestLogin(Activity activity, int requestCode) {

	}
	
	public static String getSystemDate(){
		
		// Four-digit year, two-digit month and day joined by slashes, in the default time zone.
		SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("yyyy/MM/dd");       
		String   date   =   sDateFormat.format(new   Date());
		
		return date;
	}
	
	public static boolean isTypefaceExist(Context context){
		File f = new File(context.getFilesDir(), "mmfont.ttc");
		boolean exist = f.exists();
		
		return exist;
	}
	
	public static String getFilenameFromUrl(String url) {
		if(url == null || url.length() == 0) return null;
		
		// "a/b/c.png" gives "c.png"; a trailing slash gives ""; a string without a slash is
		// returned unchanged.
		int index = url.lastIndexOf("/");
		if(index >= 0) {
			return url.substring(index + 1);
		}
		return url;
	}
	
	public static String getQAFormatString(String str){
		if(str == null) return null;
		
		// CRLF pairs are removed before lone LF; a lone CR is kept.
		str = str.replace("\r\n", "");
		str = str.replace("\n", "");
		
		return str;
	}
	
	public static Bitmap getLevelBitmap(Context context, float currentLevel, int maxLevel, int lightImageId, int halfImageId, int darkImageId){
		
		BitmapDrawable mLevelLight = (BitmapDrawable)context.getResources().getDrawable(lightImageId);
		BitmapDrawable mLevelDark = (BitmapDrawable)context.getResources().getDrawable(darkImageId);
		BitmapDrawable mLevelHalf = (BitmapDrawable)context.getResources().getDrawable(halfImageId);
		
		int height = mLevelLight.getIntrinsicHeight();
		// Five icon widths plus four 3px gaps, e.g. 20px icons give 100 + 12 = 112px; the height
		// comes from the light icon.
		int width = mLevelLight.getIntrinsicWidth() * 5 + (sMaxLevel - 1) * 3;
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		// A level outside (-1, 5] yields a blank transparent strip.
		if(!(currentLevel > -1 && currentLevel <= sMaxLevel))
			return bitmap;
		
		// Truncates toward zero; for -0.5 this gives 0, and the non-zero fraction then draws a
		// half icon in slot 0.
		int maxFullLevel = (int)currentLevel;
		
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		Bitmap lightBitmap = mLevelLight.getBitmap();
		Bitmap darkBitmap = mLevelDark.getBitmap();
		Bitmap halfBitmap = mLevelHalf.getBitmap();
		int index = 0;
		// For 3.5: light icons at slots 0 to 2, half at slot 3, dark at slot 4; slot x is index *
		// (width + 3).
		for(index = 0; index < maxFullLevel; index ++){
			canvas.drawBitmap(lightBitmap, index * lightBitmap.getWidth() + index * 3 , 0, p);
		}
		if(currentLevel - maxFullLevel != 0){
			canvas.drawBitmap(halfBitmap, index * halfBitmap.getWidth() + index * 3 , 0, p);
			index ++;
		}
		for(; index < sMaxLevel; index ++){
			canvas.drawBitmap(darkBitmap, index * darkBitmap.getWidth() + index * 3 , 0, p);
		}
		
		return bitmap;
		
		
	}
	
	public static Bitmap createBitmapFromDrawable(Drawable drwSrc) {
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		// Sized by intrinsic dimensions; drawables that report -1, such as plain colors, make
		// createBitmap throw.
		Bitmap btRes = Bitmap.createBitmap(drwSrc.getIntrinsicWidth(),
				drwSrc.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(btRes);
		// Drawable.draw paints within its bounds, so they must be set to the full bitmap first.
		drwSrc.setBounds(0, 0, drwSrc.getIntrinsicWidth(),
				drwSrc.getIntrinsicHeight());
		drwSrc.draw(canvas);
		return btRes;
	}
	
	public final static String sizeToString(long size) {
	    // KB uses integer division by 1024 below 1,024,000 bytes, e.g. 1536 gives "1KB"; 1,030,000
	    // gives "0.98MB". The default locale sets the decimal separator.
	    if (size < 0) {
	        return "";
	    } else if (size == 0) {
	        return "0";
	    } else if (size < 1024) {
	        return String.valueOf(size) + "B";
	    } else if (size < 1024*1000) {
	        return String.format("%dKB", size/1024);
	    } else {
	        return String.format("%.2fMB", (double)size/(1024*1024));
	    }
	}
	
	public static boolean IsCanUseSdCard() {
	     try {
	      // Only MEDIA_MOUNTED counts; a read-only mount returns false.
	      return Environment.getExternalStorageState().equals(
	        android.os.Environment.MEDIA_MOUNTED);
	     } catch (Exception e) {
	      e.printStackTrace();
	     }
	     return false;
    }
	
	public static boolean isSDCardSpaceEnough(long usesize){
		boolean flag = false;
		
		if(IsCanUseSdCard()){
			String storage = Environment.getExternalStorageDirectory().toString();

			StatFs fs = new StatFs(storage);
			// The cast to long makes the multiplication 64-bit so large cards do not overflow int;
			// the check needs strictly more space than usesize.
			long availiblesize = fs.getAvailableBlocks() * (long) fs.getBlockSize();
			if(availiblesize > usesize){
				flag = true;
			}
		}
		return flag;
	}
	
	public static boolean CopyFile(String srcFile, String dstFile){
		
		boolean flag = true;
		
		// Upper bound on bytes moved per loop pass.
		int maxCount = 1048891;  
	   
		int readCount = 0;
		FileInputStream input = null;
		FileOutputStream output = null;
		FileChannel channelSrc = null;
		FileChannel channelDest = null;
		try {
			input = new FileInputStream(srcFile);
			output = new FileOutputStream(dstFile);
			
			channelSrc = input.getChannel();
			channelDest = output.getChannel();
			// Each read advances the source position, which ends the loop once the file has been
			// fully copied.
			while(channelSrc.position() < channelSrc.size()){
				if((channelSrc.size() - channelSrc.position()) < maxCount){
					readCount = (int) (channelSrc.size() - channelSrc.position());
				} else{
					readCount = maxCount; //如果大于缓冲区，按缓冲区读取，超出的部分在下次循环中读取  
				}
				// A fresh direct buffer for each chunk, sized to the remaining bytes so the last
				// chunk fits exactly.
				ByteBuffer buff = ByteBuffer.allocateDirect(readCount);
				channelSrc.read(buff);
				buff.flip();
				channelDest.write(buff);
				// force(false) flushes file content, not metadata, to storage after every chunk.
				channelDest.force(false);
			}
			
			// On success everything is closed here; on an IOException the method returns false and
			// the finally block closes any channel still open.
			input.close();
			output.close();
			channelSrc.close();
			channelDest.close();
		} catch (IOException e) {
			flag = false;
			e.printStackTrace();
		} finally { // 在finally中关闭通道 
            try { 
                if (channelSrc != null && channelSrc.isOpen()) { 
                    	channelSrc.close(); 
                } 
                if (channelDest != null && channelDest.isOpen()) { 
                    	channelDest.close(); 
                } 
            } catch (IOException e) { 
                e.printStackTrace(); 
            } 
		}
		return flag;
	}
	
	public static boolean isNetworkConnected(Context context){
		boolean flag = false;
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Either network type in CONNECTED or CONNECTING counts; a type the device lacks gives a
		// null state and is ignored.
		NetworkInfo mobileInfo = conMan.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
		NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
		NetworkInfo wifiInfo = conMan.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
		NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
		if(mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING){
			flag = true;
		} else if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING){
			flag = true;
		}
		
			
		return flag;
	}
	
	public static boolean isOPhone(){
		boolean flag = false;
		try {
			// True only if this class can be loaded at runtime.
			Class.forName( "oms.content.Action" );
			flag = true;
		} catch (ClassNotFoundException e) {
		}

		return flag;
	}
	
	public static String replaceCharWithEntity(String data) {
		// "&" is escaped first so the entities added afterwards are not escaped again: "<" becomes
		// "&lt;", not "&amp;lt;".
		return data.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").
			replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
	}
	
	public static double parseDouble(String str, double ev) {
		try {
			// Any failure, including null input, returns the fallback ev.
			ev = Double.parseDouble(str);
		} catch (Exception e) {
		}
		return ev;
	}
	
	public static int getDifferYear(Calendar startCalendar, Calendar endCalendar){
		int differMonth=getDifferMonth(startCalendar,endCalendar);
		
		// Integer division truncates, so 23 months give 1 year.
		int differYear=differMonth/12;
		
		return differYear;
	}
	
	/**
	 * 只精确到月，不考虑日
	 * @param startCalendar
	 * @param endCalendar
	 * @return
	 */
	public static int getDifferMonth(Calendar startCalendar, Calendar endCalendar){
		//同年、日期一样、时分秒不一样：不影响
		Calendar tempCalendar=Calendar.getInstance();
		tempCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
		// tempCalendar is the day after end; if that falls on day 1, end is the last day of its
		// month.
		tempCalendar.add(Calendar.DAY_OF_MONTH, 1);
		
		int years = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
		int months = endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH);
		// Start on day 1 of month 0 and end on the last day of month 2 of the same year counts 2 +
		// 1 = 3 whole months inclusive.
		if(startCalendar.get(Calendar.DAY_OF_MONTH) == 1 && tempCalendar.get(Calendar.DAY_OF_MONTH) == 1){
			return years * 12 + months + 1;
		}else if(startCalendar.get(Calendar.DAY_OF_MONTH) != 1 && tempCalendar.get(Calendar.DAY_OF_MONTH) == 1){
			return years * 12 + months;
		}else if(startCalendar.get(Calendar.DAY_OF_MONTH) == 1 && tempCalendar.get(Calendar.DAY_OF_MONTH) != 1){
			return years * 12 + months;
		}else{
			// Neither end aligned: a total below 1 returns 0, otherwise the plain difference.
			if((years * 12 + months - 1) < 0){
				return 0;
			}else{
				return years * 12 + months ;
			}
		}
	}
	
	public static int[] getScreenWh(Context context){
		int[] result = new int[2];
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// Index 0 holds the height and index 1 the width, in that order.
		result[0] = dm.heightPixels;
		result[1] = dm.widthPixels;
		return result;
	}
	
	@SuppressWarnings("deprecation")
	public static void copyToClipboard(Context context, String content) {		
		// Uses the deprecated text ClipboardManager; setText replaces the current clipboard
		// contents.
		ClipboardManager clip = (ClipboardManager)context.getSystemService(context.CLIPBOARD_SERVICE);
		clip.setText(content);
		
	}
	
	public static Bitmap getBitmapFromByalum(Context mContext, Intent data){
		
		// Decodes the content at the Intent's data URI through the ContentResolver; a missing file
		// returns null.
		Uri uri = data.getData();
		ContentResolver cr = mContext.getContentResolver();
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri));
		} catch (FileNotFoundException e) {
		}
		return bitmap;
	} 

	public static Bitmap getBitmapFromPhotoG(Intent data) {
		Bundle bundle = data.getExtras();
		data.toURI();
		
		// Returns the bitmap in the "data" extra; the other extras read here are not returned.
		Bitmap bitMap = (Bitmap) bundle.get("data");
		String s1 = (String) bundle.get("uri");
		Uri uri1  = (Uri) bundle.get("output");
		return bitMap;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		Bitmap bitmapOrg = bitmap;

		int width = bitmapOrg.getWidth();

		int height = bitmapOrg.getHeight();

//		计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
//		取得想要的图片的matrix参数
		Matrix matrix = new Matrix();
		// createBitmap applies the matrix with filtering on, giving a smoothed result.
		matrix.postScale(scaleWidth, scaleHeight);

//		得到新的图片
		Bitmap resizedBitmap = Bitmap
				.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);

		return resizedBitmap;
	}
	
	public static String getLatestImage(Context mContext) {
		String latestImage = null;
		ContentResolver cr = mContext.getContentResolver();
		String[] items = { MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.DATA };
		// Sorting by _ID descending puts the highest ID first, and that row counts as the latest
		// image.
		Cursor cursor = cr.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, items, null,
				null, (MediaStore.Images.ImageColumns._ID + " desc"));
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			cursor.moveToFirst();

			// Column 1 is DATA in the projection, i.e. the stored path; no rows or a null cursor
			// leave the result null.
			if (!cursor.isAfterLast()) 
				latestImage = cursor.getString(1);
		}
		return latestImage;
	}
	
	public static void hideInputMehtod(View v){
		// The keyboard is hidden for the window the view is attached to, found through its window
		// token.
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
	}
	
	
			

}
