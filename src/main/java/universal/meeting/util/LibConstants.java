/*
 * Shared constants with no state or methods: the main package name, container and library
 * versions, and broadcast and intent action strings. It also holds extra and preference keys,
 * layout and theme ids, network error ids, compatibility and update types, handler message ids and
 * the cmwap proxy settings. Numeric values need to be distinct only within their own group, and
 * several groups reuse 0, 1 and 2.
 */
package universal.meeting.util;

public class LibConstants {
    public final static String HOTPOT_MAIN_APP_PACKAGENAME = "universal.meeting";
    public final static int HOTPOT_CONTAINER_VERSION_SEGMENT_COUNT = 3;

    public final static String HOTPOT_CORE_VERSION = "1.0";
    public final static String HOTPOT_REFLIB_VERSION = "3.0";

    /**
     * This resolves to "universal.meeting.update.filter", so changing the package name constant
     * also changes this action.
     */
    public final static String HOTPOT_COMPONENT_APP_UPDATE_INTENT_FILTER = HOTPOT_MAIN_APP_PACKAGENAME + ".update.filter";

    // 检测动态库版本兼容性
    public final static String HOTPOT_NAME_SPACE = "http://oms.creative.hotpot/component";
    /**
     * This tag name and the attribute name below are used together with HOTPOT_NAME_SPACE above.
     */
    public final static String HOTPOT_COMPAT_TAG_NAME = "require-container";
    public final static String HOTPOT_COMPAT_ATTR_NAME = "minContainerVersion";

    public final static String INTENT_SERVICE_MAIN_APP_UPDATE = "mainapp.update.oms.creative.hotpot";

    public final static String INTENT_KEY_APP_UPDATE_TYPE = "key_update_type";

    /**
     * DEFAULT_LAYOUT equals LAYOUT_TYPE_JEAN, so the default is the jean layout, and changing
     * either one alone changes that.
     */
    public static final int DEFAULT_LAYOUT = 0;

    public static final int LAYOUT_TYPE_JEAN = 0;
    public static final int LAYOUT_TYPE_ART = 1;
    public static final int LAYOUT_TYPE_AUTHOR = 2;

    /**
     * There is one suffix for each of the three layout type names above.
     */
    public final static String THEME_SUFFIX_JEAN = "_jean";
    public final static String THEME_SUFFIX_ART = "_art";
    public final static String THEME_SUFFIX_AUTHOR = "_author";

    /**
     * All five broadcast actions share the "oms.creative.hotpot.broadcast.intent." prefix and
     * differ only in the last segment.
     */
    public final static String BASE_BROADCAST_INTENT_URL_CHANGE = "oms.creative.hotpot.broadcast.intent.url";
    public static final String BASE_BROADCAST_INTENT_THEME_CHANGE = "oms.creative.hotpot.broadcast.intent.theme";
    public static final String BASE_BROADCAST_INTENT_DEBUG_CHANGE = "oms.creative.hotpot.broadcast.intent.debug";
    public static final String BASE_BROADCAST_INTENT_DATA_RESET = "oms.creative.hotpot.broadcast.intent.reset";
    public final static String BASE_BROADCAST_INTENT_ALL_QUIT = "oms.creative.hotpot.broadcast.intent.quit";
    
    public static final String INTENT_EVENT_LOGIN_CANCEL = "oms.creative.action.login_cancel";
    /**
     * The values 2, 3 and 4 stay clear of Activity.RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_LOGIN_CANCEL = 2;
    public static final int RESULT_LOGIN_SUCCESS = 3;
    public static final int RESULT_LOGIN_FAIL = 4;
    
    /**
     * These start-type values belong under KEY_APP_START_TYPE, whose string is
     * "activity_start_typ" as written.
     */
    public static final int APP_START_FROM_ANDROID_HOME = 0;
    public static final int APP_START_FROM_DINGDANG = 1;
    // 启动的类型
    public static final String KEY_APP_START_TYPE = "activity_start_typ";
    
    /**
     * These short extra keys begin with an underscore and must match exactly between the sender
     * and the reader.
     */
    public final static String KEY_HINT_MESSAGE = "_htmg";
    public final static String KEY_SHOW_MIND_CHECKBOX = "_scbx";
    
    /**
     * SP_TICKET names a preference file, and SP_KEY_NEVER_MIND below is a key string.
     */
    public final static String SP_TICKET = "ticket.sp";
    
    public final static String SP_KEY_NEVER_MIND = "key_never_mind";
    
    // 网络错误类型
    /**
     * 网络连接超时错误
     */
    public static final int ERROR_NETWORK_CONNECTION_TIMEOUT = 0x4;
    /**
     * 网络io错误
     */
    public static final int ERROR_NETWORK_IO_EXCEPTION = 0x2;
    /**
     * 网络协议错误
     */
    public static final int ERROR_NETWORK_PROTOCOL_EXCEPTION = 0x1;
    /**
     * http解析错误
     */
    public static final int ERROR_NETWORK_PARSE_EXCEPTION = 0x3;
    /**
     * socket超时错误
     */
    public static final int ERROR_NETWORK_SOCKET_TIMEOUT = 0x5;
    /**
     * 服务器回包解析错误
     */
    public static final int ERROR_SERVER_RESPONSE_PARSE_EXCEPTION = 0x6;
    
    /**
     * 不兼容类型, 兼容
     */
    public static final int INCOMPAT_TYPE_COMPATIABLE = 0x0;
    /**
     * 不兼容类型, 丢失主程序
     */
    public static final int INCOMPAT_TYPE_MISS_MAIN_APP = 0x1;
    /**
     * 不兼容类型, 主程序版本太老, 需要升级
     */
    public static final int INCOMPAT_TYPE_OLD_MAIN_APP = 0x2;
    
    /**
     * 主程序更新类型, 主程序未更新
     */
    public static final int UPDATE_TYPE_NO_UPDATE = 0x0;
    /**
     * 主程序更新类型, 容器版本号不兼容, 需要强制升级
     */
    public static final int UPDATE_TYPE_CONTAINER_FORCE_UPDATE = 0x1;
    /**
     * 主程序更新类型, 模块版本号不兼容, 需要强制升级
     */
    public static final int UPDATE_TYPE_MODULE_FORCE_UPDATE = 0x2;
    /**
     * 主程序更新类型, 模块版本号兼容, 选择升级
     */
    public static final int UPDATE_TYPE_MODULE_OPTION_UPDATE = 0x3;
    /**
     * 主程序更新类型, 容器版本号兼容, 选择升级
     */
    public static final int UPDATE_TYPE_CONTAINER_OPTION_UPDATE = 0x4;
    
    // intent事件
    public static final String INTENT_EVENT_SMS_SEND_FEEDBACK = "oms.creative.action.sms_send_fdbc";
    /**
     * Each SENT action differs from its SEND counterpart only in send versus sent, as in
     * sms_send_fdbc versus sms_sent_fdbc.
     */
    public static final String INTENT_EVENT_SMS_SENT_FEEDBACK = "oms.creative.action.sms_sent_fdbc";
    public static final String INTENT_EVENT_SMS_SEND_PSWD = "oms.creative.action.sms_send_pswd";
    public static final String INTENT_EVENT_SMS_SENT_PSWD = "oms.creative.action.sms_sent_pswd";
    
    /**
     * The four ids are 100 to 103 in decimal and interleave: the two query ids are 0x64 and 0x66,
     * set is 0x65 and unset is 0x67.
     */
    public static final int MSG_IS_MAIN_APP_UPDATING = 0x64;
    public static final int MSG_IS_MAIN_APP_UPDATING_2 = 0x66;
    public static final int MSG_SET_MAIN_APP_UPDATING = 0x65;
    public static final int MSG_UNSET_MAIN_APP_UPDATING = 0x67;
    
    // cmwap相关------------------
    /**
     * cmwap代理服务器
     */
    public static final String CMWAP_PROXY = "10.0.0.172";
    /**
     * cmwap代理服务器端口
     */
    public static final int CMWAP_PROXY_PORT = 80;
}
