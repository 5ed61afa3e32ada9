/*
 * A PasswordLockView subclass that overrides initViews with an empty body, so that hook builds no
 * views.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;

public class LockSlideNoneWordCellLayout extends PasswordLockView {
    public LockSlideNoneWordCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void initViews() {

    }
}
