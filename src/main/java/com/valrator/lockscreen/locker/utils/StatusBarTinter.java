package com.valrator.lockscreen.locker.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Paints the area behind a translucent status bar (Android 4.4 and later) with a view laid over
 * the top of the window's decor view.
 */
public class StatusBarTinter {

    private final TintConfig config;
    private final View tintView;

    public StatusBarTinter(Activity activity) {
        config = new TintConfig();
        tintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ScreenSize.getInstance().statusBarHeight);
        params.gravity = Gravity.TOP;
        tintView.setLayoutParams(params);
        tintView.setVisibility(View.GONE);
        if (config.isTranslucentSupported()) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(tintView);
        }
    }

    public void setTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @SuppressWarnings("deprecation")
    public void setTintDrawable(Drawable drawable) {
        tintView.setBackgroundDrawable(drawable);
    }

    public TintConfig getTintConfig() {
        return config;
    }

    public static class TintConfig {

        public boolean isTranslucentSupported() {
            return Build.VERSION.SDK_INT >= 19;
        }
    }
}
