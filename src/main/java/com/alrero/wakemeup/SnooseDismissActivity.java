/*
 * Alarm screen that plays the default alarm sound and a looping vibration and lets the user
 * dismiss or snooze. On first creation it moves the stored alarm time forward by the snooze
 * length. While resumed it is bound to WakeMeUpService, and both buttons call that service to
 * reschedule the broadcast alarm with request code 123. The screen and the service both post and
 * remove notification id 123.
 */
package com.alrero.wakemeup;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.Button;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SnooseDismissActivity extends Activity {

	private Button dismiss;
	private Button snoose;
	/**
	 * Built with the same receiver class and request code 123 as the service uses, so cancelling
	 * or setting it acts on the alarm the service scheduled.
	 */
	private PendingIntent pi;
	/**
	 * Set only between onServiceConnected and onServiceDisconnected; the listeners check it for
	 * null.
	 */
	private WakeMeUpService wakeMeUpService;
	private Ringtone r;
	private Vibrator v;

	/**
	 * Shown by updateNotification; unless loadSavedPreferences replaces it, it holds the time this
	 * screen was created.
	 */
	private Date alarmDate = new Date();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dismiss_snoose);
		dismiss = (Button) findViewById(R.id.btn_Dismiss);
		snoose = (Button) findViewById(R.id.btn_Snoose);
		Intent intent = new Intent(this, WakeMeUpBroadcastReceiver.class);
		pi = PendingIntent.getBroadcast(getApplicationContext(), 123, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// The stored time advances by one snooze period when this screen opens; a screen created
		// anew after a rotation finds it already moved on.
		if (savedInstanceState == null) {
			loadSavedPreferences();
		}

		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_ALARM);
		r = RingtoneManager.getRingtone(
				getApplicationContext(), notification);
		r.play();

		v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Off 0 ms, on 200, off 100, on 300, off 400, a 1000 ms cycle; repeat index 0 loops the
		// whole pattern until cancel.
		long[] pattern = { 0, 200, 100, 300, 400 };
		v.vibrate(pattern, 0);

		dismiss.setOnClickListener(new DismissClickListener(r, v));
		snoose.setOnClickListener(new SnoozeClickListener(r, v));
	}


	/**
	 * 
	 * override notification with new Time
	 */
	private void updateNotification(){
		
		// The quoted text is literal and the time uses the device locale, e.g. 7:10 in the morning
		// gives "Next alarm at:  07:10 AM".
		SimpleDateFormat sdf = new SimpleDateFormat("'Next alarm at: ' hh:mm a");
		
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.ic_stat_notification_icon)
		        .setContentTitle(SharedPreferencesManager.getInstance(getApplicationContext()).getPersonalMessage())
		        .setContentText(sdf.format(alarmDate));
		Intent resultIntent = new Intent(this, MainActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_UPDATE_CURRENT
		        );
		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setOngoing(true);
		NotificationManager mNotificationManager =
		    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 123 is the id the service posts with, so this replaces its notification.
		mNotificationManager.notify(123, mBuilder.build());
		
	}
	
	private void cancelNotification() {
		
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.ic_stat_notification_icon)
		        .setContentTitle("Wake me up")
		        .setContentText("Alarm is Set");
		Intent resultIntent = new Intent(this, MainActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_UPDATE_CURRENT
		        );
		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setOngoing(true);
		NotificationManager mNotificationManager =
		    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes notification 123, whether this screen or the service posted it.
		mNotificationManager.cancel(123);
	}

	
	/**
	 * Loads the saved alarm time and the snooze time, moves the alarm time
	 * forward by the snooze time and saves the result to preferences
	 */
	private void loadSavedPreferences() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		String hours = sharedPreferences.getString("SetedHours", "");
		String minutes = sharedPreferences.getString("SetedMinutes", "");
		String ampm = sharedPreferences.getString("AM/PM", "");

		long snooseTime = SharedPreferencesManager
				.getInstance(getApplicationContext()).getSnoozeTime();

		// Example: "07", "00", "AM" with a snooze of 600000 ms parses to 07:00 AM, becomes 07:10
		// AM and is saved back as "07", "10", "AM". At 11:55 PM the same snooze gives 12:05 AM.
		String currentDate = hours + ":" + minutes + " " + ampm;
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);

		try {
			Date date = sdf.parse(currentDate);
			Date newDate = new Date(date.getTime() + snooseTime);
			alarmDate = newDate;
			savePreferences("SetedHours", formatDate("hh", newDate));
			savePreferences("SetedMinutes", formatDate("mm", newDate));
			savePreferences("AM/PM", formatDate("a", newDate));

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private String formatDate(String pattern, Date date) {
		// The US locale makes "a" give "AM" or "PM", the form that loadSavedPreferences parses.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		return sdf.format(date);
	}

	/**
	 * Saves preferences To shared Preferences
	 */
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes before returning, so the service reads the new time right after.
		editor.commit();
	}

	private class DismissClickListener implements View.OnClickListener {

		Ringtone ringtone;
		Vibrator vibrator;

		public DismissClickListener(Ringtone r, Vibrator v) {
			ringtone = r;
			vibrator = v;
		}

		@Override
		public void onClick(View v) {
			// The alarm is cancelled, then re-armed 24 * 60 * 60 * 1000 = 86,400,000 ms from now,
			// i.e. the same clock time tomorrow. Before onServiceConnected the tap does nothing.
			if (wakeMeUpService == null) {
				return;
			}
			// stopAlarm stores offset 0 and removes the notification. Only then does setAlarm post
			// a fresh one, so the notification survives.
			wakeMeUpService.stopAlarm(pi);
			wakeMeUpService.setAlarm(24 * 60 * 60 * 1000, pi);
			vibrator.cancel();
			ringtone.stop();
			finish();
		}

	}

	private class SnoozeClickListener implements View.OnClickListener {

		Ringtone ringtone;
		Vibrator vibrator;

		public SnoozeClickListener(Ringtone r, Vibrator v) {
			ringtone = r;
			vibrator = v;
		}

		@Override
		public void onClick(View v) {
			if (wakeMeUpService == null) {
				return;
			}
			// The service's setNotification runs last inside setRepeatingAlarm, so its
			// notification, with the same id, is the one left showing.
			cancelNotification();
			updateNotification();
			long snooseTime = SharedPreferencesManager
					.getInstance(getApplicationContext()).getSnoozeTime();
			// With 600000 ms the alarm rings 10 minutes from now and then every 10 minutes. This
			// continues until stopAlarm is called with the same PendingIntent.
			wakeMeUpService.setRepeatingAlarm(pi,
					snooseTime);
			vibrator.cancel();
			ringtone.stop();
			finish();

		}

	}

	/**
	 * Defines callbacks for service binding, passed to bindService()
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast holds only because the service returns its MyBinder and runs in this
			// process.
			WakeMeUpService.MyBinder binder = (WakeMeUpService.MyBinder) service;
			wakeMeUpService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			wakeMeUpService = null;
		}
	};

	public void unBindAndStopService() {
		unbindService(mConnection);
		Intent service = new Intent(this, WakeMeUpService.class);
		stopService(service);
	}

	@Override
	protected void onPause() {
		// Pairs with the bind in onResume, so the service is reached only while the screen is in
		// front.
		unbindService(mConnection);
		super.onPause();
	}

	@Override
	protected void onResume() {
		Intent intent = new Intent(this, WakeMeUpService.class);
		// BIND_AUTO_CREATE creates the service if needed. The connection arrives asynchronously,
		// so button taps do nothing until onServiceConnected.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Leaving by back, or a rotation that creates the screen anew, ends this ring and vibration.
		r.stop();
		v.cancel();
		super.onDestroy();
	}

}
