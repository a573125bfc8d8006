/*
 * Lets the user write a comment of up to 400 characters on one picture, chosen by the "picid"
 * intent extra, mark it public or private, and post it. A text watcher keeps the counter hint
 * current and cuts longer input back to the limit. publishComment checks the text and starts a
 * PublishTask, whose onPostExecute hides the progress view and either reports failure or closes
 * the screen with RESULT_OK. Pressing back with unsent text asks for confirmation first.
 */
package universal.meeting.ppt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpPostTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.MyLogger;
import universal.meeting.util.ToastManager;
import universal.meeting.util.URLHandler;
import universal.meeting.view.CustomerDialog;

public class PPTCommentActivity extends AnayzerActivity {
    private static final MyLogger sLogger = MyLogger.getLogger("PPTCommentActivity");
    
    /**
     * Picture being commented on; it stays 0 when there is no intent or the intent has no "picid"
     * extra.
     */
    private long mPicid;
    
    private View mProgressView;
    
    private Button mPublishButton;
    
    private EditText mViewContent;
    
    private TextView mViewInputHint;
    
    /**
     * Sent as "ispublic"; stays false until the public radio button is checked.
     */
    private boolean mIsPublic = false;
    
    /**
     * 最大允许输入的字符个数
     */
    private static final int MAX_INPUT_LENGTH = 400;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.doc_comment_submit_activity_layout);
        
        //back button
        setBackButton(findViewById(R.id.nav_back_btn));
        
        //get pic id
        Intent intent = getIntent(); 
  
        if( intent != null ){
            mPicid = intent.getLongExtra("picid" ,0); 
            sLogger.e( "put intent picid is:" + mPicid +";");
        }
        
        mProgressView = findViewById(R.id.include_layout_loading);
        ((TextView)mProgressView.findViewById(R.id.hint_text)).setText( R.string.str_progress_publish_comment );
        
        mViewContent = (EditText)findViewById(R.id.et_content);
        mViewInputHint = (TextView)findViewById(R.id.tv_input_hint);
        // The hint format receives the count typed so far and the limit, starting at 0 of 400.
        mViewInputHint.setText( String.format(getString(R.string.doc_hint_how_many_more_you_can_input), 0, MAX_INPUT_LENGTH));                 
        mViewContent.requestFocus();
        
        //add text listener
        mViewContent.addTextChangedListener( new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Example: pasting up to 405 characters gives inputMore = -5, so characters 400 to
                // 404 are deleted, the text is set back and the cursor moved to its end. That
                // setText fires this watcher again with 400, which takes the equal branch.
                int inputed = s.length();
                int inputMore = MAX_INPUT_LENGTH - inputed;
                if( inputMore > 0 ){
                    String hint = String.format(getString(R.string.doc_hint_how_many_more_you_can_input), inputed, MAX_INPUT_LENGTH);
                    mViewInputHint.setText( hint );
                }
                else if( inputMore == 0 ){
                    // At exactly the limit the hint shows 400 of 400.
                    mViewInputHint.setText( String.format(getString(R.string.doc_hint_how_many_more_you_can_input), MAX_INPUT_LENGTH, MAX_INPUT_LENGTH));        
                }
                else{
                    mViewInputHint.setText( String.format(getString(R.string.doc_hint_how_many_more_you_can_input), MAX_INPUT_LENGTH, MAX_INPUT_LENGTH));        
                    s.delete( MAX_INPUT_LENGTH, s.length() );
                    mViewContent.setText( s );
                    mViewContent.setSelection( mViewContent.getText().length() );
                }
                
            }
        } );
        
        mPublishButton = (Button)findViewById(R.id.btn_publish);
        mPublishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishComment();
            }
        });
        
        
        RadioGroup group = (RadioGroup)findViewById(R.id.rg_weather_open); 
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked id from the group; any other id leaves mIsPublic unchanged.
                int btId = group.getCheckedRadioButtonId();
                if( btId == R.id.rd_public ){
                    mIsPublic = true;
                }
                else if( btId == R.id.rd_private){
                    mIsPublic = false;
                }
            }
        });
    }

    /**
     * 点击返回键时
     */
    @Override
    public void onBackPressed() {
        // Only text that is non-empty after trimming asks for confirmation. OK in the dialog
        // finishes without posting and Cancel returns to editing; whitespace-only text leaves at
        // once.
        if(!TextUtils.isEmpty(mViewContent.getEditableText().toString().trim())){
            final CustomerDialog dialog = new CustomerDialog(this, R.style.Theme_CustomDialog);
            View mLoadDialogView = LayoutInflater.from(PPTCommentActivity.this).inflate(R.layout.desktop_dialog_exit_confirm, null);
            dialog.setContentView(mLoadDialogView);
            
            ((TextView)mLoadDialogView.findViewById(R.id.info_title)).setText(R.string.doc_comment_dialog_content);
            
            mLoadDialogView.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            
            mLoadDialogView.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }else{     
            super.onBackPressed();
        }
    }

    public void publishComment(){
        // Newlines become spaces before trimming, so "a\nb\n" is sent as "a b". Text made only of
        // blanks or newlines is rejected with a toast.
        String text = mViewContent.getEditableText().toString().replaceAll("\n", " ");
        text = text.trim();
        
        if( TextUtils.isEmpty( text ) ){
            ToastManager.getInstance().show( this, getString( R.string.toast_comment_can_not_empty), 0);
            return ;
        }
        
        // 立即隐藏软键盘
        mViewContent.clearFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mViewContent.getWindowToken(), 0);
        
        // The progress view stays visible until onPostExecute hides it.
        mProgressView.setVisibility(View.VISIBLE );
        
        PublishTask task = new PublishTask();
        
        // All values go as strings: the id in decimal and the flag as "true" or "false".
        task.addNameValuePair( "content", text );
        task.addNameValuePair( "picid", ""+mPicid );
        task.addNameValuePair( "ispublic", ""+mIsPublic );
        // The request URL is looked up by the "doccommentsub" key.
        task.execute(URLHandler.getReqeust( "doccommentsub" ));
    }
    
    private class PublishTask extends HttpPostTask{

        public PublishTask() {
        }

        @Override
        protected void onPostExecute(String result) {
            sLogger.i( "GetCommentList: " + result );
            //reset state
            mProgressView.setVisibility( View.GONE);
            mPublishButton.setEnabled( true );
            mViewContent.setEnabled(true);
            
            // A null result counts as failure. So does a reply that is not JSON or has no boolean
            // "submit", which the catch below handles.
            if( result == null ){
                onFail();
            }
            else{
                try {
                    JSONObject jsonDataObj = new JSONObject(result);
                    boolean isOk = jsonDataObj.getBoolean("submit");
                    if( isOk ){
                        // This is reached only with isOk true, so the delayed result is always
                        // RESULT_OK.
                        onSuccess(isOk);
                    }
                    else{
                        onFail();
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                    onFail();
                }
            }
        }

        /**
         * 发表评论成功
         */
        private void onSuccess(boolean auditing) {
            ToastManager.getInstance().show( PPTCommentActivity.this, getString( R.string.doc_toast_publish_comment_success), 0);
            final boolean fAuditing = auditing;
            // The toast is shown first; 500 ms later, posted on the progress view, the result is
            // set and the activity finishes.
            mProgressView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setResult( fAuditing ? RESULT_OK : RESULT_CANCELED );
                    finish();
                }
            }, 500 );
        }
        
        private void onFail(){
            // Failure only shows a toast; the text stays in place so publishing can be tried
            // again.
            ToastManager.getInstance().show( PPTCommentActivity.this, getString( R.string.doc_toast_publish_comment_fail), 0);
        }
        
    }
    
}
