/*
 * A full-size lock-screen container that, when built, collects preference and screen-size helpers
 * plus a layout inflater, and reads the stored password and unlock style values once. Measuring
 * gives every child the parent's whole available size. Touch events pass through to the children
 * without being handled here.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.prefs.VipPrefs;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.utils.ScreenSize;

public class LockScreenFrameLayout extends FrameLayout {

    Context context;
    SharedPrefStore config;
    LockerSettings appSettings;
    BasedPrefs adPrefs;
    AppPrefs prefs;
    VipPrefs cacheStore;
    ScreenSize settings;
    LayoutInflater inflater;

    int passwordStyle = 0;
    int unlockStyle;

    public LockScreenFrameLayout(Context context, AttributeSet attrs) {
        // Delegates with a default style of 0, so XML inflation and code construction follow the
        // same setup path.
        this(context, attrs, 0);
    }

    public LockScreenFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        this.settings = ScreenSize.getInstance();
        // The shared store, BasedPrefs and LockerSettings are built from the application context,
        // while AppPrefs and VipPrefs use the view's own context.
        this.config = SharedPrefStore.getInstance(LockerApplication.getInstance());
        this.adPrefs = new BasedPrefs(LockerApplication.getInstance());
        this.appSettings = LockerSettings.getInstance(LockerApplication.getInstance());
        this.prefs = new AppPrefs(this.context);
        this.cacheStore = new VipPrefs(this.context);
        this.inflater = LayoutInflater.from(this.context);

        // These values are read only once, at construction, so a later change to either stored
        // value is not seen by an existing instance.
        this.passwordStyle = this.config.getInt("UNLOCK_PASSWORD_STYLE");
        this.unlockStyle = this.config.getInt("UNLOCK_STYLE");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a minimum of 0, EXACTLY and AT_MOST specs yield their spec size and UNSPECIFIED
        // yields 0.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // A non-negative child dimension makes getChildMeasureSpec return an EXACTLY spec. For a
        // width of 1080 this gives EXACTLY 1080, so FrameLayout measures against the full size
        // whatever mode the parent passed.
        int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, width);
        int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, height);
        super.onMeasure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    // Neither intercepts nor consumes touches
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
