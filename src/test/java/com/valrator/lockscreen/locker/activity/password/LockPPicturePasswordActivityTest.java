package com.valrator.lockscreen.locker.activity.password;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.utils.LockerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockPPicturePasswordActivityTest {

    @Before
    public void setUp() {
        Singletons.reset();
        LockerUtils.saveScreenMetrics(RuntimeEnvironment.getApplication());
    }

    @Test
    public void patternOnPhotosIsSetTwiceThenVerified() {
        PasswordScreens.setTwiceThenVerify(LockPPicturePasswordActivity.class, 4, R.id.pattern_locker, "0485", "246");
    }
}
