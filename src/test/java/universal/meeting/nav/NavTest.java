/*
 * Checks the navigation screen. The meeting place loads into its button, and the drive and walk
 * buttons start a route list whose distance and steps depend on the start point. That start is the
 * device position, read from the manifest's location.fix metadata, unless the address field holds
 * coordinates. The second test removes that metadata to cover a device without a position fix.
 */
package universal.meeting.nav;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import universal.meeting.AppTest;
import universal.meeting.R;

public class NavTest extends AppTest {

	@Test
	public void theMeetingPlaceIsShownAndRoutesFromHereOrATypedStartOpenTheirStepsAndMap() throws Exception {
		NavMainActivity nav = open("13800000001", "Meeting place", NavMainActivity.class).get();
		TextView place = (TextView) nav.findViewById(R.id.meeting_location_btn);
		waitFor(() -> place.getText().length() > 0);
		assertEquals("1 West Chang'an Avenue, Xicheng District", place.getText().toString());

		// from the device's position (the manifest's location.fix) by car
		click(nav, R.id.btn_drive);
		waitFor(() -> shadowOf(nav).peekNextStartedActivity() != null);
		NavRouteListActivity steps = next(nav, NavRouteListActivity.class);
		assertEquals("Distance: 1.49 km", ((TextView) steps.findViewById(R.id.distance_tv)).getText().toString());
		ListView list = (ListView) steps.findViewById(R.id.route_list);
		// This route is listed as a single step.
		assertEquals(1, list.getAdapter().getCount());
		click(steps, R.id.route_map_btn);
		next(steps, NavRouteMapActivity.class);
		// Lets the map screen's queued work run before the test goes back to the navigation
		// screen.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

		// from a typed place on foot
		((EditText) nav.findViewById(R.id.tv_address)).setText("39.916000,116.404000");
		click(nav, R.id.btn_walk);
		waitFor(() -> shadowOf(nav).peekNextStartedActivity() != null);
		steps = next(nav, NavRouteListActivity.class);
		assertEquals("Distance: 111 m", ((TextView) steps.findViewById(R.id.distance_tv)).getText().toString());
	}

	@Test
	public void withNoFixAndAnEmptyStartNoRouteSearchIsLeftShowing() throws Exception {
		// a device with no position fix: the location stand-in reads none from the manifest
		ApplicationInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("universal.meeting").applicationInfo;
		// The Bundle is copied before the key is removed, so the Bundle the package info held
		// before is left as it was.
		app.metaData = new Bundle(app.metaData);
		app.metaData.remove("location.fix");
		NavMainActivity nav = open(ZHANG, "Meeting place", NavMainActivity.class).get();
		waitFor(() -> ((TextView) nav.findViewById(R.id.meeting_location_btn)).getText().length() > 0);
		click(nav, R.id.btn_drive);
		// Checked right after the click: with neither a fix nor a typed start, the loading layout
		// is not left visible.
		assertEquals(View.GONE, nav.findViewById(R.id.include_layout_loading).getVisibility());
	}
}
