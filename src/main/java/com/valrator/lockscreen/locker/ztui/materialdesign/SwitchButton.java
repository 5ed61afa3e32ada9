package com.valrator.lockscreen.locker.ztui.materialdesign;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The on/off switch of the settings screens and list rows. It reports through
 * CompoundButton.OnCheckedChangeListener like any CompoundButton.
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the state as setChecked(boolean) does; without animation the thumb jumps to its end
     * position at once, which list rows use when they are bound again.
     */
    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
        if (!animate) {
            jumpDrawablesToCurrentState();
        }
    }
}
