/*
 * Tests of the step counter screen, its StepCounterService and the StepListener singleton that
 * counts accelerometer readings. open() resets StepListener's static state and opens the screen
 * from the home screen with a stored "step" count. It also starts and binds the service by hand
 * and adds an accelerometer before the screen starts and resumes. read() feeds readings through
 * the shadow sensor manager, and results are checked in the "step" preference, in
 * StepListener.steps and in the count text. The 35-tile road is judged by sampled colours, with
 * one tile lit per 1000 steps; milestone tiles such as 5 and 10 open a dialog when lit.
 */
package sevendays.diet.losebellyfat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sevendays.diet.losebellyfat.activity.MainActivityTest.assertBottomBar;
import static sevendays.diet.losebellyfat.activity.MainActivityTest.click;
import static sevendays.diet.losebellyfat.activity.MainActivityTest.clickHome;
import static sevendays.diet.losebellyfat.activity.MainActivityTest.colour;
import static sevendays.diet.losebellyfat.activity.MainActivityTest.prefs;
import static sevendays.diet.losebellyfat.activity.MainActivityTest.sharedText;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowService;

import java.lang.reflect.Field;

import sevendays.diet.losebellyfat.R;
import sevendays.diet.losebellyfat.service.StepCounterService;
import sevendays.diet.losebellyfat.service.StepListener;

@RunWith(RobolectricTestRunner.class)
public class StepCounterActivityTest {

	/**
	 * Sampled colours for the start button when idle and when counting, a lit road tile, a lit
	 * milestone tile and an unlit tile.
	 */
	private static final int START = 0xFF2E7D32;
	private static final int PAUSE = 0xFFC62828;
	private static final int ROAD_ON = 0xFFFB8C00;
	private static final int MILESTONE_ON = 0xFFE53935;
	private static final int OFF = 0xFFBDBDBD;

	/** Squared magnitudes just under and just over 0.55 g², as accelerometer readings. */
	private static final float UNDER = (float) Math.sqrt(0.54) * SensorManager.GRAVITY_EARTH;
	/**
	 * Only the x axis is set, so x² / g² is 0.54 or 0.56 for these two readings.
	 */
	private static final float OVER = (float) Math.sqrt(0.56) * SensorManager.GRAVITY_EARTH;

	static StepCounterService service;
	static SensorManager sensorManager;
	static Sensor accelerometer;

	/**
	 * Opens the step counter from the home screen with a stored count, in a new process, where
	 * StepListener's one instance and its static counts start afresh. The test plays the host: it
	 * creates and starts the service that the screen starts, hands its binder to the screen's bind,
	 * and gives the device an accelerometer.
	 */
	static StepCounterActivity open(int storedStep) throws Exception {
		Field instance = StepListener.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// The singleton field is private, so it is cleared by reflection; otherwise a listener
		// from an earlier test would keep its counts and on state.
		instance.set(null, null);
		StepListener.steps = 0;
		StepListener.bigSteps = 0;

		Application app = RuntimeEnvironment.getApplication();
		prefs().edit().putInt("step", storedStep).commit();
		Intent started = clickHome(R.id.main_stepcounter);
		assertEquals(StepCounterActivity.class.getName(), started.getComponent().getClassName());
		// Only create() runs here, so the service that the screen started can be built and its
		// binder registered before the later lifecycle steps.
		ActivityController<StepCounterActivity> controller = Robolectric.buildActivity(StepCounterActivity.class, started).create();

		Intent serviceIntent = shadowOf(app).getNextStartedService();
		assertEquals(StepCounterService.class.getName(), serviceIntent.getComponent().getClassName());
		service = Robolectric.buildService(StepCounterService.class, serviceIntent).create().startCommand(0, 1).get();
		// Registers this service's own binder for its component, so the screen's bindService
		// connects to this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(serviceIntent.getComponent(), service.onBind(serviceIntent));
		sensorManager = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Added before start() and resume(), so any sensor registration during them finds an
		// accelerometer.
		shadowOf(sensorManager).addSensor(accelerometer);

		controller.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private static void read(float x) {
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, 0, 0 }).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int tile(int i) throws Exception {
		// Looks the tile id up by name, so i must be a defined tile (1 to 35 here); any other i
		// throws NoSuchFieldException.
		return R.id.class.getField("step_counter_" + i).getInt(null);
	}

	private static String count(StepCounterActivity activity) {
		return ((TextView) activity.findViewById(R.id.step_counter_cur)).getText().toString();
	}

	@Test
	public void opensWithTheStoredCountAndLitRoad() throws Exception {
		StepCounterActivity activity = open(5000);

		assertEquals("5000", count(activity));
		assertEquals(START, colour(activity, R.id.step_counter_start));
		for (int i = 1; i < 36; i++) {
			// 5000 steps light tiles 1 to 5: tile 5 in the milestone colour, tiles 1 to 4 in the
			// road colour, and tile 6 onward off.
			int expected = i > 5 ? OFF : i == 5 ? MILESTONE_ON : ROAD_ON;
			assertEquals("tile " + i, expected, colour(activity, tile(i)));
		}
	}

	@Test
	public void startCountsInTheForegroundAndPauseStops() throws Exception {
		StepCounterActivity activity = open(0);
		StepListener listener = StepListener.getInstance(activity);
		ShadowService host = shadowOf(service);

		activity.findViewById(R.id.step_counter_start).performClick();
		assertTrue(listener.isOn);
		assertTrue(shadowOf(sensorManager).hasListener(listener, accelerometer));
		// Starting moves the service to the foreground with notification id 1, titled with the app
		// name, whose tap opens this screen.
		assertEquals(1, host.getLastForegroundNotificationId());
		Notification notification = host.getLastForegroundNotification();
		assertEquals(activity.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(StepCounterActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(PAUSE, colour(activity, R.id.step_counter_start));
		// A freshly created screen also shows the pause colour, so the button follows the
		// listener's shared on state rather than anything kept per screen.
		StepCounterActivity reopened = Robolectric.buildActivity(StepCounterActivity.class).create().get();
		assertEquals(PAUSE, colour(reopened, R.id.step_counter_start));

		// A second press pauses: the listener is off, the foreground ends and its notification is
		// removed.
		activity.findViewById(R.id.step_counter_start).performClick();
		assertFalse(listener.isOn);
		assertTrue(host.isForegroundStopped());
		assertTrue(host.getNotificationShouldRemoved());
		assertEquals(START, colour(activity, R.id.step_counter_start));

		// The host destroys the service while counting: the accelerometer is let go.
		activity.findViewById(R.id.step_counter_start).performClick();
		service.onDestroy();
		assertFalse(listener.isOn);
		assertFalse(shadowOf(sensorManager).hasListener(listener, accelerometer));
	}

	@Test
	public void countsReadingsUnderTheThresholdWhileOnAndApart() throws Exception {
		StepCounterActivity activity = open(999);
		activity.findViewById(R.id.step_counter_start).performClick();

		// 999 plus one reading under the threshold gives 1000, which lights tile 1 and leaves tile
		// 2 off.
		read(UNDER);
		assertEquals(1000, prefs().getInt("step", 0));
		assertEquals("1000", count(activity));
		assertEquals(ROAD_ON, colour(activity, tile(1)));
		assertEquals(OFF, colour(activity, tile(2)));

		read(UNDER); // within 300 ms of the last step
		Thread.sleep(350);
		// After the 350 ms gap, a reading over the threshold counts nothing, while the next
		// reading under it counts, giving 1001.
		read(OVER);
		assertEquals(1000, prefs().getInt("step", 0));
		read(UNDER);
		assertEquals(1001, prefs().getInt("step", 0));
		assertEquals("1001", count(activity));

		// After pausing, even a well-spaced reading under the threshold is ignored.
		activity.findViewById(R.id.step_counter_start).performClick();
		Thread.sleep(350);
		read(UNDER);
		assertEquals(1001, prefs().getInt("step", 0));
	}

	@Test
	public void restartedServiceLoadsTheStoredCount() {
		prefs().edit().putInt("step", 1234).commit();
		// A stale in-memory count, which starting the service must replace with the stored 1234.
		StepListener.steps = 7;

		Robolectric.buildService(StepCounterService.class).create().startCommand(0, 2);
		assertEquals(1234, StepListener.steps);
	}

	@Test
	public void resetClearsTheCountOnlyWhenConfirmed() throws Exception {
		StepCounterActivity activity = open(6000);
		activity.findViewById(R.id.step_counter_start).performClick();
		prefs().edit().putInt("currentRandom", 2).commit();

		activity.findViewById(R.id.step_counter_reset).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.step_counter_reset_title), shadowOf(dialog).getTitle().toString());
		// Cancelling leaves the count at 6000 in the view, in the listener and in the preference.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("6000", count(activity));
		assertEquals(6000, StepListener.steps);
		assertEquals(6000, prefs().getInt("step", 0));

		activity.findViewById(R.id.step_counter_reset).performClick();
		// Confirming zeroes all three counts, clears the text index so that it reads back as the
		// default -1, stops counting and unlights the whole road.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", count(activity));
		assertEquals(0, StepListener.steps);
		assertEquals(0, prefs().getInt("step", -1));
		assertEquals(-1, prefs().getInt("currentRandom", -1));
		assertFalse(StepListener.getInstance(activity).isOn);
		assertEquals(START, colour(activity, R.id.step_counter_start));
		for (int i = 1; i < 36; i++) {
			assertFalse("tile " + i, colour(activity, tile(i)) == ROAD_ON || colour(activity, tile(i)) == MILESTONE_ON);
		}
	}

	@Test
	public void litMilestoneOpensItsDialogWithOneTextIndex() throws Exception {
		StepCounterActivity activity = open(10000);

		// At 10000 steps, tiles 5 and 10 are lit milestones and tile 15 is not.
		activity.findViewById(tile(5)).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		int index = prefs().getInt("currentRandom", -1);
		// The dialog picks one text index from 0 to 3 and stores it under currentRandom.
		assertTrue(index >= 0 && index <= 3);
		TextView text = (TextView) dialog.findViewById(R.id.step_counter_dialog_text);
		assertEquals(activity.getResources().getStringArray(R.array.step_counter_dialog_text_5000)[index], text.getText().toString());
		dialog.findViewById(R.id.step_counter_dialog_close).performClick();
		assertFalse(dialog.isShowing());

		// The same dialog is reused: the text view taken at the first opening now shows the
		// 10000-step text at the same stored index.
		activity.findViewById(tile(10)).performClick();
		assertEquals(activity.getResources().getStringArray(R.array.step_counter_dialog_text_10000)[index], text.getText().toString());
		dialog.findViewById(R.id.step_counter_dialog_share).performClick();
		assertEquals(activity.getString(R.string.step_counter_share), sharedText(shadowOf(activity).getNextStartedActivity()));
		dialog.findViewById(R.id.step_counter_dialog_app).performClick();
		assertEquals(activity.getString(R.string.step_counter_link), shadowOf(activity).getNextStartedActivity().getDataString());

		// Tile 15 is unlit at 10000 steps, so it has no click listener.
		assertFalse(activity.findViewById(tile(15)).performClick());
	}

	@Test
	public void bottomBarSharesLinksAndGoesBack() throws Exception {
		StepCounterActivity activity = open(1234);

		assertBottomBar(activity, activity.getString(R.string.step_counter_share), activity.getString(R.string.step_counter_link));
	}

	@Test
	@Config(qualifiers = "ja")
	public void japaneseShowsTheStepSuffixAndSharesTheCount() throws Exception {
		StepCounterActivity activity = open(1234);

		// With the ja qualifier, the count carries a step suffix, and the shared text places the
		// number between the share string and its postfix.
		assertEquals("1234歩", count(activity));
		assertEquals(activity.getString(R.string.step_counter_share) + 1234 + activity.getString(R.string.step_counter_share_postfix),
				sharedText(click(activity, R.id.bottom_bar_share)));
	}
}
