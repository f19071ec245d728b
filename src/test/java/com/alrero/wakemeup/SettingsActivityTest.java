/*
 * Opens settings through the main screen's button, changes the message and snooze length, and
 * saves. It then checks that the screen finished, that 15 minutes is stored as 900000 ms, and that
 * a fresh settings screen shows both values again.
 */
package com.alrero.wakemeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void savedMessageAndSnoozeLengthComeBack() {
		MainActivity main = MainActivityTest.openMainScreen();
		main.findViewById(R.id.btn_Settings).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		// The recorded intent is replayed, because Robolectric records a started activity without
		// launching it.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();

		((EditText) settings.findViewById(R.id.et_Message)).setText("Rise and shine");
		settings.findViewById(R.id.rb_15min).performClick();
		settings.findViewById(R.id.btn_Save_settings).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(settings.isFinishing());
		assertEquals(15 * 60 * 1000, SharedPreferencesManager.getInstance(settings).getSnoozeTime());
		// Built without an intent: everything shown comes from the stored preferences.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("Rise and shine", ((EditText) again.findViewById(R.id.et_Message)).getText().toString());
		assertEquals(R.id.rb_15min, ((RadioGroup) again.findViewById(R.id.rg_set_Snoose)).getCheckedRadioButtonId());
	}
}
