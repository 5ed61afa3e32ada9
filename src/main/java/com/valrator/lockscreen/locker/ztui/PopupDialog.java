package com.valrator.lockscreen.locker.ztui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog that shows the given view as its whole content, in the given theme
 * (R.style.Theme_Custom_Dialog: no title, transparent frame). A tap outside closes it.
 */
public class PopupDialog extends Dialog {

    public PopupDialog(Context context, View content, int themeResId) {
        super(context, themeResId);
        setContentView(content);
        setCanceledOnTouchOutside(true);
    }
}
