/*
 * Base activity for pattern pickers; the picker fragments cast their host to it to report a chosen
 * shape or picture.
 */
package com.valrator.lockscreen.locker.activity.password.pattern;

import com.valrator.lockscreen.locker.activity.PasswordDiyActivity;

/**
 * 图形密码的回调
 */

public abstract class PatternPickerCallback extends PasswordDiyActivity {

    public abstract void onShapeSelected(int category, int postion);

    public abstract void onPictureSelected(String imgFilePath, String imgRateNumFilePath);
}
