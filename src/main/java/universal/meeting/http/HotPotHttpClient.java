package universal.meeting.http;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * The one HttpClient of the process, shared by all tasks: thread-safe pooled connections,
 * connect and read timeouts, and one cookie store, so the session of the login goes with
 * every later request.
 */
public class HotPotHttpClient {

	private static final int CONNECT_TIMEOUT = 20 * 1000;
	private static final int SOCKET_TIMEOUT = 30 * 1000;
	private static final int MAX_TOTAL = 40;
	private static final int MAX_PER_ROUTE = 20;

	private static HttpClient sHttpClient = null;

	public static synchronized HttpClient getHttpClient() {
		if (sHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);

			SchemeRegistry schemes = new SchemeRegistry();
			schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(schemes);
			connManager.setMaxTotal(MAX_TOTAL);
			connManager.setDefaultMaxPerRoute(MAX_PER_ROUTE);

			DefaultHttpClient client = new DefaultHttpClient(connManager, params);
			client.setCookieStore(new BasicCookieStore());
			sHttpClient = client;
		}
		return sHttpClient;
	}
}
