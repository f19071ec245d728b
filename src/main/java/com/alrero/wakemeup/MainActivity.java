/*
 * Shows a two-ring clock face for setting an alarm: dragging a knob on the outer ring sets the
 * minute and a knob on the inner ring sets the hour. AM/PM radio buttons and seven weekday check
 * boxes complete the choice. onCreate finds the views, restores the saved weekdays, preselects AM
 * or PM from the current time, and installs size listeners and the drag handler.
 * initializeHandles, run from onCreate and onResume, moves both knobs to the current time once
 * layout is done. The activity binds to WakeMeUpService in onResume and unbinds in onPause.
 * onClick saves the choice, then either asks the service to set an alarm for calculateOffset's
 * delay or stops it and cancels the PendingIntent with request code 123, whose existence
 * btnOnOfCheck reads back as the on/off state.
 */
package com.alrero.wakemeup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.startapp.android.publish.StartAppAd;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener only for the on/off box; the settings button and the touch area get
 * their own anonymous listeners in onCreate.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    // Big-----------------------------------------------------------------------------------------------------------
    private static Context context;

    private boolean bigActionMove;

    /**
     * Draggable knob on the outer ring, moved by changing its RelativeLayout left and top margins,
     * which locate its top-left corner rather than its centre.
     */
    private View bigCircleHandleView;
    /**
     * Half the knob's measured width, refreshed before every draw and in initializeHandles. It
     * both centres the knob on the ring and sets the grab tolerance in onTouch.
     */
    private float bigHandleCircleRadius;
    private float bigHandleCircleX;
    private float bigHandleCircleY;
    private View bigCircleView;
    private float bigCircleX;
    private float bigCircleY;
    /**
     * Half the outer ring's measured width: the distance from the centre at which the minute
     * knob's centre is placed.
     */
    private float radiusBigCircle;
    /**
     * Rotation centre in the touch area's own coordinates, which are also the coordinates
     * MotionEvent reports to its touch listener, so drag angles are measured around this point.
     */
    private float centerX;
    private float centerY;
    /**
     * Receives every touch. The hit test compares its event coordinates directly with the knobs'
     * margins, so it assumes the knobs' parent shares the touch area's origin.
     */
    private View touchView;

    //Small---------------------------------------------------------------------
    private View smallCircleHandleView;
    private float smallHandleCircleRadius;
    private float smallHandleCircleX;
    private float smallHandleCircleY;
    private View smallCircleView;
    private float smallCircleX;
    private float smallCircleY;
    /**
     * Inner ring radius. The pre-draw listener takes it from the measured width, while
     * initializeHandles takes it from the layout-param width.
     */
    private float radiusSmallCircle;


    private int mHour;

    /**
     * The hour and minute views always hold two-digit text, which calculateOffset parses with an
     * "hh:mm" pattern, so their format must not change.
     */
    private TextView textViewHours;
    private TextView textViewMinutes;

    private TextView textViewTitle;

    /**
     * Checked means an alarm is pending. Its state is re-derived from the PendingIntent in
     * btnOnOfCheck rather than saved.
     */
    private CheckBox buttonOnOf;

    private View btnSettings;

    /**
     * Decides the "am"/"pm" suffix that calculateOffset appends, and the "AM/PM" value that
     * onClick saves.
     */
    private RadioButton buttonAM;
    private RadioButton buttonPM;

    /**
     * Index 0 is Monday through index 6 for Sunday, in the order of the id array in onCreate.
     * savePref, loadSavedPreferences and onClick's day check all rely on that order.
     */
    private List<CheckBox> checkBoxes = new ArrayList<CheckBox>();

    /**
     * 0 means no knob is held, 1 the outer minute knob and 2 the inner hour knob. ACTION_DOWN sets
     * it, ACTION_UP clears it, and every other action reads it.
     */
    private int buttonSelected = 0;

    /**
     * Null until onServiceConnected runs, and again after onServiceDisconnected; onClick checks it
     * before any use.
     */
    private WakeMeUpService wakeMeUpService;

    /**
     * Most recent PendingIntent from onClick or setAlarm. Because it has the same receiver intent,
     * request code 123 and FLAG_UPDATE_CURRENT, repeated builds refer to the same system entry.
     */
    private PendingIntent pi;

    private StartAppAd startAppAd = new StartAppAd(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the window come up over a non-secure keyguard, so the alarm screen can be used
        // straight after unlocking is skipped.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // The ad library is initialised before the layout is set, and an ad is shown and another
        // loaded right after.
        StartAppAd.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
        setContentView(R.layout.activity_main);

        startAppAd.showAd();
        startAppAd.loadAd();

        touchView = findViewById(R.id.touchReceiver);
        bigCircleView = findViewById(R.id.bigCircle);
        bigCircleHandleView = findViewById(R.id.bigCircleHandle);
        smallCircleView = findViewById(R.id.smallCircle);
        smallCircleHandleView = findViewById(R.id.smallCircleHandle);

        textViewHours = (TextView) findViewById(R.id.Hours);
        textViewMinutes = (TextView) findViewById(R.id.Minutes);
        textViewTitle = (TextView) findViewById(R.id.title);

        buttonOnOf = (CheckBox) findViewById(R.id.the_button);
        buttonAM = (RadioButton) findViewById(R.id.rb_AM);
        buttonPM = (RadioButton) findViewById(R.id.rb_PM);

        btnSettings = findViewById(R.id.btn_Settings);

        // The Monday-to-Sunday order here fixes the index mapping used by the (DAY_OF_WEEK + 5) %
        // 7 lookup in onClick.
        final int[] boxes = {R.id.chMon, R.id.chTue, R.id.chWed, R.id.chThur, R.id.chFri, R.id.chSat, R.id.chSun};

        for (int i = 0; i < boxes.length; i++) {
            checkBoxes.add((CheckBox) findViewById(boxes[i]));
        }

        // Kept in a static field for RingtoneManager in onClick. It is the application context, so
        // it does not hold the activity.
        context = getApplicationContext();

        // Restores the on/off state before the listener is attached. Programmatic setChecked does
        // not fire onClick in any case.
        btnOnOfCheck();
        buttonOnOf.setOnClickListener(this);
        // Only the weekdays are restored here; the time shown comes from the current clock in
        // initializeHandles.
        loadSavedPreferences();

        // Preselects AM or PM from the current time. In 24-hour mode hours 0 to 11 select AM, so
        // 14:05 gives hour 14 and selects PM.
        if (DateFormat.is24HourFormat(this)) {
            int hourOfDay = getCurrentHour();
            Log.d("CLOCK", "CurrentHour=" + hourOfDay);
            int minute = getCurrentMinute();
            if (hourOfDay < 12 || minute < 0) {
                buttonAM.setChecked(true);
                buttonPM.setChecked(false);
            } else {
                buttonAM.setChecked(false);
                buttonPM.setChecked(true);
            }

        } else {
            // Locale.US makes the marker "AM" or "PM" so the equals test can match; any other
            // string falls through to PM.
            String timeFormat = new SimpleDateFormat("a", Locale.US).format(Calendar.getInstance().getTime());
            if (timeFormat.equals("AM")) {
                buttonAM.setChecked(true);
                buttonPM.setChecked(false);
            } else {
                buttonAM.setChecked(false);
                buttonPM.setChecked(true);
            }

        }
        btnSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(i);
            }
        });

        Log.d("TIME_FORMAT", "Time format: " + mHour);

        Typeface font = Typeface.createFromAsset(getAssets(), "Fonts/CODE_Light.otf");

        textViewHours.setTypeface(font);
        textViewMinutes.setTypeface(font);
        textViewTitle.setTypeface(font);

        //Big Circle--------------------------------------------------------------------------------------------------------------
        centerX = touchView.getLayoutParams().height / 2;
        // The rotation centre is half the touch area's layout-param sizes, read once here. This
        // assumes those params hold fixed pixel sizes, since MATCH_PARENT and WRAP_CONTENT are
        // negative constants.
        centerY = touchView.getLayoutParams().width / 2;
        Log.d("InitParametars", "centerX=" + centerX + "  centerY=" + centerY);

        Log.d("Izvrsuvanje", "Sega sum vo OnCreate pred observer1");
        ViewTreeObserver bigHandleObserver = bigCircleHandleView.getViewTreeObserver();
        // Pre-draw listeners re-read sizes before every frame and return true so drawing goes
        // ahead, keeping the radii current after any layout change.
        bigHandleObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                bigHandleCircleX = bigCircleHandleView.getMeasuredWidth();
                bigHandleCircleY = bigCircleHandleView.getMeasuredHeight();
                bigHandleCircleRadius = bigHandleCircleX / 2;
                Log.d("Radius", "Big Handle radius=" + bigHandleCircleRadius + "    bigHandleCircleX=" + bigHandleCircleX + "   bigHandleCircleY=" + bigHandleCircleY);
                return true;
            }
        });

        Log.d("Izvrsuvanje", "Sega sum vo OnCreate pred observer2");
        ViewTreeObserver bigCircleObserver = bigCircleView.getViewTreeObserver();
        bigCircleObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                bigCircleX = bigCircleView.getMeasuredWidth();
                bigCircleY = bigCircleView.getMeasuredHeight();
                radiusBigCircle = bigCircleX / 2;
                Log.d("Radius", "Big circle radius=" + radiusBigCircle);
                return true;
            }
        });

        //Small Circle--------------------------------------------------------------------------------------------------------

        Log.d("Izvrsuvanje", "Sega sum vo OnCreate pred observer3");
        ViewTreeObserver smallCircleObserver = smallCircleView.getViewTreeObserver();
        smallCircleObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                smallCircleX = smallCircleView.getMeasuredWidth();
                smallCircleY = smallCircleView.getMeasuredHeight();
                radiusSmallCircle = smallCircleX / 2;
                Log.d("Radius", "Small circle radius=" + radiusSmallCircle);
                return true;
            }
        });

        Log.d("Izvrsuvanje", "Sega sum vo OnCreate pred observer4");
        ViewTreeObserver smallHandleObserver = smallCircleHandleView.getViewTreeObserver();
        smallHandleObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                smallHandleCircleX = bigCircleHandleView.getMeasuredWidth();
                smallHandleCircleY = bigCircleHandleView.getMeasuredHeight();
                smallHandleCircleRadius = bigHandleCircleX / 2;
                Log.d("Radius", "Small Handle radius=" + smallHandleCircleRadius);
                return true;
            }
        });
        Log.d("Izvrsuvanje", "Sega sum vo OnCreate pred touchView.setOnTouchListener");
        // Drags the minute (big) or hour (small) handle around its circle and updates the shown time
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("Izvrsuvanje", "Sega sum vo OnCreate vo OnTouch");


                // Any action that is neither ACTION_UP nor ACTION_DOWN, such as ACTION_MOVE, drags
                // whichever knob ACTION_DOWN selected.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    buttonSelected = 0;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bigCircleHandleView.getLayoutParams();
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) smallCircleHandleView.getLayoutParams();

                    // Euclidean distance from the touch to the big knob's centre, found as its
                    // top-left margin plus its radius on each axis.
                    double distance = Math.sqrt(((params.leftMargin + bigHandleCircleRadius - event.getX())
                            * (params.leftMargin + bigHandleCircleRadius - event.getX())) +
                            ((params.topMargin + bigHandleCircleRadius - event.getY()) * (params.topMargin + bigHandleCircleRadius - event.getY())));

                    double distance2 = Math.sqrt(((params2.leftMargin + smallHandleCircleRadius - event.getX())
                            * (params2.leftMargin + smallHandleCircleRadius - event.getX())) +
                            ((params2.topMargin + smallHandleCircleRadius - event.getY()) * (params2.topMargin + smallHandleCircleRadius - event.getY())));

                    Log.d("Position", "distance1=" + distance + "   " + "distance2=" + distance2);

                    // The grab tolerance is 1.3 knob radii: a 40 px knob has radius 20, so touches
                    // within 26 px grab it. The inner check runs second, so when both knobs are in
                    // reach the hour knob wins.
                    if (distance < bigHandleCircleRadius * 1.3) {
                        buttonSelected = 1;
                    }
                    if (distance2 < bigHandleCircleRadius * 1.3) {
                        buttonSelected = 2;
                    }


                } else {
                    if (buttonSelected == 1) {
                        float x = event.getX() - centerX;
                        float y = event.getY() - centerY;
                        // atan(y / x) alone covers only -90° to 90°; adding PI when x < 0 extends
                        // this to -90° to 270°. 0 points right and positive turns clockwise,
                        // because screen y grows downward. With x at 0 the float division gives an
                        // infinity, and atan returns ±PI/2.
                        float angle = (float) (Math.atan(y / x));
                        if (x < 0) {
                            angle = (float) (angle + Math.PI);
                        }

                        float degrees = (float) (angle * (180 / Math.PI));
                        Log.d("Decrese", "Stepeni=" + degrees);

                        float positiveDegrees;
                        float dialDegrees;

                        // Both branches subtract the same 267° offset after moving negative angles
                        // into 0 to 360, then wrap once more, so dialDegrees ends in 0 up to but
                        // not including 360.
                        if (degrees < 0) {
                            positiveDegrees = degrees + 360;
                            dialDegrees = positiveDegrees - 267;
                            if (dialDegrees < 0) {
                                dialDegrees = dialDegrees + 360;
                            }
                        } else {
                            positiveDegrees = degrees;
                            dialDegrees = positiveDegrees - 267;
                            if (dialDegrees < 0) {
                                dialDegrees = dialDegrees + 360;
                            }
                        }

                        // Worked numbers: a touch right of centre is 0°, so dialDegrees = 0 - 267 +
                        // 360 = 93 and 93 / 6 gives 15 minutes. Straight down is 90°, giving 183 / 6
                        // = 30. Straight up is 270°, giving 3 / 6 = 0. The result always lies in
                        // 0..59.
                        float num = dialDegrees / 6;
                        // The cast truncates, so 359.9° / 6 = 59.98 shows as 59 and never reaches
                        // 60.
                        int minutes = (int) num;
                        if (minutes < 10) {
                            textViewMinutes.setText("0" + minutes);
                        } else {
                            textViewMinutes.setText("" + minutes);
                        }

                        Log.d("HOURS", "MINUTES=" + minutes);

                        Log.d("Stepeni", "Stepeni=" + positiveDegrees + "TEMP2=" + dialDegrees);

                        Log.d("ActionMove", "Before ActionMove=" + bigActionMove);
                        Log.d("Angle", "Angle=" + angle);
                        Log.d("ActionMove", "After ActionMove=" + bigActionMove);

                        // Puts the knob's centre at centre + ring radius·(cos, sin), and
                        // subtracting the knob radius turns that centre into the top-left margin.
                        // With centre 300, ring radius 200, knob radius 20 and angle 0, leftMargin
                        // is 480 and topMargin is 280.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bigCircleHandleView.getLayoutParams();
                        params.leftMargin = ((int) (centerX - bigHandleCircleRadius)) + (int) (radiusBigCircle * Math.cos(angle));
                        params.topMargin = ((int) (centerY - bigHandleCircleRadius)) + (int) (radiusBigCircle * Math.sin(angle));
                        Log.d("Position", "Agol=" + angle + "   " + "Leva margina=" + params.leftMargin + "    " + "Gorna margina=" + params.topMargin);
                        // Setting the changed params requests a new layout pass, which is what
                        // visibly moves the knob.
                        bigCircleHandleView.setLayoutParams(params);
                        Log.d("Radius", "Big circle radius IN=" + radiusBigCircle);
                    } else if (buttonSelected == 2) {
                        float x = event.getX() - centerX;
                        float y = event.getY() - centerY;
                        float angle = (float) (Math.atan(y / x));
                        if (x < 0) {
                            angle = (float) (angle + Math.PI);
                        }

                        float degrees = (float) (angle * (180 / Math.PI));
                        Log.d("Decrese", "Stepeni=" + degrees);

                        float positiveDegrees;
                        float dialDegrees;

                        // Same normalisation as the minute knob but with a 255° offset; each hour
                        // spans 30° of the inner ring.
                        if (degrees < 0) {
                            positiveDegrees = degrees + 360;
                            dialDegrees = positiveDegrees - 255;
                            if (dialDegrees < 0) {
                                dialDegrees = dialDegrees + 360;
                            }
                        } else {
                            positiveDegrees = degrees;
                            dialDegrees = positiveDegrees - 255;
                            if (dialDegrees < 0) {
                                dialDegrees = dialDegrees + 360;
                            }
                        }

                        // Worked numbers: right of centre is 0°, so dialDegrees = 105 and 105 / 30
                        // gives 3. Straight up is 270°, so dialDegrees = 15, which gives 0 and then 12
                        // below. The shown hour always lies in 1..12.
                        float num = dialDegrees / 30;
                        int hours = (int) num;

                        if (hours == 0) {
                            hours = 12;
                        }
                        // Zero-padded so the hour view keeps the two-digit form calculateOffset
                        // parses.
                        if (hours < 10) {
                            textViewHours.setText("0" + hours);
                        } else {
                            textViewHours.setText("" + hours);
                        }

                        Log.d("HOURS", "HOURS=" + hours);

                        Log.d("Stepeni", "Stepeni=" + positiveDegrees + "TEMP2=" + dialDegrees);

                        // Places the hour knob on the inner ring with the same centre-minus-radius
                        // arithmetic as the minute knob.
                        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) smallCircleHandleView.getLayoutParams();
                        params2.leftMargin = ((int) (centerX - smallHandleCircleRadius)) + (int) (radiusSmallCircle * Math.cos(angle));
                        params2.topMargin = ((int) (centerY - smallHandleCircleRadius)) + (int) (radiusSmallCircle * Math.sin(angle));
                        smallCircleHandleView.setLayoutParams(params2);
                    }

                }
                // Consuming every event keeps the move and up events of the same gesture coming to
                // this listener after ACTION_DOWN.
                return true;
            }

        });
        initializeHandles();
    }

    @Override
    protected void onResume() {
        // Each resume moves both knobs back to the current time, so a time dragged earlier but not
        // saved by onClick is replaced.
        super.onResume();
        startAppAd.onResume();
        initializeHandles();

        btnOnOfCheck();

        Intent intent = new Intent(this, WakeMeUpService.class);
        // BIND_AUTO_CREATE starts the service if needed. Binding is asynchronous, so
        // wakeMeUpService stays null until onServiceConnected; onPause undoes this binding.
        bindService(intent, mConnection, BIND_AUTO_CREATE);
        Log.d("Izvrsuvanje", "Sega sum vo onResume pocetok");

    }

    /**
     * Returns null before the first connection.
     */
    public WakeMeUpService getService() {
        return wakeMeUpService;
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast assumes WakeMeUpService's onBind returns its MyBinder type.
            wakeMeUpService = ((WakeMeUpService.MyBinder) binder).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            wakeMeUpService = null;
        }
    };


    /**
     * unbindService throws IllegalArgumentException for a connection that is not currently bound,
     * so this may run only while onResume's binding is active.
     */
    public void unBindAndStopService() {
        unbindService(mConnection);
        Intent service = new Intent(this, WakeMeUpService.class);
        stopService(service);
    }

    /**
     * Defers knob placement until the touch area is laid out, since measured sizes are zero before
     * then. Each call adds a one-shot listener that removes itself on its first callback.
     */
    private void initializeHandles() {
        if (touchView.getViewTreeObserver().isAlive()) {
            touchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    // gets called after layout has been done but before display.

                    if (touchView.getViewTreeObserver().isAlive()) {
                        try {
                            // removeOnGlobalLayoutListener exists only from API 16. On older
                            // runtimes the NoSuchMethodError is caught and the deprecated
                            // removeGlobalOnLayoutListener is used instead.
                            touchView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } catch (NoSuchMethodError e) {
                            touchView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }

                    // Converts the current minute to an angle with 0 pointing up: 6° per minute,
                    // less 90° because screen angle 0 points right. Minute 15 gives 90° and so 0
                    // rad, with the knob to the right of centre.
                    float minuteDegrees = getCurrentMinute() * 6;
                    float agol = (float) (minuteDegrees * (Math.PI / 180) - (Math.PI / 2));
                    Log.d("Agol", "Agol vo rad=" + agol);
                    if (getCurrentMinute() < 10) {
                        textViewMinutes.setText("0" + getCurrentMinute());
                    } else {
                        textViewMinutes.setText("" + getCurrentMinute());
                    }

                    // The hour from getCurrentHourAmPm is 1 to 12 at 30° each: 3 o'clock gives 90°
                    // and 0 rad, and 12 gives 360° less 90°, straight up.
                    float hourDegrees = getCurrentHourAmPm() * 30;
                    float agol2 = (float) (hourDegrees * (Math.PI / 180) - (Math.PI / 2));

                    if (getCurrentHourAmPm() < 10) {
                        textViewHours.setText("0" + getCurrentHourAmPm());
                    } else {
                        textViewHours.setText("" + getCurrentHourAmPm());
                    }

                    bigCircleX = bigCircleView.getMeasuredWidth();
                    bigCircleY = bigCircleView.getMeasuredHeight();
                    radiusBigCircle = bigCircleX / 2;
                    Log.d("InitParametars", "bigCircleX=" + bigCircleX + "  bigCircleY=" + bigCircleY + "  radiusBigCircle=" + radiusBigCircle);

                    bigHandleCircleX = bigCircleHandleView.getMeasuredWidth();
                    bigHandleCircleY = bigCircleHandleView.getMeasuredHeight();
                    bigHandleCircleRadius = bigHandleCircleX / 2;
                    Log.d("Topce", "bigCircleHandleView.width=" + bigHandleCircleX + "  bigCircleHandleView.height=" + bigHandleCircleY);

                    // Uses the declared layout size rather than the measured size for the inner
                    // ring.
                    smallCircleX = smallCircleView.getLayoutParams().width;
                    smallCircleY = smallCircleView.getLayoutParams().height;
                    radiusSmallCircle = smallCircleX / 2;
                    Log.d("InitParametars", "smallCircleX=" + smallCircleX + "  smallCircleY=" + smallCircleY + "  radiusSmallCircle=" + radiusSmallCircle);

                    smallHandleCircleX = bigCircleHandleView.getMeasuredWidth();
                    smallHandleCircleY = bigCircleHandleView.getMeasuredHeight();
                    smallHandleCircleRadius = bigHandleCircleX / 2;
                    Log.d("Topce", "smallCircleHandleView.width=" + smallHandleCircleX + "  smallCircleHandleView.height=" + smallHandleCircleY);


                    // Same placement arithmetic as the drag handler, using the angles computed
                    // above.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bigCircleHandleView.getLayoutParams();
                    params.leftMargin = ((int) (centerX - bigHandleCircleRadius)) + (int) (radiusBigCircle * Math.cos(agol));
                    params.topMargin = ((int) (centerY - bigHandleCircleRadius)) + (int) (radiusBigCircle * Math.sin(agol));
                    bigCircleHandleView.setLayoutParams(params);
                    Log.d("InitParametars", "left margin=" + params.leftMargin + "   top margin=" + params.topMargin);
                    Log.d("Pomestuvanje", "bigCircleHandleView.height=" + bigCircleHandleView.getWidth() + "    bigCircleHandleView.width=" + bigCircleHandleView.getHeight());


                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) smallCircleHandleView.getLayoutParams();
                    params2.leftMargin = ((int) (centerX - smallHandleCircleRadius)) + (int) (radiusSmallCircle * Math.cos(agol2));
                    params2.topMargin = ((int) (centerY - smallHandleCircleRadius)) + (int) (radiusSmallCircle * Math.sin(agol2));
                    smallCircleHandleView.setLayoutParams(params2);


                    Log.d("Izvrsuvanje", "Sega sum vo onResume kraj");
                }
            });
        }
    }

    /**
     * The click has already toggled the box, so the branch below acts on its new state. Time,
     * AM/PM and weekdays are saved on every tap, whether turning on or off.
     */
    @Override
    public void onClick(View v) {
        // Until onServiceConnected there is no service to set or stop the alarm, so the tap is undone.
        if (wakeMeUpService == null) {
            buttonOnOf.toggle();
            return;
        }
        Intent intent = new Intent(this, WakeMeUpBroadcastReceiver.class);
        // Same receiver intent and request code 123 as setAlarm and btnOnOfCheck, so all three
        // refer to one PendingIntent.
        pi = PendingIntent.getBroadcast(getApplicationContext(), 123, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Fetched for the off branch, where it is played and stopped at once.
        Ringtone r = RingtoneManager.getRingtone(context, notification);


        // Saved as the exact strings shown on screen under these keys in the default shared
        // preferences.
        savePreferences("SetedHours", textViewHours.getText().toString());
        savePreferences("SetedMinutes", textViewMinutes.getText().toString());
        if (buttonAM.isChecked()) {
            savePreferences("AM/PM", "AM");
        } else {
            savePreferences("AM/PM", "PM");
        }

        savePref();

        if (buttonOnOf.isChecked()) {
            // The boxes run Monday to Sunday, DAY_OF_WEEK from Sunday (1) to Saturday (7).
            boolean chk = !checkBoxes.get((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7).isChecked();

            // With the mapping above, Sunday (1) maps to 6, Monday (2) to 0 and Saturday (7) to 5.
            // The alarm is set even when today's box is unchecked; the toast only warns.
            setAlarm();
            if (chk) {
                Toast.makeText(getApplicationContext(), "Today is not checked on your alarm!", Toast.LENGTH_LONG).show();
            }


        } else {

            // Cancelling pi after stopping makes btnOnOfCheck's FLAG_NO_CREATE lookup return null,
            // so the box stays off on the next resume.
            wakeMeUpService.stopAlarm(pi);
            pi.cancel();
            r.play();
            r.stop();
            // Cancels any vibration started through onClickStartVibrate.
            onClickStopVibrate();


        }
    }

    /**
     * Pattern values are milliseconds: wait 0, on 200, off 100, on 300, off 400. Repeat index 0
     * loops the whole pattern until cancel is called.
     */
    public void onClickStartVibrate() {
        long[] pattern = {0, 200, 100, 300, 400};

        Vibrator v = (Vibrator) getSystemService(MainActivity.VIBRATOR_SERVICE);
        v.vibrate(pattern, 0);
    }

    public void onClickStopVibrate() {
        Vibrator v = (Vibrator) getSystemService(MainActivity.VIBRATOR_SERVICE);
        v.cancel();
    }

    /**
     * The array length follows the box list (seven entries), stored in Monday-to-Sunday order for
     * loadSavedPreferences.
     */
    private void savePref() {
        boolean[] checkedDays = new boolean[checkBoxes.size()];
        for (int i = 0; i < checkedDays.length; i++) {
            checkedDays[i] = checkBoxes.get(i).isChecked();
        }

        SharedPreferencesManager.getInstance(getApplicationContext()).saveCheckedDays(checkedDays);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session opened here is closed in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

    }

    /**
     * "hh" yields 01 to 12, so both midnight and noon return 12.
     */
    private int getCurrentHourAmPm() {
        String timeFormat = new SimpleDateFormat("hh").format(Calendar.getInstance().getTime());
        int currHour = Integer.parseInt(timeFormat);
        Log.d("CLOCK", "AM/PM=" + currHour);
        return currHour;
    }

    /**
     * "HH" yields 00 to 23.
     */
    private int getCurrentHour() {
        String timeFormat = new SimpleDateFormat("HH").format(Calendar.getInstance().getTime());
        return Integer.parseInt(timeFormat);
    }

    private int getCurrentMinute() {
        String timeFormat = new SimpleDateFormat("mm").format(Calendar.getInstance().getTime());
        return Integer.parseInt(timeFormat);
    }


    /**
     * Locale.US keeps the digits and names in a fixed form, whatever the device locale.
     */
    private String getFormattedDate(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        return sdf.format(new Date());
    }

    // Milliseconds from now until the chosen time, moved to the next day if it has already passed
    private long calculateOffset() {
        // Stays 0 if parsing fails, and setAlarm then passes a zero offset on to the service.
        long result = 0;
        // 86,400,000 fits in an int, so the int product is exact before it is widened to long.
        long one_day = 1000 * 60 * 60 * 24;

        // Builds today's date in the parse pattern, followed by the shown hours, minutes and an
        // am/pm suffix.
        String currentDate = getFormattedDate("yyyy MM dd ");
        currentDate += textViewHours.getText() + ":" + textViewMinutes.getText();

        if (buttonAM.isChecked()) {
            currentDate += " am";
        } else {
            currentDate += " pm";
        }

        // Locale.US is needed for the "a" field to accept the am/pm markers appended above.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM dd hh:mm a", Locale.US);
        try {
            Date date = sdf.parse(currentDate);
            Date now = new Date();
            // If the chosen time has passed today, one day is added. With the time now 07:00 and
            // 06:30 chosen, -30 minutes becomes 23 hours 30 minutes.
            result = date.getTime() - now.getTime();
            if (result < 0) {
                result += one_day;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("Izlez", "offset " + result);
        return result;
    }

    /**
     * FLAG_NO_CREATE returns the existing PendingIntent or null without creating one, so this only
     * reads the state.
     */
    private void btnOnOfCheck() {
        // The alarm's PendingIntent exists from setting the alarm until turning it off cancels it.
        if (PendingIntent.getBroadcast(getApplicationContext(), 123, new Intent(this, WakeMeUpBroadcastReceiver.class),
                PendingIntent.FLAG_NO_CREATE) == null) {
            buttonOnOf.setChecked(false);
        } else {
            buttonOnOf.setChecked(true);
        }
    }

    private void setAlarm() {

        Intent intent = new Intent(this, WakeMeUpBroadcastReceiver.class);

        long offset = calculateOffset();

        // Built after the offset so it matches the one onClick builds; FLAG_UPDATE_CURRENT
        // replaces the extras of any existing entry.
        pi = PendingIntent.getBroadcast(getApplicationContext(), 123, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Both values truncate. An offset of 5,400,000 ms gives 1 hour and 90 % 60 = 30 minutes;
        // leftover seconds are dropped from the message.
        int hoursFromNow = (int) (offset / (1000 * 60 * 60));
        int minutesFromNow = (int) ((offset / (1000 * 60)) % 60);

        String ts = "Alarm set for " + hoursFromNow + " hours and " + minutesFromNow + " minutes from now!";
        // onClick calls this only once onServiceConnected has set wakeMeUpService.
        wakeMeUpService.setAlarm(offset, pi);


        Toast.makeText(this, ts, Toast.LENGTH_LONG).show();

        Log.d("OFFSET", "<24OFFSET=" + (offset / 60) * 1000 + "<24HOUR=" + getCurrentHour() + "<24MINUTE=" + getCurrentMinute());

    }

    /**
     * Walks the saved array's own length, so it needs no more entries than the seven boxes.
     */
    private void loadSavedPreferences() {

        boolean[] niza = SharedPreferencesManager.getInstance(getApplicationContext()).getCheckedDays();
        for (int i = 0; i < niza.length; i++) {
            checkBoxes.get(i).setChecked(niza[i]);
        }
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is ignored.
     */
    private void savePreferences(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * onServiceDisconnected is not called on unbind, so wakeMeUpService keeps its last value after
     * this.
     */
    @Override
    protected void onPause() {
        // Unbind from the service
        unbindService(mConnection);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Ends the analytics session begun in onStart.
        super.onStop();
        FlurryAgent.onEndSession(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
