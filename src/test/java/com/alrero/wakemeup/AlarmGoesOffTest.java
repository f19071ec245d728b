/*
 * Robolectric tests of what happens once an alarm fires. They cover the broadcast that opens the
 * snooze/dismiss screen and starts WakeMeUpService, the screen's snooze and dismiss buttons, and
 * the service re-arming a stored offset at start and after boot. setUp stores a message and a
 * 5-minute snooze, and it records every MediaPlayer the app creates so ringing() can count live
 * sounds. openSnoozeScreen stores 06:30 AM and calls Host.prepare before the activity is built, so
 * its bind to the service succeeds.
 */
package com.alrero.wakemeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmGoesOffTest {

	private Application app;
	/**
	 * Filled by the create listener from setUp and never cleared within a test, so players that
	 * were stopped or released stay here and are only skipped by ringing().
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		SharedPreferencesManager.getInstance(app).savePersonalMessage("Time to get up");
		SharedPreferencesManager.getInstance(app).saveSnoozeTime(5 * 60 * 1000);
		// Set before any screen opens, so no player the app creates escapes the count.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private Notification notification() {
		// Looks up the notification under id 123, where the tests expect the next-alarm notice;
		// gives null when none is shown.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123);
	}

	private boolean vibrating() {
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	/** How many alarm sounds are playing. */
	private int ringing() {
		int playing = 0;
		for (MediaPlayer player : players) {
			// Only STARTED counts; a paused, stopped or released player does not, so 0 means no
			// alarm sound is playing.
			if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
				playing++;
			}
		}
		return playing;
	}

	/** The snooze/dismiss screen for an alarm stored at 06:30 AM, bound to the service. */
	private ActivityController<SnooseDismissActivity> openSnoozeScreen() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SetedHours", "06")
				.putString("SetedMinutes", "30").putString("AM/PM", "AM").commit();
		// Must run before the activity is built, so its bind reaches the service and the default
		// sounds have media info.
		Host.prepare();
		ActivityController<SnooseDismissActivity> screen = Robolectric.buildActivity(SnooseDismissActivity.class).setup();
		// Runs posted main-thread work, such as the bound-service callback, before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one: a second started player would mean the ring was started twice.
		assertEquals(1, ringing());
		assertTrue(vibrating());
		return screen;
	}

	private void startService() {
		// Creates a fresh service and calls onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(WakeMeUpService.class).create().startCommand(0, 1);
	}

	@Test
	public void firedAlarmOpensTheSnoozeScreenStartsTheServiceAndToastsTheMessage() throws Exception {
		MainActivity main = MainActivityTest.openMainScreen();
		// Switching the toggle on schedules the alarm whose PendingIntent is sent next.
		main.findViewById(R.id.the_button).performClick();

		// Fires the alarm at once instead of waiting for its trigger time.
		alarms().getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(SnooseDismissActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(WakeMeUpService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("Time to get up", ShadowToast.getTextOfLatestToast());
		// Only the latest wake lock is checked: one was taken, and it is released once the main
		// looper is idle.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertNotNull(lock);
		assertFalse(lock.isHeld());
	}

	@Test
	public void snoozeRepeatsAtTheSnoozeLengthAndShowsTheNewTime() {
		SnooseDismissActivity screen = openSnoozeScreen().get();
		// Opening the screen alone has already moved the stored minutes from 30 to 35 by the
		// 5-minute snooze from setUp.
		assertEquals("35", PreferenceManager.getDefaultSharedPreferences(app).getString("SetedMinutes", null));

		screen.findViewById(R.id.btn_Snoose).performClick();

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(5 * 60 * 1000, alarm.interval);
		// The 2000 ms tolerance covers the time the test takes between the click and this reading
		// of the clock.
		assertEquals(System.currentTimeMillis() + 5 * 60 * 1000, alarm.triggerAtTime, 2000);
		// The snooze length is also saved as "offset", which the service re-arms when it starts.
		assertEquals(5 * 60 * 1000, PreferenceManager.getDefaultSharedPreferences(app).getLong("offset", 0));
		assertEquals("Time to get up Alarm", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// 06:30 plus the 5-minute snooze gives 06:35 in the notification text.
		assertEquals("Next alarm at: 06:35 AM", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(0, ringing());
		assertFalse(vibrating());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void dismissSetsTheAlarmADayOn() {
		SnooseDismissActivity screen = openSnoozeScreen().get();

		screen.findViewById(R.id.btn_Dismiss).performClick();

		List<ShadowAlarmManager.ScheduledAlarm> left = alarms().getScheduledAlarms();
		assertEquals(1, left.size());
		// Dismiss leaves a single one-shot alarm (interval 0) exactly one day ahead, and no snooze
		// repeat.
		assertEquals(System.currentTimeMillis() + 24 * 60 * 60 * 1000, left.get(0).triggerAtTime, 2000);
		assertEquals(0, left.get(0).interval);
		assertEquals(0, ringing());
		assertFalse(vibrating());
		assertTrue(screen.isFinishing());
	}

	@Test
	@Config(qualifiers = "ko")
	public void inAnotherLanguageTheStoredTimeStillMovesOn() {
		openSnoozeScreen();

		// Under the Korean locale the minutes still move from 30 to 35, and the marker is still
		// stored as "AM".
		assertEquals("35", PreferenceManager.getDefaultSharedPreferences(app).getString("SetedMinutes", null));
		assertEquals("AM", PreferenceManager.getDefaultSharedPreferences(app).getString("AM/PM", null));
	}

	@Test
	public void aTapBeforeTheServiceIsBoundLeavesTheAlarmRinging() {
		// Binding to the service fails, so the screen never gets it and both buttons must leave
		// the ring and the screen as they are.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, WakeMeUpService.class));
		SnooseDismissActivity screen = openSnoozeScreen().get();

		screen.findViewById(R.id.btn_Dismiss).performClick();
		screen.findViewById(R.id.btn_Snoose).performClick();

		assertEquals(1, ringing());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void turningOrLeavingTheAlarmScreenLeavesNoExtraRing() {
		ActivityController<SnooseDismissActivity> screen = openSnoozeScreen();

		// Recreating, as on rotation, must still leave exactly one sound playing.
		screen.recreate();
		assertEquals(1, ringing());

		// Leaving the screen must stop both the sound and the vibration.
		screen.pause().stop().destroy();
		assertEquals(0, ringing());
		assertFalse(vibrating());
	}

	@Test
	public void serviceStartReArmsAStoredOffsetAndOtherwiseRemovesTheNotification() {
		// An offset of 600000 ms (10 minutes) should make the service schedule an alarm 10 minutes
		// from now and keep the notification.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("offset", 600000).commit();

		startService();

		assertEquals(System.currentTimeMillis() + 600000, alarms().getNextScheduledAlarm().triggerAtTime, 2000);
		assertNotNull(notification());

		// With offset 0 the same start removes notification 123.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("offset", 0).commit();
		startService();

		assertNull(notification());
	}

	@Test
	public void bootStartsTheServiceThatReArmsTheAlarm() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("offset", 600000).commit();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Lets the receiver registered for boot run.
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(WakeMeUpService.class.getName(), started.getComponent().getClassName());
		// Robolectric records a started service without running it, so the test runs it with the
		// same intent the receiver sent.
		Robolectric.buildService(WakeMeUpService.class, started).create().startCommand(0, 1);
		assertEquals(System.currentTimeMillis() + 600000, alarms().getNextScheduledAlarm().triggerAtTime, 2000);
	}
}
