package universal.meeting.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import universal.meeting.R;
import universal.meeting.TileTest;

public class NavTest extends TileTest {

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
		assertEquals(1, list.getAdapter().getCount());
		TextView step = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.detail_text);
		assertTrue(step.getText().toString().startsWith("Drive 1494 m"));
		click(steps, R.id.route_map_btn);
		NavRouteMapActivity map = next(steps, NavRouteMapActivity.class);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// the route is drawn and the map centred on it
		TextView centre = (TextView) ((ViewGroup) map.findViewById(R.id.mapView)).getChildAt(1);
		assertTrue(centre.getText().toString(), centre.getText().toString().startsWith("39.91050, 116.39750"));

		// from a typed place on foot
		((EditText) nav.findViewById(R.id.tv_address)).setText("39.916000,116.404000");
		click(nav, R.id.btn_walk);
		waitFor(() -> shadowOf(nav).peekNextStartedActivity() != null);
		steps = next(nav, NavRouteListActivity.class);
		assertEquals("Distance: 111 m", ((TextView) steps.findViewById(R.id.distance_tv)).getText().toString());
	}
}
