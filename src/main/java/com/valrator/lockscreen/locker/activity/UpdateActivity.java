/*
 * Short-lived screen with no title that reports an APPID extra and then closes itself. It finishes
 * on a touch anywhere on its decor view, on an "action.hide.dismissact" broadcast, or four seconds
 * after onCreate, whichever happens first.
 */
package com.valrator.lockscreen.locker.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.analytics.agent.SessionAgent;
import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.tracking.AppActions;

public class UpdateActivity extends Activity {
	private HideReceiver hideReceiver = null;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		IntentFilter intentFilter = new IntentFilter(
				"action.hide.dismissact");
		hideReceiver = new HideReceiver();
		registerReceiver(hideReceiver, intentFilter);
		window.getDecorView().setOnTouchListener(new TouchDismissListener());
		// Reported once, when the activity is created.
		processAppIdExtra();
		// Finishes the activity 4000 ms after creation unless it has already closed.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		},4000);
	}

	private void processAppIdExtra() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			String appid = bundle.getString("APPID");
			// A missing or empty APPID reports nothing.
			if (!TextUtils.isEmpty(appid)) {
				AppActions.reportAppId(LockerApplication.getInstance(), appid);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		SessionAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		SessionAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (hideReceiver != null) {
			unregisterReceiver(hideReceiver);
		}
	}

	class HideReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again even though the filter only admits this action.
			if ("action.hide.dismissact".equals(intent.getAction())) {
				finish();
			}
		}
	}

	class TouchDismissListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			finish();
			// Returning true consumes the touch, and the first touch event already closes the
			// screen.
			return true;
		}
	}
}
