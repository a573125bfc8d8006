/* Stand-in for the UEProb analytics agent (not served by any registry): the calls the app makes, doing nothing. */
package cmcc.ueprob.agent;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class UEProbAgent {
	public static void InitialConfig(JSONObject config) {
	}

	public static void onError(Context context) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
