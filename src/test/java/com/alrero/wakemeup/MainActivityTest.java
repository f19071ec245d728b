/*
 * Robolectric tests of the main screen: the clock it shows, the two-handle dial that sets minutes
 * and hours, and the alarm toggle, which schedules, notifies and saves the time and weekdays.
 * openMainScreen, also used by the other test classes, runs Host.prepare and then builds and idles
 * the activity. drag and assertHandleAt work in dial pixels, where a handle's centre is its
 * margins plus 18 and the dial centre is at 130. Tests that compare wall-clock minutes first wait
 * out the last seconds of a minute.
 */
package com.alrero.wakemeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The weekday boxes, Monday to Sunday. */
	static final int[] DAYS = { R.id.chMon, R.id.chTue, R.id.chWed, R.id.chThur, R.id.chFri, R.id.chSat, R.id.chSun };

	static MainActivity openMainScreen() {
		// Must come first, so the bind made during the activity's setup reaches the service.
		Host.prepare();
		MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets the service connection and other work posted during setup finish before the test
		// looks.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static final String TODAY_WARNING = "Today is not checked on your alarm!";

	private static String text(MainActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String format(String pattern, Calendar time) {
		return new SimpleDateFormat(pattern).format(time.getTime());
	}

	private static void touch(View view, int action, double x, double y) {
		// Builds a single-pointer event at (x, y) with down and event time 0 and sends it straight
		// to the view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (float) x, (float) y, 0));
	}

	/** Presses the handle at its centre and drags it to the given angle, 0° right, clockwise. */
	private static void drag(MainActivity screen, int handle, double degrees) {
		View dial = screen.findViewById(R.id.touchReceiver);
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) screen.findViewById(handle).getLayoutParams();
		double centre = dial.getWidth() / 2.0;
		// Margin plus 18 is the handle's centre, so the press lands on the handle that is picked
		// up.
		touch(dial, MotionEvent.ACTION_DOWN, at.leftMargin + 18, at.topMargin + 18);
		// The point 100 px from the centre at the given angle; y grows downward, so angles run
		// clockwise. At 0° this is (centre + 100, centre).
		touch(dial, MotionEvent.ACTION_MOVE, centre + 100 * Math.cos(Math.toRadians(degrees)),
				centre + 100 * Math.sin(Math.toRadians(degrees)));
		// The release ends the drag, so later moves shift nothing.
		touch(dial, MotionEvent.ACTION_UP, 0, 0);
	}

	/** Asserts that the handle's centre lies on the dial circle of the given radius at the angle. */
	private static void assertHandleAt(MainActivity screen, int handle, int radius, double degrees) {
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) screen.findViewById(handle).getLayoutParams();
		// The 2 px tolerance absorbs rounding of the handle's integer margins.
		assertEquals(130 + radius * Math.cos(Math.toRadians(degrees)), at.leftMargin + 18, 2);
		assertEquals(130 + radius * Math.sin(Math.toRadians(degrees)), at.topMargin + 18, 2);
	}

	private static List<String> logged(String tag) {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			calls.add(item.msg);
		}
		return calls;
	}

	/** The app reads the wall clock, so a test that compares times starts clear of a minute's turn. */
	private static void awayFromMinuteTurn() throws InterruptedException {
		// From second 55 on, polls every 200 ms until the minute has turned.
		while (Calendar.getInstance().get(Calendar.SECOND) >= 55) {
			Thread.sleep(200);
		}
	}

	@Test
	public void mainScreenShowsTheCurrentTime() throws Exception {
		awayFromMinuteTurn();
		Calendar now = Calendar.getInstance();
		MainActivity screen = openMainScreen();

		// hh is the 12-hour hour, 01 to 12, as the screen shows it.
		assertEquals(format("hh", now), text(screen, R.id.Hours));
		assertEquals(format("mm", now), text(screen, R.id.Minutes));
		assertEquals(now.get(Calendar.AM_PM) == Calendar.AM,
				((RadioButton) screen.findViewById(R.id.rb_AM)).isChecked());
		// The hour display must have a custom typeface, not the default.
		assertNotEquals(Typeface.DEFAULT, ((TextView) screen.findViewById(R.id.Hours)).getTypeface());
		// 6° per minute with 12 o'clock at -90°: at 15 minutes the big handle sits at 0°, pointing
		// right.
		assertHandleAt(screen, R.id.bigCircleHandle, 100, now.get(Calendar.MINUTE) * 6 - 90);
		// 30° per hour: 6 o'clock is 6 * 30 - 90 = 90°, straight down, and 12 is 270°, straight
		// up.
		assertHandleAt(screen, R.id.smallCircleHandle, 60, Integer.parseInt(format("hh", now)) * 30 - 90);
		// The ad and analytics stubs log each call, so the log shows what the screen called while
		// it opened.
		assertTrue(logged("StartAppAd").containsAll(Arrays.asList("showAd", "loadAd", "onResume")));
		assertEquals("onStartSession YOUR_FLURRY_API_KEY", logged("FlurryAgent").get(0));
	}

	@Test
	public void draggingTheHandlesSetsMinutesAndHours() {
		MainActivity screen = openMainScreen();

		drag(screen, R.id.bigCircleHandle, 0);
		// 0° (right) on the big circle reads as 15 minutes; below, 90° (down) on the small circle
		// reads as 06 hours.
		assertEquals("15", text(screen, R.id.Minutes));
		assertHandleAt(screen, R.id.bigCircleHandle, 100, 0);

		drag(screen, R.id.smallCircleHandle, 90);
		assertEquals("06", text(screen, R.id.Hours));
		assertHandleAt(screen, R.id.smallCircleHandle, 60, 90);
	}

	@Test
	public void aPressAwayFromTheHandlesOrAfterReleaseMovesNothing() {
		MainActivity screen = openMainScreen();
		View dial = screen.findViewById(R.id.touchReceiver);
		drag(screen, R.id.bigCircleHandle, 0);
		drag(screen, R.id.smallCircleHandle, 90);

		// A move with no press, then a press at (130, 130), away from both handles, then a move:
		// none of these may change the time.
		touch(dial, MotionEvent.ACTION_MOVE, 130, 30);
		touch(dial, MotionEvent.ACTION_DOWN, 130, 130);
		touch(dial, MotionEvent.ACTION_MOVE, 30, 130);

		assertEquals("15", text(screen, R.id.Minutes));
		assertEquals("06", text(screen, R.id.Hours));
	}

	@Test
	public void alarmOnSchedulesTheChosenTimeAndSavesTheDays() throws Exception {
		awayFromMinuteTurn();
		MainActivity screen = openMainScreen();
		Calendar alarm = Calendar.getInstance();
		// 150 minutes ahead, rounded down to the minute, is between 149 and 150 minutes away. The
		// app counts down to whole minutes, hence the 2 hours and 29 minutes in the toast.
		alarm.add(Calendar.MINUTE, 150);
		alarm.set(Calendar.SECOND, 0);
		alarm.set(Calendar.MILLISECOND, 0);
		// The same angle rules as in the display test, while the radio button supplies the half of
		// the day.
		drag(screen, R.id.bigCircleHandle, alarm.get(Calendar.MINUTE) * 6 - 90);
		drag(screen, R.id.smallCircleHandle, Integer.parseInt(format("hh", alarm)) * 30 - 90);
		screen.findViewById(alarm.get(Calendar.AM_PM) == Calendar.AM ? R.id.rb_AM : R.id.rb_PM).performClick();
		screen.findViewById(R.id.chMon).performClick();
		screen.findViewById(R.id.chWed).performClick();

		screen.findViewById(R.id.the_button).performClick();

		SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(screen);
		// The time is saved as text: the two-digit hour, the minutes and the AM/PM marker.
		assertEquals(format("hh", alarm), saved.getString("SetedHours", null));
		assertEquals(format("mm", alarm), saved.getString("SetedMinutes", null));
		assertEquals(format("a", alarm), saved.getString("AM/PM", null));
		ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(
				(AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(alarm.getTimeInMillis(), scheduled.triggerAtTime, 2000);
		assertTrue(ShadowToast.showedToast("Alarm set for 2 hours and 29 minutes from now!"));
		Notification shown = shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(123);
		assertEquals("Next alarm at: " + format("hh:mm a", alarm),
				shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// FLAG_ONGOING_EVENT keeps the notification from being swiped away.
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// A new screen must restore the toggle and exactly Monday and Wednesday from what was
		// saved.
		MainActivity again = openMainScreen();
		assertTrue(((CheckBox) again.findViewById(R.id.the_button)).isChecked());
		for (int day : DAYS) {
			assertEquals(day == R.id.chMon || day == R.id.chWed, ((CheckBox) again.findViewById(day)).isChecked());
		}
	}

	@Test
	public void aTimeThatHasPassedIsScheduledForTheNextDay() {
		MainActivity screen = openMainScreen();

		// The dial starts at the current minute, which has already begun, so the alarm has to go
		// to the next day.
		screen.findViewById(R.id.the_button).performClick();

		long in = shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
		// Between 23 h 58 min and 24 h ahead; the margin allows for a minute turning between
		// opening the screen and the click.
		assertTrue(in > (23 * 60 + 58) * 60 * 1000L && in <= 24 * 60 * 60 * 1000L);
	}

	@Test
	@Config(qualifiers = "ko")
	public void inAnotherLanguageTheAlarmIsNotSetToGoOffAtOnce() {
		// The same check under the Korean locale, where the AM/PM text differs.
		aTimeThatHasPassedIsScheduledForTheNextDay();
	}

	@Test
	public void theTodayWarningShowsOnlyWhenTodaysBoxIsNotChecked() {
		MainActivity screen = openMainScreen();
		// Pattern u gives the ISO weekday, Monday 1 to Sunday 7, so minus 1 indexes DAYS.
		CheckBox today = (CheckBox) screen.findViewById(DAYS[Integer.parseInt(format("u", Calendar.getInstance())) - 1]);
		today.setChecked(true);
		// This tap turns the alarm on with today checked, so there is no warning. The next tap
		// turns it off, and the third, with today unchecked, must warn.
		screen.findViewById(R.id.the_button).performClick();
		assertFalse(ShadowToast.showedToast(TODAY_WARNING));

		screen.findViewById(R.id.the_button).performClick();
		today.setChecked(false);
		screen.findViewById(R.id.the_button).performClick();
		assertTrue(ShadowToast.showedToast(TODAY_WARNING));
	}

	@Test
	public void aTapOnTheToggleBeforeTheServiceIsBoundChangesNothing() {
		Host.prepare();
		// The host is prepared, but binding fails, so the toggle finds no service.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(RuntimeEnvironment.getApplication(), WakeMeUpService.class));
		MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();

		screen.findViewById(R.id.the_button).performClick();

		assertFalse(((CheckBox) screen.findViewById(R.id.the_button)).isChecked());
		assertNull(shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void alarmOffCancelsTheAlarmAndTheNotification() {
		Host.prepare();
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity screen = opened.get();
		screen.findViewById(R.id.the_button).performClick();
		// Starts vibration so that switching off can be shown to stop it.
		screen.onClickStartVibrate();

		screen.findViewById(R.id.the_button).performClick();

		assertTrue(shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
		// The default of -1 shows that 0 was actually written.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(screen).getLong("offset", -1));
		assertNull(shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123));
		assertFalse(shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// Pausing and resuming must not turn the toggle back on.
		opened.pause().resume();
		assertFalse(((CheckBox) screen.findViewById(R.id.the_button)).isChecked());
	}
}
