/*
 * POST task built on HttpBaseTask: name/value pairs added before the task runs are sent as a UTF-8
 * URL-encoded form to the URL in params[0]. The response body comes back as a UTF-8 string. A 401
 * is handled by the base class, which resends this same request with its form entity.
 */
package universal.meeting.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpPostTask extends HttpBaseTask {

	private ArrayList<BasicNameValuePair> mNameValueArray;

	public HttpPostTask() {
		mNameValueArray = new ArrayList<BasicNameValuePair>();

	}

	/**
	 * Pairs must be added before the task starts, because doInBackground reads the list on the
	 * background thread; duplicate names are kept and all of them are sent.
	 */
	public void addNameValuePair(String name, String value) {
		mNameValueArray.add(new BasicNameValuePair(name, value));
	}

	@Override
	protected String doInBackground(String... params) {
		logger.d("HttpTask<POST>: " + mTaskName + " start!");
		initHttpClient();
		mHttpRequest = new HttpPost(params[0]);
		// With no pairs the POST is sent without a body.
		if (mNameValueArray.size() > 0) {
			try {
				// An UnsupportedEncodingException is only printed, and the request then goes out
				// without a body.
				UrlEncodedFormEntity entityReq = new UrlEncodedFormEntity(
						mNameValueArray, "UTF-8");
				((HttpPost) mHttpRequest).setEntity(entityReq);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		logger.d("request url:" + mHttpRequest.toString());
		return execute(false);
	}

	@Override
	protected String onHandleResponse(HttpEntity httpEntity) {

		try {
			// Decodes the body as UTF-8, as the GET task does; a decoding error gives null.
			return EntityUtils.toString(httpEntity, HTTP.UTF_8);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public int getResponseCode() {
		return mResponseCode;
	}

}
