/*
 * Inflates the organization item layout into this LinearLayout and puts the given organization's
 * name into its organ_name text view.
 */
package universal.meeting.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import universal.meeting.R;
import universal.meeting.contact.data.ContactOrganization;

public class ContactDetailOrganItemView extends LinearLayout
{
	Context mContext;
	ContactOrganization mContactOrganization;
	public ContactDetailOrganItemView(Context context, ContactOrganization organ)
	{
		super(context);
		mContext = context;
		mContactOrganization = organ;
		LayoutInflater.from(getContext()).inflate(R.layout.contact_enterprise_user_detail_organization_item, this);
		TextView name =(TextView) findViewById(R.id.organ_name);
		// A null organization leaves the text as the layout defines it.
		if (organ!=null)
			name.setText(organ.getName());
	}
}
