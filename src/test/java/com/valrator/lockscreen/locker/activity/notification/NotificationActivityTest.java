package com.valrator.lockscreen.locker.activity.notification;

import static com.valrator.lockscreen.locker.testing.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.notification.AppTabFragment;
import com.valrator.lockscreen.locker.activity.plugin.notification.MessageTabFragment;
import com.valrator.lockscreen.locker.activity.plugin.notification.NotificationTabActivity;
import com.valrator.lockscreen.locker.activity.plugin.notification.data.AppInfo;
import com.valrator.lockscreen.locker.activity.plugin.notification.data.NotificationDao;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.testing.LauncherApps;
import com.valrator.lockscreen.locker.testing.PluginsPage;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    private static void showTab(NotificationTabActivity picker, int page) {
        ((ViewPager) picker.findViewById(R.id.pager)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapApp(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(((AppInfo) list.getAdapter().getItem(i)).label)) {
                PluginsPage.tapCell(list, i, R.id.app_action_layout);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void appsPickedForNotificationsAreKeptForTheLockScreenAndShownAsIcons() throws Exception {
        LauncherApps.install(context, "com.example.mail", "Mail");
        LauncherApps.install(context, "com.example.chat", "Chat");
        LauncherApps.install(context, "com.example.news", "News");
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                context.getPackageName() + "/.service.LockNotificationListener");
        Intent intent = PluginsPage.tap(R.id.img_notify);
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        NotificationActivity settings = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        LinearLayout icons = (LinearLayout) settings.findViewById(R.id.select_show_message_apps);
        assertEquals(0, icons.getChildCount());

        settings.findViewById(R.id.tip_message_application).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(NotificationTabActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(49, request.requestCode);
        NotificationTabActivity picker = Robolectric.buildActivity(NotificationTabActivity.class, request.intent).setup().get();
        ListView messages = null;
        ListView apps = null;
        for (Fragment tab : picker.getSupportFragmentManager().getFragments()) {
            if (tab instanceof AppTabFragment) {
                apps = ((AppTabFragment) tab).getListView();
            } else if (tab instanceof MessageTabFragment) {
                messages = ((MessageTabFragment) tab).getListView();
            }
        }
        LauncherApps.waitForRows(apps);
        List<AppInfo> shown = new ArrayList<>();
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            shown.add((AppInfo) apps.getAdapter().getItem(i));
        }
        showTab(picker, 1);
        for (int i = shown.size() - 1; i >= 0; i--) {
            tapApp(apps, shown.get(i).label);
        }
        showTab(picker, 0);
        tapApp(messages, shown.get(2).label);
        showTab(picker, 1);
        // The first app in the list stays picked: a second tap adds nothing.
        tapApp(apps, shown.get(0).label);
        picker.findViewById(R.id.positive_button).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The lock screen service lets through the notifications of these packages.
        ArrayList<String> kept = new ArrayList<>();
        NotificationDao.getInstance(context).loadPackageNames(kept);
        assertEquals(Arrays.asList(shown.get(1).pkgName, shown.get(0).pkgName), kept);
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(2, icons.getChildCount());
    }

    @Test
    public void grantingAccessTurnsPreviewOnAndKeepsTheInstalledMessagingApps() throws Exception {
        LauncherApps.install(context, "com.whatsapp", "WhatsApp");
        LauncherApps.install(context, "com.viber.voip", "Viber");
        LauncherApps.install(context, "com.example.notes", "Notes");
        NotificationActivity settings = Robolectric.buildActivity(NotificationActivity.class,
                PluginsPage.tap(R.id.img_notify)).setup().get();

        // Without notification access the screen asks for it first.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult access = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(33, access.requestCode);
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                context.getPackageName() + "/.service.LockNotificationListener");
        shadowOf(settings).receiveResult(access.intent, Activity.RESULT_CANCELED, null);

        AppPrefs prefs = new AppPrefs(context);
        assertTrue(prefs.getBoolean("NOTIFICATION_PREVIEW", false));
        assertTrue(prefs.getBoolean("WAKE_LOCK", false));
        assertTrue(((SwitchButton) settings.findViewById(R.id.enable_notification_preview)).isChecked());
        assertTrue(((SwitchButton) settings.findViewById(R.id.wake_lock)).isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.wake_lock_layout).getVisibility());
        ShadowActivity.IntentForResult scan = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ShowNotificationActivity.class.getName(), scan.intent.getComponent().getClassName());
        ShowNotificationActivity found = Robolectric.buildActivity(ShowNotificationActivity.class, scan.intent).setup().get();
        final Button keep = (Button) found.findViewById(R.id.button_protect_app);
        waitFor(keep::hasOnClickListeners);
        keep.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));

        ArrayList<String> kept = new ArrayList<>();
        NotificationDao.getInstance(context).loadPackageNames(kept);
        assertEquals(new HashSet<>(Arrays.asList("com.whatsapp", "com.viber.voip")), new HashSet<>(kept));
        assertEquals(NotificationTabActivity.class.getName(),
                shadowOf(found).getNextStartedActivity().getComponent().getClassName());
        assertTrue(found.isFinishing());
    }
}
