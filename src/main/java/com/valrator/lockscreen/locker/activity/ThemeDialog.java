/*
 * Dialog with a "to see" button and a close button. "To see" marks the locker active in AppPrefs,
 * notifies the listener registered through setListener, and dismisses the dialog. Close only
 * dismisses it.
 */
package com.valrator.lockscreen.locker.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.AppPrefs;

public class ThemeDialog extends android.support.v7.app.AlertDialog implements View.OnClickListener {

    /**
     * Set this before the user can tap "to see", because onClick calls the listener without a null
     * check.
     */
    public void setListener(OnToSeeListener listener) {
        this.listener = listener;
    }

    public interface OnToSeeListener {
        void onToSeeClicked();
    }

    private AppPrefs lockerPreferences;
    private OnToSeeListener listener;

    public ThemeDialog(@NonNull Context context) {
        super(context);
        initPreferences();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_dialog_layout);
        initViews();
    }

    private void initPreferences() {
        lockerPreferences = new AppPrefs(LockerApplication.getInstance());
    }

    private void initViews() {
        Button toSeeBtn = (Button) findViewById(R.id.tosee_btn);
        toSeeBtn.setOnClickListener(this);
        ImageButton closeBtn = (ImageButton) findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(this);
        // Color.alpha(0) is 0, so the decor view gets a fully transparent background and only the
        // layout's own drawing shows.
        getWindow().getDecorView().setBackgroundColor(Color.alpha(0));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tosee_btn) {
            // The active flag is written before the callback runs, so the listener sees the locker
            // already marked active.
            lockerPreferences.putBoolean("active_locker_preference", true);
            listener.onToSeeClicked();
            dismiss();
        } else if (v.getId() == R.id.close_btn) {
            dismiss();
        }
    }

    public void showIfNotShowing(boolean show) {
        // The dialog shows only when the argument is false and it is not already visible. A true
        // argument never shows it.
        if (!show && !isShowing()) {
            show();
        }
    }

}
