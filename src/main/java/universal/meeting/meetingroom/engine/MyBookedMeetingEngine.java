/*
 * Keeps the user's own meeting bookings in step with the server and cancels single bookings.
 * downLoadDataToDB sends the last stored update time and the user id from
 * CompanyIdEngine.userInfo, and its task stores the returned rows through MeetingRoomDBManager
 * before calling the one-argument onComplete of completeListener. deleteBookedMeetingRoom sends
 * the booking's id to the cancel endpoint and its task calls the two-argument onComplete of
 * onDeletecompleteListener with the same booking. Both listeners share one interface, so an
 * implementation must supply both methods even if only one is ever called on it.
 */
package universal.meeting.meetingroom.engine;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONObject;

import universal.meeting.http.HttpGetTask;
import universal.meeting.meetingroom.dao.MeetingRoomDBManager;
import universal.meeting.meetingroom.dao.db.MyBookedMeeting;
import universal.meeting.meetingroom.model.MyBookedMeetingResponseModel;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;

public class MyBookedMeetingEngine {
	private static final MyLogger sLogger = MyLogger.getLogger("MyBookingDateEngine");
	private Context context;
	private ObjectMapper mapper;
	private OnCompleteListener completeListener;
	/**
	 * Separate listener for cancellations; it receives the booking that was cancelled or failed to
	 * cancel.
	 */
	private OnCompleteListener onDeletecompleteListener;
	private View mLoadingView;
	private View mLoadingFailedView;
	private MeetingRoomDBManager meetingRoomDBManager;
	
	public MyBookedMeetingEngine(Context context) {
		super();
		this.context = context;
		mapper = new ObjectMapper();
		meetingRoomDBManager = MeetingRoomDBManager.getInstance(context);
	}
	
	public MyBookedMeetingIncrementHttpTask myBookedIncrementHttpTask;
	public MyBookedMeetingIncrementHttpTask downLoadDataToDB() {
		// Both views and CompanyIdEngine.userInfo must be set before this call, since all are
		// dereferenced without checks.
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingFailedView.setVisibility(View.GONE);
		myBookedIncrementHttpTask = new MyBookedMeetingIncrementHttpTask();
		// Sends the last update time stored locally; TextUtils.isEmpty also catches null, which is
		// turned into an empty string before the URL is built.
		String update_time = meetingRoomDBManager.getLastUpdateTimeMyBookedMeeting();
		if(TextUtils.isEmpty(update_time))
			update_time="";
		String targetURL = URLHandler.getReqeust("mymeetingbookinglist",
				"update_time",update_time,"uid",CompanyIdEngine.userInfo.user_Id);
		myBookedIncrementHttpTask.execute(targetURL);
		return myBookedIncrementHttpTask;
	}
	
	public class MyBookedMeetingIncrementHttpTask extends HttpGetTask {
		private MyBookedMeetingResponseModel myBookedMeetingResponseModel;
		public MyBookedMeetingIncrementHttpTask() {
			super();
			setTaskName("MyBookingDateIncrementHttpTask");
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String errorCode = null;
			if(!isCancelled()){
				errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView,
						"27", "mymeetingbookinglist", null,
						this.getResponseCode());// 统一处理网络错误
				if (!TextUtils.isEmpty(errorCode)) {
					sLogger.i("Error Happened:" + errorCode);
				}else{
			         try {
			        	 // Same wrapping as the room download: the body becomes the value of a
			        	 // list key, and any binding or insert failure is reported as data error
			        	 // 002.
			        	 String s = "{\"list\":"+result+"}";
			        	 myBookedMeetingResponseModel = mapper.readValue(s, MyBookedMeetingResponseModel.class);
			                if(myBookedMeetingResponseModel!=null&&myBookedMeetingResponseModel.getMyBookedMeetingModelList()!=null)
			                	meetingRoomDBManager.insertMyBookedMeetingListToDB(myBookedMeetingResponseModel.getMyBookedMeetingModelList());
			            } catch (Exception e) {
			            	errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView,
									"27", "mymeetingbookinglist",
									"002", this.getResponseCode());// 统一处理服务器返回数据的错误
							sLogger.i("Error Happened:" + errorCode);
			            }
				}
			}
			// Cleared before the listener runs, so the field is null during the callback.
			myBookedIncrementHttpTask = null;
			if(completeListener!=null){
				completeListener.onComplete(errorCode);
			}
		}
	}

	public OnCompleteListener getCompleteListener() {
		return completeListener;
	}

	public void setCompleteListener(OnCompleteListener completeListener) {
		this.completeListener = completeListener;
	}
	
	public interface OnCompleteListener {
		public void onComplete(String errorCode);
		public void onComplete(String errorCode, Object data);
	}

	public View getmLoadingView() {
		return mLoadingView;
	}

	public void setmLoadingView(View mLoadingView) {
		this.mLoadingView = mLoadingView;
	}

	public View getmLoadingFailedView() {
		return mLoadingFailedView;
	}

	public void setmLoadingFailedView(View mLoadingFailedView) {
		this.mLoadingFailedView = mLoadingFailedView;
	}
	
	public DeleteMyBookedMeetingHttpTask deleteBookedMeetingRoomHttpTask;

	public DeleteMyBookedMeetingHttpTask deleteBookedMeetingRoom(MyBookedMeeting myBookedMeeting) {
		deleteBookedMeetingRoomHttpTask = new DeleteMyBookedMeetingHttpTask();
		// The task keeps the booking so the callback can hand it back and the caller knows which
		// row the result is for.
		deleteBookedMeetingRoomHttpTask.myBookedMeeting=myBookedMeeting;
		String targetURL = URLHandler.getReqeust("canclemeetingbooking",
				"id", myBookedMeeting.getBookid());
		deleteBookedMeetingRoomHttpTask.execute(targetURL);
		return deleteBookedMeetingRoomHttpTask;
	}
	public class DeleteMyBookedMeetingHttpTask extends HttpGetTask {
		public MyBookedMeeting myBookedMeeting;
		public DeleteMyBookedMeetingHttpTask() {
			super();
			setTaskName("DeleteMyBookedMeetingHttpTask");
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String errorCode = null;
			if(!isCancelled()){
				errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView,
						"27", "canclemeetingbooking", null,
						this.getResponseCode());// 统一处理网络错误
				if (!TextUtils.isEmpty(errorCode)) {
					sLogger.i("Error Happened:" + errorCode);
				}else{
					 try {
				        	JSONObject jo = new JSONObject(result);
							// A missing status key counts as success and leaves errorCode null;
							// status false yields the server's message, or a fixed failure text
							// when the message is missing or empty, e.g.
							// {"status":false,"message":""} gives the fixed text.
							if (jo.has("status")&&!jo.getBoolean("status")) {// server reported failure
								if (jo.has("message")&&!TextUtils.isEmpty(jo.getString("message"))) {
									errorCode = jo.getString("message");
								} else {
									errorCode = "删除失败";
								}
							}
			            } catch (Exception e) {
			            	errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView,
									"27", "canclemeetingbooking",
									"002", this.getResponseCode());// 统一处理服务器返回数据的错误
							sLogger.i("Error Happened:" + errorCode);
							// The ErrorCodec code is only logged; whenever parsing throws, the
							// listener gets the fixed failure text instead.
							errorCode = "删除失败";
			            }
				}
			}
			deleteBookedMeetingRoomHttpTask = null;
			if(onDeletecompleteListener!=null){
				// Unlike the download, this calls the two-argument onComplete; a cancelled task
				// passes null together with the booking.
				onDeletecompleteListener.onComplete(errorCode,myBookedMeeting);
			}
		}
	}

	public OnCompleteListener getOnDeletecompleteListener() {
		return onDeletecompleteListener;
	}

	public void setOnDeletecompleteListener(
			OnCompleteListener onDeletecompleteListener) {
		this.onDeletecompleteListener = onDeletecompleteListener;
	}
}
