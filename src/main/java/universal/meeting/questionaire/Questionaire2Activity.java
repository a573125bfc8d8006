/*
 * Shows one questionnaire suit as a list of questions, lets the user answer them one at a time,
 * and posts the answers to the server. prepare reads the suit id from the intent. It either
 * restores a cached JSON copy of the suit from PageCache or fetches it with
 * GetQuestionaireBarTask; a suit that is already polled or timed out has its cache deleted and is
 * fetched again. The adapter draws open and closed rows, and its option click listener and text
 * watchers write answers straight into the shared mQuestionSuit model. mCurrentAnswerPosition
 * tracks the furthest question reached, and unfoldQuestion closes every question but the one it
 * opens. onPause writes the model back to the cache, and submitQuestionaire sends it only once
 * every question is finished; on success the cache file is cleared.
 */
package universal.meeting.questionaire;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpGetTask;
import universal.meeting.http.HttpPostTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.ToastManager;
import universal.meeting.util.URLHandler;

public class Questionaire2Activity extends AnayzerActivity implements OnClickListener{
	/** 日志管理Handle */
	private MyLogger sLogger = MyLogger.getLogger(getClass().getSimpleName());
	/**
	 * Intent extra keys read by prepare: the suit id (required, with -1 meaning absent) and two
	 * flags that force a cache wipe and a fresh fetch.
	 */
	public static final String INTENT_KEY_SUIT_ID = "_s_i";
	public static final String INTENT_KEY_POLLED = "_p_i";
	public static final String INTENT_KEY_TIMEOUT = "_t_i";
	/**
	 * Stays -1 until prepare reads the intent; saveSuitToCache writes nothing while it is
	 * negative.
	 */
	private int mSuitId = -1;
	private boolean mIsPolled = false;
	private boolean mIsTimeout = false;
	
	private final int ACTIVITY_REQ_CODE = 1000;
	
	private Button mBtnSubmit = null;
	private TextView mTxtQuestionCount = null;
	private ListView mLvQuestionaireList = null;
	private QuestionSuit mQuestionSuit = null;
	/**
	 * Index of the frontier question. It moves forward by one only when the question at that index
	 * is finished, either through an option click or a row tap at or past it. It can reach
	 * questionsList.size() after the last answer.
	 */
	private int mCurrentAnswerPosition = 0;
	/**
	 * Set when the user reopens an earlier question. The next finished answer then reopens the
	 * frontier instead of advancing it.
	 */
	boolean mAnswerOldQuestion = false;
	private PageCache mPageChe = null;
	
	private View mLoadingView = null;
	private View mLoadingFailedView = null;
	
	/**
	 * True from the moment the answers are posted until PostQuestionaireResultTask.onPostExecute
	 * runs. While it is true, submit taps and option clicks are ignored.
	 */
	private boolean mIsSubmiting = false;
	
	private static final int[][] OPTION_KEYID = {
		{0, 0, 0, 0, 0}, // 0
		{1, 0, 0, 0, 0}, // 1
		{1, 0, 0, 0, 2}, // 2
		{1, 0, 2, 0, 3}, // 3
		{1, 2, 0, 3, 4}, // 4
		{1, 2, 3, 4, 5}, // 5
	};
	
	private static final int[] OPTION_BG_NORMAL = {
		R.drawable.questionaire_option_bg_left_normal,
		R.drawable.questionaire_option_bg_mid_normal,
		R.drawable.questionaire_option_bg_mid_normal,
		R.drawable.questionaire_option_bg_mid_normal,
		R.drawable.questionaire_option_bg_right_normal
	};
	
	private static final int[] OPTION_BG_HL = {
		R.drawable.questionaire_option_bg_left_hl,
		R.drawable.questionaire_option_bg_mid_hl,
		R.drawable.questionaire_option_bg_mid_hl,
		R.drawable.questionaire_option_bg_mid_hl,
		R.drawable.questionaire_option_bg_right_hl
	};
	
	/**
	 * Returns false only when the intent carries no suit id, which makes onCreate finish.
	 * Otherwise it returns true even while the suit is still loading in the background. mPageChe
	 * must already exist, because both cache branches use it.
	 */
	private boolean prepare() {
		boolean rst = false;
		
		//  从Intent中获取问卷套ID
		Intent intent = getIntent();
		// -1 is both the default and the "missing" marker, so a real suit id of -1 is treated as
		// absent.
		mSuitId = intent.getIntExtra(INTENT_KEY_SUIT_ID, -1);
		if (mSuitId != -1) {
			rst = true;
		} else {
			return rst;
		}
		mIsPolled = intent.getBooleanExtra(INTENT_KEY_POLLED, false);
		mIsTimeout = intent.getBooleanExtra(INTENT_KEY_TIMEOUT, false);
		// 如果问卷已经投票或者问卷已经过期，则将缓存清除掉
		if (mIsPolled || mIsTimeout) {
			deleteCachedSuit();
			checkQuestionaire();
		} else {
			// 如果缓冲中有缓存的数据，直接从缓存里找问卷
			if (mPageChe.isSuitCached(PageCache.FILE_NAME_PREFIX+mSuitId)) {
				// 获取缓存的问卷数据
				restoreSuitFromCache();
				// An empty or unparsable cache file leaves mQuestionSuit null, so the suit is
				// fetched from the server instead.
				if (mQuestionSuit == null) {
					checkQuestionaire();
					return rst;
				}
				// 获取问卷数据以及恢复缓存中的问卷之后，设置当前回答的问卷
				mCurrentAnswerPosition = findLastOpenedItem();
				unfoldQuestion(mCurrentAnswerPosition);
				updateView();
				dismissLoadingView();
			} else { 
				// 如果缓存中没有缓存的数据，从服务器获取问卷
				checkQuestionaire();
			}
		}
		return rst;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sLogger.v("onCreate...start");
		
		setContentView(R.layout.activity_questionaire3);
		
		setBackButton(findViewById(R.id.nav_back_btn));
		
		mLoadingView = findViewById(R.id.include_layout_loading);
		mLoadingFailedView = findViewById(R.id.include_layout_loading_failed);
		// 设置加载进度条
		showLoadingView(R.string.loading_questionaire);
		// 设置加载失败retry
		View retry = mLoadingFailedView.findViewById(R.id.public_btn_loading_failed_retry);
		// Retry sends the GET again. GetQuestionaireBarTask hides both the loading view and the
		// failure view when it finishes.
		retry.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				checkQuestionaire();
			}
		});
		
		// 创建缓存对象
		mPageChe = new PageCache(this);
		// 创建控件
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mTxtQuestionCount = (TextView) findViewById(R.id.txt_question_count);
		mTxtQuestionCount.setText(getString(R.string.questionaire_question_count, 0));
		mLvQuestionaireList = (ListView) findViewById(R.id.list_questionaire);
		// getCount returns 0 while mQuestionSuit is null, so the adapter can be attached before
		// any data arrives.
		mLvQuestionaireList.setAdapter(mQuestionaireAdapter);
		// A transparent cache color hint stops the list from painting a solid color behind rows
		// while it scrolls.
		mLvQuestionaireList.setCacheColorHint(0);
		// 设置列表listener
		mLvQuestionaireList.setOnItemClickListener(mOnItemClickListener);
		// 准备当前的问卷套
		if (!prepare()) {
			// With no suit id the activity closes before the submit handler is installed.
			finish();
		} else {
			// Submit is ignored while a post is in flight or while the loading view is showing,
			// which covers both the first fetch and a pending submit.
			mBtnSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mIsSubmiting) {
						View loadingView = findViewById(R.id.include_layout_loading);
						if (loadingView.getVisibility() != View.VISIBLE) {
							if (mQuestionaireAdapter != null) {
								mQuestionaireAdapter.notifyDataSetChanged();
							}
							submitQuestionaire();
						}
					}
				}
			});			
		}
	}
	
	/**
	 * Shows the loading view and requests polllist (v=3) for this suit. The result is handled in
	 * GetQuestionaireBarTask.onPostExecute.
	 */
	private void checkQuestionaire() {
		mLoadingView.setVisibility(View.VISIBLE);
		GetQuestionaireBarTask task = new GetQuestionaireBarTask();
		String targetURL = URLHandler.getReqeust("polllist?v=3&suitid="+mSuitId);
		sLogger.v("checkQuestionaire...start, url: " + targetURL);
		task.execute(targetURL);
	}
	
	/**
	 * 更新问卷列表信息
	 */
	private void updateView() {
		mQuestionaireAdapter.notifyDataSetChanged();
		int count = 0;
		if ((mQuestionSuit != null) && (mQuestionSuit.questionsList != null)) {
			count = mQuestionSuit.questionsList.size();
		}
		mTxtQuestionCount.setText(getString(R.string.questionaire_question_count, count));		
	}
	
	/**
	 * Returns the index of the first question flagged open, or 0 when none is. For example, if
	 * only question 3 is open it returns 3. It needs mQuestionSuit and its list to be non-null.
	 */
	private int findLastOpenedItem() {
		int rst = 0;
		Question question = null;
		for (int i=0; i<mQuestionSuit.questionsList.size(); i++) {
			question = mQuestionSuit.questionsList.get(i);
			if (question.isOpen) {
				rst = i;
				break;
			}
		}
		return rst;
	}
	
	/**
	 * 删除缓存的问卷
	 */
	private void deleteCachedSuit() {
		sLogger.v("deleteCachedSuit....start");
		mPageChe.clearCache(PageCache.FILE_NAME_PREFIX+mSuitId);
	}
	
	/**
	 * 将当前的问卷与用户回答的结果存到缓存中
	 */
	private void saveSuitToCache() {
		// Runs from onPause, so answers typed so far survive leaving the screen. It does nothing
		// before a suit is loaded and after a successful submit, because mQuestionSuit is null
		// then.
		if ((mQuestionSuit != null) && (mSuitId >= 0)) {
			// 将问卷转换成JSON格式的字符串
			String jsonString = QuestionSuit.toJsonString(mQuestionSuit);
			sLogger.v("saveSuitToCache: " + jsonString);
			// 保存字符串到文件中
			mPageChe.setCachedPage(PageCache.FILE_NAME_PREFIX+mSuitId, jsonString);
		}
	}
	
	/**
	 * 从缓存中恢复用户回答的结果
	 */
	private void restoreSuitFromCache() {
		sLogger.v("restoreSuitFromCache....start");
		// 1. 从缓存中读取之前保存的JSON字符串
		String fileName = PageCache.FILE_NAME_PREFIX+mSuitId;
		String jsonFromCache = mPageChe.getCachedPage(fileName);
		sLogger.v("jsonFromCache...start, jsonFromCache: " + jsonFromCache);
		// 2. 将JSON字符串恢复成问卷套对象
		if (jsonFromCache == null) {
			return;
		}
		boolean rst = recoverQuestionSuitFromCache(jsonFromCache);
		if (!rst || mQuestionSuit == null) {
			return;
		}
		sLogger.v("mQuestionaireInfo.questionsList.size(): " + mQuestionSuit.questionsList.size());
	}
	
	/**
	 * 从JSON格式的字符串中恢复成问卷对象
	 */
	private boolean recoverQuestionSuitFromCache(String jsonString) {
		boolean rst = false;
		try {
			if ((jsonString != null) && (jsonString.length() > 0)) {
				JSONObject obj = new JSONObject(jsonString);
				mQuestionSuit = QuestionSuit.fromJson(obj);
				sLogger.v("Recovered Question Suit: " + mQuestionSuit);
				rst = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rst;
	}
	
	@Override
	protected void onResume() {
		sLogger.v("onResume...start");
		super.onResume();
	}

	@Override
	protected void onPause() {
		sLogger.v("onPause...start");
		// Saved before super.onPause so partial answers reach the cache whenever the screen is
		// left.
		saveSuitToCache();
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for ACTIVITY_REQ_CODE: 3 only logs, while 2 and 4 close this screen. Other
		// request codes and other result codes are ignored.
		switch (requestCode) {
		case ACTIVITY_REQ_CODE:
			switch (resultCode) {
			case 3:
				// 登陆成功的处理
				sLogger.v("onActivityResult() > Login success");
				break;
			case 2:
				// 登陆取消的处理
				sLogger.v("onActivityResult() > Login cancel");
				finish();
				break;
			case 4:
				// 登陆失败的处理
				sLogger.v("onActivityResult() > Login fail");
				finish();
				break;
			}
			break;
		}
	}
	
	/**
	 * 提交问卷结果
	 */
	private void submitQuestionaire() {
		// Scans questions in order and stops at the first unfinished one: it shows a toast, opens
		// that question and sends nothing. For example, with questions 0 and 1 finished and
		// question 2 not, question 2 opens and the list scrolls to it. Only a fully answered suit
		// is posted to pollanswer with the json and suitid parameters.
		sLogger.v("submitQuestionaire...start");
		Question question = null;
		if (mQuestionSuit != null) {
			for (int i=0; i<mQuestionSuit.questionsList.size(); i++) {
				question = mQuestionSuit.questionsList.get(i);
				sLogger.v("question.isAnswered: " + question.isFinished());
				if (!question.isFinished()) {
					ToastManager.getInstance().show(getApplicationContext(), R.string.questionaire_toast_unfinished, Toast.LENGTH_SHORT);
					// 让Adapter滚动到未完成的问题
					sLogger.v("set selection, index: " + i);
					unfoldQuestion(i);
					return;
				}
			}
			
			if (mQuestionSuit != null) {
				// Kept in a field so the task's onPostExecute can compare its own UUID with the
				// latest task's UUID.
				mPostQuestionaireResultTask = new PostQuestionaireResultTask();
				// 创建提交问卷的json数据
				String jsonString = QuestionSuit.toJsonString(mQuestionSuit);
				// 添加http参数信息，发送给服务器
				mPostQuestionaireResultTask.addNameValuePair("json", jsonString);
				mPostQuestionaireResultTask.addNameValuePair("suitid", String.valueOf(mSuitId));
				// 执行post操作
				String targetURL = URLHandler.getReqeust("pollanswer");
				mPostQuestionaireResultTask.execute(targetURL);
				// 显示加载提示
				showLoadingView(R.string.questionaire_hint_submiting_questionaire);
				mIsSubmiting = true;
			} else {
				finish();
			}
		}
	}
	
	/**
	 * 展开ListView列表中的item
	 */
	private void unfoldQuestion(int position) {
		// A position past the end is ignored. After the last question is answered,
		// mCurrentAnswerPosition equals size, so nothing changes and the last question stays open.
		if (position < mQuestionSuit.questionsList.size()) {
			for (Question question : mQuestionSuit.questionsList) {
				question.isOpen = false;
			}
			// 将指定位置的问卷设置为展开
			mQuestionSuit.questionsList.get(position).isOpen = true;			
			if (mLvQuestionaireList != null) {
				mLvQuestionaireList.setSelection(position);
			}
			mQuestionaireAdapter.notifyDataSetChanged();			
		}
	}
	
	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping an earlier row opens that row and marks it as an old question. Tapping the
			// frontier row or any later row opens only the frontier, or the row after it if the
			// frontier is finished, never the tapped row. For example, with the frontier at 2,
			// question 2 finished and row 5 tapped, row 3 opens.
			if (position < mCurrentAnswerPosition) {
				// 点了已经答过的问题，告诉答题Adapter目前正在回答旧问题
				mAnswerOldQuestion = true;
				unfoldQuestion(position);
			} else if (position >= mCurrentAnswerPosition) { 
				// 如果选中的选项是当前问卷，看看此问卷是否回答了，或者其后面的问题是否已经回答
				Question question = mQuestionSuit.questionsList.get(mCurrentAnswerPosition);
				if ((question != null) && question.isFinished()) {
					mCurrentAnswerPosition++;
				}	
				unfoldQuestion(mCurrentAnswerPosition);
			}
		}
	};
	
	/**
	 * Rows are never recycled: each getView inflates a new layout, so every row starts without any
	 * listeners from earlier bindings.
	 */
	private BaseAdapter mQuestionaireAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// An open question gets the full answering UI. A closed question gets only its
			// numbered title and a finished mark.
			View rst = null;
			Question question = mQuestionSuit.questionsList.get(position);
			if (question != null) {
				if (question.isOpen) {
					rst = setUpOpenQuestionUI(position, question);
				} else {
					rst = setUpClosedQuestionUI(question, position);
				}
			}
			return rst;
		}
		
		/*
		 * R.layout.layout_questionaire_list_item
		 */
		private View setUpClosedQuestionUI(Question question, int postion) {
			// Title is numbered from 1, so position 0 shows as "1. title". The check image appears
			// only when the question reports finished.
			View rst = null;
			LayoutInflater inflater = LayoutInflater.from(Questionaire2Activity.this);
			rst = inflater.inflate(R.layout.layout_questionaire_list_item, null);
			TextView titleView = (TextView) rst.findViewById(R.id.txt_questionaire_item_title);
			if (question.questionTitle != null) {
				titleView.setText(String.valueOf(postion+1)+". "+question.questionTitle);
			}
			ImageView imageAnswered = (ImageView)rst.findViewById(R.id.img_question_answered);
			if (question.isFinished()) {
				imageAnswered.setVisibility(View.VISIBLE);
			} else {
				imageAnswered.setVisibility(View.GONE);
			}
			return rst;
		}

		/**
		 * R.layout.layout_questionaire_list_item_answered
		 */
		private View setUpOpenQuestionUI(final int position, final Question question) {
			// Builds the answering UI: option rows when the question has an option item, and
			// otherwise a single large blank for its first blank item.
			View rst = null;
			LayoutInflater inflater = LayoutInflater.from(Questionaire2Activity.this);
			rst = inflater.inflate(R.layout.layout_questionaire_list_item_answered, null);
			
			View layoutListItem = rst.findViewById(R.id.layout_list_item_answered);
			TextView titleView = (TextView) layoutListItem.findViewById(R.id.txt_questionaire_item_title);
			ViewGroup optionsViews = (ViewGroup) rst.findViewById(R.id.layout_options);
			ViewGroup blankViews = (ViewGroup) rst.findViewById(R.id.layout_blank);
			EditText editBlankSmall = (EditText) rst.findViewById(R.id.edit_blank_small);
			EditText editBlankLarge = (EditText) rst.findViewById(R.id.edit_blank_big);
			
			if (question.questionTitle != null) {
				titleView.setText(String.valueOf(position+1)+". "+question.questionTitle);
			}
			if (question.optionItem != null) {
				optionsViews.setVisibility(View.VISIBLE);
				optionsViews.removeAllViews();
				int optionsCount = question.optionItem.optionCellList.size();
				List<RadioButton> list = new ArrayList<RadioButton>();
				for (int i=0; i<optionsCount; i++) {
					View itemView = inflater.inflate(R.layout.layout_questionaire_option_item, null);
					// Each option cell is a "label^id" string: part 0 is the label shown and part
					// 1 is the id stored as the selection. For example, "Yes^7" shows "Yes" and is
					// checked when selectedOptionItemId is "7".
					String[] optionInfo = question.optionItem.optionCellList.get(i).split("\\^");
					TextView textview = (TextView)itemView.findViewById(R.id.opinion_text);
					textview.setText(optionInfo[0]);

					RadioButton rb = (RadioButton)itemView.findViewById(R.id.opinion_choose);
					rb.setText("");
					// Checked state comes from the model on every rebuild, so the radios always
					// reflect selectedOptionItemId.
					if (question.optionItem.selectedOptionItemId.equals(optionInfo[1])) {
						rb.setChecked(true);
					} else {
						rb.setChecked(false);
					}
					
					rb.setOnClickListener(mOnClickListener);
					rb.setTag(new OptionBean(position, i));
				
					optionsViews.addView(itemView);
					list.add(rb);
					
					// The divider under the last option is hidden only when no blank follows it.
					if(i >= optionsCount-1 && question.blankItemList.size() == 0){
					    LinearLayout tmplayout = (LinearLayout)itemView.findViewById(R.id.opinion_divider);
					    tmplayout.setVisibility(View.GONE);
					}
				}
				// 将这个item中的选项对象存到全局map中，点击事件使用
				mOptionMap.put(position, list);
				
				// 根据用户是否已经选过填空相关的内容，将填空的widget显示出来，并且恢复填空内容
				boolean findOption = false;
				// At most one blank is shown, in the small field: the first blank that either has
				// no related option (-1) or is tied to the currently selected option.
				for (int i=0; i<question.blankItemList.size(); i++) {
					BlankItem blankItem = question.blankItemList.get(i);
					if (blankItem.optionRelatedID == -1) {
						editBlankLarge.setVisibility(View.GONE);
						editBlankSmall.setVisibility(View.VISIBLE);
						editBlankSmall.setHint(blankItem.blankText);
						editBlankSmall.setText(blankItem.blankAnswer);
						editBlankSmall.setTag(new BlankBean(position, editBlankSmall, i));
						sLogger.v("position: "+position);
						editBlankSmall.addTextChangedListener(new MyTextWatcher(position, editBlankSmall, MAX_SMALL_BLANK_LENGTH, blankItem, question));
						editBlankSmall.setBackgroundResource(R.drawable.public_text_input_background);
						findOption = true;
						editBlankSmall.setPadding(20,0,0,0);
						break;
					} else if (blankItem.optionRelatedID == Integer.valueOf(question.optionItem.selectedOptionItemId)) {
						editBlankLarge.setVisibility(View.GONE);
						editBlankSmall.setVisibility(View.VISIBLE);
						editBlankSmall.setHint(blankItem.blankText);
						editBlankSmall.setText(blankItem.blankAnswer);
						editBlankSmall.setTag(new BlankBean(position, editBlankSmall, i));
						sLogger.v("position: "+position);
						editBlankSmall.addTextChangedListener(new MyTextWatcher(position, editBlankSmall, MAX_SMALL_BLANK_LENGTH, blankItem, question));
						findOption = true;
						editBlankSmall.setPadding(20,0,0,0);
						break;
					}
				}
				// 没有相关的填空时，隐藏填空控件
				if (!findOption) {
					// Without a matching blank, the whole blank area is hidden along with both
					// fields.
					editBlankLarge.setVisibility(View.GONE);
					editBlankSmall.setVisibility(View.GONE);
					blankViews.setVisibility(View.GONE);
				}
				
			} else {
				optionsViews.setVisibility(View.GONE);
				// Only the first blank of an option-less question is shown; its answer is limited
				// to the large field's 80 characters.
				if (question.blankItemList.size() > 0) {
					BlankItem biItem = question.blankItemList.get(0);
					editBlankLarge.setVisibility(View.VISIBLE);
					editBlankSmall.setVisibility(View.GONE);
					editBlankLarge.setHint(biItem.blankText);
					editBlankLarge.setText(biItem.blankAnswer);
					editBlankLarge.setTag(biItem.blankAnswer);
			         sLogger.v("position: "+position);
					editBlankLarge.addTextChangedListener(new MyTextWatcher(position, editBlankLarge, MAX_LARGE_BLANK_LENGTH, biItem, question));
				}
			}
			
			return rst;
		}
		
		/** 大填空EditText控件的最大字数 */
		private final int MAX_LARGE_BLANK_LENGTH = 80;
		/** 小填空EditText控件的最大字数 */
		private final int MAX_SMALL_BLANK_LENGTH = 20;
		
		/**
		 * EditText的TextWatcher，当用戶输入的时候，根据用户的输入，将内容存储
		 */
		private class MyTextWatcher implements TextWatcher {

			private int mPosition = -1;
			private EditText mEditText = null;
			private int mMaxBlankLength = -1;
			private BlankItem mBlankItem = null;
			private Question mQuestion = null;

			
			/**
			 * 
			 * @param position 这个item在列表中的位置
			 * @param editText 这个item中的EditText对象
			 * @param maxBlankLength EditText的最大字数
			 * @param item item中的填空对象
			 * @param question 这个item中的问题对象
			 */
			public MyTextWatcher(int position, EditText editText, int maxBlankLength, BlankItem item, Question question) {
				// Binds one blank field to its BlankItem. The question and position are kept but
				// are used only for logging.
				mPosition = position;
				mEditText = editText;
				mMaxBlankLength = maxBlankLength;
				mBlankItem = item;
				mQuestion = question;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			/**
			 * Text longer than the limit is cut to the first mMaxBlankLength characters and a
			 * toast is shown. For example, 21 characters in a small blank become 20 with the
			 * cursor at the end. The clear, append and setText calls re-enter this method with the
			 * shorter text, and that pass stores the answer.
			 */
			@Override
			public void afterTextChanged(Editable s) {
				sLogger.v("large: afterTextChanged....start, s: " + s+", s.length: "+s.length());
				sLogger.v("mPosition: "+mPosition);
				if (s.length() > mMaxBlankLength) {
					Toast.makeText(Questionaire2Activity.this, R.string.questionaire_hint_text_length_limit, Toast.LENGTH_SHORT).show();
					CharSequence tmp = s.subSequence(0, mMaxBlankLength);
					s.clear();
					s.append(tmp);
					sLogger.v("s.length: "+s.length());
					if (mEditText != null) {
						mEditText.setText(s);
						mEditText.setSelection(s.length());										
					}
				} else {
					// The answer goes straight into the model, so the onPause cache and submit see
					// it without a separate save step.
					if (mEditText != null) {
						// 设置Item中的填空内容
						mBlankItem.blankAnswer = mEditText.getText().toString();
					}
				}
			}
			
		};

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return mQuestionSuit.questionsList.get(position);
		}
		
		@Override
		public int getCount() {
			// Zero rows until a suit is loaded or restored.
			return (mQuestionSuit != null) ? mQuestionSuit.questionsList.size() : 0;
		}

		
		// Option click: records the chosen option id in the model, checks only the tapped radio,
		// and clears the answers of blanks tied to other options. If the question is then
		// finished, it moves on to the next question.
		OnClickListener mOnClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sLogger.v("onclicked...start");
				if (!mIsSubmiting) {
					OptionBean bean = (OptionBean) v.getTag();
					Question question = null;

					question = mQuestionSuit.questionsList.get(bean.position);
					int location = bean.optionBtnOrder;
					

					// The tag set in setUpOpenQuestionUI identifies the row and the index of the
					// option cell; the part after "^" becomes the selection.
					String[]  tmpInfo = question.optionItem.optionCellList.get(location).split("\\^");
					question.optionItem.selectedOptionItemId = tmpInfo[1];	

					for (String option : question.optionItem.optionCellList) {
						
					}
					// The radios from the most recent build of this row, stored in mOptionMap, are
					// updated directly so the choice shows before the list refreshes.
					List<RadioButton> list = mOptionMap.get(bean.position);
					int len = list.size();
					for (int i=0; i<len; i++) {
						if(location == i)
						list.get(i).setChecked(true);
						else
					    list.get(i).setChecked(false);
					}

					// 清空与未选选项相关的填空内容
					for (int j=0; j<question.blankItemList.size(); j++) {
						// Every blank tied to an option other than the chosen one is cleared.
						BlankItem bi = question.blankItemList.get(j);
						if (bi.optionRelatedID != -1 && bi.optionRelatedID != Integer.valueOf(question.optionItem.selectedOptionItemId)) {
							bi.blankAnswer = "";
						}
					}
					
					// A finished old question reopens the frontier and clears the flag. For
					// example, with the frontier at 3, answering reopened question 1 opens
					// question 3 again and leaves the frontier at 3. A frontier answer advances
					// the frontier by one.
					if (question.isFinished()) {
						if (mAnswerOldQuestion) {
							mAnswerOldQuestion = false;
						} else {
							// 将回答的问卷的位置+1
							mCurrentAnswerPosition++;
						}
						unfoldQuestion(mCurrentAnswerPosition);
					} else {
						sLogger.v("find related blank, refresh view");
					}
					
					mQuestionaireAdapter.notifyDataSetChanged();
				}
			}
		};
	};
	
	
	/**
	 * Row position to that row's radio buttons. Each build of an open row replaces the entry, so
	 * the option click handler always gets the radios of the latest view.
	 */
	private HashMap<Integer, List<RadioButton>> mOptionMap = new HashMap<Integer, List<RadioButton>>();
	
	/**
	 * Tag on each option radio: the row position and the option's index in optionCellList.
	 */
	private class OptionBean {
		int position = -1;
		int optionBtnOrder = -1;
		
		public OptionBean(int positon, int optionBtnOrder) {
			this.position = positon;
			this.optionBtnOrder = optionBtnOrder;
		}
		
		@Override
		public String toString() {
			return "OptionBean [position=" + position + ", optionBtnOrder="
					+ optionBtnOrder + "]";
		}
		
	}
	
	
	/**
	 * Tag on the small blank field: the row position, the field itself and the index of the blank
	 * in blankItemList.
	 */
	private class BlankBean {
		int position = -1;
		int blankID = -1;
		EditText editAns = null;
		
		public BlankBean(int position, EditText editAns, int blankID) {
			this.position = position;
			this.editAns = editAns;
			this.blankID = blankID;
		}
		
		@Override
		public String toString() {
			return "BlankBean [position=" + position + ", editAns=" + editAns
					+ ", blankID=" + blankID + "]";
		}
		
	}
	
	/**
	 * Handles the polllist response. Request errors are reported first, then the body is parsed,
	 * and only the first suit of the response is used. On success the frontier resets to the first
	 * question.
	 */
	private class GetQuestionaireBarTask extends HttpGetTask {
 
		List<QuestionSuit> mSuitList = null;
		@Override
		protected void onPostExecute(String result) {
			logger.v("----------------------------------------------------------------------");
			logger.v(result);
			logger.v("----------------------------------------------------------------------");
			
			mLoadingView.setVisibility(View.GONE);
			mLoadingFailedView.setVisibility(View.GONE);
	        // ErrorCodec inspects the response code and fills the failure view. A non-empty code
	        // stops processing here.
	        String errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, 
	        		"14", "polllist", null, getResponseCode());

			// 判断是否有错误发生
			if (!TextUtils.isEmpty(errorCode)) {
				sLogger.i("Error Happened:" + errorCode);
				return;
			}

			boolean parseSuccess = parseQuestionList(result);
			// Only a null body is reported as error "002". A non-null body that yields no
			// questions falls through to the check below.
			if ((!parseSuccess) && (result == null)) {
				errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, 
						"14", "polllist", "002", getResponseCode());
				sLogger.i("Error Happened:" + errorCode);
				return;
			}
		
			// No suit or no questions shows the "nothing" state in the failure view instead of an
			// empty list.
			if ((mSuitList == null) || mSuitList.size() < 1 || (mQuestionSuit == null) ||
					(mQuestionSuit.questionsList == null) || mQuestionSuit.questionsList.size() < 1) {
				ErrorCodec.handleNothingError(mLoadingFailedView);
				return;
			}
			// A freshly fetched suit always starts at question 0, whatever cached progress existed
			// before.
			mCurrentAnswerPosition = 0;
			updateView();
			unfoldQuestion(mCurrentAnswerPosition);
		}

		/**
		 * True only when the response holds at least one suit and the first suit has at least one
		 * question. mQuestionSuit is assigned even when the result is false.
		 */
		private boolean parseQuestionList(String result) {
			boolean rst = false;
			// mSuitList stays a field so onPostExecute can check it after parsing.
			mSuitList = QuestionSuit.getAllQuestionSuit(result);
			if ((mSuitList != null) && (mSuitList.size() != 0)) {
				mQuestionSuit = mSuitList.get(0);
				logger.v("Question Suit: " + mQuestionSuit);
				if ((mQuestionSuit.questionsList != null) && (mQuestionSuit.questionsList.size() > 0)) {
					rst = true;
				} else {
					rst = false;
				}
			} else {
				rst = false;
			}
			return rst;
		}
	}

	
	/**
	 * 这是一个缓存问卷的类。
	 *
	 */
	public static class PageCache {
		
		/**  前缀 */
		public static final String FILE_NAME_PREFIX = "questionaire_cache_";
		
		/**  问卷存储路径*/
		private String mFilePath = null;
		
		/**
		 * 创建一个存储空间，存储问卷
		 * @param context 上下文
		 */
		public PageCache(Context context) {
			// Files live in a "questionaire" folder under the app's internal files directory, one
			// per suit, named FILE_NAME_PREFIX plus the suit id, for example
			// questionaire_cache_12.
			File fileDir = context.getApplicationContext().getFilesDir();
			mFilePath = fileDir.getAbsolutePath() + "/questionaire";
			File dir = new File(mFilePath);
			if (!dir.exists()) {
				dir.mkdir();
			}
		}
		
		/**
		 * A cached suit is recognised only by its file existing; the contents are not checked
		 * here.
		 */
		public boolean isSuitCached(String fileName) {
			File f = new File(mFilePath + "/" + fileName);
			return f.exists();
		}
		
		/**
		 * 清除问卷内容
		 */
		public void clearCache() {
			// Deletes every file in the cache folder, removing the cache of all suits at once.
			File dir = new File(mFilePath);
			if (dir.exists()) {
				File[] files = dir.listFiles();
				for (File f : files) {
					f.delete();
				}
			}
		}
		
		/**
		 * 清除缓存文件
		 * @param fileName 要清除缓存文件名
		 */
		void clearCache(String fileName) {
			File f = new File(mFilePath + "/" + fileName);
			if (f.exists()) {
				f.delete();
			}
		}
		
		/**
		 * 获取问卷信息内容
		 * @param fileName 问卷名称
		 * @return 问卷信息内容
		 */
		String getCachedPage(String fileName) {
			String rst = null;
			int len = -1;
			// The whole file is read into a buffer of its length. A missing or empty file leaves
			// len at or below 0, and null is returned.
			File f = new File(mFilePath + "/" + fileName);
			byte[] buffer = new byte[(int) f.length()];
			FileInputStream fis = null;
			if (f.exists()) {
				try {
					fis = new FileInputStream(f);
					// readFully fills the whole buffer sized from the file length, or throws if
					// fewer bytes are available.
					new DataInputStream(fis).readFully(buffer);
					len = buffer.length;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// Bytes are decoded as UTF-8, matching the encoding setCachedPage writes.
			if (len > 0) {
				try {
					rst = new String(buffer, 0, len, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return rst;
		}
		
		/**
		 * 写入文件内容
		 * @param fileName 文件名
		 * @param pageContent 要写入的文件内容
		 */
		void setCachedPage(String fileName, String pageContent) {
			// Writes the whole JSON string as UTF-8. Opening a FileOutputStream truncates the
			// file, so each save replaces the previous contents rather than appending.
			File f = new File(mFilePath + "/" + fileName);
			FileOutputStream fos = null;
			try {
				f.createNewFile();
				fos = new FileOutputStream(f);
				fos.write(pageContent.getBytes("utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	
	/**
	 * Sets the hint text, shows the loading view and hides the failure view, so only one of the
	 * two is visible.
	 */
	private void showLoadingView(int hintStringId) {
		View loading = findViewById(R.id.include_layout_loading);
		TextView hint = (TextView)loading.findViewById(R.id.hint_text);
		hint.setText(hintStringId);
		loading.setVisibility(View.VISIBLE);
		mLoadingFailedView.setVisibility(View.GONE);
	}
	
	private void dismissLoadingView() {
		View loading = findViewById(R.id.include_layout_loading);
		loading.setVisibility(View.GONE);
	}
	
	/**
	 * Posts the answers. Each task gets a random UUID, and onPostExecute logs whether it is still
	 * the latest task started.
	 */
	private class PostQuestionaireResultTask extends HttpPostTask {
		private String mUUID = null;
		
		public PostQuestionaireResultTask() {
			super();
			mUUID = UUID.randomUUID().toString();
			super.setTaskName(getClass().getSimpleName());
		}
		
		public String getUUID() {
			return mUUID;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The validity check is only logged; the result below is processed either way.
			boolean valid = getUUID().equalsIgnoreCase(mPostQuestionaireResultTask.getUUID());
			logger.e("onPostExecute...result: " + result + ", valid: " + valid);
			int responseCode = getResponseCode();
			logger.e("onPostExecute...result: " + result + ", valid: " + valid + ", responseCode: "+responseCode);
			dismissLoadingView();
			mIsSubmiting = false;
			try {
				JSONObject jsonObject = new JSONObject(result);
				String rst = "";
				if (jsonObject.has("submit")) {
					rst = jsonObject.getString("submit");
				}
				logger.v("post result: " + rst);
				// Success requires a "submit" field equal to "true", ignoring case. Any other
				// value, or a missing field, counts as failure and keeps the activity open so the
				// user can resubmit.
				if (rst.equalsIgnoreCase("true")) {
					Toast.makeText(Questionaire2Activity.this, R.string.questionaire_toast_submit_successful, Toast.LENGTH_SHORT).show();
					if (mPageChe != null) {
						mPageChe.clearCache(PageCache.FILE_NAME_PREFIX + mSuitId);
					}
					Intent intent = new Intent();
					intent.putExtra(INTENT_KEY_SUIT_ID, mSuitId);
					setResult(RESULT_OK, intent);
					finish();
					// Nulling the suit after finish means the onPause that follows saves nothing,
					// so the cache file just deleted is not written back.
					mQuestionSuit = null;
				} else {
					ToastManager.getInstance().show(getApplicationContext(), R.string.questionaire_toast_submit_failed, Toast.LENGTH_LONG);
				}
			} catch (Exception e) {
				// A body that is not a JSON object lands here and shows the same failure toast as
				// a false submit.
				e.printStackTrace();
				ToastManager.getInstance().show(getApplicationContext(), R.string.questionaire_toast_submit_failed, Toast.LENGTH_LONG);
			}
		}
	}
	
	private PostQuestionaireResultTask mPostQuestionaireResultTask = null;

	
	@Override
	public void onClick(View v) {
	}
	

}
