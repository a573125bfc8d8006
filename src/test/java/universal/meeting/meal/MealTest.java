/*
 * Checks the meal list and its member search. The list shows one row per meal, hiding the date
 * when it repeats the previous row's and the address when there is none. Each table is listed with
 * its members, the logged-in user's name in bold. The search screen filters tables by member name
 * as the text changes. A name keeps only its meal and table, a common term keeps all meals, and no
 * match hides the list behind a blank text.
 */
package universal.meeting.meal;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import universal.meeting.R;
import universal.meeting.ServicesTest;

public class MealTest extends ServicesTest {

	@Test
	public void mealsByDateWithTablesTheUsersNameMarkedAndMemberSearch() {
		MealMainActivity a = open(ZHANG, "meal", MealMainActivity.class).get();
		ListView list = (ListView) a.findViewById(R.id.mealgroup_list);
		// The list becomes visible only once its data is in, so that is the point at which rows
		// can be read.
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(3, list.getAdapter().getCount());
		View lunch = list.getAdapter().getView(0, null, list);
		assertEquals("2030/05/10", text(lunch, R.id.date));
		assertEquals("Lunch", text(lunch, R.id.meal_type));
		assertEquals("12:00 -- 13:30", text(lunch, R.id.time));
		assertEquals("Garden restaurant", text(lunch, R.id.address));
		ViewGroup tables = (ViewGroup) lunch.findViewById(R.id.group_line);
		assertEquals(2, tables.getChildCount());
		assertEquals("Table 1", text(tables.getChildAt(0), R.id.group_address));
		TextView members = (TextView) tables.getChildAt(0).findViewById(R.id.group_member);
		// Members are laid out with line breaks, which are removed here so the names compare as
		// one line.
		assertEquals("Zhang Wei Li Na Zhao Lei", members.getText().toString().replace("\n", "").trim());
		// Only the logged-in user's name is bold, and a table without that user has no bold text
		// at all.
		assertEquals("Zhang Wei", bold(members));
		assertEquals("", bold((TextView) tables.getChildAt(1).findViewById(R.id.group_member)));
		View dinner = list.getAdapter().getView(1, null, list);
		assertEquals("Dinner", text(dinner, R.id.meal_type));
		// Dinner falls on the same day as the lunch above it, so its date is hidden.
		assertEquals(View.GONE, dinner.findViewById(R.id.date).getVisibility());
		View nextDay = list.getAdapter().getView(2, null, list);
		assertEquals("2030/05/11", text(nextDay, R.id.date));
		// The third meal has no address, so that line is gone.
		assertEquals(View.GONE, nextDay.findViewById(R.id.address).getVisibility());

		click(a, R.id.search_bar_touch_view);
		MealSearchActivity search = next(a, MealSearchActivity.class);
		ListView found = (ListView) search.findViewById(R.id.mealgroup_list);
		((EditText) search.findViewById(R.id.keypad_key_txt)).setText("zhao");
		// No wait follows the text change, so the filter must update at once; lower-case input
		// still matches.
		assertEquals(1, found.getAdapter().getCount());
		ViewGroup hit = (ViewGroup) found.getAdapter().getView(0, null, found).findViewById(R.id.group_line);
		// Only the table holding the match is kept in the meal's row.
		assertEquals(1, hit.getChildCount());
		assertEquals("Table 1", text(hit.getChildAt(0), R.id.group_address));
		((EditText) search.findViewById(R.id.keypad_key_txt)).setText("Sun");
		assertEquals(3, found.getAdapter().getCount());
		((EditText) search.findViewById(R.id.keypad_key_txt)).setText("Nobody");
		// With nothing matching, the list is hidden and the blank text is shown instead.
		assertEquals(View.GONE, found.getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.blank_text).getVisibility());
	}
}
