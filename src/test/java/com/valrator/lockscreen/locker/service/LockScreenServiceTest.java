package com.valrator.lockscreen.locker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.DismissActivity;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.lockscreen.LockScreenConfig;
import com.valrator.lockscreen.locker.lockscreen.LockScreenManager;
import com.valrator.lockscreen.locker.lockscreen.weather.WeatherUpdateService;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.testing.LauncherApps;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.utils.PasswordChecker;
import com.valrator.lockscreen.locker.ztui.LockNumberView;
import com.valrator.lockscreen.locker.ztui.lockscreen.LockPatternCellLayout;
import com.valrator.lockscreen.locker.ztui.lockscreen.LockScreen;
import com.valrator.lockscreen.locker.ztui.lockscreen.LockerViewPager;
import com.valrator.lockscreen.locker.ztui.lockscreen.MessageWorkSpaceView;
import com.valrator.lockscreen.locker.ztui.lockscreen.NotificationLayout;
import com.valrator.lockscreen.locker.ztui.lockscreen.ShuffleWallpaperLayout;
import com.valrator.lockscreen.locker.ztui.lockscreen.VerticalWorkspace;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import standin.StandInServerRule;

/**
 * The lock screen from the start of LockScreenService, as the app starts it, with the locker
 * switched on in the app: screen-off broadcasts reach the lock through ScreenStateMonitor. The lock
 * fetches its news when it is built, so the stand-in server runs in every test.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        Singletons.reset();
        LockScreenConfig.messages.clear();
    }

    /** The lock settings as the app keeps them once it has run, for a test to choose a style. */
    private SharedPrefStore settings() {
        LockerSettings.getInstance(context);
        return SharedPrefStore.getInstance(context);
    }

    private void startService() {
        new AppPrefs(context).putBoolean("active_locker_preference", true);
        Intent start = shadowOf(context).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(LockScreenService.class, start).create().startCommand(0, 1);
        idle();
    }

    private void screen(String action) {
        context.sendBroadcast(new Intent(action));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The overlay window, or null when none is shown. */
    private LockScreen lock() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        return windows.isEmpty() ? null : (LockScreen) windows.get(0);
    }

    private static View find(View root, Predicate<View> wanted) {
        if (wanted.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView findText(View root, String text) {
        return (TextView) find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private static void touch(View view, long down, long at, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses the keys of the number pad: 1 to 9 in three rows, 0 in the middle of the fourth. */
    private static void typePin(View pad, String pin) {
        float cell = pad.getWidth() / 3f;
        for (char c : pin.toCharArray()) {
            int key = c == '0' ? 10 : c - '1';
            float x = (key % 3 + 0.5f) * cell;
            float y = (key / 3 + 0.5f) * cell;
            long now = SystemClock.uptimeMillis();
            touch(pad, now, now, MotionEvent.ACTION_DOWN, x, y);
            touch(pad, now, now, MotionEvent.ACTION_UP, x, y);
        }
        wait(300);
    }

    /** A finger drawn across a row of the list from its left to its right edge. */
    private static void swipeRight(View list, View row) {
        long down = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            touch(list, down, down + step * 16, action, row.getWidth() * step / 10f, y);
        }
        wait(1000);
    }

    @Test
    public void screenOffShowsTheChosenUnlockLayout() {
        SharedPrefStore store = settings();
        store.putInt("UNLOCK_MODE", 1);
        store.putInt("UNLOCK_STYLE", 1);
        new PasswordChecker(context).savePattern(PasswordChecker.stringToPattern("0124"));
        startService();
        assertNull(lock());

        screen(Intent.ACTION_SCREEN_OFF);

        LockScreen lock = lock();
        assertTrue(lock.getWorkspace() instanceof VerticalWorkspace);
        assertNotNull(find(lock, v -> v instanceof LockPatternCellLayout));
        assertEquals(DismissActivity.class.getName(),
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        // Turning the screen on again keeps the lock.
        screen(Intent.ACTION_SCREEN_ON);
        wait(500);
        assertEquals(lock, lock());
    }

    @Test
    public void aSlideToThePasswordPageUnlocks() {
        startService();
        screen(Intent.ACTION_SCREEN_OFF);
        LockerViewPager pager = (LockerViewPager) lock().findViewById(R.id.pager_locker);
        assertEquals(1, pager.getCurrentItem());

        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(pager.getWidth() / 15f);
            wait(16);
        }
        pager.endFakeDrag();
        wait(1000);

        assertNull(lock());
    }

    @Test
    public void withAPinOnlyTheRightPinUnlocksAndOpensTheStoredTarget() {
        settings().putInt("UNLOCK_STYLE", 2);
        new PasswordChecker(context).saveNumberPassword("2580");
        startService();
        screen(Intent.ACTION_SCREEN_OFF);
        shadowOf(context).clearNextStartedActivities();

        // The calendar on the lock opens the calendar plugin, once the PIN is given.
        lock().findViewById(R.id.plugin_calendar_text).performClick();
        idle();
        View pad = find(lock(), v -> v instanceof LockNumberView);
        typePin(pad, "1111");
        assertNotNull(lock());
        assertNull(shadowOf(context).getNextStartedActivity());

        typePin(pad, "2580");
        assertNull(lock());
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals("com.valrator.lockscreen.locker.activity.plugin.LockPluginActivity",
                opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("EXTRA_PLUGIN", 0));
    }

    /** Installs a messaging app, with the icon its cards show. */
    private void messagingApp(String packageName, String label) {
        LauncherApps.install(context, packageName, label);
        shadowOf(context.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
    }

    private static StatusBarNotification notification(String packageName, int id, String title, String text) {
        Notification notification = new Notification();
        notification.extras.putString(Notification.EXTRA_TITLE, title);
        notification.extras.putString(Notification.EXTRA_TEXT, text);
        return new StatusBarNotification(packageName, packageName, id, null, 10001, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @Test
    public void aNotificationOfAChosenAppBecomesACardThatOpensTheApp() {
        messagingApp("com.whatsapp", "WhatsApp");
        // The app's switch for notifications on the lock.
        new AppPrefs(context).putBoolean("NOTIFICATION_PREVIEW", true);
        startService();
        screen(Intent.ACTION_SCREEN_OFF);
        shadowOf(context).clearNextStartedActivities();

        Robolectric.buildService(MusicNotificationListener.class).create().get()
                .onNotificationPosted(notification("com.whatsapp", 7, "Anna", "Lunch at one?"));
        wait(1000);

        View cards = find(lock(), v -> v instanceof MessageWorkSpaceView);
        TextView title = findText(cards, "Anna");
        assertNotNull(findText(cards, "Lunch at one?"));
        swipeRight(cards, ((MessageWorkSpaceView) cards).findContainingItemView(title));

        assertNull(lock());
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.MainActivity"),
                shadowOf(context).getNextStartedActivity().getComponent());
    }

    @Test
    public void aCardGoesWhenItsNotificationIsRemovedAndTheOthersStay() throws InterruptedException {
        messagingApp("com.viber.voip", "Viber");
        messagingApp("jp.naver.line.android", "LINE");
        new AppPrefs(context).putBoolean("NOTIFICATION_PREVIEW", true);
        startService();
        screen(Intent.ACTION_SCREEN_OFF);
        MusicNotificationListener listener = Robolectric.buildService(MusicNotificationListener.class).create().get();
        StatusBarNotification viber = notification("com.viber.voip", 3, "Ben", "On my way");
        listener.onNotificationPosted(viber);
        // The listener drops a notification posted within 500 ms of the one before.
        Thread.sleep(600);
        listener.onNotificationPosted(notification("jp.naver.line.android", 4, "Cleo", "See you"));
        wait(1000);
        View cards = find(lock(), v -> v instanceof MessageWorkSpaceView);
        assertNotNull(findText(cards, "Ben"));

        listener.onNotificationRemoved(viber);
        wait(1000);

        assertNull(findText(cards, "Ben"));
        assertNotNull(findText(cards, "See you"));
    }

    /** Opens the tools panel from the lock's shortcut and taps the tool. */
    private void fromTheToolsPanel(int tool) {
        startService();
        screen(Intent.ACTION_SCREEN_OFF);
        lock().findViewById(R.id.fl_shortcut_tools).performClick();
        idle();
        lock().findViewById(tool).performClick();
        wait(1000);
    }

    @Test
    public void theToolsPanelsShuffleWallpaperShowsOverTheLock() {
        fromTheToolsPanel(R.id.shuffle_wallpaper);

        assertNotNull(find(lock(), v -> v instanceof ShuffleWallpaperLayout));

        // An unlock with it open does not keep it from showing on the next lock.
        LockScreenManager.getInstance(context).dismissLockScreen();
        idle();
        screen(Intent.ACTION_SCREEN_OFF);
        lock().findViewById(R.id.fl_shortcut_tools).performClick();
        idle();
        // The panel drops a tap within 800 ms (wall clock) of its last one; the user comes back later.
        ReflectionHelpers.setStaticField(NotificationLayout.class, "lastClickTime", 0L);
        lock().findViewById(R.id.shuffle_wallpaper).performClick();
        wait(1000);
        assertNotNull(find(lock(), v -> v instanceof ShuffleWallpaperLayout));
    }

    @Test
    public void withAPinTheToolsPanelsShuffleWallpaperShowsOverTheLock() {
        settings().putInt("UNLOCK_STYLE", 2);
        new PasswordChecker(context).saveNumberPassword("2580");
        fromTheToolsPanel(R.id.shuffle_wallpaper);

        assertNotNull(find(lock(), v -> v instanceof ShuffleWallpaperLayout));
    }

    @Test
    public void theToolsPanelsCalculatorOpensTheCalculatorAndUnlocks() {
        LauncherApps.install(context, "com.android.calculator2", "Calculator");
        fromTheToolsPanel(R.id.tool_calculator);

        assertNull(lock());
        assertEquals(new ComponentName("com.android.calculator2", "com.android.calculator2.MainActivity"),
                shadowOf(context).getNextStartedActivity().getComponent());
    }

    @Test
    public void theTemperatureOfTheChosenCityShowsOnTheLock() throws Exception {
        // What the city screen of the weather settings keeps.
        BasedPrefs prefs = new BasedPrefs(context);
        prefs.putBoolean("WEATHER_AUTO_LOCATION", false);
        prefs.putString("WEATHER_CUSTOME_LOCATION_ID", "44418");
        prefs.putString("WEATHER_CUSTOME_LOCATION_NAME", "London");
        startService();
        screen(Intent.ACTION_SCREEN_OFF);

        // The fetch the lock service asked for on its start.
        Intent fetch = shadowOf(context).getNextStartedService();
        assertEquals(WeatherUpdateService.class.getName(), fetch.getComponent().getClassName());
        Robolectric.buildService(WeatherUpdateService.class, fetch).create().startCommand(0, 1);

        server.waitFor(() -> findText(lock(), "16\u00b0C") != null);
    }

    @Test
    public void newsFromTheServerShowOnTheLock() throws Exception {
        startService();
        screen(Intent.ACTION_SCREEN_OFF);

        server.waitFor(() -> findText(lock(), "New park opens by the river") != null
                && findText(lock(), "Clear skies for the weekend") != null);
    }

    @Test
    public void aBootAfterAShutdownShowsTheLockAtOnce() {
        context.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // The application's own start comes first.
        shadowOf(context).getNextStartedService();

        startService();

        assertNotNull(lock());
    }
}
