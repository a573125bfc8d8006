/*
 * GET task built on HttpBaseTask: fetches the URL in params[0] and returns the body decoded as
 * UTF-8, or null on failure, with the status or failure code available from getResponseCode.
 */
package universal.meeting.http;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpGetTask extends HttpBaseTask {

	@Override
	protected String doInBackground(String... params) {
		logger.d("HttpTask<GET>: " + mTaskName + " start!");
		initHttpClient();
		mHttpRequest = new HttpGet(params[0]);
		return execute(true);
	}

	@Override
	protected String onHandleResponse(HttpEntity rspe) {

		try {
			// A decoding error is printed and gives null, while mResponseCode stays at 200.
			return EntityUtils.toString(rspe, HTTP.UTF_8);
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
