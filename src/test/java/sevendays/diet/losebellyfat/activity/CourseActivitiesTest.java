/*
 * Robolectric tests for the course grid and course detail screens, both reached from the home
 * screen through MainActivityTest's launch and click helpers. Most tests first store a course
 * index and an earlier date under the preference keys that the home screen's today button uses.
 * They then check which grid tiles are unlocked by sampling each tile's image colour, and which
 * clicks start the detail screen with an index extra. The bottom bar of both screens is checked
 * with the shared assertBottomBar helper.
 */
package sevendays.diet.losebellyfat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static sevendays.diet.losebellyfat.activity.MainActivityTest.assertBottomBar;
import static sevendays.diet.losebellyfat.activity.MainActivityTest.click;
import static sevendays.diet.losebellyfat.activity.MainActivityTest.clickHome;
import static sevendays.diet.losebellyfat.activity.MainActivityTest.colour;
import static sevendays.diet.losebellyfat.activity.MainActivityTest.open;
import static sevendays.diet.losebellyfat.activity.MainActivityTest.prefs;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sevendays.diet.losebellyfat.R;

@RunWith(RobolectricTestRunner.class)
public class CourseActivitiesTest {

	/**
	 * Pixel colours that colour() reads for an unlocked and a locked grid tile; a tile's state is
	 * judged only by this sampled colour.
	 */
	private static final int UNLOCKED = 0xFF43A047;
	private static final int LOCKED = 0xFF616161;

	/**
	 * Tile ids in grid order, so ITEMS[i] is the tile for course index i; for example, item_2 is
	 * index 1.
	 */
	private static final int[] ITEMS = {
			R.id.course_index_item_1, R.id.course_index_item_2, R.id.course_index_item_3,
			R.id.course_index_item_4, R.id.course_index_item_5, R.id.course_index_item_6,
			R.id.course_index_item_7, R.id.course_index_item_8, R.id.course_index_item_9 };

	@Test
	public void gridUnlocksCoursesUpToTheStoredOneAndOpensThem() {
		// Stored course index 2 with an earlier date: tiles for indexes 0 to 2 should be unlocked
		// and 3 to 8 locked.
		prefs().edit().putInt("last_course_open", 20200131).putInt("last_course_date", 2).commit();
		CourseIndexActivity grid = open(CourseIndexActivity.class, clickHome(R.id.main_course));

		for (int i = 0; i < ITEMS.length; i++) {
			assertEquals("course " + i, i <= 2 ? UNLOCKED : LOCKED, colour(grid, ITEMS[i]));
		}
		Intent detail = click(grid, R.id.course_index_item_2);
		assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("index", -1));

		// item_4 is index 3, past the stored 2. performClick returns false when a view has no
		// click listener, so the locked tile both ignores the click and starts nothing.
		assertFalse(grid.findViewById(R.id.course_index_item_4).performClick());
		assertNull(shadowOf(grid).getNextStartedActivity());
	}

	@Test
	public void gridIsLockedBeforeAnyCourseWasOpened() {
		CourseIndexActivity grid = open(CourseIndexActivity.class, clickHome(R.id.main_course));

		for (int id : ITEMS) {
			assertEquals(LOCKED, colour(grid, id));
			assertFalse(grid.findViewById(id).performClick());
		}
	}

	@Test
	public void gridBottomBarSharesLinksAndGoesBack() {
		CourseIndexActivity grid = open(CourseIndexActivity.class, clickHome(R.id.main_course));

		assertBottomBar(grid, grid.getString(R.string.course_index_share), grid.getString(R.string.course_index_link));
	}

	@Test
	public void detailShowsTheCourseAndItsLinkShareAndBack() {
		prefs().edit().putInt("last_course_open", 20200131).putInt("last_course_date", 2).commit();
		CourseIndexActivity grid = open(CourseIndexActivity.class, clickHome(R.id.main_course));
		// Opening item_2 gives the detail screen index 1, so its text and link come from element 1
		// of their arrays.
		CourseDetailActivity detail = open(CourseDetailActivity.class, click(grid, R.id.course_index_item_2));

		String[] texts = detail.getResources().getStringArray(R.array.course_detail_text);
		assertEquals(texts[1], ((TextView) detail.findViewById(R.id.course_detail_text)).getText().toString());
		assertEquals(0xFFAD1457, colour(detail, R.id.course_detail_img));
		assertBottomBar(detail, detail.getString(R.string.course_detail_share),
				detail.getResources().getStringArray(R.array.course_detail_link)[1]);
	}
}
