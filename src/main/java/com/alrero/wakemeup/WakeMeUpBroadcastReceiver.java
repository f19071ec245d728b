package com.alrero.wakemeup;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.Toast;

public class WakeMeUpBroadcastReceiver extends BroadcastReceiver {

	private PowerManager pm;
	private PowerManager.WakeLock wl;

	@Override
	public void onReceive(Context context, Intent intent) {

		// wake lock turns the screen on while the alarm is handled
		pm = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on. ON_AFTER_RELEASE keeps it
		// lit briefly after release.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "Wake Up !!");
		// this is what to do when the alarm goes off
		wl.acquire();

		// Uses request code 123, the same code the service and alarm screen schedule with.
		// FLAG_NO_CREATE gives null once turning the alarm off has cancelled it.
		boolean alarmUp = PendingIntent
				.getBroadcast(
						context,
						123,
						intent,
						PendingIntent.FLAG_NO_CREATE) != null;
		
		if (alarmUp) {
			// Launch snooze / dismiss screen
			Intent dissmSnoose = new Intent(context, SnooseDismissActivity.class);
			dissmSnoose.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(dissmSnoose);
		}

		String message = SharedPreferencesManager.getInstance(context).getPersonalMessage();

		// Start Service
		Intent myServiceIntent = new Intent(context, WakeMeUpService.class);
		context.startService(myServiceIntent);

		// Show Message
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();

		// The lock is held only while the activity and service are started.
		wl.release();
	}

}
