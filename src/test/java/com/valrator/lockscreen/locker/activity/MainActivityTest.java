package com.valrator.lockscreen.locker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.password.LockNumberPasswordActivity;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.service.MusicNotificationListener;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.ztui.LinearLayoutShare;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private Application app;

    @Before
    public void setUp() {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Started as the splash starts it. */
    static MainActivity startMain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_NOTIFICATION", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps a row of the side menu in a freshly started main screen; returns what the tap starts. */
    static Intent tapInSideMenu(int row) {
        MainActivity main = startMain();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // only what the tap starts is returned
        }
        main.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void showsTheFourPagesAndOpensTheSideMenu() {
        MainActivity main = startMain();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        String[] titles = {"Styles", "Wallpaper", "Password", "Plugins"};
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        // The toolbar's menu button slides the side menu in.
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        final int[] drawerState = {DrawerLayout.STATE_IDLE};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState[0]);
        assertEquals(View.VISIBLE, main.findViewById(R.id.more_setting).getVisibility());
    }

    @Test
    public void vipSettingsAreClosedToAnUnpaidUser() {
        MainActivity main = startMain();
        main.openVipFromDrawer();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The Styles page's notice card opens the notification access settings; their result reaches it. */
    @Test
    public void notificationAccessGrantedInTheSettingsClosesTheStylesNotice() throws Exception {
        new AppPrefs(app).putBoolean("active_locker_preference", true);
        final MainActivity main = startMain();
        server.waitFor(() -> main.findViewById(R.id.tv_content) != null);
        assertEquals(main.getString(R.string.notice_on_off),
                ((TextView) main.findViewById(R.id.tv_content)).getText().toString());

        ((View) main.findViewById(R.id.tv_content).getParent()).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.intent.getAction());
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + MusicNotificationListener.class.getName());
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new AppPrefs(app).getBoolean("NOTIFICATION_PREVIEW", false));
        server.waitFor(() -> main.findViewById(R.id.tv_content) == null);
    }

    /**
     * A lock setting applied (ACTION_SHARE) asks to share it, labels whole as the start command
     * draws them; WhatsApp gets the picture.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appliedLockIsSharedToTheChosenApp() throws Exception {
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, send);
        // the picture is drawn into the app's folder on the external storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = startMain();

        app.sendBroadcast(new Intent("ACTION_SHARE"));
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayoutShare targets = (LinearLayoutShare) ShadowDialog.getLatestDialog().findViewById(R.id.share_layout);
        for (int i = 0; i < targets.getChildCount(); i++) {
            TextView target = (TextView) targets.getChildAt(i);
            assertEquals(target.getVisibility() == View.VISIBLE ? 1 : 0, target.getLineCount());
        }
        targets.findViewWithTag("com.whatsapp").performClick();

        Intent shared = null;
        for (int i = 0; i < 200 && shared == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shared = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(whatsapp, shared.getComponent());
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("http://link.example/download"));
    }

    @Test
    public void aStyleChosenButNotYetStoredIsStoredOnceItsPasswordIsSet() {
        // The number style was picked (in memory) but the app left before its PIN was saved.
        new BasedPrefs(app).putBoolean("FIRST_UNLOCK_QUESTION", false);
        LockerSettings settings = LockerSettings.getInstance(app);
        settings.unlockStyle = 2;
        settings.unlockPasswordStyle = 1;

        MainActivity main = startMain();
        ShadowActivity.IntentForResult verify = shadowOf(main).getNextStartedActivityForResult();
        while (verify != null && verify.requestCode != 1) {
            verify = shadowOf(main).getNextStartedActivityForResult();
        }
        assertEquals(LockNumberPasswordActivity.class.getName(), verify.intent.getComponent().getClassName());

        shadowOf(main).receiveResult(verify.intent, Activity.RESULT_OK, new Intent());
        SharedPrefStore store = SharedPrefStore.getInstance(app);
        assertEquals(2, store.getInt("UNLOCK_STYLE"));
        assertEquals(1, store.getInt("UNLOCK_PASSWORD_STYLE"));
    }
}
