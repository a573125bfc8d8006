/*
 * Enters meeting 12 and opens the exhibition module, which shows two paged product lists, one by
 * name and one by likes. The test loads a second page by rendering the last row and waits for
 * icons to be downloaded. It filters by a product type, switches the order, and opens a product's
 * detail. On the detail screen it checks the picture gallery, the call, SMS and mail intents, and
 * that a second like is refused. Finally it refreshes the list and checks the new like count.
 */
package universal.meeting.exhibition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import universal.meeting.AppTest;
import universal.meeting.R;
import universal.meeting.ppt.ImageGalleryActivity;
import universal.meeting.view.AutoListAdapter;
import universal.meeting.view.AutoListView;

/** The exhibition: products by type in two orders, pages, icons, a product's pictures and contacts, a like. */
public class ExhibitionTest extends AppTest {

	private static final String ME = "13800000001";

	@Test
	public void browsesProductsAndLikesOneOnce() throws Exception {
		ExhibitionMainActivity ex = openModule(enterMeeting(ME, "246810", "12"), "universal.meeting.Show_ExhibitionMainActivity",
				ExhibitionMainActivity.class).get();
		AutoListView byName = (AutoListView) ex.findViewById(R.id.product_list1);
		AutoListView byHot = (AutoListView) ex.findViewById(R.id.product_list2);
		// The first page holds 10 products in each list.
		waitFor(() -> byName.getAdapter().getCount() == 10 && byHot.getAdapter().getCount() == 10);
		assertEquals("Aurora X1", names(byName).get(0));
		assertEquals("Cobalt Pro", names(byHot).get(0));
		// the last row asks for the next page; the rows get the products' icons
		byName.getAdapter().getView(9, null, byName);
		waitFor(() -> byName.getAdapter().getCount() == 12);
		assertEquals("Lumen Tab", names(byName).get(11));
		// Polls until the first row's icon is no longer built from the launcher fallback, that is,
		// until the downloaded picture is in place.
		waitFor(() -> icon(byName, 0) != R.drawable.ic_launcher);

		click(ex, R.id.product_type_btn);
		ListView types = (ListView) ex.findViewById(R.id.type_list);
		assertEquals(View.VISIBLE, ex.findViewById(R.id.type_list_layout).getVisibility());
		// The type dropdown has four entries, and position 2 is passed as both position and id.
		assertEquals(4, types.getAdapter().getCount());
		types.performItemClick(null, 2, 2);
		// The chosen type narrows both lists to four products each.
		waitFor(() -> byName.getAdapter().getCount() == 4 && byHot.getAdapter().getCount() == 4);
		assertEquals("Networks", ((TextView) ex.findViewById(R.id.product_type)).getText().toString());
		assertEquals(Arrays.asList("Delta Router", "Echo Switch", "Fjord Mesh", "Granite Firewall"), names(byName));
		// The second order button shows the likes list, whose order differs from the name order of
		// the same four products.
		click(ex, R.id.product_order_btn2);
		assertEquals(View.VISIBLE, byHot.getVisibility());
		assertEquals(Arrays.asList("Fjord Mesh", "Delta Router", "Granite Firewall", "Echo Switch"), names(byHot));

		// Passes list position 1 with id 0 to click the adapter's first row.
		byHot.performItemClick(byHot.getAdapter().getView(0, null, byHot), 1, 0);
		ProductDetailActivity detail = next(ex, ProductDetailActivity.class);
		waitFor(() -> detail.findViewById(R.id.totalview).getVisibility() == View.VISIBLE);
		assertEquals("Fjord Mesh", ((TextView) detail.findViewById(R.id.product_name)).getText().toString());
		Gallery pictures = (Gallery) detail.findViewById(R.id.product_img_gallery);
		assertEquals(2, pictures.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.gallery_index_layout)).getChildCount());
		// Waits for the first picture to load before tapping the second one.
		waitFor(() -> pictures.getAdapter().getItem(0) != null);
		pictures.performItemClick(null, 1, 1);
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(2, gallery.getStringArrayExtra("image_urls").length);
		// The gallery receives both picture URLs and starts at the tapped index, 1.
		assertEquals(1, gallery.getIntExtra("start_index", 0));

		// Each contact button starts its action with a tel:, smsto: or mailto: URI built from the
		// product's contacts.
		assertEquals("tel:01065550404", started(detail, R.id.call_btn, Intent.ACTION_CALL));
		assertEquals("smsto:01065550404", started(detail, R.id.sms_btn, Intent.ACTION_SENDTO));
		assertEquals("mailto:hello@tailspin.example", started(detail, R.id.mail_btn, Intent.ACTION_SENDTO));

		// a like counts once, and shows in the next list
		click(detail, R.id.product_hot_btn);
		// The first like shows the success toast.
		waitFor(() -> detail.getString(R.string.exhibition_product_fav_ok).equals(ShadowToast.getTextOfLatestToast()));
		click(detail, R.id.product_hot_btn);
		// The second like on the same product gets a refusal that names the product, so it is
		// counted only once.
		waitFor(() -> "You already like Fjord Mesh".equals(ShadowToast.getTextOfLatestToast()));
		((AutoListAdapter) byHot.getAdapter()).notifyRefreshing(false);
		waitFor(() -> ((ProductItem) byHot.getAdapter().getItem(0)).mFavCount == 10);
	}

	private static List<String> names(AutoListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((ProductItem) list.getAdapter().getItem(i)).mName);
		}
		return out;
	}

	/** The resource a row's icon was made from (the fallback), or 0 for a downloaded picture. */
	private static int icon(AutoListView list, int position) {
		// A fresh row is inflated on each call, so the result reflects the current icon state.
		View row = list.getAdapter().getView(position, null, list);
		return shadowOf(((ImageView) row.findViewById(R.id.product_icon)).getDrawable()).getCreatedFromResId();
	}

	/** Taps a button and returns the data of the Activity it started with the given action. */
	private static String started(Activity a, int button, String action) {
		click(a, button);
		Intent i = shadowOf(a).getNextStartedActivity();
		// Fails clearly when the button starts nothing, rather than with a NullPointerException on
		// getAction.
		assertNotNull(i);
		assertEquals(action, i.getAction());
		return i.getDataString();
	}
}
