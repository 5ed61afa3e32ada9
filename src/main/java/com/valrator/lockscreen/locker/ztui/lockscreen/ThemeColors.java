package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.graphics.Color;

/**
 * Colours of the main lock page used before the user picks one.
 */
class ThemeColors {

    /** Tools button colour: the calendar plugin's white, as LockerSettings.toolsColor defaults. */
    static final int DEFAULT_TOOLS_COLOR = Color.WHITE;
}
