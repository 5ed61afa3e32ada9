package com.valrator.lockscreen.locker.ztui.materialdesign;

import android.content.Context;
import android.util.AttributeSet;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

/**
 * The spinning loading wheel shown while a list or a picture loads; callers only show and hide
 * it.
 */
public class ProgressWheel extends CircularProgressView {

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        startAnimation();
    }
}
