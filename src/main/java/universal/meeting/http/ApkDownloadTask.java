/*
 * Downloads one file with HTTP GET in the background, writes it to the app's files area under the
 * name LibUtility takes from the URL, and publishes percent progress along the way. The URL comes
 * in params[0]. After the run, getResponseCode gives the HTTP status or a small code for the kind
 * of failure. The result is the stored file name, or null for a non-200 status, a missing body, a
 * size mismatch or an exception.
 */
package universal.meeting.http;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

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

public class ApkDownloadTask extends AsyncTask<String, Integer, String> {

	private static final MyLogger logger = MyLogger.getLogger("ApkDownloadTask");

	private Context mContext;

	private String mTaskName;
	/**
	 * Stays -1 until a response or an exception arrives, then holds the HTTP status or a failure
	 * code from 1 to 5 set by the catch blocks.
	 */
	private int mResponseCode = -1;

	public ApkDownloadTask(Context ctx, String name) {
		mContext = ctx;
		mTaskName = name;
	}

	public int getResponseCode() {
		return this.mResponseCode;
	}



	/**
	 * pass param using the params[0];
	 */
	@Override
	protected String doInBackground(String... params) {

		logger.d("Task: " + mTaskName + " start! url:  " + params[0]);

		// On every run the proxy route is set on the client's params: a fixed host on port 80 when
		// LibUtility.isCmwap() is true, and cleared otherwise so requests go direct.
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
		HttpGet httpReq = new HttpGet(params[0]);
		try {
			HttpResponse rsp = httpClient.execute(httpReq);
			mResponseCode = rsp.getStatusLine().getStatusCode();
			// Any status other than 200 ends the task with null, and the status stays readable
			// through getResponseCode.
			if (mResponseCode != 200) {
				return null;
			}

			HttpEntity rspe = rsp.getEntity();
			if (rspe != null) {
				String filenameFromUrl = LibUtility
						.getFilenameFromUrl(params[0].toString());
				InputStream ins = rspe.getContent();
				long filelength = 0;
				// getContentLength is -1 when the server sends no length; progress then stays at 0
				// until the final 100.
				filelength = rspe.getContentLength();
				logger
						.d("-----ApkDownloadTask   filelength= "
								+ filelength);
				FileOutputStream fos = null;
				long readnum = 0;
				if (filenameFromUrl != null) {
					fos = mContext.openFileOutput(filenameFromUrl,
							Context.MODE_WORLD_READABLE);
					byte[] buf = new byte[1024];
					int ch = 0;
					int pernum = 0;
					// ch starts at 0, so the first pass writes nothing and only reads. Progress is
					// 100 * readnum / filelength; for example, 512000 of 1024000 bytes gives 50,
					// sent together with the total length.
					while (ch != -1 && !isCancelled()) {
						fos.write(buf, 0, ch);
						readnum += ch;
						if (filelength > 0) {
							pernum = (int) ((100 * readnum) / filelength);
						}
						publishProgress(new Integer[] { pernum,
								(int) filelength });
						ch = ins.read(buf);
					}
					ins.close();
					fos.flush();
					fos.close();

					
					//下载完成后，对文件进行双重校验
					File f = LibUtility.getFile(filenameFromUrl);  
					FileInputStream fis=new FileInputStream(f);
					// The stored file's available byte count must equal the Content-Length, or the
					// task returns null; the check is skipped when the length is unknown.
					if(filelength >= 0 && fis.available()!=filelength){
						fis.close();
						return null;
					}
					fis.close();					
				}

				// A cancelled run still returns the file name but publishes -1 as its progress
				// value, so a listener can tell it apart from completion at 100.
				if (!isCancelled()) {
					publishProgress(new Integer[] { 100, (int) filelength });
					return filenameFromUrl;
				} else {
					publishProgress(new Integer[] { (int) -1,
							(int) filelength });
					return filenameFromUrl;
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

}
