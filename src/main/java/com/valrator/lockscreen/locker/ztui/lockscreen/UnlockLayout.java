/*
 * A base RelativeLayout for unlock screens. It gathers the preference stores and screen helper
 * from singletons and new instances, and reads the unlock and password styles. Both styles are
 * read once in the constructor, so a change to those settings takes effect only in a newly built
 * instance. It always fills the size its parent offers, ignores touches itself, and gives
 * subclasses shakeView as a horizontal shake animation.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.prefs.VipPrefs;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.utils.ScreenSize;

public class UnlockLayout extends RelativeLayout {
    Context context;
    SharedPrefStore settings;
    AppPrefs lockStore;
    BasedPrefs configStore;
    LockerSettings stateStore;
    VipPrefs pageStore;
    ScreenSize appHelper;
    LayoutInflater inflater;

    /**
     * Both values come from SharedPrefStore at construction and are not refreshed afterwards.
     */
    int unlockStyle;
    int passwordStyle = 0;

    public UnlockLayout(Context context, AttributeSet attributeSet) {
        // Chains to the three-argument constructor with a default style of 0, so every instance
        // runs the same setup.
        this(context, attributeSet, 0);
    }

    public UnlockLayout(Context ctx, AttributeSet attributeSet, int defStyle) {
        super(ctx, attributeSet, defStyle);
        this.context = ctx;
        appHelper = ScreenSize.getInstance();
        settings = SharedPrefStore.getInstance(LockerApplication.getInstance());
        configStore = new BasedPrefs(LockerApplication.getInstance());
        stateStore = LockerSettings.getInstance(LockerApplication.getInstance());
        lockStore = new AppPrefs(context);
        pageStore = new VipPrefs(context);
        inflater = LayoutInflater.from(context);
        passwordStyle = settings.getInt("UNLOCK_PASSWORD_STYLE");
        unlockStyle = settings.getInt("UNLOCK_STYLE");
    }

    /**
     * Null views are ignored. The eleven keyframes give ten segments of 30 ms each over 300 ms,
     * swinging -50, 40, -30, 20, -10 pixels with a return to 0 between each, so the shake dies
     * down linearly.
     */
    protected void shakeView(View theview){
        if(theview != null){
            ObjectAnimator randomVibrate = ObjectAnimator
                    .ofFloat(theview, "translationX", -50, 0.0f, 40, 0.0f, -30, 0.0f, 20, 0.0f, -10, 0.0f);
            randomVibrate.setDuration(300);
            randomVibrate.setInterpolator(new LinearInterpolator());
            randomVibrate.start();
        }

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 takes the spec's size for EXACTLY and AT_MOST, and 0 for
        // UNSPECIFIED. For example, AT_MOST 1080 gives a width of 1080.
        final int width = getDefaultSize(0, widthMeasureSpec);
        final int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // With no padding and a fixed child size, getChildMeasureSpec yields EXACTLY width and
        // EXACTLY height. RelativeLayout therefore lays out children in exactly the size measured
        // above.
        super.onMeasure(getChildMeasureSpec(widthMeasureSpec, 0, width), getChildMeasureSpec(
                heightMeasureSpec, 0, height));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so children always receive touch events first.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Never consumes a touch, so unhandled events fall back to the parent.
        return false;
    }
}
