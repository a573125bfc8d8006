/*
 * Module codes for notifications and the lookup tables keyed by them. Codes are multiples of 100,
 * so code / 100 - 1 indexes ALL_ACTION and ALL_MODULE_NAME; for example, 200 gives 1. Code 0 marks
 * messages that cannot be opened, and its callers keep it out of that formula.
 */
package universal.meeting.message;

import universal.meeting.R;

public class MessageModule {
	public static final int MESSAGE_MODULE_FIRST = 100;
	public final static int MESSAGE_MODULE_AGENDA = 100;
	public final static int MESSAGE_MODULE_DOC = 200;
	public final static int MESSAGE_MODULE_WEIBO = 300;
	public final static int MESSAGE_MODULE_ARRANGEMENT = 400;
	public final static int MESSAGE_MODULE_LODGEMENT = 500;
	public static final int MESSAGE_MODULE_UNCLICKABLE = 0;

	/**
	 * The codes MessageContainer reads, writes and sorts; keys for any other code are ignored.
	 */
	public final static int[] ALL_MODULE = {
		MESSAGE_MODULE_AGENDA,
		MESSAGE_MODULE_DOC,
		MESSAGE_MODULE_WEIBO,
		MESSAGE_MODULE_ARRANGEMENT,
		MESSAGE_MODULE_LODGEMENT,
		MESSAGE_MODULE_UNCLICKABLE
	};
	
	/**
	 * Implicit intent actions that the message center launches, indexed by code / 100 - 1.
	 */
	public final static String[] ALL_ACTION = {
		"universal.meeting.Show_AgendaMainActivity", //议程
		"universal.meeting.SHOW_DocActivity", // 文档
		"universal.meeting.Show_WeiboActivity", // 微博
		"universal.meeting.Show_JourneyActivity", // 行程
		"universal.meeting.Show_MyLodgementActivity", // 住宿
		"",
	};
	
	/**
	 * Display name resources for module headers, indexed the same way as ALL_ACTION.
	 */
	public final static int[] ALL_MODULE_NAME = {
		R.string.module_name_agenda,
		R.string.module_name_doc,
		R.string.module_name_weibo,
		R.string.module_name_arrange,
		R.string.module_name_lodge,
		R.string.module_name_unknown,
	};
}
