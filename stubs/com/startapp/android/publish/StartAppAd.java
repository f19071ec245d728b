/*
 * Each call only logs, unlike the SDK, which fetches and shows ads.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the StartApp ad SDK, which no registry we reach serves. It has just the members the
 * app calls; no ad is fetched or shown, each call is only written to the log under the tag
 * "StartAppAd".
 */
public class StartAppAd {

	private static final String TAG = "StartAppAd";

	public StartAppAd(Context context) {
	}

	public static void init(Context context, String developerId, String appId) {
		Log.d(TAG, "init " + developerId + " " + appId);
	}

	public void showAd() {
		Log.d(TAG, "showAd");
	}

	public void loadAd() {
		Log.d(TAG, "loadAd");
	}

	public void onResume() {
		Log.d(TAG, "onResume");
	}
}
