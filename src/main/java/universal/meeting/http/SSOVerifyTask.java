/*
 * Runs a challenge-response login in the background. It first POSTs the caller's form pairs to the
 * URL given to execute. If the server answers 401 with a WWW-Authenticate value, it hashes the
 * password against that value and sends the same request again with a new form: uid, isvisitor,
 * password and an optional lang. The body of that second response is returned when its status is
 * 200 or 401, and every other outcome returns null. getResponseCode gives the last HTTP status or
 * a local error code, so it is read after doInBackground finishes, for example in onPostExecute.
 */
package universal.meeting.http;

import android.net.ParseException;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import universal.meeting.auth.AuthUtility;
import universal.meeting.util.LibUtility;
import universal.meeting.util.MyLogger;

public class SSOVerifyTask extends AsyncTask<String, Integer[], String> {
	
	private MyLogger SSOLogger = MyLogger.getLogger("SSOLoginTask");
	private ArrayList<BasicNameValuePair> mNameValueArray;
	private String mUserName;
	private String mUserPswd;
	/**
	 * Holds -1 until a request completes. After that it holds an HTTP status or a local code: 1
	 * protocol error, 2 other I/O or null failure, 3 parse error, 4 connect timeout, 5 read
	 * timeout.
	 */
	private int mResponseCode = -1;
	private String mIsVisitor;
    private boolean mUserInputPswd;

	private String mTaskName;
	
	public SSOVerifyTask(String userName, String userPswd, String isVisitor, boolean originalPswd) {
		super();
		mNameValueArray = new ArrayList<BasicNameValuePair> ();
		mUserName = userName;
		mUserPswd = userPswd;
		mIsVisitor = isVisitor;
		mTaskName = "SSOLoginTask";
		
		mUserInputPswd = originalPswd;
	}
	
	
	/**
	 * Pairs must be added before execute. They form only the first request's body, because a 401
	 * challenge replaces the entity with the login form.
	 */
	public void addNameValuePair(String name,String value){
		mNameValueArray.add(new BasicNameValuePair(name,value));
	}

	@Override
	protected String doInBackground(String... arg0) {
		SSOLogger.d("HttpTask: " + mTaskName + " start!");
		// arg0[0] is the target URL, so execute must be given at least one argument.
		HttpPost httpRequest = new HttpPost(arg0[0]);
		// With no pairs the first POST goes out without a body.
		if(mNameValueArray.size()>0){
			try {
				UrlEncodedFormEntity urlentity = new UrlEncodedFormEntity(mNameValueArray, "UTF-8");
				httpRequest.setEntity(urlentity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		HttpClient httpclient = HotPotHttpClient.getHttpClient();
		// Both branches set both parameters on the client's params, so a proxy chosen by an
		// earlier request on the same client object does not carry over. Expect-continue is turned
		// off in either case.
		if(LibUtility.isCmwap()){
			SSOLogger.d("Http SSOLoginTask use Proxy");
			HttpParams param = httpclient.getParams();
			HttpHost proxy = new HttpHost("10.0.0.172", 80);
			param.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			param.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		}
		else{
			SSOLogger.d("Http SSOLoginTask does not use Proxy");
			HttpParams param = httpclient.getParams();
			param.setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
			param.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		}

		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			mResponseCode = httpResponse.getStatusLine().getStatusCode();
			if(mResponseCode == 401){
				Header auth = httpResponse.getLastHeader("WWW-Authenticate");
				if(auth != null){
					String autenticate = auth.getValue();
					SSOLogger.d("SSOLoginTask get 401, nonce is :"+autenticate);
					
					// The proof is base64(md5(challenge + user name + base64(md5(password)))). It
					// is built in two passes, and newline characters are removed after each pass
					// so the value stays on one line.
					String str = autenticate + mUserName + AuthUtility.base64Encode(AuthUtility.md5Digest32(mUserPswd).getBytes());
					str = str.replace("\n", "");
					String resp = AuthUtility.base64Encode( AuthUtility.md5Digest32(str).getBytes());
					resp = resp.replace("\n", "");
					// Only non-Chinese locales send a language tag
					String fixedLangureTag = null;
			        String localLangure = Locale.getDefault().getLanguage();
			        
			        SSOLogger.i("localLangure: "+localLangure);
					if(!TextUtils.equals(localLangure, "zh"))
					{
						fixedLangureTag = "en_US";
					}
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("uid",mUserName));
					params.add(new BasicNameValuePair("isvisitor",mIsVisitor));
					params.add(new BasicNameValuePair("password",resp));
					if(!TextUtils.isEmpty(fixedLangureTag))
					{
						params.add(new BasicNameValuePair("lang",fixedLangureTag));
					}

					// The same HttpPost is reused, with the login form replacing the first entity.
					httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					// Consuming the 401 body releases its connection before the same client sends
					// the second request.
					EntityUtils.consume(httpResponse.getEntity());
					HttpResponse httpResponse_after = httpclient.execute(httpRequest);
					mResponseCode = httpResponse_after.getStatusLine().getStatusCode();
					
					// Only 200 and 401 return a body, so both acceptance and rejection reach the
					// caller as text. Any other status falls through to return null, with
					// mResponseCode keeping that status.
					if(mResponseCode == 200){
						HttpEntity entity2 = httpResponse_after.getEntity();
						return EntityUtils.toString(entity2, "UTF-8");
					}
					else if(mResponseCode == 401){
						HttpEntity entity2 = httpResponse_after.getEntity();
						return EntityUtils.toString(entity2, "UTF-8");
					}
				}
				else{
					SSOLogger.w("Recv 401, but without WWW-Anthenticate header");
				}
			}
			else if(mResponseCode != 200){
				SSOLogger.d("SSOLoginTask get response :"+mResponseCode);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			mResponseCode = 1;
		} catch (ParseException e) {
			e.printStackTrace();
			mResponseCode = 3;
		}
		catch (ConnectTimeoutException e) {
			e.printStackTrace();
			mResponseCode = 4;
			
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			mResponseCode = 5;
		} catch (IOException e) {
			e.printStackTrace();
			mResponseCode = 2;
		}
		catch (NullPointerException e) {
			e.printStackTrace();
			mResponseCode = 2;
			SSOLogger.d("If you see this log, means your httpclient version is below than 4.1");
		}
		return null;
	}
    
	public int getResponseCode(){
		return mResponseCode;
	}

}
