/*
 * Lets the user pick one of six delays, from none to one minute, stored in milliseconds under the
 * DELAY_PASSWORD_TIME key. On the first visit a handler posts a notice dialog half a second after
 * creation. onDestroy clears any pending post, so the notice and its flag update never run after
 * the activity is gone. Any choice saves the value, sets RESULT_OK and finishes.
 */
package com.valrator.lockscreen.locker.activity.password;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.utils.CommonUtils;

public class DelayLockScreenActivity extends BaseLockActivity2 implements OnClickListener {

    private BasedPrefs preferences;

    /**
     * Created with the activity on the main thread, so the posted runnable runs there and can show
     * a dialog.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delay_lock_screen);

        // Built on the application context rather than the activity.
        preferences = new BasedPrefs(LockerApplication.getInstance());

        findViewById(R.id.immediately).setOnClickListener(this);
        findViewById(R.id.fifteen_seconds).setOnClickListener(this);
        findViewById(R.id.twentyfive_seconds).setOnClickListener(this);
        findViewById(R.id.thirtyfive_seconds).setOnClickListener(this);
        findViewById(R.id.fortyfive_seconds).setOnClickListener(this);
        findViewById(R.id.one_minutes).setOnClickListener(this);

        // Explain the delay option only on the first visit
        if (preferences.getBoolean("DELAY_LOCKSCREEN_FIRST", true)) {
            // The notice appears 500 ms after creation. The flag is cleared when it runs, so if the
            // activity is already finishing by then, the notice is never shown.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showNoticeDialog();
                    preferences.putBoolean("DELAY_LOCKSCREEN_FIRST", false);
                }
            }, 500);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending notice if the activity closes within 500 ms; the first-visit flag then
        // stays true, so the notice is tried again next time.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showNoticeDialog() {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.backup_notice);
            builder.setMessage(CommonUtils.createColoredResText(this,
                    R.string.need_password_explain, R.color.rate_content));
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Not cancelable, so only the OK button closes the notice.
            builder.setCancelable(false);
            AlertDialog passwordDialog = builder.show();
            // getButton returns the button only once the dialog is shown, which is why the colour
            // is set after builder.show().
            passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    getResources().getColor(R.color.md_dialog_ok_button));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.immediately:
                // Values are in milliseconds; for example 15 * 1000 stores 15000.
                saveDelayTime(0);
                break;
            case R.id.fifteen_seconds:
                saveDelayTime(15 * 1000);
                break;
            case R.id.twentyfive_seconds:
                saveDelayTime(25 * 1000);
                break;
            case R.id.thirtyfive_seconds:
                saveDelayTime(35 * 1000);
                break;
            case R.id.fortyfive_seconds:
                saveDelayTime(45 * 1000);
                break;
            case R.id.one_minutes:
                saveDelayTime(60 * 1000);
                break;
            default:
                break;
        }
    }

    private void saveDelayTime(long l) {
        // Readers of this value must use this exact key string, including its trailing space.
        preferences.putLong("DELAY_PASSWORD_TIME ", l);
        // The caller gets RESULT_OK with no data, so the chosen value is available only through
        // the preference.
        setResult(RESULT_OK);
        finish();
    }

}
