package com.valrator.lockscreen.locker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.valrator.lockscreen.locker.activity.password.LockCircleStyleActivity;
import com.valrator.lockscreen.locker.activity.password.LockDPictureStyleActivity;
import com.valrator.lockscreen.locker.activity.password.LockGPictureActivity;
import com.valrator.lockscreen.locker.activity.password.LockGPicturePasswordActivity;
import com.valrator.lockscreen.locker.activity.password.LockLPictureStyleActivity;
import com.valrator.lockscreen.locker.activity.password.LockMixPatternPasswordActivity;
import com.valrator.lockscreen.locker.activity.password.LockNumberPasswordActivity;
import com.valrator.lockscreen.locker.activity.password.LockNumberStyleActivity;
import com.valrator.lockscreen.locker.activity.password.LockPPicturePasswordActivity;
import com.valrator.lockscreen.locker.activity.password.LockPPictureStyleActivity;
import com.valrator.lockscreen.locker.activity.password.LockPatternPasswordActivity;
import com.valrator.lockscreen.locker.activity.password.pattern.LockPatternActivity;
import com.valrator.lockscreen.locker.activity.password.pattern.mixpattern.LockMixPatternActivity;
import com.valrator.lockscreen.locker.custom.CustomImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockStyleRouterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String name(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Each style of the Password tab: its editor and request code, and its password screen,
     * reached as a number password or as a pattern (the verify screens ask by kind).
     */
    private void assertRoutes(int style, Class<?> editor, int requestCode, Class<?> number, Class<?> pattern) {
        assertEquals(editor.getName(), name(LockStyleRouter.createStyleIntent(context, style)));
        assertEquals(requestCode, LockStyleRouter.getStyleCode(style));
        Class<?> password = number != null ? number : pattern;
        assertEquals(password == null ? null : password.getName(),
                name(LockStyleRouter.createPasswordIntent(context, style)));
        assertEquals(number == null ? null : number.getName(),
                name(LockStyleRouter.createGNumberPasswordIntent(context, style)));
        assertEquals(pattern == null ? null : pattern.getName(),
                name(LockStyleRouter.createPPatternPasswordIntent(context, style)));
    }

    @Test
    public void eachStyleOfThePasswordTabHasItsEditorAndPasswordScreen() {
        assertRoutes(1, LockPatternActivity.class, 17, null, LockPatternPasswordActivity.class);
        assertRoutes(12, LockMixPatternActivity.class, 20, null, LockMixPatternPasswordActivity.class);
        assertRoutes(4, LockPPictureStyleActivity.class, 6, null, LockPPicturePasswordActivity.class);
        // The custom pattern is saved as style 1 (PATTERN_OUT_APP).
        assertRoutes(10, CustomImageActivity.class, 2, null, null);
        assertRoutes(2, LockNumberStyleActivity.class, 4, LockNumberPasswordActivity.class, null);
        assertRoutes(3, LockDPictureStyleActivity.class, 5, LockNumberPasswordActivity.class, null);
        assertRoutes(5, LockLPictureStyleActivity.class, 7, LockNumberPasswordActivity.class, null);
        assertRoutes(8, LockCircleStyleActivity.class, 10, LockNumberPasswordActivity.class, null);
        assertRoutes(11, LockGPictureActivity.class, 19, LockGPicturePasswordActivity.class, null);
        assertNull(LockStyleRouter.createStyleIntent(context, 0));
        assertNull(LockStyleRouter.createPasswordIntent(context, 0));
    }
}
