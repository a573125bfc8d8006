/*
 * Opens the custom-page screen for the "shuttle" module as a signed-in user and waits for its web
 * view to be given HTML. It then checks the title, the page's base URL and content, and that both
 * the loading overlay and the load-failed overlay end up hidden.
 */
package universal.meeting.customization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import universal.meeting.R;
import universal.meeting.ServicesTest;

public class CustomizationViewTest extends ServicesTest {

	@Test
	public void theModulesPageIsShownUnderItsTitle() {
		CustomizationViewActivity a = open(ZHANG, "shuttle", CustomizationViewActivity.class).get();
		ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.wb_content));
		// The page is loaded asynchronously, so this polls until loadDataWithBaseURL has been
		// called; reading it earlier would give null at the base URL assertion.
		waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
		assertEquals("Shuttle buses", text(a, R.id.tv_title_tag));
		assertEquals("http://meeting-server.example/pages/12/shuttle.html", web.getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Buses leave the Grand Chang'an Hotel"));
		assertEquals(View.GONE, a.findViewById(R.id.include_layout_loading).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.include_layout_loading_failed).getVisibility());
	}
}
