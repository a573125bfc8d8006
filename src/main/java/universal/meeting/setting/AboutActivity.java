/*
 * Shows an about screen whose version label is filled from the versionName that PackageManager
 * reports for this app's own package name. The back button is wired through the shared base-class
 * helper.
 */
package universal.meeting.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import universal.meeting.R;
import universal.meeting.util.AnayzerActivity;

public class AboutActivity extends AnayzerActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.public_activity_about);

        Button navbackbtn = (Button) findViewById(R.id.nav_back_btn);
        this.setBackButton(navbackbtn);

        PackageManager packageManager = this.getPackageManager();
        try
        {
            // Flags 0 asks for only the basic package record, which already carries versionName.
            PackageInfo pinfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            if (pinfo != null)
            {
                TextView tv_curr_version = (TextView) this.findViewById(R.id.tv_curr_version);
                if (tv_curr_version != null)
                {
                    tv_curr_version.setText(pinfo.versionName);
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // A failed lookup is only logged, and the label keeps whatever text the layout gave
            // it.
            e.printStackTrace();
        }
    }
}
