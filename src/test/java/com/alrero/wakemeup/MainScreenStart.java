/*
 * Opens the main screen with the same preparation as the tests and prints one line: the time
 * shown, AM or PM, whether the alarm is on, and the labels of the checked weekdays in DAYS order.
 */
package com.alrero.wakemeup;

import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens the main screen as the launcher does and prints what it shows. Its name keeps it
 * out of the test run; the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenStart {

	@Test
	public void start() {
		MainActivity screen = MainActivityTest.openMainScreen();

		String days = "";
		for (int box : MainActivityTest.DAYS) {
			CheckBox day = (CheckBox) screen.findViewById(box);
			if (day.isChecked()) {
				// Each checked box adds its label after a space; with no box checked, the line
				// reads " none".
				days += " " + day.getText();
			}
		}
		System.out.println("Main screen: "
				+ ((TextView) screen.findViewById(R.id.Hours)).getText() + ":"
				+ ((TextView) screen.findViewById(R.id.Minutes)).getText() + " "
				+ (((RadioButton) screen.findViewById(R.id.rb_AM)).isChecked() ? "AM" : "PM")
				+ ", alarm " + (((CheckBox) screen.findViewById(R.id.the_button)).isChecked() ? "on" : "off")
				+ ", days:" + (days.isEmpty() ? " none" : days));
	}
}
