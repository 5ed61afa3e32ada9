package com.valrator.lockscreen.locker.activity.password.pattern.mixpattern;

import com.valrator.lockscreen.locker.activity.PasswordDiyActivity;

/**
 * Shared base for pattern screens: PasswordDiyActivity with the hook that applies the chosen
 * pattern.
 */
public abstract class BasePatternActivity extends PasswordDiyActivity {

    protected abstract void applyPattern();
}
