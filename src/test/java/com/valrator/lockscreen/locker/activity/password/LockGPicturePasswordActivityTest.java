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
public class LockGPicturePasswordActivityTest {

    @Before
    public void setUp() {
        Singletons.reset();
        LockerUtils.saveScreenMetrics(RuntimeEnvironment.getApplication());
    }

    @Test
    public void gridPictureIsSetTwiceThenVerified() {
        PasswordScreens.setTwiceThenVerify(LockGPicturePasswordActivity.class, 11, R.id.grid_locker, "2580", "1111");
    }
}
