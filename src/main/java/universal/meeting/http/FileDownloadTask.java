/*
 * Downloads the URL set on the task into a temporary file, then, if the stream ends without a
 * cancel, renames it to its final name and returns the absolute path. An optional
 * LocalFileNameGenerator picks the directory before the transfer and the final name afterwards,
 * from the URL and the response Content-Type. Without a generator the cache directory and the
 * "temp<millis>.tmp" name are kept. The params passed to execute are ignored. Failure codes follow
 * the same scheme as the other download tasks.
 */
package universal.meeting.http;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.params.HttpParams;

import universal.meeting.util.LibUtility;
import universal.meeting.util.MyLogger;

public class FileDownloadTask extends AsyncTask<String, Integer, String> {

	private static final MyLogger logger = MyLogger
			.getLogger("FileDownloadTask");

	/**
	 * getLocalFilePath is asked before the transfer, and an empty or null answer falls back to the
	 * cache directory; getLocalFileName is asked after it, with the Content-Type header value.
	 */
	public static interface LocalFileNameGenerator {
		String getLocalFileName(String remoteUrl, String contentType);

		String getLocalFilePath(String remoteUrl);
	}

	private Context mContext;
	private String mRemoteURL;
	private int mResponseCode = -1;
	private LocalFileNameGenerator mFileNameGenerator;

	public FileDownloadTask(Context ctx, String remoteURL) {
		// Holds the application context, so the task does not keep the caller's own context alive.
		this.mContext = ctx.getApplicationContext();
		mRemoteURL = remoteURL;
	}

	/**
	 * Affects a run only if called before doInBackground reads mRemoteURL.
	 */
	public void setRemoteURL(String remoteURL) {
		mRemoteURL = remoteURL;
	}

	public void setLocalNameGenerator(LocalFileNameGenerator generator) {
		mFileNameGenerator = generator;
	}

	public int getResponseCode() {
		return this.mResponseCode;
	}

	/**
	 * The URL is taken from the remote URL set on this task.
	 */
	@Override
	protected String doInBackground(String... params) {

		logger.d("FileDownloadTask start fetch: " + mRemoteURL);

		HttpClient httpClient = HotPotHttpClient.getHttpClient();
		if (LibUtility.isCmwap()) {
			logger.d("Http GET use Proxy");
			HttpParams httpParams = httpClient.getParams();
			HttpHost proxy = new HttpHost("10.0.0.172", 80);
			httpParams.setParameter("http.route.default-proxy", proxy);
		} else {
			logger.d("Http GET does not use Proxy");
			HttpParams httpParams = httpClient.getParams();
			httpParams.setParameter("http.route.default-proxy", null);
		}
		HttpGet httpReq = new HttpGet(mRemoteURL);
		try {
			HttpResponse rsp = httpClient.execute(httpReq);
			mResponseCode = rsp.getStatusLine().getStatusCode();
			if (mResponseCode != 200) {
				return null;
			}

			HttpEntity rspe = rsp.getEntity();
			if (rspe != null) {
				Header hContentType = rspe.getContentType();

				String fileStorePath = null;
				if (mFileNameGenerator != null) {
					fileStorePath = mFileNameGenerator.getLocalFilePath(mRemoteURL);
				}
				if(TextUtils.isEmpty(fileStorePath)){
					fileStorePath = mContext.getCacheDir().getAbsolutePath();
				}

				// Data is written under a timestamped temporary name, so an unfinished download
				// never sits under the final name.
				String fileName = "temp" + System.currentTimeMillis() + ".tmp";

				InputStream ins = rspe.getContent();
				long filelength = rspe.getContentLength();
				logger.i("FileDownloadTask   filelength: " + filelength);
				// A length of -1 or 0 becomes 1 so the percent division cannot divide by zero;
				// progress then simply grows with the bytes read, for example 2048 bytes gives
				// 204800.
				if (filelength <= 0) {
					filelength = 1; // 避免除0
				}

				long readnum = 0;

				// A null return here means the directory or file could not be created; the task
				// then returns null while mResponseCode still holds 200.
				File fLocal = recurOpenOrCreateFile(fileStorePath, fileName);
				if (fLocal == null) {
					return null;
				}
				FileOutputStream fos = new FileOutputStream(fLocal);
				byte[] buf = new byte[1024];
				int ch = 0;
				int pernum = 0;
				// ch starts at 0, so the first pass writes nothing; each chunk is flushed before
				// progress is published.
				while (ch != -1 && !isCancelled()) {
					fos.write(buf, 0, ch);
					fos.flush();
					readnum += ch;
					pernum = (int) ((100 * readnum) / filelength);
					publishProgress(new Integer[] { pernum,
							(int) filelength });
					ch = ins.read(buf);
				}
				ins.close();
				fos.close();

				// A cancelled transfer deletes the partial temp file and returns null, without
				// asking the generator for a name.
				if (isCancelled()) {
					if (fLocal.exists()) {
						fLocal.delete();
					}
					return null;
				} else {
					if (mFileNameGenerator != null) {
						fileName = mFileNameGenerator.getLocalFileName(
								mRemoteURL, hContentType.getValue());
					}

					// With no generator set, the final file keeps the temporary name in the same
					// directory.
					File fileFinal = new File(fileStorePath, fileName);
					fLocal.renameTo(fileFinal);
					publishProgress(new Integer[] { 100, (int) filelength });
					return fileFinal.getAbsolutePath();
				}

			} else {
				return null;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			mResponseCode = 1;
		} catch (ParseException e) {
			e.printStackTrace();
			mResponseCode = 3;
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			mResponseCode = 4;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			mResponseCode = 5;
		} catch (IOException e) {
			e.printStackTrace();
			mResponseCode = 2;
		} catch (NullPointerException e) {
			e.printStackTrace();
			mResponseCode = 2;
			logger
					.d("If you see this log, means your httpclient version is below than 4.1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getUrlFileType(String url) {
		String ret = null;
		if (url != null && url.length() != 0) {
			int index = url.lastIndexOf("/");
			if (index < 0) {
				ret = url;
			} else {
				ret = url.substring(index + 1);
			}

			index = ret.lastIndexOf(".");
			if (index < 0) {
				ret = null;
			} else {
				ret = ret.substring(index + 1);
			}

		}
		return ret;
	}

	/**
	 * Creates any missing parent directories with mkdirs and then an empty file; returns null if
	 * either step fails. An existing file is returned as it is and is later overwritten by the
	 * FileOutputStream.
	 */
	private File recurOpenOrCreateFile(String localPath, String fileName) {
		File f = new File(localPath);
		if (!f.exists()) {
			boolean crt = f.mkdirs();
			if (!crt) {
				logger.e("Can not create dir: " + localPath);
				return null;
			}
		}

		File fRes = new File(localPath, fileName);
		if (!fRes.exists()) {
			try {
				fRes.createNewFile();
			} catch (IOException e) {
				logger.e("Can not create file: " + fileName + " in: "
						+ localPath);
				e.printStackTrace();
				fRes = null;
			}
		}

		return fRes;
	}
}
