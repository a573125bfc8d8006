package universal.meeting.agenda;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import universal.meeting.AppTest;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.ConfInfo;
import universal.meeting.auth.ConfManager;
import universal.meeting.auth.UserInfo;

/** The agenda's modules of meeting 12, started as its grid tiles start them, by a user logged in as the app leaves him. */
public abstract class ModuleTest extends AppTest {

	/** Zhang Wei, the presenter of document 7; Li Na has written the comments and the question of the data file. */
	public static final String ZHANG = "13800000001", LI = "13900000002";

	public static <T extends Activity> T open(Class<T> screen, String action, String title, String uid) {
		login(uid);
		Application app = RuntimeEnvironment.getApplication();
		Intent i = new Intent(action).putExtra("module_title", title);
		ResolveInfo ri = app.getPackageManager().resolveActivity(i, 0);
		assertEquals(screen.getName(), ri.activityInfo.name);
		i.setClassName(app, ri.activityInfo.name);
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The user logged in and in meeting 12. */
	public static void login(String uid) {
		Application app = RuntimeEnvironment.getApplication();
		UserInfo u = new UserInfo();
		u.mUID = uid;
		u.mName = uid.equals(ZHANG) ? "Zhang Wei" : "Li Na";
		AuthManager_new auth = AuthManager_new.getInstance(app);
		auth.resetLoginUser("token.login", u);
		auth.resetPswByUID("token.login", uid, uid.equals(ZHANG) ? "246810" : "135790");
		ConfInfo c = new ConfInfo();
		c.mCID = "12";
		ConfManager.getInstance(app).resetCurrConf("token.login", c);
	}
}
