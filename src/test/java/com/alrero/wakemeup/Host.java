/*
 * Each screen test calls prepare before building an activity. It creates one WakeMeUpService and
 * routes every bind to it to that instance's binder. It also registers media info for the default
 * alarm and notification sounds so the app's players can load them, and sets the ring volume. The
 * service is returned, though the callers shown ignore it.
 */
package com.alrero.wakemeup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What a phone does by itself and a Robolectric run does not: binding reaches the real
 * WakeMeUpService, the default alarm and notification sounds exist, and the ringer is not silent.
 */
final class Host {

	private Host() {
	}

	static WakeMeUpService prepare() {
		Application app = RuntimeEnvironment.getApplication();
		WakeMeUpService service = Robolectric.setupService(WakeMeUpService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, WakeMeUpService.class), service.onBind(null));
		for (Uri sound : new Uri[] { Settings.System.DEFAULT_NOTIFICATION_URI,
				Settings.System.DEFAULT_ALARM_ALERT_URI }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		return service;
	}
}
