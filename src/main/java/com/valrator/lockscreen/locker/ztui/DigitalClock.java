/*
 * Shows the current time in the child TextView timeDisplayForeground and refreshes it on the
 * system minute tick and on a custom screen on/off broadcast. During set morning, midday and
 * evening windows it also broadcasts a greeting once. updateDisplay relies on the calendar, format
 * and text view set up in onFinishInflate, so the clock must be inflated with that child before it
 * is attached. The color and size last passed to updateDisplay are reused by every later tick.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockerUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class DigitalClock extends RelativeLayout {

    private Calendar calendar;
    private Context appContext;
    private TextView timeView;
    private Intent updateIntent;
    private BasedPrefs prefs;
    private boolean greetingSent;
    private boolean screenOn = true;
    private int fontIndex;
    private BroadcastReceiver timeReceiver;
    private String timeFormat;
    private float textSize = 40;
    /**
     * Static, so the color is shared by all clocks, and each constructor reloads it from
     * preferences.
     */
    private static int calendarColor = 0xFF0000FF;
    /**
     * Created with the looper of the thread that builds the view, so ticks posted here run
     * updateDisplay on that thread.
     */
    private final Handler handler = new Handler();

    public DigitalClock(Context context) {
        this(context, null);
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        prefs = new BasedPrefs(context);
        calendarColor = prefs.getInt("PLUGIN_CALENDAR_COLOR", context.getResources()
                .getColor(R.color.plugin_calendar_color));
        fontIndex = prefs.getInt("PLUGIN_CALENDAR_FONT", 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeView = (TextView) findViewById(R.id.timeDisplayForeground);
        // The first bundled font is set before applyFont runs. It stays if the index is out of
        // range and no custom font path is stored.
        Typeface font = Typeface.createFromAsset(appContext.getAssets(), LockStyleConstants.fontFileNames[0]);
        prefs.putInt("PLUGIN_CALENDAR_FONT", fontIndex);
        timeView.setTypeface(font);
        applyFont();
        calendar = Calendar.getInstance();
        // Chosen once at inflation: a 24-hour pattern when the system uses 24-hour time, otherwise
        // "h:mm" with no AM/PM marker.
        timeFormat = android.text.format.DateFormat.is24HourFormat(getContext()) ? "kk:mm" : "h:mm";
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only when no receiver exists, so repeated attaches do not stack receivers.
        // Detaching clears the field so the next attach registers again.
        if (timeReceiver == null) {
            timeReceiver = new ClockReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction("custome_scrren_on_off");
            appContext.registerReceiver(timeReceiver, filter);
        }
        updateDisplay(calendarColor, textSize);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timeReceiver != null) {
            appContext.unregisterReceiver(timeReceiver);
        }
        timeReceiver = null;
    }

    /**
     * Greetings go out only while the screen is on, in three windows with both ends included:
     * 7:30–8:00, 11:30–12:00 and 18:30–19:00. So 7:45 sends good_morning, while 8:01 falls through
     * to the reset branch.
     */
    public void updateDisplay(int color, float textSize) {
        calendarColor = color;
        this.textSize = textSize;

        calendar.setTimeInMillis(System.currentTimeMillis());
        CharSequence timeText = DateFormat.format(timeFormat, calendar);
        final int min = calendar.get(Calendar.MINUTE);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        updateIntent = new Intent("update_time");
        if (LockerUtils.isScreenOn(appContext)) {
            if ((hour == 7 && min >= 30) || (hour == 8 && min == 0)) {
                sendGreeting(getResources().getString(R.string.good_morning));
            } else if ((hour == 11 && min >= 30) || (hour == 12 && min == 0)) {
                sendGreeting(getResources().getString(R.string.good_afternoon));
            } else if ((hour == 18 && min >= 30) || (hour == 19 && min == 0)) {
                sendGreeting(getResources().getString(R.string.good_evening));
            } else {
                // Outside the windows the DIGITAL_UNLOCK flag is cleared, which lets sendGreeting
                // fire again in the next window.
                prefs.putBoolean("DIGITAL_UNLOCK", false);
            }
        }
        timeView.setTextSize(textSize);
        timeView.setText(timeText);
        timeView.setTextColor(color);
    }

    public void setFontIndex(int index) {
        fontIndex = index;
        applyFont();
    }

    public void refreshTime() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        CharSequence timeText = DateFormat.format(timeFormat, calendar);
        timeView.setText(timeText);
    }

    /**
     * Sends nothing while DIGITAL_UNLOCK is true, and at most one greeting until a screen on/off
     * broadcast resets greetingSent. The action and the extra key are both "update_time", with the
     * greeting text as the value.
     */
    private void sendGreeting(final String greeting) {
        if (!greetingSent && !prefs.getBoolean("DIGITAL_UNLOCK", false)) {
            greetingSent = true;
            updateIntent.putExtra("update_time", greeting);
            appContext.sendBroadcast(updateIntent);
        }
    }

    private void applyFont() {
        // Indices 0 to 8 pick a bundled font. Any other index loads the font file whose path is
        // stored in preferences, and an empty path leaves the current typeface.
        if (fontIndex >= 0 && fontIndex < 9) {
            final Typeface tf = Typeface.createFromAsset(appContext.getAssets(),
                    LockStyleConstants.fontFileNames[fontIndex]);
            timeView.setTypeface(tf);
        } else {
            final String fontPath = prefs.getString(BasedPrefs.CALENDAR_FONT_NAME_KEY, "");
            if (!TextUtils.isEmpty(fontPath)) {
                final Typeface tf = Typeface.createFromFile(fontPath);
                timeView.setTypeface(tf);
            }
        }
    }

    private class ClockReceiver extends BroadcastReceiver {
        private WeakReference<DigitalClock> clockRef;

        public ClockReceiver(DigitalClock clock) {
            clockRef = new WeakReference<DigitalClock>(clock);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The on/off extra defaults to true. Each on/off broadcast re-arms the greeting, and
            // both actions then go on to a tick.
            if ("custome_scrren_on_off".equals(intent.getAction())) {
                screenOn = intent.getBooleanExtra("custome_scrren_on_off", true);
                greetingSent = false;
            }

            tickClock();
        }

        private void tickClock() {
            // A live clock updates through its handler only while screenOn is true. A cleared
            // reference makes the receiver unregister itself, ignoring any runtime exception such
            // as the one thrown for a receiver that is not registered.
            final DigitalClock clock = clockRef.get();
            if (clock != null) {
                if (screenOn) {
                    clock.handler.post(new Runnable() {
                        public void run() {
                            clock.updateDisplay(calendarColor, textSize);
                        }
                    });
                }
            } else {
                try {
                    appContext.unregisterReceiver(this);
                } catch (final RuntimeException e) {
                }
            }
        }
    }

}
