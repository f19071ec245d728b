package com.alrero.wakemeup;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens the main screen as the launcher does and prints what it shows. Its name keeps it
 * out of the test run; the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenStart {

	@Test
	public void start() {
		Host.prepare();
		MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		String days = "";
		int[] boxes = { R.id.chMon, R.id.chTue, R.id.chWed, R.id.chThur, R.id.chFri, R.id.chSat, R.id.chSun };
		for (int box : boxes) {
			CheckBox day = (CheckBox) screen.findViewById(box);
			if (day.isChecked()) {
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
