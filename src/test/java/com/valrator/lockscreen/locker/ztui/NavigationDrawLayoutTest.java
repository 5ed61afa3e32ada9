package com.valrator.lockscreen.locker.ztui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.MainActivity;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.testing.Singletons;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServerRule;

/** The side menu's rows, tapped in the main screen that hosts it. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawLayoutTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private Application app;

    @Before
    public void setUp() {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent tap(int row) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("EXTRA_NOTIFICATION", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // only what the tap starts is looked at
        }
        main.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void feedbackIsWrittenInGmailOrElseAnyMailApp() {
        Intent mail = tap(R.id.more_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"feedback@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        install("com.google.android.gm");
        Intent gmail = tap(R.id.more_feedback);
        assertEquals("com.google.android.gm", gmail.getPackage());
        assertEquals("mailto:feedback@mail.example", gmail.getDataString());
    }

    @Test
    public void rateOpensTheAppsStorePage() {
        Intent rate = tap(R.id.more_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), rate.getDataString());
    }

    @Test
    public void checkUpdateClearsTheBadgeAndOpensTheUpdatesStorePage() {
        BasedPrefs prefs = new BasedPrefs(app);
        prefs.putBoolean("HAD_NEW_VERSION", true);
        prefs.putString("update_link", "com.example.newer");
        Intent intent = new Intent(app, MainActivity.class).putExtra("EXTRA_NOTIFICATION", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.update_note).getVisibility());

        main.findViewById(R.id.more_update).performClick();

        assertEquals(View.GONE, main.findViewById(R.id.update_note).getVisibility());
        assertFalse(prefs.getBoolean("HAD_NEW_VERSION", true));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.example.newer", store.getDataString());
    }

    @Test
    public void facebookRowOpensTheAppsPage() {
        Intent page = tap(R.id.more_facebook);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/examplepage", page.getDataString());
    }
}
