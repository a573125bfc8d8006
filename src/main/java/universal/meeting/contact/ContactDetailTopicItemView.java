/*
 * Inflates the speaker topic item layout into this LinearLayout and shows the given topic title in
 * its topic_name text view.
 */
package universal.meeting.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import universal.meeting.R;

public class ContactDetailTopicItemView extends LinearLayout
{
	Context mContext;
	/**
	 * Public so code outside the view can reach the topic_item child after construction.
	 */
	public View itemview;
	public ContactDetailTopicItemView(Context context, String topictitle)
	{
		super(context);
		mContext = context;
		LayoutInflater.from(getContext()).inflate(R.layout.contact_enterprise_user_detail_speaker_topic_item, this);
		itemview = findViewById(R.id.topic_item);
		TextView name =(TextView) findViewById(R.id.topic_name);
		// A null title keeps the layout's default text.
		if (topictitle!=null)
			name.setText(topictitle);
	}
}
