/*
 * Caches downloaded images at three levels: soft references in memory, files on disk, and a SQLite
 * table that maps each server URL to its file's directory and name. loadBitmap checks memory first
 * and then, in persistent mode, the recorded file. On a miss it returns null and hands the request
 * to a single PicFetcher. That fetcher reads the disk record again or downloads the image, XORs
 * the first bytes with ENCRYPTION_KEY before writing, records the path, puts the decoded bitmap in
 * memory and calls the listener. It then starts the next queued request, so only one download is
 * active at a time; onPause and onResume stop and restart that chain.
 */
package universal.meeting.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;

import universal.meeting.http.HttpBaseTask;

/**
 * 图片缓存类。
 * 1.内存中采用SoftReference持有已加载的图片；
 * 2.下载的图片写入本地目录或应用缓存目录，并在数据库中记录其路径。
 */
public class PicPool {

	private static final MyLogger sLogger = MyLogger.getLogger("PicPool");

	/**
	 * The one active download task, or null when idle; loadBitmap, onPause, onResume and
	 * onPostExecute all test and replace it, and that is how the pool keeps to a single fetch at a
	 * time.
	 */
	private PicFetcher mPicFetcher;

	/**
	 * The TreeMap orders keys by URLIndex.compareTo, not equals, so two requests for one URL whose
	 * width times height match (100x200 and 200x100) share a single entry.
	 */
	private TreeMap<URLIndex, SoftReference<Bitmap>> mMemoryCache = new TreeMap<URLIndex, SoftReference<Bitmap>>();

	/**
	 * Requests waiting for the fetcher; both loadBitmap and onPause push to the front and
	 * removeFirst takes from the front, so the newest request is fetched next.
	 */
	private LinkedList<URLIndex> mURLQueue = new LinkedList<URLIndex>();

	private PicLocalNameGenerator mNameGenerator;

	private PicLoadListener mPicListener;

	/**
	 * A reusable lookup key that every loadBitmap call overwrites; it must never be stored in the
	 * cache or queue, which is why new URLIndex objects are built before put and addFirst.
	 */
	private URLIndex mURLIndexTemp = new URLIndex();

	private Context mContext;

	/**
	 * Target directory for persistent downloads; when empty, DEFAULT_LOCAL_DIR is used, and cache
	 * mode ignores it.
	 */
	private String mLocalPath;

	private boolean mPaused = false;

	private static final String ENCRYPTION_KEY = "ABCDEF";

	/**
	 * Ends with a separator, so appending a bare file name gives a full path.
	 */
	private static final String DEFAULT_LOCAL_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "PicPool" + File.separator;
	/**
	 * true selects the local_pic table and the external or custom directory; false selects
	 * cache_pic and the app cache directory, for both lookups and writes.
	 */
	private boolean mSerilizeable;

	/**
	 * The application context is kept, so the pool does not hold on to the caller's Activity or
	 * Service.
	 */
	public PicPool(Context tContext, boolean tSeri) {
		mContext = tContext.getApplicationContext();
		mSerilizeable = tSeri;

	}

	/**
	 * 获取本地图片地址
	 * 
	 * @param tContext
	 * @param btURL
	 * @return
	 */
	public static String getLocalPicPathByUrl(Context tContext, String btURL) {
		// Only the first row matching the URL is used; the result is null when no row exists.
		SQLiteDatabase readDB = PicDatabaseHelper.getInstance(tContext)
				.getReadableDatabase();
		String rawSQL = "SELECT local_path,file_name  FROM "
				+ PicDatabaseHelper.DB_TABLE_LOCAL_PIC + " WHERE "
				+ PicDatabaseHelper.COLUM_NAME_SERVER_URL + " = ?";
		Cursor c = readDB.rawQuery(rawSQL,
				new String[] { String.valueOf(btURL) });
		String strRes = null;
		if (c.moveToFirst()) {
			String local_path = c.getString(c
					.getColumnIndex(PicDatabaseHelper.COLUM_NAME_LOCAL_PATH));
			String file_name = c.getString(c
					.getColumnIndex(PicDatabaseHelper.COLUM_NAME_FILE_NAME));
			// Rows written through splitAbsFilePath hold a directory with no trailing separator,
			// while DEFAULT_LOCAL_DIR has one, so both forms are joined here without doubling it.
			if (local_path.endsWith(File.separator)) {
				strRes = local_path + file_name;
			} else {
				strRes = local_path + File.separator + file_name;
			}
		}
		c.close();
		return strRes;
	}

	/**
	 * 获取缓存图片地址
	 * 
	 * @param tContext
	 * @param btURL
	 * @return
	 */
	public static String getCachePicPathByUrl(Context tContext, String btURL) {
		SQLiteDatabase readDB = PicDatabaseHelper.getInstance(tContext)
				.getReadableDatabase();
		String rawSQL = "SELECT local_path,file_name  FROM "
				+ PicDatabaseHelper.DB_TABLE_CACHE_PIC + " WHERE "
				+ PicDatabaseHelper.COLUM_NAME_SERVER_URL + " = ?";
		Cursor c = readDB.rawQuery(rawSQL,
				new String[] { String.valueOf(btURL) });
		String strRes = null;
		if (c.moveToFirst()) {
			String local_path = c.getString(c
					.getColumnIndex(PicDatabaseHelper.COLUM_NAME_LOCAL_PATH));
			String file_name = c.getString(c
					.getColumnIndex(PicDatabaseHelper.COLUM_NAME_FILE_NAME));
			if (local_path.endsWith(File.separator)) {
				strRes = local_path + file_name;
			} else {
				strRes = local_path + File.separator + file_name;
			}
		}
		c.close();
		return strRes;
	}

	/**
	 * With autoDeleteLocalFile false, every row for the URL is removed and the files stay on disk;
	 * with true, only the first matching row is removed, by its _id, together with its file.
	 */
	public static void delLocalPicByUrl(Context tContext, String url,
			boolean autoDeleteLocalFile) {
		if (url != null) {
			SQLiteDatabase writeDB = PicDatabaseHelper.getInstance(tContext)
					.getWritableDatabase();
			if (!autoDeleteLocalFile) {
				writeDB.delete(PicDatabaseHelper.DB_TABLE_LOCAL_PIC,
						PicDatabaseHelper.COLUM_NAME_SERVER_URL + "=?",
						new String[] { url });
			} else {
				// The _id is selected so that the delete below targets exactly the row whose file
				// was just removed.
				String rawSQL = "SELECT "
						+ PicDatabaseHelper.DB_COLUMN_IDENTITY + ","
						+ PicDatabaseHelper.COLUM_NAME_LOCAL_PATH + ","
						+ PicDatabaseHelper.COLUM_NAME_FILE_NAME + "  FROM "
						+ PicDatabaseHelper.DB_TABLE_LOCAL_PIC + " WHERE "
						+ PicDatabaseHelper.COLUM_NAME_SERVER_URL + " = ?";
				Cursor c = writeDB.rawQuery(rawSQL, new String[] { url });
				if (c.moveToFirst()) {
					String local_path = c
							.getString(c
									.getColumnIndex(PicDatabaseHelper.COLUM_NAME_LOCAL_PATH));
					String file_name = c
							.getString(c
									.getColumnIndex(PicDatabaseHelper.COLUM_NAME_FILE_NAME));
					File fLocal = new File(local_path, file_name);
					if (fLocal.exists()) {
						fLocal.delete();
					}
					writeDB.delete(
							PicDatabaseHelper.DB_TABLE_LOCAL_PIC,
							PicDatabaseHelper.DB_COLUMN_IDENTITY + "=?",
							new String[] { c.getString(c
									.getColumnIndex(PicDatabaseHelper.DB_COLUMN_IDENTITY)) });
				}
				c.close();
			}
		}
	}

	/**
	 * Same as delLocalPicByUrl, but against the cache_pic table.
	 */
	private static void delCachePicByUrl(Context tContext, String url,
			boolean autoDeleteLocalFile) {
		if (url != null) {
			SQLiteDatabase writeDB = PicDatabaseHelper.getInstance(tContext)
					.getWritableDatabase();
			if (!autoDeleteLocalFile) {
				writeDB.delete(PicDatabaseHelper.DB_TABLE_CACHE_PIC,
						PicDatabaseHelper.COLUM_NAME_SERVER_URL + "=?",
						new String[] { url });
			} else {
				String rawSQL = "SELECT "
						+ PicDatabaseHelper.DB_COLUMN_IDENTITY + ","
						+ PicDatabaseHelper.COLUM_NAME_LOCAL_PATH + ","
						+ PicDatabaseHelper.COLUM_NAME_FILE_NAME + "  FROM "
						+ PicDatabaseHelper.DB_TABLE_CACHE_PIC + " WHERE "
						+ PicDatabaseHelper.COLUM_NAME_SERVER_URL + " = ?";
				Cursor c = writeDB.rawQuery(rawSQL, new String[] { url });
				if (c.moveToFirst()) {
					String local_path = c
							.getString(c
									.getColumnIndex(PicDatabaseHelper.COLUM_NAME_LOCAL_PATH));
					String file_name = c
							.getString(c
									.getColumnIndex(PicDatabaseHelper.COLUM_NAME_FILE_NAME));
					File fLocal = new File(local_path, file_name);
					if (fLocal.exists()) {
						fLocal.delete();
					}
					writeDB.delete(
							PicDatabaseHelper.DB_TABLE_CACHE_PIC,
							PicDatabaseHelper.DB_COLUMN_IDENTITY + "=?",
							new String[] { c.getString(c
									.getColumnIndex(PicDatabaseHelper.DB_COLUMN_IDENTITY)) });
				}
				c.close();
			}
		}
	}

	/**
	 * Inserts or updates the URL's row in local_pic; a null saveTime means now. If the row already
	 * points at the same absolute path, nothing changes. If it points elsewhere, the old file is
	 * deleted first, so one URL keeps at most one file on disk.
	 */
	public static void savePicUrlToLocalPath(Context tContext, String url,
			String localPathAndName, Long saveTime) {
		long operTime;
		if (saveTime != null) {
			operTime = saveTime;
		} else {
			operTime = System.currentTimeMillis();
		}

		SQLiteDatabase writeDB = PicDatabaseHelper.getInstance(tContext)
				.getWritableDatabase();

		Cursor c = writeDB.query(PicDatabaseHelper.DB_TABLE_LOCAL_PIC,
				new String[] { PicDatabaseHelper.DB_COLUMN_IDENTITY,
						PicDatabaseHelper.COLUM_NAME_LOCAL_PATH,
						PicDatabaseHelper.COLUM_NAME_FILE_NAME },
				PicDatabaseHelper.COLUM_NAME_SERVER_URL + "=?",
				new String[] { url }, null, null, null);

		if (c.moveToFirst()) {
			String local_path = c.getString(c
					.getColumnIndex(PicDatabaseHelper.COLUM_NAME_LOCAL_PATH));
			String file_name = c.getString(c
					.getColumnIndex(PicDatabaseHelper.COLUM_NAME_FILE_NAME));
			String absPath;
			if (local_path.endsWith(File.separator)) {
				absPath = local_path + file_name;
			} else {
				absPath = local_path + File.separator + file_name;
			}
			// absPath is rebuilt in the same way as getLocalPicPathByUrl, so an unchanged path
			// compares equal and the file is left alone.
			if (TextUtils.equals(absPath, localPathAndName)) {
				c.close();
			} else {
				File fLocal = new File(local_path, file_name);
				if (fLocal.exists()) {
					fLocal.delete();
				}

				ContentValues cv = new ContentValues();
				// For example "/sdcard/PicPool/1.jpg" splits into "/sdcard/PicPool" and "1.jpg"; a
				// string with no separator gives null, so it is stored whole as the file name
				// under DEFAULT_LOCAL_DIR.
				String[] pathAndName = splitAbsFilePath(localPathAndName);
				if (pathAndName == null || pathAndName.length < 2) {
					cv.put(PicDatabaseHelper.COLUM_NAME_LOCAL_PATH,
							DEFAULT_LOCAL_DIR);
					cv.put(PicDatabaseHelper.COLUM_NAME_FILE_NAME,
							localPathAndName);
				} else {
					cv.put(PicDatabaseHelper.COLUM_NAME_LOCAL_PATH,
							pathAndName[0]);
					cv.put(PicDatabaseHelper.COLUM_NAME_FILE_NAME,
							pathAndName[1]);
				}
				cv.put(PicDatabaseHelper.COLUM_NAME_SAVE_TIME, operTime);
				int updateRes = writeDB.update(PicDatabaseHelper.DB_TABLE_LOCAL_PIC, cv,
						PicDatabaseHelper.DB_COLUMN_IDENTITY + "=?",
						new String[] { c.getString(c
								.getColumnIndex(PicDatabaseHelper.DB_COLUMN_IDENTITY)) });
				sLogger.d("savePicUrlToLocalPath, update exist local file name: "
						+ localPathAndName + " res: " + updateRes);
				c.close();
			}
		} else {
			// No row exists for this URL, so a new row is inserted; only this branch writes
			// server_url, because the update branch keeps the existing value.
			ContentValues cv = new ContentValues();
			String[] pathAndName = splitAbsFilePath(localPathAndName);
			if (pathAndName == null || pathAndName.length < 2) {
				cv.put(PicDatabaseHelper.COLUM_NAME_LOCAL_PATH, DEFAULT_LOCAL_DIR);
				cv.put(PicDatabaseHelper.COLUM_NAME_FILE_NAME, localPathAndName);
			} else {
				cv.put(PicDatabaseHelper.COLUM_NAME_LOCAL_PATH, pathAndName[0]);
				cv.put(PicDatabaseHelper.COLUM_NAME_FILE_NAME, pathAndName[1]);
			}
			cv.put(PicDatabaseHelper.COLUM_NAME_SERVER_URL, url);
			cv.put(PicDatabaseHelper.COLUM_NAME_SAVE_TIME, operTime);
			long insertRes = writeDB.insert(PicDatabaseHelper.DB_TABLE_LOCAL_PIC, "",
					cv);
			sLogger.d("savePicUrlToLocalPath, add new file: " + localPathAndName
					+ " res: " + insertRes);
		}
	}

	/**
	 * The cache_pic twin of savePicUrlToLocalPath; its fallback directory for a bare file name is
	 * the app cache directory instead of DEFAULT_LOCAL_DIR.
	 */
	private static void savePicUrlToCachePath(Context tContext, String url,
			String localPathAndName, Long saveTime) {
		long operTime;
		if (saveTime != null) {
			operTime = saveTime;
		} else {
			operTime = System.currentTimeMillis();
		}

		SQLiteDatabase writeDB = PicDatabaseHelper.getInstance(tContext)
				.getWritableDatabase();

		Cursor c = writeDB.query(PicDatabaseHelper.DB_TABLE_CACHE_PIC,
				new String[] { PicDatabaseHelper.DB_COLUMN_IDENTITY,
						PicDatabaseHelper.COLUM_NAME_LOCAL_PATH,
						PicDatabaseHelper.COLUM_NAME_FILE_NAME },
				PicDatabaseHelper.COLUM_NAME_SERVER_URL + "=?",
				new String[] { url }, null, null, null);

		if (c.moveToFirst()) {
			String local_path = c.getString(c
					.getColumnIndex(PicDatabaseHelper.COLUM_NAME_LOCAL_PATH));
			String file_name = c.getString(c
					.getColumnIndex(PicDatabaseHelper.COLUM_NAME_FILE_NAME));
			String absPath;
			if (local_path.endsWith(File.separator)) {
				absPath = local_path + file_name;
			} else {
				absPath = local_path + File.separator + file_name;
			}
			if (TextUtils.equals(absPath, localPathAndName)) {
				c.close();
			} else {
				File fLocal = new File(local_path, file_name);
				if (fLocal.exists()) {
					fLocal.delete();
				}

				ContentValues cv = new ContentValues();
				String[] pathAndName = splitAbsFilePath(localPathAndName);
				if (pathAndName == null || pathAndName.length < 2) {
					cv.put(PicDatabaseHelper.COLUM_NAME_LOCAL_PATH, tContext
							.getCacheDir().getAbsolutePath());
					cv.put(PicDatabaseHelper.COLUM_NAME_FILE_NAME,
							localPathAndName);
				} else {
					cv.put(PicDatabaseHelper.COLUM_NAME_LOCAL_PATH,
							pathAndName[0]);
					cv.put(PicDatabaseHelper.COLUM_NAME_FILE_NAME,
							pathAndName[1]);
				}
				cv.put(PicDatabaseHelper.COLUM_NAME_SAVE_TIME, operTime);
				int updateRes = writeDB.update(PicDatabaseHelper.DB_TABLE_CACHE_PIC, cv,
						PicDatabaseHelper.DB_COLUMN_IDENTITY + "=?",
						new String[] { c.getString(c
								.getColumnIndex(PicDatabaseHelper.DB_COLUMN_IDENTITY)) });
				sLogger.d("savePicUrlToLocalPath, update exist local file name: "
						+ localPathAndName + " res: " + updateRes);
				c.close();
			}
		} else {
			ContentValues cv = new ContentValues();
			String[] pathAndName = splitAbsFilePath(localPathAndName);
			if (pathAndName == null || pathAndName.length < 2) {
				cv.put(PicDatabaseHelper.COLUM_NAME_LOCAL_PATH, tContext
						.getCacheDir().getAbsolutePath());
				cv.put(PicDatabaseHelper.COLUM_NAME_FILE_NAME, localPathAndName);
			} else {
				cv.put(PicDatabaseHelper.COLUM_NAME_LOCAL_PATH, pathAndName[0]);
				cv.put(PicDatabaseHelper.COLUM_NAME_FILE_NAME, pathAndName[1]);
			}
			cv.put(PicDatabaseHelper.COLUM_NAME_SERVER_URL, url);
			cv.put(PicDatabaseHelper.COLUM_NAME_SAVE_TIME, operTime);
			long insertRes = writeDB.insert(PicDatabaseHelper.DB_TABLE_CACHE_PIC, "",
					cv);
			sLogger.d("savePicUrlToCachePath, add new file: " + localPathAndName
					+ " res: " + insertRes);
		}
	}

	/**
	 * Splits at the last separator into {directory, name}; for "/a/b.png" it gives {"/a",
	 * "b.png"}, and for "/x.png" it gives {"", "x.png"}. It returns null for null input or a
	 * string without a separator.
	 */
	private static String[] splitAbsFilePath(String absPath) {
		String[] ss = null;
		if (absPath == null) {
			return ss;
		}
		int sepIndex = absPath.lastIndexOf(File.separator);
		if (sepIndex >= 0) {
			ss = new String[] { absPath.substring(0, sepIndex),
					absPath.substring(sepIndex + 1, absPath.length()) };
		}
		return ss;
	}

	/**
	 * Reads the whole file into a buffer sized by file.length() and decodes it through
	 * makeBitmapFromBuffer, which reverses the XOR applied when the file was written. It returns
	 * null when the path or context is null or the file does not exist.
	 */
	public static Bitmap makeBitmapFromFile(Context context, String filePath,
			int width, int height) {
		Bitmap bitmap = null;
		sLogger.i("getBitmapFromFile size:" + width + "," + height);
		if (filePath == null || context == null)
			return null;
		File file = new File(filePath);
		if (file.exists()) {
			long decodeSize = file.length();
			byte[] fileBuffer = new byte[(int) decodeSize];

			try {
				FileInputStream fis = new FileInputStream(file);
				fis.read(fileBuffer);
				fis.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			bitmap = makeBitmapFromBuffer(fileBuffer, width, height);
		}

		return bitmap;
	}

	/**
	 * The buffer is changed in place: XOR is its own inverse, so a stored buffer becomes plain
	 * image bytes here, and the caller's array no longer holds the stored form afterward.
	 */
	public static Bitmap makeBitmapFromBuffer(byte[] bBuffer, int width,
			int height) {
		long decodeSize = bBuffer.length;
		byte[] keyBuffer = ENCRYPTION_KEY.getBytes();
		// Only the first min(length, key length) bytes are touched, so data shorter than the key
		// is processed only up to its own end.
		if (decodeSize > keyBuffer.length) {
			decodeSize = keyBuffer.length;
		}

		// 开头几个字节与密钥异或，还原混淆过的图片数据
		for (int i = 0; i < decodeSize; i++) {
			bBuffer[i] = (byte) (bBuffer[i] ^ keyBuffer[i]);
		}

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass fills only outWidth and outHeight, and no pixels
		// are allocated.
		BitmapFactory.decodeByteArray(bBuffer, 0, bBuffer.length, o);

		// A size of zero or less means the image's own size; a larger request is clamped down, so
		// the ratios below are at least 1 for a valid image.
		width = width <= 0 ? o.outWidth : (o.outWidth < width ? o.outWidth
				: width);
		height = height <= 0 ? o.outHeight : (o.outHeight < height ? o.outHeight
				: height);

		// Both operands are ints, so the division truncates; for a 1000x800 image with a 300x300
		// request, width gives 3 and height gives 2, and the larger value, 3, wins.
		int be = Math.round(o.outWidth / width);

		if (be < Math.round(o.outHeight / height)) {
			be = Math.round(o.outHeight / height);
		}

		// 找到最接近的2的倍数，同时比be小
		int temp = 2;
		// The loop stops at the first power of two not below be, and halving it gives the largest
		// power of two strictly below be, or 1 for be=1. For example be=3 gives temp 4 and sample
		// 2; be=4 also gives sample 2; be=5 gives sample 4.
		if (be > 0) {
			while (temp < be) {
				temp *= 2;
			}

			be = temp / 2;
		} else {
			be = 1;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = be;
		// Decodes with the power-of-two sample size from above, so 1000x800 at sample 2 comes out
		// about 500x400, with purgeable and input-shareable options set.
		o2.inPurgeable = true;
		o2.inInputShareable = true;
		o2.inJustDecodeBounds = false;
		sLogger.i("options.inSampleSize" + o2.inSampleSize);
		return BitmapFactory.decodeByteArray(bBuffer, 0, bBuffer.length, o2);
	}

	private static String getUrlFileType(String url) {
		String s = null;
		if (url == null || url.length() == 0) {
			return s;
		}
		String totalName;
		int index1 = url.lastIndexOf("/");
		if (index1 < 0) {
			totalName = url;
		} else {
			totalName = url.substring(index1 + 1);
		}

		index1 = totalName.lastIndexOf(".");
		if (index1 >= 0) {
			s = totalName.substring(index1 + 1);
		}

		return s;
	}

	public void setPicLoadListener(PicLoadListener tPicListener) {
		mPicListener = tPicListener;
	}

	public void setPicNameGenerator(PicLocalNameGenerator tGenerator) {
		mNameGenerator = tGenerator;
	}

	/**
	 * Stops all work: the pending queue is dropped, the active fetch is cancelled, and every
	 * bitmap still in the memory cache is recycled. Bitmaps returned earlier by loadBitmap are
	 * therefore unusable after this call.
	 */
	public void release() {
		// 退出下载队列
		mURLQueue.clear();

		if (mPicFetcher != null) {
			mPicFetcher.cancel(true);
		}

		Iterator<SoftReference<Bitmap>> itPic = mMemoryCache.values()
				.iterator();
		SoftReference<Bitmap> refTemp;
		while (itPic.hasNext()) {
			refTemp = itPic.next();
			sLogger.i("Delete ref bitmap:" + refTemp.get());
			if (refTemp.get() != null) {
				refTemp.get().recycle();
			}
			refTemp.clear();
		}
		mMemoryCache.clear();
	}

	/**
	 * Only used by persistent-mode downloads; it has to be set before the fetch it should affect
	 * writes its file.
	 */
	public void setLocalDir(String tLocalDir) {
		mLocalPath = tLocalDir;
	}

	/**
	 * Returns the bitmap at once from memory or, in persistent mode, from the recorded file.
	 * Otherwise it returns null, queues or starts a download and relies on
	 * PicLoadListener.onPicLoaded. After that callback, a repeat call with the same URL and size
	 * finds the bitmap in memory.
	 */
	public Bitmap loadBitmap(String btURL, int width, int height) {
		Bitmap bRes = null;
		if (TextUtils.isEmpty(btURL)) {
			sLogger.e("Invalid url: " + btURL);
			return bRes;
		}
		mURLIndexTemp.mURL = btURL;
		mURLIndexTemp.mWidth = width;
		mURLIndexTemp.mHeight = height;

		// A soft reference whose bitmap was reclaimed is removed, so the lookup falls through to
		// disk or the network.
		if (mMemoryCache != null && mMemoryCache.containsKey(mURLIndexTemp)) {
			SoftReference<Bitmap> sRes = mMemoryCache.get(mURLIndexTemp);
			if (sRes != null) {
				bRes = sRes.get();
			}
			if (bRes != null) {
				return bRes;
			}
			mMemoryCache.remove(mURLIndexTemp);
		}

		// A request for the URL being fetched right now is dropped even if its size differs; it
		// gets no queue entry.
		if (mPicFetcher != null
				&& TextUtils.equals(mURLIndexTemp.mURL,
						mPicFetcher.getFetchTarget().mURL)) {
			return bRes;
		}

		// Cache mode skips this synchronous disk read; its files are read only inside PicFetcher.
		if (mSerilizeable) {

			String localPath = getLocalPicPathByUrl(mContext, btURL);

			if (!TextUtils.isEmpty(localPath)) {
				bRes = makeBitmapFromFile(mContext, localPath, width, height);
				if (bRes != null) {
					URLIndex urlIndexTemp = new URLIndex();
					urlIndexTemp.mURL = btURL;
					urlIndexTemp.mWidth = width;
					urlIndexTemp.mHeight = height;
					mMemoryCache.put(urlIndexTemp, new SoftReference<Bitmap>(
							bRes));
					return bRes;
				}
			}

			// The row either points at a missing or undecodable file or does not exist, so the row
			// is removed, leaving the file, before downloading again.
			delLocalPicByUrl(mContext, btURL, false);
		}
		sLogger.i("Pause state: " + mPaused);

		URLIndex urlIndexTemp;

		// The queue is searched with equals, which needs an exact URL, width and height match, and
		// a hit is removed so it can be re-added at the front and not appear twice.
		int qIndex = mURLQueue.indexOf(mURLIndexTemp);
		if (qIndex >= 0) {
			urlIndexTemp = mURLQueue.remove(qIndex);
		} else {
			urlIndexTemp = new URLIndex();
			urlIndexTemp.mURL = btURL;
			urlIndexTemp.mWidth = width;
			urlIndexTemp.mHeight = height;
		}
		sLogger.i("Requst down: " + btURL);
		if (mPicFetcher == null) {
			mPicFetcher = new PicFetcher();
			mPicFetcher.setPicTarget(urlIndexTemp);
			mPicFetcher.execute();
		} else {
			// A fetch is already running, so this request waits at the head of the queue and is
			// started by onPostExecute when the current fetch finishes.
			mURLQueue.addFirst(urlIndexTemp);
		}
		return bRes;
	}

	/**
	 * Cancels the active fetch and puts its target back at the front of the queue, so onResume
	 * restarts that same request first.
	 */
	public void onPause() {
		mPaused = true;
		if (mPicFetcher != null) {
			mPicFetcher.cancel(true);
			mURLQueue.addFirst(mPicFetcher.getFetchTarget());
			mPicFetcher = null;
		}
	}

	/**
	 * Restarts the chain only when nothing is running and the queue is not empty; later requests
	 * continue through onPostExecute.
	 */
	public void onResume() {
		mPaused = false;
		if (mPicFetcher == null && mURLQueue != null && mURLQueue.size() > 0) {
			mPicFetcher = new PicFetcher();
			mPicFetcher.setPicTarget(mURLQueue.removeFirst());
			mPicFetcher.execute();
		}
	}

	/**
	 * Handles one URLIndex per instance: it tries the recorded file for the current mode and
	 * downloads only if that fails. It keeps the decoded bitmap and file path for onPostExecute to
	 * publish.
	 */
	private class PicFetcher extends HttpBaseTask {

		private URLIndex mURLIndex;

		private Bitmap mBTRes;

		/**
		 * Absolute path of the file that holds this target's data, whether reused or newly
		 * written; it is reported to the listener and deleted by onCancelled.
		 */
		private String mLocalPathAndName;

		public PicFetcher() {

		}

		public void setPicTarget(URLIndex tURLIndex) {
			mURLIndex = tURLIndex;
		}

		public URLIndex getFetchTarget() {
			return mURLIndex;
		}

		/**
		 * Returns the file path on success and null on failure; that return value is the result
		 * onPostExecute receives.
		 */
		@Override
		protected String doInBackground(String... params) {
			String s = null;
			if (mURLIndex != null && !TextUtils.isEmpty(mURLIndex.mURL)) {
				sLogger.i("Start to fetch: " + mURLIndex.mURL);
				// Because this runs as well as the check in loadBitmap, queued targets whose file
				// was recorded after they were queued are still served from disk without a
				// download.
				if (mSerilizeable) {
					String localFileName = getLocalPicPathByUrl(mContext,
							mURLIndex.mURL);
					if (!TextUtils.isEmpty(localFileName)) {
						mBTRes = makeBitmapFromFile(mContext, localFileName,
								mURLIndex.mWidth, mURLIndex.mHeight);
						if (mBTRes != null) {
							mLocalPathAndName = localFileName;
							return mLocalPathAndName;
						}
					}

					delLocalPicByUrl(mContext, mURLIndex.mURL, false);
				} else {

					String tLocalTemp = getCachePicPathByUrl(mContext,
							mURLIndex.mURL);
					if (!TextUtils.isEmpty(tLocalTemp)) {
						mBTRes = makeBitmapFromFile(mContext, tLocalTemp,
								mURLIndex.mWidth, mURLIndex.mHeight);
						if (mBTRes != null) {
							mLocalPathAndName = tLocalTemp;
							return mLocalPathAndName;
						}
					}
					delCachePicByUrl(mContext, mURLIndex.mURL, false);

				}
				// The response body is processed by onHandleResponse; this method returns the
				// string that execute(true) yields.
				initHttpClient();
				try {
					mHttpRequest = new HttpGet(mURLIndex.mURL);
					s = execute(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return s;
		}

		/**
		 * Reads the whole body into memory, XORs the first key-length bytes and writes that stored
		 * form to disk. It then decodes from the same array, which makeBitmapFromBuffer XORs back
		 * to the plain bytes.
		 */
		@Override
		protected String onHandleResponse(HttpEntity responseEntity) {
			String s = null;

			if (responseEntity == null) {
				return s;
			}
			try {
				InputStream inputStream = responseEntity.getContent();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[100];
				int readLen = 0;

				// Reads in 100-byte chunks and checks cancellation between chunks, so onPause or
				// release can stop a large download partway.
				while (!isCancelled() && (readLen = inputStream.read(buffer)) >= 0) {
					baos.write(buffer, 0, readLen);
				}

				// A cancelled read returns before anything is written, so no file or database row
				// is created for a partial download.
				if (isCancelled()) {
					inputStream.close();
					return s;
				}
				baos.flush();
				buffer = baos.toByteArray();

				long decodeSize = buffer.length;
				byte[] keyBuffer = ENCRYPTION_KEY.getBytes();
				if (decodeSize > keyBuffer.length) {
					decodeSize = keyBuffer.length;
				}

				// 写入文件前对开头几个字节做异或混淆
				for (int i = 0; i < decodeSize; i++) {
					buffer[i] = (byte) (buffer[i] ^ keyBuffer[i]);
				}
				
				if (mSerilizeable) {

					mLocalPathAndName = writeBitmapDataToLocal(responseEntity,
							buffer);
				} else {
					mLocalPathAndName = writeBitmapDataToCacheFile(
							responseEntity, buffer);
				}
				// mBTRes is set only when a path was stored, and a null from makeBitmapFromBuffer
				// still leaves a non-empty result.
				if (mLocalPathAndName != null) {
					mBTRes = makeBitmapFromBuffer(buffer, mURLIndex.mWidth,
							mURLIndex.mHeight);
					s = mLocalPathAndName;
				}
				return s;
			} catch (IOException e) {
				e.printStackTrace();
			}

			return s;

		}

		/**
		 * Creates missing parent directories and an empty file; an existing file is reused and
		 * overwritten by the caller's FileOutputStream. It returns null only when createNewFile
		 * throws.
		 */
		private File recurOpenOrCreateFile(String localPath, String fileName) {
			File fDir = new File(localPath);
			if (!fDir.exists()) {
				fDir.mkdirs();
			}
			File fRes = new File(localPath, fileName);
			if (!fRes.exists()) {
				try {
					fRes.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					fRes = null;
				}
			}
			return fRes;
		}

		/**
		 * Names the file from the URL extension, else the subtype of the Content-Type header
		 * ("image/png" gives "png"), else "ukn". It writes the file under mLocalPath or
		 * DEFAULT_LOCAL_DIR and records the path in local_pic only when the write completed.
		 */
		private String writeBitmapDataToLocal(HttpEntity responseEntity,
				byte[] bBuffer) {
			String s;
			String fileType = getUrlFileType(mURLIndex.mURL);
			if (fileType == null) {
				Header typeHeader = responseEntity.getContentType();

				if (typeHeader != null) {
					fileType = typeHeader.getValue();
				}
				if (!TextUtils.isEmpty(fileType)) {
					String[] typeArra = fileType.split("/");
					if (typeArra != null && typeArra.length > 1) {
						fileType = typeArra[1];
					}
				}
			}
			if (TextUtils.isEmpty(fileType)) {
				fileType = "ukn";
			}
			String fileName;
			// Without a generator the name is the current time in milliseconds plus the extension,
			// for example "1700000000000.jpg".
			if (mNameGenerator != null) {
				fileName = mNameGenerator.getLocalPicName(mURLIndex.mURL,
						fileType);
			} else {
				fileName = System.currentTimeMillis() + "." + fileType;
			}

			File fLocal;

			if (TextUtils.isEmpty(mLocalPath)) {
				fLocal = recurOpenOrCreateFile(DEFAULT_LOCAL_DIR, fileName);
			} else {
				fLocal = recurOpenOrCreateFile(mLocalPath, fileName);
			}

			if (fLocal == null) {
				if (TextUtils.isEmpty(mLocalPath)) {
					sLogger.e("Can not create local file: "
							+ fileName
							+ " in "
							+ mContext.getCacheDir().getAbsolutePath());
				} else {
					sLogger.e("Can not create local file: " + fileName
							+ " in " + mLocalPath);
				}
				s = null;
			} else {
				boolean writeSucc = false;
				try {
					FileOutputStream fos = new FileOutputStream(fLocal);
					fos.write(bBuffer);
					fos.close();
					writeSucc = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (writeSucc) {
					s = fLocal.getAbsolutePath();
					savePicUrlToLocalPath(mContext, mURLIndex.mURL, s,
							System.currentTimeMillis());
				} else {
					s = null;
				}
			}
			return s;
		}

		/**
		 * The cache-mode counterpart of writeBitmapDataToLocal: it always writes into the app
		 * cache directory and records the path in cache_pic.
		 */
		private String writeBitmapDataToCacheFile(HttpEntity responseEntity,
				byte[] bBuffer) {
			String tLocalPath;

			String fileType = getFileType(responseEntity, mURLIndex.mURL);
			String fileName;
			if (mNameGenerator != null) {
				fileName = mNameGenerator.getLocalPicName(mURLIndex.mURL,
						fileType);
			} else {
				fileName = System.currentTimeMillis() + "." + fileType;
			}

			File fLocal = recurOpenOrCreateFile(mContext.getCacheDir()
					.getAbsolutePath(), fileName);

			if (fLocal == null) {
				sLogger.e("Can not create local file: "
						+ fileName
						+ " in "
						+ mContext.getCacheDir()
								.getAbsolutePath());
				tLocalPath = null;
			} else {
				try {
					FileOutputStream fos = new FileOutputStream(fLocal);
					fos.write(bBuffer);
					fos.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				tLocalPath = fLocal.getAbsolutePath();
				savePicUrlToCachePath(mContext, mURLIndex.mURL, tLocalPath,
						System.currentTimeMillis());
			}
			return tLocalPath;
		}

		/**
		 * Chooses the file extension with the same rules as writeBitmapDataToLocal: URL extension,
		 * then Content-Type subtype, then "ukn".
		 */
		private String getFileType(HttpEntity responseEntity, String tURL) {
			String fileType = getUrlFileType(tURL);
			if (fileType == null) {
				Header typeHeader = responseEntity.getContentType();

				if (typeHeader != null) {
					fileType = typeHeader.getValue();
				}
				if (!TextUtils.isEmpty(fileType)) {
					String[] typeArra = fileType.split("/");
					if (typeArra != null && typeArra.length > 1) {
						fileType = typeArra[1];
					}
				}
			}
			if (TextUtils.isEmpty(fileType)) {
				fileType = "ukn";
			}
			return fileType;
		}

		/**
		 * Deletes whichever file mLocalPathAndName points to, whether it was downloaded or found
		 * on disk by this task. The database row for it is not removed here.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();

			if (!TextUtils.isEmpty(mLocalPathAndName)) {
				File fLoal = new File(mLocalPathAndName);
				if (fLoal.exists()) {
					fLoal.delete();
				}
			}
		}

		/**
		 * Publishes the result. A non-empty path with a bitmap goes to the memory cache and then
		 * onPicLoaded. An empty result calls onPicLoadFailed. A path without a bitmap fires
		 * neither callback.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			sLogger.i("End of fetching, res: " + result);
			if (!TextUtils.isEmpty(result)) {
				if (mBTRes != null) {
					mMemoryCache.put(mURLIndex, new SoftReference<Bitmap>(
							mBTRes));
					if (mPicListener != null) {
						mPicListener.onPicLoaded(mURLIndex.mURL,
								mLocalPathAndName);
					}
				}
			} else {
				if (mPicListener != null) {
					mPicListener.onPicLoadFailed(mURLIndex.mURL);
				}

			}

			// Starts the next queued target, so downloads run one after another until the queue is
			// empty, and then mPicFetcher returns to null.
			if (mURLQueue.size() > 0) {
				mPicFetcher = new PicFetcher();
				mPicFetcher.setPicTarget(mURLQueue.removeFirst());
				mPicFetcher.execute();
			} else {
				mPicFetcher = null;
			}

		}
	}

	/**
	 * Key for one request, made of a URL and a target size. compareTo, used by the TreeMap, orders
	 * keys by URL and then by width times height. equals, used by the queue, requires all three
	 * fields to match.
	 */
	private class URLIndex implements Comparable<URLIndex> {
		public String mURL;
		public int mWidth;
		public int mHeight;

		/**
		 * An empty or null URL sorts before any real URL and equals another empty one; a null
		 * argument sorts this key after it.
		 */
		@Override
		public int compareTo(URLIndex another) {
			int res = 1;
			if (another == null) {
				return res;
			}
			if (TextUtils.isEmpty(mURL)) {
				if (TextUtils.isEmpty(another.mURL)) {
					res = 0;
				} else {
					res = -1;
				}
				return res;
			}
			if (TextUtils.equals(another.mURL, this.mURL)) {
				int tSelf = mWidth * mHeight;
				int tAnother = another.mWidth * another.mHeight;
				if (tSelf > tAnother) {
					res = 1;
				} else if (tSelf < tAnother) {
					res = -1;
				} else {
					res = 0;
				}
			} else {
				res = mURL.compareTo(another.mURL);
			}
			return res;
		}

		/**
		 * This is stricter than compareTo: 100x200 and 200x100 are different here but equal for
		 * the TreeMap.
		 */
		@Override
		public boolean equals(Object o) {
			boolean res = false;
			if (o == null) {
				return res;
			}
			if (o instanceof URLIndex) {
				URLIndex indextTemp = (URLIndex) o;
				if (indextTemp.mHeight == this.mHeight
						&& indextTemp.mWidth == this.mWidth
						&& TextUtils.equals(indextTemp.mURL, this.mURL)) {
					res = true;
				}
			}
			return res;
		}
	}

	/**
	 * 图片加载结果回调
	 */
	public interface PicLoadListener {

		/**
		 * 获取网络图片后回调接口
		 * 
		 * @param url
		 *            网络图片地址
		 * @param localPathAndName
		 *            本地存储或缓存文件的完整路径
		 */
		void onPicLoaded(String url, String localPathAndName);

		/**
		 * 获取网络图片失败时回调接口
		 * 
		 * @param url
		 */
		void onPicLoadFailed(String url);
	}

	/**
	 * 命名生成接口
	 */
	public interface PicLocalNameGenerator {

		/**
		 * 生成本地文件名称，不包含路径
		 * 
		 * @param url
		 * @param fileType
		 *            文件后缀名称，如jpg，png等，或者未知ukn
		 * @return
		 */
		String getLocalPicName(String url, String fileType);
	}

	/**
	 * Opens a single shared database with two tables of the same schema, local_pic for persistent
	 * downloads and cache_pic for cache-dir files. Each row maps server_url to local_path plus
	 * file_name.
	 */
	private static class PicDatabaseHelper extends SQLiteOpenHelper {

		public final static String DB_NAME = "pic_local_path.db";

		private final static String DB_COLUMN_IDENTITY = BaseColumns._ID;
		private final static String COLUM_NAME_SERVER_URL = "server_url";
		private final static String COLUM_NAME_LOCAL_PATH = "local_path";
		private final static String COLUM_NAME_FILE_NAME = "file_name";
		private final static String COLUM_NAME_FILE_TYPE = "file_type";
		private final static String COLUM_NAME_SAVE_TIME = "save_time";
		private final static String COLUM_NAME_EXPIRE_TIME = "expires";
		private final static String COLUM_NAME_OPTIONS1 = "option1";

		public final static String DB_TABLE_LOCAL_PIC = "local_pic";
		public final static String DB_TABLE_CACHE_PIC = "cache_pic";

		public final static int DATABASE_VERSION = 10;
		private static PicDatabaseHelper mInstance = null;

		/**
		 * Builds the instance from the application context on first use and returns the same
		 * object on every later call.
		 */
		public static PicDatabaseHelper getInstance(Context context) {
			if (mInstance == null) {
				mInstance = new PicDatabaseHelper(
						context.getApplicationContext());
			}
			return mInstance;
		}

		private PicDatabaseHelper(Context context) {
			super(context, DB_NAME, null, DATABASE_VERSION);
		}

		private final static String CREATE_LOCAL_PIC_TABLE = "CREATE TABLE "
				+ DB_TABLE_LOCAL_PIC + " (" + DB_COLUMN_IDENTITY
				+ " INTEGER PRIMARY KEY," + COLUM_NAME_SERVER_URL + " TEXT,"
				+ COLUM_NAME_LOCAL_PATH + " TEXT," + COLUM_NAME_FILE_NAME
				+ " TEXT," + COLUM_NAME_FILE_TYPE + " TEXT,"
				+ COLUM_NAME_SAVE_TIME + " INTEGER,"
				+ COLUM_NAME_EXPIRE_TIME + " INTEGER,"
				+ COLUM_NAME_OPTIONS1 + " TEXT)";

		private final static String CREATE_CACHE_PIC_TABLE = "CREATE TABLE "
				+ DB_TABLE_CACHE_PIC + " (" + DB_COLUMN_IDENTITY
				+ " INTEGER PRIMARY KEY," + COLUM_NAME_SERVER_URL + " TEXT,"
				+ COLUM_NAME_LOCAL_PATH + " TEXT," + COLUM_NAME_FILE_NAME
				+ " TEXT," + COLUM_NAME_FILE_TYPE + " TEXT,"
				+ COLUM_NAME_SAVE_TIME + " INTEGER,"
				+ COLUM_NAME_EXPIRE_TIME + " INTEGER,"
				+ COLUM_NAME_OPTIONS1 + " TEXT)";

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_LOCAL_PIC_TABLE);
			db.execSQL(CREATE_CACHE_PIC_TABLE);
		}

		/**
		 * Any version change drops both tables, so every URL-to-file record is lost; the image
		 * files themselves are not deleted here.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_LOCAL_PIC);
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_CACHE_PIC);
			onCreate(db);
		}

	}
}
