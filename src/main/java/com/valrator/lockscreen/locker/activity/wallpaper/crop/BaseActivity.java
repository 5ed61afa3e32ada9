package com.valrator.lockscreen.locker.activity.wallpaper.crop;

import android.app.Activity;

/**
 * The activity the crop screens are built on: a plain framework Activity, so that the crop screen
 * works from any caller and theme.
 */
public class BaseActivity extends Activity {
}
