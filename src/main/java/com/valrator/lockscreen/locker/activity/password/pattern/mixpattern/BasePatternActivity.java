package com.valrator.lockscreen.locker.activity.password.pattern.mixpattern;

import com.valrator.lockscreen.locker.activity.PasswordDiyActivity;

/**
 * Shared base for pattern screens. It adds nothing to PasswordDiyActivity.
 */
public abstract class BasePatternActivity extends PasswordDiyActivity {
}
