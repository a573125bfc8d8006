/*
 * Holds the server endpoint names the app requests, a table that gives some of them a two-digit
 * interface index, and a builder that turns an endpoint name plus key/value pairs into a full
 * request URL. A caller picks a name constant and passes it to getReqeust with its query
 * parameters to get the URL, and may look up the same name in getInterfaceIndex. The table is
 * filled once when the class loads and is only read afterwards. Several constants share one
 * string, so they resolve to the same endpoint and the same table entry.
 */
package universal.meeting.util;

import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Only static members. A name constant is the path segment appended to the fixed base address, so
 * two constants with equal strings are interchangeable everywhere in this class.
 */
public class URLHandler {
	/**
	 * 普通登录.
	 */
	public static final String URL_LOGIN = "login";
	/**
	 * 密码找回找回.
	 */
	public static final String URL_RETREIVE_PWD = "findpsd";
	/**
	 * 修改密码.
	 */
	public static final String URL_CHANGE_PWD = "updatepassword";
	/**
	 * 用户登出.
	 */
	public static final String URL_AUTHOR_LOGOUT = "logout";
	/**
	 * sso登录
	 */
	public static final String URL_SSO_LOGIN = "userlogin";
	/**
	 * 获取sso密码
	 */
	public static final String URL_SSO_GET_PASSWORD = "getpassword";
	/**
	 * 请求sso会议列表单页加载的数量
	 */
	public static final int URL_SSO_MEETING_LIST_ROWS = 10;
	/**
	 * 获取sso会议列表
	 */
	public static final String URL_SSO_MEETING_LIST = "meetinglist";
	/**
	 * 获取sso会议服务
	 */
	public static final String URL_SSO_ENTER_MEETING = "entermeeting";
	/**
	 * 当接口不存在的时候发出
	 */
	public static final String URL_INVALIDE_INTERFACE = "nosuchinterface";
	/**
	 * 检查更新.
	 */
	public static final String URL_VERSION_CHECK = "appcheck21";
	/**
	 * 获取我参加的所有会议.
	 */
	public static final String URL_GET_MEETING_LIST = "mymeeting";
	/**
	 * 获取已应用列表.
	 */
	public static final String URL_GET_APP_LIST = "userapps";
	/**
	 * 获取短信通知.
	 */
	public static final String URL_GET_MESSAGES = "notifypull";
	/**
	 * 获取指定年月的会议日历.
	 */
	public static final String URL_GET_DATE_LIST = "calendar";
	/**
	 * 获取会议所有资料.
	 */
	public static final String URL_GET_DOC_LIST = "docs";
	/**
	 * 获取会议的特别提醒信息
	 */
	public static final String URL_MEETING_SERVICE = "stele";
	/**
	 * 获取各个会场的工作组信息列表.
	 */
	public static final String URL_GET_MEETING_GROUP_LIST = "grouplist";
	/**
	 * 获取会议服务的餐饮列表数据.
	 */
	public static final String URL_GET_MEAL_LIST = "meals";
	/**
	 * 获取会议服务意见反馈列表.
	 */
	public static final String URL_FEED_BACK = "advise";
	/**
	 * 获取嘉宾详细信息的接口(包含了重要嘉宾和其他嘉宾).
	 */
	public static final String URL_DETAIL_CONTACT = "guestdetail";
	/**
	 * 会议入口主题列表接口.
	 */
	public static final String URL_GET_TOPIC_LIST = "sublist";
	/**
	 * 主题详情接口.
	 */
	public static final String URL_GET_TOPIC_DETAIL = "topicdetail";
	/**
	 * 删除主题评论.
	 */
	public static final String URL_DEL_TOPIC_COMMENTS = "subevadel";
	/**
	 * 提交主题点评.
	 */
	public static final String URL_POST_TOPIC_COMMENTS = "subeva";
	/**
	 * 获取主题点评列表.
	 */
	public static final String URL_GET_TOPIC_COMMENTS_LIST = "subevalist";
	/**
	 * 微博点评删除接口.
	 */
	public static final String URL_DEL_QUESTION_COMMENTS = "questionevadel";
	/**
	 * 发表微博.
	 */
	public static final String URL_PUBLISH_WEIBO = "weibopublish";
	/**
	 * 微博点评列表.
	 */
	public static final String URL_GET_QUESTION_COMMENTS_LIST = "questevalist";
	/**
	 * 微博点评列表(全连接方式).
	 */
	public static final String URL_GET_QUESTION_LIST = "topicquestionlist";
	/**
	 * 我参与的微博.
	 */
	public static final String URL_GET_MY_WEIBO = "myweibo";
	/**
	 * 微博点评.
	 */
	public static final String URL_POST_QUESTION_COMMENTS = "questeva";
	/**
	 * 主题概况直播文字.
	 */
	public static final String URL_GET_LIVE_TEXT = "speechdetail";
	/**
	 * 主题概况直播文字接口.
	 */
	public static final String URL_GET_LIVE_FORUM = "topicsituationlist";
	/**
	 * 微博列表.
	 */
	public static final String URL_GET_WEIBO = "weibolist";
	/**
	 * 主题概况直播视频接口.
	 */
	public static final String URL_GET_LIVE_VIDEO = "topicvideolist";
	/**
	 * 我的行程接口.
	 */
	public static final String URL_GET_JOURNEY = "mytrip";
	/**
	 * 获取我的回执接口.
	 */
	public static final String URL_GET_RECEIPT = "myjourney2";
	/**
	 * 意见的反馈接口.
	 */
	public static final String URL_POST_FEED_BACK = "advise";
	/**
	 * 我的住宿接口.
	 */
	public static final String URL_GET_LODGEMENT = "mylodgement";
	/**
	 * 提交行程接口.
	 */
	public static final String URL_POST_RECEIPT = "journeysubmit2";
	/**
	 * 获取签到信息.
	 */
	public static final String URL_GET_SIGN_INFO = "checklist";
	/**
	 * 解析二维码请求地址接口.
	 */
	public static final String URL_ADDRESS_SIGN_INFO = "locationcheckin2";
	/**
	 * 扫描二维码签到接口.
	 */
	public static final String URL_TWOD_SIGN_INFO = "twodcheckin2";
	/**
	 * 获取当前日期的日程.
	 */
	public static final String URL_GET_SINGLE_DAY_SCHEDULE = "calendarforum";
	/**
	 * 会场地图接口.
	 */
	public static final String URL_GET_MAP_LOCATION = "meetingmap";
	/**
	 * 获取会场图片.
	 */
	public static final String URL_GET_MEETING_ROOM = "meetingroom";
	/**
	 * 采购展览商品种类.
	 */
	public static final String URL_EXHIBITION_GET_TYPE_LIST = "producttype";
	/**
	 * 采购展览商品列表.
	 */
	public static final String URL_EXHIBITION_GET_LIST = "product";
	/**
	 * 采购展览商品详情.
	 */
	public static final String URL_EXHIBITION_GET_PRODUCT_DETAIL = "productdetail";
	/**
	 * 采购展览商品收藏.
	 */
	public static final String URL_EXHIBITION_PRODUCT_LIKE = "productup";
	/**
	 * 获取投票列表.
	 */
	public static final String URL_GET_VOTE_LIST = "votelist";
	/**
	 * 提交投票结果.
	 */
	public static final String URL_POST_VOTE_SUBMIT = "votesubmit";
	/**
	 * 提交问卷调查答案.
	 */
	public static final String URL_POST_QUESTIONAIRE = "pollanswer";
	/**
	 * 获取问卷调查列表.
	 */
	public static final String URL_GET_QUESTIONAIRE = "polllist";
	/**
	 * 获取嘉宾评论.
	 */
	public static final String URL_GET_COMMENT = "weiboevalist";
	/**
	 * 获取我参与的嘉宾评论.
	 */
	public static final String URL_GET_MY_COMMENT = "myweiboeva";
	/**
	 * 行为统计
	 */
	public static final String URL_GET_ACTION_LIST = "actionlist";
	/**
	 * Endpoint for submitting action logs; in the index table it is "02", beside actionlist as
	 * "01".
	 */
	public static final String URL_UPDATE_ACTION = "actionlogsubmit";
	/**
	 * Maps to index "01" in the table, with guestdetail as "02".
	 */
	public static final String URL_UPDATE_CONTACT = "guests2";
	/**
	 * 我的会议下单
	 */
	public static final String MEETING_BOOKING = "meetingbooking";
	/**
	 * 取消会议下单
	 */
	public static final String CANCEL_MY_MEETING_BOOK = "canclemeetingbooking";
	/**
	 * 获取会议日历
	 */
	public static final String URL_GET_MEETING_BOOKED_DATE = "mymeetingbooking";
	/**
	 * 查看我的会议下单【不包含取消的】
	 */
	public static final String URL_GET_MEETING_BOOKED = "mymeetingbookinglist";
	/**
	 * Same string as CANCEL_MY_MEETING_BOOK, so both constants build the identical URL; like the
	 * other booking names it has no table entry, so getInterfaceIndex returns null for it.
	 */
	public static final String URL_GET_DELETE_MY_MEETING_BOOKED = "canclemeetingbooking";
	/**
	 * 可预订会议室列表
	 */
	public static final String URL_GET_MEETING_BOOK_LIST = "meetingbookinglist";
	/**
	 * 请求会议室列表
	 */
	public static final String URL_GET_MEETING_ROOMS = "meetingroom";
	/**
	 * 获取文档评论
	 */
	public static final String URL_GET_DOC_COMMENT_LIST = "doccommentlist";
	/**
	 * 删除文档评论
	 */
	public static final String URL_DOC_COMMENTS_DELETE = "doccommentdel";
	/**
	 * 提交文档评论
	 */
	public static final String URL_DOC_COMMENTS_SUBMIT = "doccommentsub";
	/**
	 * 查询会议AU类型
	 */
	public static final String URL_GET_GROUP_ID = "ismeetingroomau";
	/**
	 * 检查用户是否投票
	 */
	public static final String URL_GET_HAS_VOTE = "hasvote";
	/**
	 * Index "01" in the table, ahead of polllist as "02" and pollanswer as "03".
	 */
	public static final String URL_GET_SUIT_LIST = "pollsuitlist";

	/**
	 * 接口名与接口序号的对应表.
	 */
	private static final HashMap<String, String> sInterfaceMap = new HashMap<String, String>() {
		{
			// Indexes are not unique: many names share "01", so an index only means something
			// together with the name it was looked up by. Keys are the constant strings, not the
			// constant names.
			put(URL_VERSION_CHECK, "01");
			put(URL_GET_MEETING_LIST, "01");
			put(URL_LOGIN, "02");
			put(URL_RETREIVE_PWD, "03");
			put(URL_AUTHOR_LOGOUT, "04");
			put(URL_GET_APP_LIST, "05");
			put(URL_GET_DATE_LIST, "01");
			put(URL_GET_SINGLE_DAY_SCHEDULE, "02");
			put(URL_GET_TOPIC_DETAIL, "03");
			put(URL_GET_DOC_LIST, "01");
			put(URL_MEETING_SERVICE, "01");
			// URL_FEED_BACK and URL_POST_FEED_BACK are both "advise", so the later put of
			// URL_POST_FEED_BACK replaces this entry with the same "01".
			put(URL_FEED_BACK, "01");
			put(URL_GET_WEIBO, "01");
			put(URL_GET_MY_WEIBO, "03");
			put(URL_GET_MY_COMMENT, "04");
			put(URL_GET_COMMENT, "05");
			put(URL_GET_LIVE_FORUM, "01");
			put(URL_GET_LIVE_TEXT, "02");
			put(URL_GET_LIVE_VIDEO, "03");
			put(URL_GET_MEETING_GROUP_LIST, "01");
			put(URL_GET_MEAL_LIST, "01");
			put(URL_GET_TOPIC_LIST, "01");
			put(URL_GET_TOPIC_COMMENTS_LIST, "02");
			put(URL_POST_TOPIC_COMMENTS, "03");
			put(URL_DEL_TOPIC_COMMENTS, "04");
			put(URL_GET_QUESTION_LIST, "01");
			put(URL_GET_QUESTION_COMMENTS_LIST, "02");
			put(URL_POST_QUESTION_COMMENTS, "03");
			put(URL_DEL_QUESTION_COMMENTS, "04");
			put(URL_UPDATE_CONTACT, "01");
			put(URL_DETAIL_CONTACT, "02");
			put(URL_GET_JOURNEY, "01");
			put(URL_GET_RECEIPT, "02");
			put(URL_POST_RECEIPT, "03");
			put(URL_GET_LODGEMENT, "01");
			put(URL_GET_SUIT_LIST, "01");
			put(URL_GET_QUESTIONAIRE, "02");
			put(URL_POST_QUESTIONAIRE, "03");
			put(URL_POST_FEED_BACK, "01");
			put(URL_GET_SIGN_INFO, "01");
			put(URL_ADDRESS_SIGN_INFO, "02");
			put(URL_TWOD_SIGN_INFO, "03");
			put(URL_GET_MAP_LOCATION, "01");
			put(URL_EXHIBITION_GET_LIST, "01");
			put(URL_EXHIBITION_GET_TYPE_LIST, "02");
			put(URL_EXHIBITION_GET_PRODUCT_DETAIL, "03");
			put(URL_EXHIBITION_PRODUCT_LIKE, "04");
			put(URL_GET_VOTE_LIST, "01");
			put(URL_POST_VOTE_SUBMIT, "02");
			// The name nosuchinterface also gets an index, "01", so a lookup of it returns a value
			// rather than null.
			put(URL_INVALIDE_INTERFACE, "01");
			put(URL_GET_ACTION_LIST, "01");
			put(URL_UPDATE_ACTION, "02");
			put(URL_GET_GROUP_ID, "01");
		}
	};

	/**
	 * Plain map lookup that returns the stored two-digit string. It returns null for any name
	 * never put, such as updatepassword, the SSO names, the meeting-booking names, the doc-comment
	 * names and hasvote. A null key also yields null, because HashMap accepts null keys.
	 */
	public static String getInterfaceIndex(String pKey) {
		return sInterfaceMap.get(pKey);
	}

	/**
	 * 拼接请求地址, mParams 按 key, value 成对传入.
	 */
	public static String getReqeust(String pUrl, String... mParams) {
		// Rejects a null or empty endpoint, and an odd number of params, since each key needs a
		// value; for example ("login", "user") returns null. A null params array is allowed and
		// yields a URL with no query string.
		if (TextUtils.isEmpty(pUrl)
				|| (mParams != null && mParams.length % 2 != 0)) {
			return null;
		}
		// The base address is fixed and the endpoint name is appended unencoded, so the name must
		// already be a valid path segment.
		StringBuilder mBuilder = new StringBuilder();
		mBuilder.append("http://meeting-server.example/api/");
		mBuilder.append(pUrl);
		// Steps two at a time over key, value pairs; the odd-length check above guarantees that i
		// + 1 is in range.
		for (int i = 0; mParams != null && i < mParams.length; i += 2) {
			String mParamsKey = mParams[i];
			String mParamsValue = mParams[i + 1];
			// The first pair opens the query with ? and every later pair is joined with &.
			if (i == 0) {
				mBuilder.append("?");
			} else {
				mBuilder.append("&");
			}
			// Key and value are encoded with the one-argument URLEncoder.encode, which uses the
			// platform default charset and turns a space into +; a null key or value makes it
			// throw. Example: getReqeust("login", "name", "a b", "pwd", "x&y") gives the base plus
			// login?name=a+b&pwd=x%26y.
			mBuilder.append(URLEncoder.encode(mParamsKey)).append("=")
					.append(URLEncoder.encode(mParamsValue));
		}
		// Logs only the endpoint name, not the built URL with its parameters.
		Log.e("URLHanlder=======sb", pUrl + "<<<<<<<<<");
		return mBuilder.toString();
	}
}
