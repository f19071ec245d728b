/*
 * Schedules the alarm broadcast with AlarmManager and keeps notification id 123 in step with it.
 * Bound clients reach it through MyBinder and call setAlarm, stopAlarm or setRepeatingAlarm
 * directly. Each start command re-arms from the "offset" long in the default preferences.
 * setRepeatingAlarm writes that offset and stopAlarm clears it to 0. The notification text comes
 * from the "SetedHours", "SetedMinutes" and "AM/PM" strings and the personal message, which
 * initHoursMinutes loads into fields before setNotification reads them.
 */
package com.alrero.wakemeup;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

public class WakeMeUpService extends Service {

	public Ringtone r;
	/**
	 * Filled by initHoursMinutes; until then they are null and the notification text shows "null".
	 */
	private String hours, minutes, message, ampm;
	private AlarmManager am;
	private PendingIntent pi;
	// Binder given to clients
	private final IBinder mBinder = new MyBinder();

	public WakeMeUpService(String name) {
	}

	/**
	 * The platform instantiates services through a public no-argument constructor.
	 */
	public WakeMeUpService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (PreferenceManager.getDefaultSharedPreferences(this) != null) {
			// An offset of 600000 ms, for example, schedules the broadcast 10 minutes after this
			// start. Each start re-arms from now.
			long offset = PreferenceManager.getDefaultSharedPreferences(this)
					.getLong("offset", 0);
			Log.d("OFFSET", "Offset in service=" + offset);
			if (offset != 0) {
				Intent intent2 = new Intent(this,
						WakeMeUpBroadcastReceiver.class);

				pi = PendingIntent.getBroadcast(getApplicationContext(), 123,
						intent2, PendingIntent.FLAG_UPDATE_CURRENT);
				// set replaces any alarm already scheduled with an equal PendingIntent, so a
				// repeating snooze alarm becomes this single one.
				this.setAlarm(offset, pi);
				setNotification();
			} else {
				// Offset 0 means stopAlarm ran last, so no alarm is armed and the notification is
				// removed.
				cancelNotification();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	
	/**
	 * This method sets an alarm to occur "offset" milliseconds from now. Also this method will update notification
	 * @param offset
	 * @param pi
	 */
	public void setAlarm(long offset, PendingIntent pi) {
		Log.d("WakeMeUpService", "setting alarm");

		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device, e.g. an offset of 86,400,000 fires
		// at the same clock time tomorrow. Unlike setRepeatingAlarm, this leaves the stored offset
		// unchanged.
		am.set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + offset,
				pi);
		
		// Reloads the stored time so the notification posted next shows current values.
		initHoursMinutes();
		setNotification();
	}

	/**
	 * Cancels the alarm for the given intent.
	 * @param pi
	 */
	public void stopAlarm(PendingIntent pi) {
		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
		// Zero stops a later onStartCommand from re-arming.
		savePreferences("offset", 0);
		cancelNotification();
	}

	
	/**
	 * This method tries to set repeating alarm. After adjust the preferences and update notifications
	 * @param pi
	 * @param interval
	 */
	public void setRepeatingAlarm(PendingIntent pi, long interval) {
		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The first trigger comes at now plus interval, and later ones every interval.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ interval, interval, pi);
		// A later service start re-arms a single alarm at now plus this interval.
		savePreferences("offset", interval);
		initHoursMinutes();
		setNotification();
	}
	
	/**
	 * Saves a long value to the default shared preferences
	 * @param key
	 * @param value
	 */
	private void savePreferences(String key, long value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(key, value);
		// commit finishes the write before returning, so a following onStartCommand reads the new
		// value.
		editor.commit();
	}

	/**
	 * Binder that gives clients direct access to this service.
	 */
	public class MyBinder extends Binder {
		public WakeMeUpService getService() {
			// Hands back the running instance itself, letting a client call its public methods.
			return WakeMeUpService.this;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d("ConnectionService", "UNBIND");
		// Returning true makes the system call onRebind instead of onBind when clients bind again.
		return true;
	}

	
	/**
	 * Creates notification and put in top area.
	 */
	public void setNotification() {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_stat_notification_icon)
				.setContentTitle(message + " Alarm")
				.setContentText("Next alarm at: " + hours + ":" + minutes + " " + ampm);
		Intent resultIntent = new Intent(this, MainActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setOngoing(true);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(123, mBuilder.build());
	}

	public void cancelNotification() {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_stat_notification_icon)
				.setContentTitle("Wake me up").setContentText("Alarm is Set");
		Intent resultIntent = new Intent(this, MainActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setOngoing(true);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes notification 123, which the alarm screen also posts and removes.
		mNotificationManager.cancel(123);
	}

	/**
	 * Reads hours, minutes, message and AM/PM fields from the preferences
	 */
	private void initHoursMinutes() {

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Missing keys give "", so the text reads "Next alarm at: : ".
		hours = sharedPreferences.getString("SetedHours", "");
		minutes = sharedPreferences.getString("SetedMinutes", "");
		message = SharedPreferencesManager.getInstance(getApplicationContext()).getPersonalMessage();
		ampm = sharedPreferences.getString("AM/PM", "");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	

}
