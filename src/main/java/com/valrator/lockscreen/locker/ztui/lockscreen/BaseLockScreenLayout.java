package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;

/**
 * Base of the main lock pages: the context, the style preferences (plugins, names, photos,
 * colours) and an inflater, set before any subclass field is initialised.
 */
public class BaseLockScreenLayout extends RelativeLayout {

    protected Context context;
    protected BasedPrefs appPrefs;
    protected LayoutInflater inflater;

    public BaseLockScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        appPrefs = new BasedPrefs(LockerApplication.getInstance());
        inflater = LayoutInflater.from(context);
    }
}
