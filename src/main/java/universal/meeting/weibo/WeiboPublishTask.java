/*
 * Sends one post in the background as a multipart HTTP POST. The text goes under "content", the
 * device model under "ca" and, when given, the picture file under "pic". doInBackground takes the
 * request URL as its first argument and routes through a fixed proxy when LibUtility.isCmwap() is
 * true. It returns the response body as UTF-8 text only for status 200, otherwise null. Upload
 * progress is published as a percentage of the picture's length, and the status code can be read
 * back through getResponseCode.
 */
package universal.meeting.weibo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import universal.meeting.http.HotPotHttpClient;
import universal.meeting.util.LibUtility;
import universal.meeting.util.MyLogger;

/**
 * 异步Http post，发布微博
 */
public class WeiboPublishTask extends AsyncTask<String, Integer, String>
{
    private static final MyLogger logger = MyLogger.getLogger("HttpGetTask");

    private static String TASK_NAME = "WeiboPublishTask";

    protected Context mContext;

    private String mContent;

    private File mPictureFile;

    /**
     * Byte length read once in the constructor. It stays 0 without a picture, which turns off
     * progress reports.
     */
    private long mPictureFileLength;

    /**
     * The rsp.
     */
    protected HttpResponse rsp = null;

    /**
     * Instantiates a new post task.
     *
     * @param context
     *            the context
     */
    public WeiboPublishTask(Context context, String weiboText, File weiboPic)
    {
        this.mContext = context;
        this.mContent = weiboText;
        if (weiboPic != null) {
            mPictureFile = weiboPic;
            mPictureFileLength = mPictureFile.length();
        }
    }

    /**
     * Stays -1 until a status line is read, so it remains -1 when the request throws first.
     */
    private int mResponseCode = -1;
    @Override
    protected String doInBackground(String... entityURL)
    {
        logger.d("HttpTask<Post>: " + TASK_NAME + " start!");

        String responseString = null;
        HttpClient httpClient = HotPotHttpClient.getHttpClient();
        // On that network type the client's default proxy parameter is set; otherwise it is set to
        // null so the request goes out directly.
        if (LibUtility.isCmwap())
        {
            logger.d("use Proxy");
            HttpParams params = httpClient.getParams();
            HttpHost option = new HttpHost("10.0.0.172", 80);
            params.setParameter(
                    ConnRoutePNames.DEFAULT_PROXY, option);
        }
        else
        {
            logger.d("does not use Proxy");
            httpClient.getParams().setParameter(
                    ConnRoutePNames.DEFAULT_PROXY, null);
        }
        HttpPost httpPost = new HttpPost(entityURL[0]);
        CustomMultiPartEntity mpEntity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
            @Override
            public void transferred(long num) {
                if (mPictureFileLength != 0) {
                    // Example: 51200 transferred of a 204800-byte picture publishes 25.
                    publishProgress((int) ((num / (float) mPictureFileLength) * 100));
                }
            }
        });
        ContentBody cbContent, cbUa;
        try {
            cbContent = new StringBody(mContent, Charset.forName("UTF-8"));
            cbUa = new StringBody(Build.MODEL, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Returns null, which the subclass in WeiboPublishActivity treats as a failed post.
            return responseString;
        }
        mpEntity.addPart("content", cbContent);
        mpEntity.addPart("ca", cbUa);
        if (mPictureFile != null) {
			ContentBody cbFile = new FileBody(mPictureFile, "image/jpg");
			mpEntity.addPart("pic", cbFile);
		}
        httpPost.setEntity(mpEntity);
        try
		{
            //发送消息请求
            rsp = httpClient.execute(httpPost);
            HttpEntity entity = rsp.getEntity();
            StatusLine status = rsp.getStatusLine();
            mResponseCode = status.getStatusCode();
            logger.d("HttpTask<Post>: " + TASK_NAME + " get respond code: " + mResponseCode);
            // Any other status leaves responseString null, and an exception caught below gives the
            // same result.
            if (mResponseCode == 200) {
                // 接受模型数据
                responseString = EntityUtils.toString(entity, "UTF-8");
            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
        return responseString;
    }

    /**
     * Status code of the last response, or -1 if none was received.
     */
    public int getResponseCode() {
        return mResponseCode;
    }
}
