/*
 * Shows the stored personal message and snooze length, then on Save writes back the edited message
 * and the length of the checked radio button and closes the screen. The length is stored in
 * milliseconds, so both directions convert a button's minutes through the two parallel arrays,
 * matched by index.
 */
package com.alrero.wakemeup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * Settings screen for the personal message the alarm shows and the snooze length, both kept by
 * SharedPreferencesManager.
 */
public class SettingsActivity extends Activity {

	// The snooze radio buttons and their lengths in minutes, in the same order.
	private static final int[] SNOOZE_BUTTONS = { R.id.rb_5min, R.id.rb_10min, R.id.rb_15min };
	private static final int[] SNOOZE_MINUTES = { 5, 10, 15 };

	private EditText message;
	private RadioGroup snoose;
	private Button save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		message = (EditText) findViewById(R.id.et_Message);
		snoose = (RadioGroup) findViewById(R.id.rg_set_Snoose);
		save = (Button) findViewById(R.id.btn_Save_settings);

		final SharedPreferencesManager preferences = SharedPreferencesManager
				.getInstance(getApplicationContext());
		message.setText(preferences.getPersonalMessage());
		int snoozeTime = preferences.getSnoozeTime();
		for (int i = 0; i < SNOOZE_BUTTONS.length; i++) {
			// A stored length matches a button only when exact: 10 minutes is 10 * 60 * 1000 =
			// 600000. A stored value that matches no entry leaves the group with no button
			// checked.
			if (snoozeTime == SNOOZE_MINUTES[i] * 60 * 1000) {
				snoose.check(SNOOZE_BUTTONS[i]);
			}
		}

		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				preferences.savePersonalMessage(message.getText().toString());
				for (int i = 0; i < SNOOZE_BUTTONS.length; i++) {
					// With no button checked, getCheckedRadioButtonId gives -1, which matches no
					// entry, so the stored snooze length stays as it was.
					if (snoose.getCheckedRadioButtonId() == SNOOZE_BUTTONS[i]) {
						preferences.saveSnoozeTime(SNOOZE_MINUTES[i] * 60 * 1000);
					}
				}
				finish();
			}
		});
	}
}
