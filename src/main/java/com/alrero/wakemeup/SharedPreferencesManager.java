/*
 * Stores the alarm's personal message, snooze length and per-day checkbox states in one private
 * preferences file, through a single shared instance. Each setter writes one key and commits at
 * once; each getter returns a default when its key is absent.
 */
package com.alrero.wakemeup;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {

	private SharedPreferences sharedPreferences;

	private static final String SHARED_PREF_NAME = "ALARM_SHARED_PREFS";
	private static final String CHECKED_DAYS = "ALARM_CHECKED_DAYS";
	private static final String PERSONAL_MESSAGE = "PERSONAL_MESSAGE";
	private static final String SNOOZE_TIME = "SNOOZE_TIME";
	private static SharedPreferencesManager instance;

	private SharedPreferencesManager(Context context) {
		sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * The first caller's context opens the preferences file and later contexts are ignored;
	 * synchronized keeps two threads from building two instances.
	 */
	public synchronized static SharedPreferencesManager getInstance(
			Context context) {
		if (instance == null) {
			instance = new SharedPreferencesManager(context);
		}
		return instance;
	}

	public void savePersonalMessage(String personalMessage) {
		SharedPreferences.Editor preferences = sharedPreferences.edit();
		preferences.putString(PERSONAL_MESSAGE, personalMessage);
		preferences.commit();
	}

	public String getPersonalMessage() {
		return sharedPreferences.getString(PERSONAL_MESSAGE, "Wake me up !!");
	}

	public void saveSnoozeTime(int miliseconds) {
		SharedPreferences.Editor preferences = sharedPreferences.edit();
		preferences.putInt(SNOOZE_TIME, miliseconds);
		preferences.commit();
	}

	public int getSnoozeTime() {
		// The default of 600000 ms is 10 minutes.
		return sharedPreferences.getInt(SNOOZE_TIME, 600000);
	}

	public void saveCheckedDays(boolean[] checkedDays) {
		// Joins the flags with commas, e.g. {true, false, true} becomes "true,false,true".
		String str = "";
		for (int i = 0; i < checkedDays.length; i++) {
			if (i > 0)
				str += ",";
			str += checkedDays[i];
		}

		SharedPreferences.Editor preferences = sharedPreferences.edit();
		preferences.putString(CHECKED_DAYS, str);
		preferences.commit();
	}

	public boolean[] getCheckedDays() {
		String str = sharedPreferences.getString(CHECKED_DAYS, "");
		boolean[] array = new boolean[7];

		// Nothing saved yet gives seven false days.
		if (str.length() == 0)
			return array;

		String[] days = str.split(",");
		// The result has one entry per stored value, so its length follows what was saved and need
		// not be 7.
		array = new boolean[days.length];
		for (int i = 0; i < days.length; i++) {
			try {
				array[i] = Boolean.parseBoolean(days[i]);
			} catch (Exception e) {
				e.printStackTrace();
				array[i] = false;
			}
		}
		return array;
	}
}
