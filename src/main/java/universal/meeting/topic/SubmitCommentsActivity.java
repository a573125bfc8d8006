/*
 * Screen where the user writes a comment on a topic, or a question when INTENT_SUBMIT_QUESTION is
 * set in the intent, and posts it to the server. onCreate reads the topic and an optional comment
 * being replied to from the intent, and wires up the length counter and the publish button.
 * postSubmmitCommentsTask validates the text and starts a SubmmitCommentsTask, which calls back
 * onPostCommentsResponse with the server reply. The publish button is disabled while a request is
 * in flight and re-enabled on every failure path. RESULT_OK is set only when the post is accepted
 * without audit.
 */
package universal.meeting.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.UserInfo;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.MyLogger;
import universal.meeting.util.ToastManager;
import universal.meeting.util.URLHandler;

/**
 * 发表评论Activity
 * 
 */
public class SubmitCommentsActivity extends AnayzerActivity implements SubmmitCommentsTask.onPostExecute
{
    private static final MyLogger sLogger = MyLogger.getLogger( "SubmitCommentsActivity" ) ;
    /**
     * Starts the prefilled reply text, which takes the form //@<name>:<eva> built from the
     * replied-to comment.
     */
    private static final String COMMENTS_PREFIX = "//@" ;
    /** 输入框最多能输入的文字数 **/
    private final int MAX_INPUT_LENGTH = 280 ;
    private TopicItem mTopicItem ;
    private EditText mViewComment ;
    private TextView mViewInputHint ;
    private Button mBtnPublish ;
    /** 等待指示动画 **/
    private View mLoadingView ;
    private CommentItem mCommentItem = null ;// 点击别人的某条评论会传这个对象过来，否则为null

    public static final String INTENT_SUBMIT_QUESTION = "intent_submit_question" ;

    /** 返回码 **/
    private int mRetCode = Activity.RESULT_CANCELED ;
    private long mPostCommentsStartTime = 0 ; // 标记POST发帖的请求发起的时间，单位毫秒
    private boolean mSubmitQuestionMode = false ;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState ) ;
        setContentView( R.layout.topic_submit_comments_activity_layout ) ;
        setBackButton( findViewById( R.id.nav_back_btn ) ) ;

        Intent intent = getIntent() ;
        // Both submit modes read fields of mTopicItem, so the intent must carry a "topic" extra.
        mTopicItem = ( TopicItem )intent.getSerializableExtra( "topic" ) ;
        mSubmitQuestionMode = intent.getBooleanExtra( INTENT_SUBMIT_QUESTION , false ) ;

        mLoadingView = findViewById( R.id.include_layout_loading ) ;

        // 显示顶部栏上的文字“发表评论”
        TextView titleView = ( TextView )findViewById( R.id.hint_text ) ;
        titleView.setText( R.string.action_submit_feedback ) ;

        mLoadingView.setVisibility( View.GONE ) ;

        mBtnPublish = ( Button )findViewById( R.id.btn_publish ) ;
        mBtnPublish.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                postSubmmitCommentsTask() ;
            }
        } ) ;

        mViewComment = ( EditText )findViewById( R.id.et_comment ) ;
        mViewInputHint = ( TextView )findViewById( R.id.tv_input_hint ) ; // 显示"您还能输入xxx字"

        mViewInputHint.setText( String.format( getString( R.string.topic_hint_how_many_more_you_can_input ) ,
                MAX_INPUT_LENGTH ) ) ;

        // 默认弹出键盘
        mViewComment.requestFocus() ;

        mViewComment.addTextChangedListener( new TextWatcher()
        {

            @Override
            public void onTextChanged( CharSequence s , int start , int before , int count )
            {
            }

            @Override
            public void beforeTextChanged( CharSequence s , int start , int count , int after )
            {
            }

            @Override
            public void afterTextChanged( Editable s )
            {
                // Any edit re-enables publishing, including the setText done by truncation below
                // and edits made while a request is pending.
                mBtnPublish.setEnabled( true ) ;

                // For example, 281 characters gives moreWords = -1, so the extra character is cut
                // and the hint shows 0. Exactly 280 characters gives 0, and the text is left as
                // is.
                int moreWords = MAX_INPUT_LENGTH - s.length() ;
                if( moreWords > 0 )
                {
                    // 用户还可以输入多少字
                    String tips = String.format( getString( R.string.topic_hint_how_many_more_you_can_input ) ,
                            moreWords ) ;
                    mViewInputHint.setText( tips ) ;
                }
                else if( moreWords == 0 )
                {
                    // 用户不能输入任何字了
                    String tips = String.format( getString( R.string.topic_hint_how_many_more_you_can_input ) ,
                            0 ) ;
                    mViewInputHint.setText( tips ) ;
                }
                else
                {
                    String tips = String.format( getString( R.string.topic_hint_how_many_more_you_can_input ) ,
                            0 ) ;
                    mViewInputHint.setText( tips ) ;

                    // 超出文字长度限制了,删除超出部分
                    s.delete( MAX_INPUT_LENGTH , s.length() ) ;
                    mViewComment.setText( s ) ;

                    // 将光标移动到末尾
                    mViewComment.setSelection( mViewComment.getText().length() ) ;
                }
            }
        } ) ;

        // Present only when the user chose to reply to an existing comment. A null mName or mEva
        // is rendered as the text "null" by string concatenation. Prefilled text longer than 280
        // characters is cut by the watcher above.
        mCommentItem = ( CommentItem )intent.getSerializableExtra( "comments" ) ;
        if( mCommentItem != null )
        {
            // 显示版：//@用户名:评论文字
            String comment = COMMENTS_PREFIX + mCommentItem.mName + ":" + mCommentItem.mEva ;
            mViewComment.setText( comment ) ;
            // 将光标移动到开头
            mViewComment.setSelection( 0 ) ;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause() ;

        // Hides the keyboard whenever the screen is paused, so it does not stay over the next
        // screen.
        InputMethodManager imm = ( InputMethodManager )getSystemService( INPUT_METHOD_SERVICE ) ;
        imm.hideSoftInputFromWindow( mViewComment.getWindowToken() , 0 ) ;
    }

    private void postSubmmitCommentsTask()
    {
        sLogger.v( "postSubmmitCommentsTask() ---> Enter" ) ;

        String comment = mViewComment.getText().toString() ;
        String formattedComment = null ;
        if( comment == null )
        {
            // formattedComment为null的话，表示用户提交的是空评论，需要过滤掉
            formattedComment = null ;
        }
        else
        {
            // 评论内容里面，换行替换为空格，并去掉两边的空白字符
            formattedComment = comment.replaceAll( "\n" , " " ) ;
            // For example, "  hi\nthere  " becomes "hi there". Text made only of spaces and
            // newlines trims to "" and is rejected below.
            formattedComment = formattedComment.trim() ;
        }

        // Empty input only shows a toast; the button, loading view and keyboard are left as they
        // are.
        if( formattedComment == null || formattedComment.equalsIgnoreCase( "" ) )
        {
            Toast.makeText( this , R.string.topic_comments_be_null , Toast.LENGTH_SHORT ).show() ;
        }
        else
        {
            mViewComment.clearFocus() ;

            // 隐藏输入法
            InputMethodManager imm = ( InputMethodManager )getSystemService( INPUT_METHOD_SERVICE ) ;
            imm.hideSoftInputFromWindow( mViewComment.getWindowToken() , 0 ) ;

            // The loading view stays visible until onPostCommentsResponse hides it.
            mLoadingView.setVisibility( View.VISIBLE ) ;
            SubmmitCommentsTask commentsTask = new SubmmitCommentsTask( this ) ;
            UserInfo userInfo = AuthManager_new.getInstance( this ).getLoginUser() ;
            // With no logged-in user, the request is still sent, with an empty uid.
            String uid = "" ;
            if( userInfo != null ) uid = userInfo.mUID ;

            // 发送POST请求的时候禁用按钮"发表"，免得用户连续点击而导致重复请求
            mBtnPublish.setEnabled( false ) ;

            // Both branches send eva and uid. Question mode keys the topic by tid and posts to the
            // "questeva" request; comment mode keys it by sid and posts to "subeva".
            if( mSubmitQuestionMode )
            {
                commentsTask.setTaskName( "SubmmitQuestionTask" ) ;
                commentsTask.addNameValuePair( "tid" , String.valueOf( mTopicItem.mTid ) ) ;
                commentsTask.addNameValuePair( "eva" , formattedComment ) ;
                commentsTask.addNameValuePair( "uid" , uid ) ;

                String url = URLHandler.getReqeust( "questeva" ) ;
                commentsTask.execute( url ) ;
            }
            else
            {
                commentsTask.setTaskName( "SubmmitCommentsTask" ) ;
                commentsTask.addNameValuePair( "sid" , String.valueOf( mTopicItem.mSid ) ) ;
                commentsTask.addNameValuePair( "eva" , formattedComment ) ;
                commentsTask.addNameValuePair( "uid" , uid ) ;

                String url = URLHandler.getReqeust( "subeva" ) ;
                commentsTask.execute( url ) ;
            }

            mPostCommentsStartTime = System.currentTimeMillis() ;

            sLogger.v( "postSubmmitCommentsTask() ---> Exit" ) ;
        }
    }

    @Override
    public void onPostCommentsResponse( int responseCode , String result )
    {
        // Called from the task's onPostExecute once the POST finishes, so the views can be updated
        // directly.
        mLoadingView.setVisibility( View.GONE ) ;

        // A null result is handled as a failed post; publishing is re-enabled so the user can
        // retry.
        if( result == null )
        {
            mBtnPublish.setEnabled( true ) ;

            Toast.makeText( this , R.string.topic_post_comments_fail , Toast.LENGTH_SHORT ).show() ;
        }
        else
        {
            sLogger.d( "response: " + result ) ;

            try
            {
                JSONObject obj = new JSONObject( result ) ;

                // The reply is expected to look like {"submit": bool, "audit": bool}, and "audit"
                // is read only when submit is true. Non-JSON text or a missing key throws and
                // falls into the catch below.
                boolean isOk = obj.getBoolean( "submit" ) ;
                if( isOk )
                {
                    boolean needAudit = obj.getBoolean( "audit" ) ;
                    // In this case the screen still closes, but setResult is never called, so the
                    // caller does not reload its comments.
                    if( needAudit )
                    {
                        // 要审核，啥都没干
                        ToastManager.getInstance().show( this , R.string.comments_post_need_audit ,
                                Toast.LENGTH_SHORT ) ;
                    }
                    else
                    {
                        // 提交评论信息成功后回传值给前一个页面，好重新加载评论帖子
                        mRetCode = Activity.RESULT_OK ;
                        setResult( mRetCode ) ;

                        Thread.sleep( 1000 ) ;
                        Toast.makeText( this , R.string.topic_post_comments_ok , Toast.LENGTH_SHORT )
                                .show() ;
                    }

                    // Both accepted outcomes close the screen; only a refusal or an error keeps it
                    // open for another try.
                    finish() ;
                }
                else
                {
                    mBtnPublish.setEnabled( true ) ;

                    Toast.makeText( this , R.string.topic_post_comments_fail ,
                            Toast.LENGTH_SHORT ).show() ;
                }
            }
            catch( Exception e )
            {
                // Every exception in the try block ends up here and is reported as a failed post,
                // with publishing re-enabled.
                sLogger.e( "Parse submit comments JSON response error" , e ) ;

                mBtnPublish.setEnabled( true ) ;

                Toast.makeText( this , R.string.topic_post_comments_fail , Toast.LENGTH_SHORT ).show() ;
            }
        }
    }
}
