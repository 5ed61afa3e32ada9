package com.valrator.lockscreen.locker.activity.password;

import static com.valrator.lockscreen.locker.activity.password.PasswordScreens.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.PasswordChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class LockPatternPasswordActivityTest {

    @Before
    public void setUp() {
        Singletons.reset();
        LockerUtils.saveScreenMetrics(RuntimeEnvironment.getApplication());
    }

    /** Drawn as the start command draws, over the pattern images the splash screen saves. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void patternIsSetTwiceThenVerified() {
        LockerUtils.copyWallpaperToAppDir(RuntimeEnvironment.getApplication(),
                LockStyleConstants.normalIconSets[2][7], LockStyleConstants.pressedIconSets[2][7]);
        PasswordScreens.setTwiceThenVerify(LockPatternPasswordActivity.class, 1, R.id.pattern_locker, "0485", "246");
        assertTrue(new PasswordChecker(RuntimeEnvironment.getApplication())
                .checkPattern(PasswordChecker.stringToPattern("0485")));
    }

    @Test
    public void aDifferentSecondDrawingIsRefusedUntilOneMatches() {
        LockPatternPasswordActivity setup = PasswordScreens.start(LockPatternPasswordActivity.class,
                LockStyleRouter.createPasswordIntent(RuntimeEnvironment.getApplication(), 1));
        View grid = setup.findViewById(R.id.pattern_locker);
        View ok = setup.findViewById(R.id.layout_positive);
        enter(grid, "0485");
        enter(grid, "048");
        enter(grid, "0487");
        assertEquals(View.GONE, ok.getVisibility());
        enter(grid, "0485");
        assertEquals(View.VISIBLE, ok.getVisibility());
    }
}
