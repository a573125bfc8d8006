/*
 * Common base for the HTTP tasks. A subclass calls initHttpClient, builds mHttpRequest, then calls
 * execute, and onHandleResponse turns a 200 body into the task result. execute maps exceptions to
 * small codes in mResponseCode and passes a 401 to handle401Unauthorized. That method builds a
 * digest from the challenge nonce, the logged-in user's stored password and the current
 * conference, adds an Authorization header and sends the same request once more. The client,
 * request and last response are shared fields, so initHttpClient must run before execute.
 */
package universal.meeting.http;

import android.net.ParseException;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import universal.meeting.BaseApp;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.AuthUtility;
import universal.meeting.auth.ConfManager;
import universal.meeting.util.LibUtility;
import universal.meeting.util.MyLogger;

public abstract class HttpBaseTask extends AsyncTask<String, Integer[], String> {

	protected static final MyLogger logger = MyLogger.getLogger("HttpTask");

	/**
	 * Starts at -1, then holds an HTTP status or a failure code from 1 to 5.
	 */
	protected int mResponseCode = -1;
	protected String mTaskName;
	protected HttpUriRequest mHttpRequest;
	protected HttpClient mHttpClient;
	protected HttpResponse mHttpResponse;

	/**
	 * Set by execute to "<GET>" or "<POST>"; used only in log lines.
	 */
	private String LOG_HTTP_METHOD = null;

	public void setTaskName(String name) {
		this.mTaskName = name;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	/**
	 * Sets the proxy route on the client's params (a fixed host on port 80 when
	 * LibUtility.isCmwap() is true, cleared otherwise) and turns off the Expect: 100-continue
	 * handshake in both cases.
	 */
	protected void initHttpClient() {
		mHttpClient = HotPotHttpClient.getHttpClient();
		if (LibUtility.isCmwap()) {
			logger.d("Http use Proxy");
			HttpParams httpParams = mHttpClient.getParams();
			HttpHost proxy = new HttpHost("10.0.0.172", 80);
			httpParams.setParameter("http.route.default-proxy", proxy);
			httpParams.setParameter("http.protocol.expect-continue", false);

		} else {
			logger.d("Http does not use Proxy");
			HttpParams httpParams = mHttpClient.getParams();
			httpParams.setParameter("http.route.default-proxy", null);
			httpParams.setParameter("http.protocol.expect-continue", false);
		}
	}

	/**
	 * Receives the body of a 200 response, either from the first request or from the 401 retry;
	 * what it returns becomes the task result.
	 */
	protected abstract String onHandleResponse(HttpEntity rspe);

	protected String execute(boolean isGetMethod) {

		LOG_HTTP_METHOD = isGetMethod ? "<GET>" : "<POST>";

		try {

			mHttpResponse = mHttpClient.execute(mHttpRequest);;
			mResponseCode = mHttpResponse.getStatusLine().getStatusCode();

			logger.d("HttpTask" + LOG_HTTP_METHOD + ": " + mTaskName
					+ " get respond code: " + mResponseCode);

			if (mResponseCode == HttpStatus.SC_OK) {
				HttpEntity rspe = mHttpResponse.getEntity();
				return onHandleResponse(rspe);
			} else {
				// Any status other than 200 or 401 gives null, and the status stays readable
				// through getResponseCode.
				return mResponseCode == 401 ? handle401Unauthorized() : null;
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
			mResponseCode = 1;
		}

		return null;
	}

	protected String handle401Unauthorized() throws ClientProtocolException, IOException {

		String ret = null;

		// The whole header value is used as the nonce; without a WWW-Authenticate header the
		// method returns null and does not retry.
		Header nonceHeader = mHttpResponse.getLastHeader("WWW-Authenticate");
		if (nonceHeader != null) {
			String nonce = nonceHeader.getValue();
			logger.d("HttpTask" + LOG_HTTP_METHOD + ": " + mTaskName
					+ " handle 401, nonce is :" + nonce);

			AuthManager_new authMgr = AuthManager_new.getInstance(BaseApp
					.getInstance());

			String userID = authMgr.getLoginUser().mUID;

			String pswd = authMgr.getPswByUID("token.http.base", userID);

			String meetingid = ConfManager.getInstance(BaseApp.getInstance())
					.getCurrConf().mCID;

			// The response value is base64(md5(nonce + userID + base64(md5(password)))), and
			// newlines are removed from both the inner and the outer base64 text.
			String tmp = nonce + userID
					+ AuthUtility.base64Encode(AuthUtility.md5Digest32(pswd).getBytes());

			tmp = tmp.replace("\n", "");

			String authString = AuthUtility.base64Encode(AuthUtility.md5Digest32(tmp)
					.getBytes()).replace("\n", "");

			String localTag = null; // 此处兼容之前的代码逻辑，为null默认为中文
			
			String localLangure = Locale.getDefault().getLanguage();
			logger.i("localLangure: "+ localLangure);
			// Only a default language other than "zh" adds the lang="en_US" field to the header.
			if(!TextUtils.equals(localLangure, "zh")){
				localTag = "en_US";
			}			
			
			if (TextUtils.isEmpty(localTag)) {
				mHttpRequest.addHeader("Authorization", "user=\"" + userID
						+ "\",meetingid=\"" + meetingid + "\",response=\""
						+ authString + "\"");
			} else {
				mHttpRequest.addHeader("Authorization", "user=\"" + userID
						+ "\",meetingid=\"" + meetingid + "\",response=\""
						+ authString + "\"" + ",lang=\"" + localTag + "\"");
			}

			// The 401 body is consumed first, then the same request object, now carrying the
			// Authorization header, is sent again.
			EntityUtils.consume(mHttpResponse.getEntity());
			HttpResponse respond = mHttpClient.execute(mHttpRequest);
			mResponseCode = respond.getStatusLine().getStatusCode();
			logger.d("HttpTask" + LOG_HTTP_METHOD + " :" + mTaskName
					+ " handle401Unauthorized recv response code:"
					+ mResponseCode);
			// Only a 200 on the retry reaches onHandleResponse; a second 401 or any other status
			// gives null.
			if (mResponseCode == HttpStatus.SC_OK) {
				HttpEntity rspe = respond.getEntity();
				ret = onHandleResponse(rspe);
			} else if (mResponseCode == 401) {
				ret = null;
			} else {
				ret = null;
			}
		} else {
			logger.w("Recv 401, but without WWW-Anthenticate header");
		}
		return ret;
	}
}
