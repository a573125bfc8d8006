package universal.meeting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.ConfInfo;
import universal.meeting.auth.ConfManager;
import universal.meeting.auth.UserInfo;

/** Until AppTest enters a meeting through the app: the state login and meeting choice leave, and the grid's Intent. */
public class ModuleStart {

	public static <T extends Activity> T openModule(String action, Class<T> expected) {
		Application app = RuntimeEnvironment.getApplication();
		UserInfo u = new UserInfo();
		u.mUID = "13800000001";
		u.mName = "Zhang Wei";
		AuthManager_new.getInstance(app).resetLoginUser("token.login", u);
		AuthManager_new.getInstance(app).resetPswByUID("token.login", u.mUID, "246810");
		ConfInfo c = new ConfInfo();
		c.mCID = "12";
		ConfManager.getInstance(app).resetCurrConf("token.login", c);
		Intent i = new Intent(action).putExtra("module_title", "Module");
		ResolveInfo ri = app.getPackageManager().resolveActivity(i, 0);
		Assert.assertNotNull("nothing answers " + action, ri);
		Assert.assertEquals(expected.getName(), ri.activityInfo.name);
		i.setClassName(app, ri.activityInfo.name);
		return Robolectric.buildActivity(expected, i).setup().get();
	}
}
