package com.talvivia.android.browserlibrary.util;

import android.app.Activity;

import com.statusbar.util.StatusBarHelper;

public class StatusBarUtils {

  /**
   * Colours the status bar; before Lollipop the system bar keeps its own colour.
   */
  public static void setStatusBarColor(Activity activity, int color) {
    StatusBarHelper.setColor(activity, color);
  }
}
