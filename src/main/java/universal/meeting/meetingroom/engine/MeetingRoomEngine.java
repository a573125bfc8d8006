/*
 * Downloads the meeting-room list for the current group and writes it to the local database. The
 * caller must set the loading and loading-failed views and have CompanyIdEngine.userInfo filled
 * before downLoadDataToDB, which dereferences all three without checks. The request runs in a
 * MeetingRoomIncrementHttpTask; its onPostExecute lets ErrorCodec judge the response, binds the
 * body with Jackson, hands the rows to MeetingRoomDBManager and then reports the outcome through
 * the OnCompleteListener, where a null code means no error was found.
 */
package universal.meeting.meetingroom.engine;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.fasterxml.jackson.databind.ObjectMapper;

import universal.meeting.http.HttpGetTask;
import universal.meeting.meetingroom.dao.MeetingRoomDBManager;
import universal.meeting.meetingroom.model.MeetingRoomResponseModel;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;

public class MeetingRoomEngine {
	private static final MyLogger sLogger = MyLogger
			.getLogger("MeetingRoomEngine");
	private Context context;
	private ObjectMapper mapper;
	private OnCompleteListener completeListener;
	private View mLoadingView;
	private View mLoadingFailedView;
	private MeetingRoomDBManager meetingRoomDBManager;
	public MeetingRoomEngine(Context context) {
		super();
		sLogger.i("MeetingRoomEngine enter");
		this.context = context;
		mapper = new ObjectMapper();
		meetingRoomDBManager = MeetingRoomDBManager.getInstance(context);
	}
	
	/**
	 * Points at the running download and is reset to null once its result has been handled, before
	 * the listener is told.
	 */
	public MeetingRoomIncrementHttpTask meetingRoomIncrementHttpTask;
	public MeetingRoomIncrementHttpTask downLoadDataToDB() {
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingFailedView.setVisibility(View.GONE);
		meetingRoomIncrementHttpTask = new MeetingRoomIncrementHttpTask();
		meetingRoomDBManager.getLastUpdateTimeMeetingRoom();
		// the stored update time is ignored; the full list is always requested
		String update_time = "";
		// The group_id parameter is taken from the static userInfo that CompanyIdEngine fills.
		String targetURL = URLHandler.getReqeust("meetingroom",
				"update_time",update_time,"group_id",CompanyIdEngine.userInfo.group_Id);
		sLogger.i("downLoadDataToDB "+targetURL);
		meetingRoomIncrementHttpTask.execute(targetURL);
		return meetingRoomIncrementHttpTask;
	}
	
	public class MeetingRoomIncrementHttpTask extends HttpGetTask {
		private MeetingRoomResponseModel meetingRoomResponseModel;
		public MeetingRoomIncrementHttpTask() {
			super();
			sLogger.i("MeetingRoomIncrementHttpTask create");
			setTaskName("MeetingRoomIncrementHttpTask");
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String errorCode = null;
			
			// A cancelled task skips both the check and the parse, so errorCode stays null and the
			// listener sees the same value as on success.
			if(!isCancelled()){
				sLogger.i("MeetingRoomIncrementHttpTask onPostExecute"+((TextUtils.isEmpty(result)?"null or " +" \" \"":result)));
				errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView,
						"27", "meetingroom", null,
						this.getResponseCode());// 统一处理网络错误
				if (!TextUtils.isEmpty(errorCode)) {
					sLogger.i("Error Happened:" + errorCode);
				}else{
			         try {
			        	 // Wraps the body as the value of a list key before binding, e.g. a body
			        	 // [{...},{...}] becomes {"list":[{...},{...}]}; a body that does not
			        	 // bind, or a failing insert, lands in the catch and is reported as data
			        	 // error 002.
			        	 String s = "{\"list\":"+result+"}";
			        	 meetingRoomResponseModel = mapper.readValue(s, MeetingRoomResponseModel.class);
			                if(meetingRoomResponseModel!=null&&meetingRoomResponseModel.getMeetingRoomModelList()!=null)
			                	meetingRoomDBManager.insertMeetingRoomsListToDB(meetingRoomResponseModel.getMeetingRoomModelList());
			            } catch (Exception e) {
			                errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView,
									"27", "meetingroom",
									"002", this.getResponseCode());// 统一处理服务器返回数据的错误
							sLogger.i("Error Happened:" + errorCode);
			            }
				}
			}
			meetingRoomIncrementHttpTask = null;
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
}
