/*
 * Asks the server which group and user id belong to a uid and publishes the answer in the static
 * userInfo field, which the other engines read when they build their own request URLs.
 * getCompanyFromServer starts a GetCompanyIdHttpTask; its onPostExecute checks the response
 * through ErrorCodec, parses the JSON body on status 200 and only then calls the listener.
 * userInfo therefore has to be filled by a successful call before MeetingRoomEngine or
 * MyBookedMeetingEngine downloads anything.
 */
package universal.meeting.meetingroom.engine;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.http.HttpGetTask;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;

public class CompanyIdEngine {
	private static final MyLogger sLogger = MyLogger
			.getLogger("CompanyIdEngine");
	public GetCompanyIdHttpTask getCompanyIdHttpTask;

	/**
	 * Static and shared by every instance; it is replaced on each 200 response and set to null
	 * when that body cannot be parsed.
	 */
	public static UserInfo userInfo;
	public void getCompanyFromServer(String uid,OnResponsedListener onResponsedListener) {
		
		getCompanyIdHttpTask = new GetCompanyIdHttpTask(onResponsedListener);
		String targetURL = URLHandler.getReqeust("ismeetingroomau",
				"uid",uid);
		getCompanyIdHttpTask.execute(targetURL);
	}

	public class GetCompanyIdHttpTask extends HttpGetTask {
		private OnResponsedListener onResponsedListener;
		public GetCompanyIdHttpTask(OnResponsedListener onResponsedListener) {
			super();
			setTaskName("GetCompanyId");
			this.onResponsedListener = onResponsedListener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			sLogger.i("GetCompanyIdHttpTask result: " + result);
			getCompanyIdHttpTask = null;
			String errorCode = ErrorCodec.checkAndHandleRequestError(null,
					"27", "ismeetingroomau", null,
					this.getResponseCode());// 统一处理网络错误
			if (!TextUtils.isEmpty(errorCode)) {
				sLogger.i("Error Happened:" + errorCode);
			} else {
				// parse result
				if(getResponseCode()==200){
					userInfo = new UserInfo();
					try {
						JSONObject jo = new JSONObject(result);
						userInfo.group_Id = jo.getString("group_id");

						// getString and getBoolean throw on a missing key, so an answer lacking
						// any of the four fields leaves userInfo null and asks ErrorCodec for the
						// data-error code instead.
						userInfo.status = jo.getBoolean("status");
						userInfo.message = jo.getString("message");
						userInfo.user_Id = jo.getString("userid");
					} catch (JSONException e) {
						userInfo = null;
						errorCode = ErrorCodec.checkAndHandleRequestError(
								null, "27",
								"ismeetingroomau", "002",
								this.getResponseCode());// 统一处理服务器返回数据的错误
						sLogger.i("Error Happened:" + e.getMessage());
					}
					if (!TextUtils.isEmpty(errorCode)) {
						sLogger.i("Error Happened:" + errorCode);
						return;
					}
					if(onResponsedListener!=null){
						onResponsedListener.onResponsed(userInfo);
					}
			    }
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			getCompanyIdHttpTask = null;
		}
	}
	
	public interface OnResponsedListener {
		public void onResponsed(UserInfo userInfo);
	}


public class UserInfo {
    public String group_Id = "";
    public String user_Id = "";
    public boolean status = false;
    public String message = "";
}

}
