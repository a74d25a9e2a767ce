/*
 * Home-screen tests, plus the helpers that the other activity tests import: launching MainActivity
 * from the package's launcher intent, clicking a view and taking the intent it started, building
 * the started screen, sampling an image colour, unpacking a share chooser and checking a bottom
 * bar. Banner and interstitial checks read the "Ads" log tag, where the ad classes write one line
 * per banner request or interstitial show. The today's-course tests drive the preference pair
 * last_course_open, a yyyyMMdd date held as an int, and last_course_date, a course index, through
 * the home screen's today button.
 */
package sevendays.diet.losebellyfat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import sevendays.diet.losebellyfat.R;
import sevendays.diet.losebellyfat.app.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Launches the activity that the launcher starts for this package, as the launcher does. */
	static MainActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		// Resolving the intent through the package manager also checks that the manifest declares
		// a launcher activity for this package; setup() then takes the activity through create,
		// start, resume and visible.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull(launcher);
		return (MainActivity) Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	/** Clicks a view and returns the activity that the click started, if any. */
	static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Returns null when the click started no activity, which CourseActivitiesTest uses to show
		// that a locked tile does nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	static Intent clickHome(int id) {
		return click(launch(), id);
	}

	static <T extends Activity> T open(Class<T> cls, Intent started) {
		// Fails fast if the click opened a different screen; the screen is then built from that
		// same intent, so its extras reach it.
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	static boolean bannerLoaded(int adId) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
			// The trailing colon keeps ids apart: for id 12 the prefix is "banner request 12:",
			// which a line for id 123 does not start with.
			if (item.msg.startsWith("banner request " + adId + ":")) {
				return true;
			}
		}
		return false;
	}

	/** The colour of a placeholder image that an ImageView shows. */
	static int colour(Activity activity, int id) {
		ImageView view = (ImageView) activity.findViewById(id);
		// Samples pixel (1, 1), so the image must be a BitmapDrawable at least 2 pixels on each
		// side; any other drawable fails the cast.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
	}

	/** Checks a share chooser over ACTION_SEND text/plain and returns the text it shares. */
	static String sharedText(Intent started) {
		assertEquals(Intent.ACTION_CHOOSER, started.getAction());
		Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** Checks a screen's bottom bar: its share text, the link its app button views, then back. */
	static void assertBottomBar(Activity activity, String share, String link) {
		assertEquals(share, sharedText(click(activity, R.id.bottom_bar_share)));
		Intent view = click(activity, R.id.bottom_bar_app);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(link, view.getDataString());
		// Back is pressed last because it finishes the activity, and the earlier clicks need the
		// activity still running.
		activity.findViewById(R.id.bottom_bar_back).performClick();
		assertTrue(activity.isFinishing());
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static int today() {
		// Eight digits of year, month and day fit in an int, in the same form that the tests store
		// under last_course_open.
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
	}

	@Test
	public void launcherOpensHomeScreenWithLabels() {
		MainActivity main = launch();

		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertEquals(main.getResources().getDisplayMetrics().widthPixels, MyApplication.SCREEN_WIDTH);
		assertEquals(main.getString(R.string.main_course_all), ((TextView) main.findViewById(R.id.main_course_text)).getText().toString());
		assertEquals(main.getString(R.string.main_step_counter), ((TextView) main.findViewById(R.id.main_stepcounter_text)).getText().toString());
		assertEquals(main.getString(R.string.main_app), ((TextView) main.findViewById(R.id.main_apprecommend_text)).getText().toString());
	}

	@Test
	public void shortcutIsRequestedOnFirstLaunchOnly() {
		Application app = RuntimeEnvironment.getApplication();
		launch();

		// The first launch sends exactly one broadcast: the install-shortcut request carrying the
		// app name, the launcher icon and an intent back to MainActivity.
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		Intent request = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", request.getAction());
		assertEquals(app.getString(R.string.app_name), request.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(app.getResources().getResourceName(R.drawable.ic_launcher), icon.resourceName);
		Intent target = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());

		shadowOf(app).clearBroadcastIntents();
		// A second launch in the same test must find the request already made and send nothing.
		launch();
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void appRecommendShowsANewInterstitialOnceLoaded() {
		MainActivity main = launch();
		// Idling first lets the work posted during launch finish, and clearing the log then leaves
		// only what the click produces.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowLog.clear();

		main.findViewById(R.id.main_apprecommend).performClick();
		// InterstitialAd.loadAd posts its load to the main looper, so right after the click
		// nothing has been shown yet.
		assertTrue(ShadowLog.getLogsForTag("Ads").stream().noneMatch(item -> item.msg.startsWith("interstitial")));

		shadowOf(Looper.getMainLooper()).idle();
		// Once the looper runs the posted load, exactly one show is logged for the single click.
		assertEquals(1, ShadowLog.getLogsForTag("Ads").stream().filter(item -> item.msg.startsWith("interstitial")).count());
	}

	@Test
	public void everyScreenLoadsItsBanner() throws Exception {
		launch();
		assertTrue(bannerLoaded(R.id.main_ad));
		open(CourseIndexActivity.class, clickHome(R.id.main_course));
		assertTrue(bannerLoaded(R.id.course_index_ad));
		open(CourseDetailActivity.class, clickHome(R.id.main_course_today));
		assertTrue(bannerLoaded(R.id.course_detail_ad));
		StepCounterActivityTest.open(0);
		assertTrue(bannerLoaded(R.id.step_counter_ad));
	}

	@Test
	public void todaysCourseFirstPressOpensCourseZeroAndStoresToday() {
		Intent started = clickHome(R.id.main_course_today);

		assertEquals(CourseDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(0, started.getIntExtra("index", -1));
		// With no stored values, the first press opens course 0 and records today with index 0.
		assertEquals(today(), prefs().getInt("last_course_open", 0));
		assertEquals(0, prefs().getInt("last_course_date", -1));
	}

	@Test
	public void todaysCourseSameDayReopensStoredCourse() {
		prefs().edit().putInt("last_course_open", today()).putInt("last_course_date", 3).commit();

		assertEquals(3, clickHome(R.id.main_course_today).getIntExtra("index", -1));
		assertEquals(today(), prefs().getInt("last_course_open", 0));
		assertEquals(3, prefs().getInt("last_course_date", -1));
	}

	@Test
	public void todaysCourseLaterDayMovesOnByOneUpToSeven() {
		prefs().edit().putInt("last_course_open", 20200131).putInt("last_course_date", 6).commit();

		// An earlier stored date moves the index on by one, so 6 becomes 7, and today's date is
		// stored.
		assertEquals(7, clickHome(R.id.main_course_today).getIntExtra("index", -1));
		assertEquals(today(), prefs().getInt("last_course_open", 0));
		assertEquals(7, prefs().getInt("last_course_date", -1));

		// An earlier date again, but the index is already 7: the index stays 7, and the stored
		// date is left as it was rather than moved to today.
		prefs().edit().putInt("last_course_open", 20200131).commit();
		assertEquals(7, clickHome(R.id.main_course_today).getIntExtra("index", -1));
		assertEquals(20200131, prefs().getInt("last_course_open", 0));
		assertEquals(7, prefs().getInt("last_course_date", -1));
	}
}
