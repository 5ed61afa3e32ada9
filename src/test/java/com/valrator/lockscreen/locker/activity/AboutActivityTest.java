package com.valrator.lockscreen.locker.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.testing.Singletons;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Before
    public void setUp() {
        Singletons.reset();
    }

    @Test
    public void sideMenuShowsTheAppsVersion() {
        Intent started = MainActivityTest.tapInSideMenu(R.id.more_about);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
