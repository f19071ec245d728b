/*
 * Starts WakeMeUpService for any broadcast it receives. The service then re-arms the alarm if a
 * non-zero offset is stored.
 */
package com.alrero.wakemeup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WakeMeUpBootBroadcastReceiver extends BroadcastReceiver {

	
	@Override
	public void onReceive(Context context, Intent intent) {
	    Intent myServiceIntent = new Intent(context, WakeMeUpService.class);
	    context.startService(myServiceIntent);
	}
}
