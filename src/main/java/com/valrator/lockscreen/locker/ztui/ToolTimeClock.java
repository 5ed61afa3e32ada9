/*
 * A RelativeLayout that shows the current time in a child TextView and rewrites it on broadcasts.
 * After inflation it picks a 24-hour or 12-hour pattern. While attached to a window it registers a
 * receiver on the application context for the minute tick and a custom action. Each broadcast
 * calls updateTime, and detaching unregisters the receiver.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class ToolTimeClock extends RelativeLayout {

	private Context appContext;

	private TextView timeView;
	
	private String timeFormat;
	
	private BroadcastReceiver tickReceiver;
	
	private Calendar calendar;

	public ToolTimeClock(Context context) {
		this(context, null);
	}

	public ToolTimeClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registration and unregistration both go through this one context, and unregisterReceiver
		// must be called on the same context that registered.
		appContext = context.getApplicationContext();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		timeView = (TextView) findViewById(R.id.timeDisplayForeground);
		calendar = Calendar.getInstance();
		// "kk" gives hours 1–24 and "h" gives 1–12 without a leading zero or AM/PM marker, so
		// 13:05 shows as "13:05" or "1:05".
		timeFormat = DateFormat.is24HourFormat(getContext()) ? "kk:mm" : "h:mm";
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The null check stops a repeated attach from registering a second receiver.
		// onDetachedFromWindow clears the field, so the next attach registers again.
		if (tickReceiver == null) {
			tickReceiver = new TimeTickReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction("custome_scrren_on_off");
			appContext.registerReceiver(tickReceiver, filter);
		}
		// Refreshes at once so the text is right before the next tick, which can be up to a minute
		// away.
		updateTime();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (tickReceiver != null)
			appContext.unregisterReceiver(tickReceiver);
		tickReceiver = null;
	}
    
    /**
     * Depends on onFinishInflate having set calendar, timeFormat and timeView first.
     */
    public void updateTime() {
		calendar.setTimeInMillis(System.currentTimeMillis());
		CharSequence time = android.text.format.DateFormat.format(timeFormat, calendar);
		timeView.setText(time);
	}

	private class TimeTickReceiver extends BroadcastReceiver{

		private WeakReference<ToolTimeClock> clockRef;

		public TimeTickReceiver(ToolTimeClock clock){
			clockRef = new WeakReference<ToolTimeClock>(clock);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshClock();
		}

		private void refreshClock(){
			// If the referenced clock has been collected, the receiver unregisters itself. The
			// IllegalArgumentException thrown when it is already unregistered is a
			// RuntimeException and is ignored.
			ToolTimeClock clock = clockRef.get();
			if (clock != null) {
				updateTime();
			} else {
				try {
					appContext.unregisterReceiver(this);
				} catch (RuntimeException e) {
				}
			}
		}
	}
}
