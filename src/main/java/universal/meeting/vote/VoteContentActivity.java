/*
 * Shows one open vote as a list of options with radio buttons, then opens VoteResultActivity with
 * the chosen option id. The vote comes from the VoteItem held by VoteMainActivity, and the screen
 * closes at once if that activity's static instance is null. Each option row's RadioButton and
 * text both carry the option id as their tag and send clicks to onClick. setChecked then keeps a
 * single selection across rBList and records checkedId. The vote button refuses to continue until
 * some button is checked.
 */
package universal.meeting.vote;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import universal.meeting.R;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.view.AutoListView;

public class VoteContentActivity extends AnayzerActivity implements View.OnClickListener{

	View mSubjectLayout;
	AutoListView mVoteList;
	LinearLayout mOpinList;
	VoteItem vi;
	String checkedId;
	
	public static final String VOTE_TITLE="vote_title";
	public static final String VOTE_ACTION="vote_action";
	public static final String VOTE_ID="vote_id";
	public static final String VOTE_NUM="vote_num";
	public static final String VOTE_VOPID="vote_vopid";
	public static final String VOTE_ITEM="vote_item";
	public static final String VOTE_ACTION_GET="vote_action_get";
	public static final String VOTE_ACTION_VIEW="vote_action_view";
	
	
   @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_activity_content);
		
		
		@SuppressWarnings("unused")
		Intent intent=getIntent();
		
		// Returning here keeps initView and setOpinionList from reading a null vi.
		if(VoteMainActivity.getMainActivity()==null) {
			finish();
			return;
		}
		vi=VoteMainActivity.getMainActivity().vi;
		
		initView();
		setOpinionList(vi);
	}
	/**
	 * Holds one RadioButton per option in display order. The buttons sit in separately inflated
	 * rows, so setChecked and isChecked scan this list to keep them exclusive.
	 */
	ArrayList<RadioButton> rBList=new ArrayList<RadioButton>();
	private void initView() {
		mSubjectLayout=findViewById(R.id.subject_layout);
		TextView mTitle=((TextView)mSubjectLayout.findViewById(R.id.vote_title));
		mTitle.setText(vi.subject);
		TextView mStatus=((TextView)mSubjectLayout.findViewById(R.id.vote_status));
		mStatus.setText(getString(getStatusId(vi)));
		mStatus.setTextColor(getColorInt(vi));
		TextView mNum=((TextView)mSubjectLayout.findViewById(R.id.vote_num));
		mNum.setText(vi.num+getString(R.string.vote_num));
		mOpinList=(LinearLayout)findViewById(R.id.opinion_list);
		

		findViewById(R.id.vote_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        final boolean checked=isChecked();
		        if(!checked){
		        	Toast.makeText(VoteContentActivity.this, getString(R.string.please_check), Toast.LENGTH_LONG).show();
		        	return;
		        }
		        
		        Intent intent=new Intent(VoteContentActivity.this, VoteResultActivity.class);
		        // Writes vi back onto the list activity's shared field, and the chosen option
		        // travels as the VOTE_VOPID extra. finish() removes this screen, so Back from the
		        // result screen does not return here.
		        VoteMainActivity.getMainActivity().vi=vi;
		        intent.putExtra(VOTE_VOPID, checkedId);
                intent.putExtra(VOTE_ACTION, VOTE_ACTION_GET);
		    	startActivity(intent);
				finish();
			}
		});
		
		Button navbackbtn = (Button)findViewById(R.id.nav_back_btn);
		setBackButton(navbackbtn);
	}

	/**获取状态的字符资源
	 * @param vi
	 * @return
	 */
	private int getStatusId(VoteItem vi){
		return vi.isVoted?R.string.vote_isvoted_str:R.string.vote_unvoted_str;
	}
	private int getColorInt(VoteItem vi){
		return vi.isVoted?getResources().getColor(R.color.public_c_text_sub1_list):getResources().getColor(R.color.public_c_text_sub2_list);
	}
	
	/**
	 * Rows are numbered from 1, so the third option shows "3. text". rBList is cleared first so
	 * that only the buttons from this pass are tracked.
	 */
	private void setOpinionList(VoteItem vi){
		rBList.clear();
		
		int count=0;
		for(OpinionItem oi: vi.opinion_List){
			View v=LayoutInflater.from(this).inflate(R.layout.layout_opinion_item,null);
			TextView ottv=((TextView)v.findViewById(R.id.opinion_text));
			ottv.setText(String.valueOf(count+1)+". "+oi.opinion_text);
			
			
			RadioButton rb=(RadioButton)v.findViewById(R.id.opinion_choose);
			rb.setOnClickListener(this);
			// Tagging both the button and the text with the same id lets onClick treat a tap on
			// either one the same way.
			rb.setTag(oi.opinion_id);
			
			ottv.setOnClickListener(this);
			ottv.setTag(oi.opinion_id);
			
			rBList.add(rb);
			mOpinList.addView(v);
			count++;
		}
	}

	
	@Override
	public void onClick(View v) {
		setChecked((String)v.getTag());
	}
	
	/**单选框的实现
	 * @param tag
	 */
	private void setChecked(String tag){
		// Clearing first means a tag that matches no button leaves no stale selection. If two
		// options shared an id, both buttons would be checked.
		checkedId=null;
		
		int size=rBList.size();
		for(int i=0;i<size;i++){
			RadioButton rb=rBList.get(i);
			String id=(String)rb.getTag();
			if(tag.equals(id)){
				rb.setChecked(true);
				checkedId=id;
			}else
				rb.setChecked(false);
		}
	}
	/**
	 * Returns true as soon as any tracked button is checked. With no options it returns false, so
	 * the vote button only shows the prompt.
	 */
	private boolean isChecked(){
		
		int size=rBList.size();
		for(int i=0;i<size;i++){
			RadioButton rb=rBList.get(i);
			if(rb.isChecked()){
				return true;	
			}
		}
		return false;
	}
	
	
}
