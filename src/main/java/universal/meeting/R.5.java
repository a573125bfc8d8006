package universal.meeting;

public final class R {

    public static final class string {
        public static final int title_activity_my_arrange=2131559169;
        public static final int title_booking_a_meeting_room=2131559300;
        public static final int title_feed_back=2131558747;
        public static final int title_input_groupname=2131558614;
        public static final int title_my_arrange=2131558859;
        public static final int title_select_dept=2131558613;
        public static final int title_ticket_introduce=2131559248;
        public static final int title_vote_content=2131558728;
        public static final int title_vote_main=2131558727;
        public static final int title_vote_result=2131558729;
        public static final int title_welcom=2131558536;
        public static final int toast_account_Telephone_empty=2131558682;
        public static final int toast_account_Telephone_invalid=2131558683;
        public static final int toast_account_company_empty=2131558680;
        public static final int toast_account_meeting_invalid=2131558515;
        public static final int toast_account_name_invalid=2131558514;
        public static final int toast_account_phone_empty=2131559118;
        public static final int toast_account_phone_invalid=2131559119;
        public static final int toast_account_pswd_invalid=2131558516;
        public static final int toast_account_realname_empty=2131558679;
        public static final int toast_account_title_empty=2131558681;
        public static final int toast_can_not_deal_with_picture=2131558921;
        public static final int toast_can_not_use_reserv_account=2131558520;
        public static final int toast_cancel_force_update=2131558417;
        public static final int toast_cancel_option_update=2131558418;
        public static final int toast_comment_can_not_empty=2131558780;
        public static final int toast_delete_comment_fail=2131558935;
        public static final int toast_delete_comment_success=2131558936;
        public static final int toast_delete_weibo_fail=2131558939;
        public static final int toast_delete_weibo_success=2131558940;
        public static final int toast_doc_is_end_by_publisher=2131559032;
        public static final int toast_down_upgrade_package_failed=2131558419;
        public static final int toast_end_sync_success=2131559039;
        public static final int toast_fail_check_ticket=2131559113;
        public static final int toast_fail_check_ticket_network_reason=2131559114;
        public static final int toast_fail_download_picture_to_zomm=2131558965;
        public static final int toast_fail_sync_doc_in_end=2131559037;
        public static final int toast_fail_sync_doc_in_progress=2131559030;
        public static final int toast_fail_sync_doc_in_start=2131559029;
        public static final int toast_fail_sync_doc_in_start_as_no_sync=2131559040;
        public static final int toast_fail_to_compress_picture=2131558914;
        public static final int toast_fail_to_get_video_info=2131558798;
        public static final int toast_fail_to_get_weibo_comment=2131558929;
        public static final int toast_fail_to_get_weibo_info=2131558923;
        public static final int toast_feedback_can_not_empty=2131558749;
        public static final int toast_find_weibo_fail=2131558943;
        public static final int toast_login_network_failed=2131558518;
        public static final int toast_login_progress_is_canceled=2131558524;
        public static final int toast_login_verify_failed=2131558517;
        public static final int toast_login_verify_success=2131558519;
        public static final int toast_no_new_SMSs=2131558994;
        public static final int toast_no_new_messages=2131559166;
        public static final int toast_no_questinarie_now=2131558471;
        public static final int toast_no_question_suit=2131558912;
        public static final int toast_no_sdcard_when_use_weibo=2131558915;
        public static final int toast_publish_comment_fail=2131558931;
        public static final int toast_publish_comment_success=2131558932;
        public static final int toast_publish_feedback_fail=2131558752;
        public static final int toast_publish_feedback_success=2131558751;
        public static final int toast_publish_weibo_fail=2131558917;
        public static final int toast_publish_weibo_success=2131558916;
        public static final int toast_questinarie_exception=2131558473;
        public static final int toast_questinarie_is_done=2131558472;
        public static final int toast_question_is_commit_before=2131558911;
        public static final int toast_recv_401_after_401=2131558423;
        public static final int toast_refresh_fail_but_last_success=2131559043;
        public static final int toast_retrieve_pswd_fail_network=2131558528;
        public static final int toast_retrieve_pswd_fail_verify=2131558529;
        public static final int toast_retrieve_pswd_success=2131558527;
        public static final int toast_start_sync_success=2131559038;
        public static final int toast_this_func_is_developing=2131559161;
        public static final int toast_ticket_apply_network_failed=2131559253;
        public static final int toast_ticket_apply_success=2131559252;
        public static final int toast_ticket_verify_failed=2131559254;
        public static final int toast_weibo_can_not_empty=2131558918;
        public static final int toast_weibo_comment_is_empty=2131558928;
        public static final int topic_ask_hint=2131558548;
        public static final int topic_comments_be_Empty=2131558556;
        public static final int topic_comments_be_null=2131559052;
        public static final int topic_detail_activity_title_str=2131558546;
        public static final int topic_hint_how_many_more_you_can_input=2131559053;
        public static final int topic_list_comment_num_format_str=2131558544;
        public static final int topic_list_comment_update_time=2131558545;
        public static final int topic_loading_topic_list=2131558543;
        public static final int topic_main_activity_title_str=2131558542;
        public static final int topic_post_ask_fail=2131558551;
        public static final int topic_post_ask_success=2131558552;
        public static final int topic_post_comments_fail=2131558557;
        public static final int topic_post_comments_ok=2131558558;
        public static final int topic_posting_comments=2131558559;
        public static final int topic_publish_ask=2131558550;
        public static final int topic_reply=2131558549;
        public static final int topic_submit_comments_btn_str=2131558555;
        public static final int topic_submit_comments_hint_str=2131558554;
        public static final int topic_submit_comments_title_str=2131558553;
        public static final int transit_result=2131558708;
        public static final int tv_sync_doc=2131559028;
        public static final int unlock_picture=2131559276;
        public static final int update_force_alert_str=2131558447;
        public static final int update_force_local_apk_alert_str=2131558449;
        public static final int update_new_alert_str=2131558448;
        public static final int update_new_local_apk_alert_str=2131558450;
        public static final int update_new_version=2131558963;
        public static final int update_no_alert_str=2131558452;
        public static final int update_no_new_version=2131558964;
        public static final int update_no_update_str=2131558453;
        public static final int update_title_str=2131558451;
        public static final int video_list_item_keyword=2131558800;
        public static final int video_list_item_title=2131558799;
        public static final int video_time_length=2131558803;
        public static final int view_map=2131558709;
        public static final int vote_checking_hint=2131558745;
        public static final int vote_end=2131559155;
        public static final int vote_fail=2131558738;
        public static final int vote_isvoted_str=2131558725;
        public static final int vote_num=2131558734;
        public static final int vote_status=2131558739;
        public static final int vote_subject_1=2131559148;
        public static final int vote_subject_2=2131559149;
        public static final int vote_subject_3=2131559150;
        public static final int vote_succeed=2131558737;
        public static final int vote_test=2131559154;
        public static final int vote_unvoted_str=2131558726;
        public static final int voted=2131558733;
        public static final int voting=2131558732;
        public static final int weibo_count=2131558925;
        public static final int weibo_delete_warning_title=2131558947;
        public static final int weibo_delete_weibo=2131558948;
        public static final int weibo_delete_weibo_comment=2131558949;
        public static final int weibo_delete_weibo_confirm=2131558950;
        public static final int weibo_detail_activity_comment=2131558927;
        public static final int weibo_detail_activity_title=2131558926;
        public static final int weibo_hint_how_many_more_you_can_input=2131559054;
        public static final int weibo_input_comment=2131558953;
        public static final int weibo_main_activity_title=2131558922;
        public static final int weibo_main_activity_title_myweibo=2131558952;
        public static final int weibo_published_but_audit_is_open=2131558951;
        public static final int weibo_top=2131558924;
        public static final int wifi_ssid_label=2131559243;
        public static final int wifi_type_label=2131559244;
        public static final int zxing_url=2131559245;
    }

    public static final class style {
        public static final int BookMeetingRoomEditText=2131492881;
        public static final int BookMeetingRoomTextView=2131492880;
        public static final int ContentOverlay=2131492867;
        public static final int CustomerRatingBar=2131492870;
        public static final int GestureRemindDialog=2131492887;
        public static final int MeetingRoomDetailsDialog=2131492884;
        public static final int MeetingRoomDialog=2131492883;
        public static final int MeetingRoomDialogTextView=2131492882;
        public static final int NormalButtonRowLayout=2131492868;
        public static final int PublicThemeActivityTitleText=2131492869;
        public static final int PublicThemeAlertDialog=2131492872;
        public static final int PublicThemeTitleBtnBack=2131492871;
        public static final int Theme_CustomDialog=2131492864;
        public static final int VerticalTime_1=2131492865;
        public static final int VerticalTime_2=2131492866;
        public static final int Widget=2131492885;
        public static final int Widget_MenuDrawer=2131492886;
        public static final int hy_meetingroom_calendar_day_iv_bg=2131492879;
        public static final int hy_meetingroom_calendar_day_line_view=2131492876;
        public static final int hy_meetingroom_calendar_day_ll=2131492874;
        public static final int hy_meetingroom_calendar_day_rl=2131492875;
        public static final int hy_meetingroom_calendar_day_tv=2131492877;
        public static final int hy_meetingroom_calendar_month_tv=2131492878;
        public static final int hy_meetingroom_calendar_week_text=2131492873;
    }

    /**
     * Attribute arrays and the offsets of each attribute within its array.
     */
    public static final class styleable {
        public static final int GridBench_cellHSpan = 6;
        public static final int GridBench_cellVSpan = 7;
        public static final int GridBench_cellX = 4;
        public static final int GridBench_cellY = 5;
        public static final int GridBench_columns = 2;
        public static final int GridBench_contentMarginBottom = 11;
        public static final int GridBench_contentMarginLeft = 9;
        public static final int GridBench_contentMarginRight = 10;
        public static final int GridBench_contentMarginTop = 8;
        public static final int GridBench_pageIndex = 0;
        public static final int GridBench_pages = 3;
        public static final int GridBench_rows = 1;
        public static final int GridBench_unitLayout = 12;
        public static final int[] GridBench = {
            2130771995, 2130771996, 2130771997, 2130771998,
            2130771999, 2130772000, 2130772001, 2130772002,
            2130772003, 2130772004, 2130772005, 2130772006,
            2130772007
        };
        public static final int[] MenuDrawer = {
            2130771981, 2130771982, 2130771983, 2130771984,
            2130771985, 2130771986, 2130771987, 2130771988,
            2130771989
        };
        public static final int MenuDrawer_mdActiveIndicator = 3;
        public static final int MenuDrawer_mdContentBackground = 0;
        public static final int MenuDrawer_mdDropShadow = 7;
        public static final int MenuDrawer_mdDropShadowColor = 6;
        public static final int MenuDrawer_mdDropShadowEnabled = 4;
        public static final int MenuDrawer_mdDropShadowSize = 5;
        public static final int MenuDrawer_mdMenuBackground = 1;
        public static final int MenuDrawer_mdMenuSize = 2;
        public static final int MenuDrawer_mdTouchBezelSize = 8;
        public static final int[] SwipeListView = {
            2130771968, 2130771969, 2130771970, 2130771971,
            2130771972, 2130771973, 2130771974, 2130771975,
            2130771976, 2130771977, 2130771978, 2130771979
        };
        public static final int SwipeListView_swipeActionLeft = 8;
        public static final int SwipeListView_swipeActionRight = 9;
        public static final int SwipeListView_swipeAnimationTime = 1;
        public static final int SwipeListView_swipeBackView = 6;
        public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
        public static final int SwipeListView_swipeDrawableChecked = 10;
        public static final int SwipeListView_swipeDrawableUnchecked = 11;
        public static final int SwipeListView_swipeFrontView = 5;
        public static final int SwipeListView_swipeMode = 7;
        public static final int SwipeListView_swipeOffsetLeft = 2;
        public static final int SwipeListView_swipeOffsetRight = 3;
        public static final int SwipeListView_swipeOpenOnLongPress = 0;
        public static final int[] autolist = {
            2130771990, 2130771991, 2130771992, 2130771993,
            2130771994
        };
        public static final int autolist_loadingBackground = 1;
        public static final int autolist_loadingTextColor = 4;
        public static final int autolist_noDataHintText = 2;
        public static final int autolist_refreshBackground = 0;
        public static final int autolist_refreshTextColor = 3;
    }

    public static final class xml {
        public static final int preferences=2131034112;
    }
}
