package com.valrator.lockscreen.locker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServerRule;

/**
 * Starts the program under Robolectric, its host, the way Android starts it (README, "Run"). It
 * is not a test, and its name keeps it out of a plain `mvn test`. It plays only Android's part:
 * the stand-in server answers for the app's servers; Robolectric creates the application class
 * that the manifest names; the manifest's launcher activity is started; every activity and
 * service the app then starts is started in turn, as the system would. Each screen shown is
 * printed (its visible texts and the ids of its views) and drawn into a PNG in target/.
 * With -Dlocker.lock=true it then does what a user does on a device (allow the overlay, give
 * notification access, turn the locker on in the app), switches the screen off and on, and
 * prints and draws the lock screen the app puts over everything.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartLocker {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> current;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Bitmap frame;

    @Test
    public void start() throws Exception {
        System.out.println("application: " + app.getClass().getName());
        startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        runFor(500);
        show(current.get(), null, "target/locker-splash.png");
        // The splash stays for 2 s, then starts the main screen.
        runFor(2000);
        runFor(3000);
        Activity main = current.get();
        show(main, null, "target/locker-main.png");

        // The toolbar's menu button slides the side menu in; a tap beside it slides it out.
        System.out.println("user: taps the menu button");
        ((Toolbar) main.findViewById(id("toolbar"))).getChildAt(navigationButton(main)).performClick();
        runFor(1000);
        show(main, main.findViewById(id("navigation_drawer")), "target/locker-menu.png");
        System.out.println("user: taps beside the side menu");
        View window = main.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, window.getWidth() - 10, window.getHeight() / 2, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, window.getWidth() - 10, window.getHeight() / 2, 0));
        runFor(1000);

        if (Boolean.getBoolean("locker.lock")) {
            lock(main);
        }
    }

    private void lock(Activity main) throws Exception {
        // The user allows the overlay and gives the app's notification listener access in the
        // system settings.
        ShadowSettings.setCanDrawOverlays(true);
        List<ResolveInfo> listeners = app.getPackageManager().queryIntentServices(
                new Intent("android.service.notification.NotificationListenerService").setPackage(app.getPackageName()), 0);
        StringBuilder granted = new StringBuilder();
        for (ResolveInfo info : listeners) {
            granted.append(granted.length() == 0 ? "" : ":")
                    .append(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name).flattenToString());
        }
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", granted.toString());
        System.out.println("user: allowed the overlay; gave notification access to " + granted);

        // ... and turns the locker on with the switch at the top of the Styles page.
        System.out.println("user: taps \"" + ((TextView) main.findViewById(id("tv_content"))).getText() + "\"");
        ((View) main.findViewById(id("sbtn_active_locker")).getParent()).performClick();
        runFor(1000);

        System.out.println("screen off");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        runFor(1000);
        System.out.println("screen on");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        runFor(3000);

        boolean shown = false;
        for (View window : windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if (params.type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                show("lock screen overlay (window type " + params.type + ")", window, window, "target/locker-lock.png");
                shown = true;
            }
        }
        if (!shown) {
            System.out.println("no lock screen overlay is shown");
        }
    }

    /** Runs the main thread for ms of the device clock, starting what the app asks to start. */
    private void runFor(long ms) throws Exception {
        for (long done = 0; done < ms; done += 100) {
            // in step with real time, in which the network answers on other threads
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            startRequested();
            frame();
        }
    }

    /** The display: draws every window the app shows, which also runs their animations. */
    private void frame() {
        for (View window : windows()) {
            if (window.isAttachedToWindow() && window.getWidth() > 0 && window.getHeight() > 0) {
                if (frame == null || frame.getWidth() != window.getWidth() || frame.getHeight() != window.getHeight()) {
                    frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                }
                window.draw(new Canvas(frame));
            }
        }
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private void startRequested() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(className(intent));
            if (service != null) {
                System.out.println("host: stops service " + className(intent));
                service.destroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            startActivity(intent);
        }
    }

    private String className(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            return info == null || !app.getPackageName().equals(info.activityInfo.packageName)
                    ? null : info.activityInfo.name;
        }
        return app.getPackageName().equals(component.getPackageName()) ? component.getClassName() : null;
    }

    private void startActivity(Intent intent) throws Exception {
        String name = className(intent);
        if (name == null) {
            System.out.println("host: no app here for " + intent);
            return;
        }
        System.out.println("host: starts activity " + name);
        ActivityController<? extends Activity> previous = current;
        current = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent);
        if (previous != null) {
            previous.pause();
        }
        current.setup().visible();
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
    }

    private void startService(Intent intent) throws Exception {
        String name = className(intent);
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            System.out.println("host: starts service " + name);
            service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, service);
        }
        service.withIntent(intent).startCommand(0, 1);
    }

    private int navigationButton(Activity main) {
        Toolbar toolbar = (Toolbar) main.findViewById(id("toolbar"));
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return i;
            }
        }
        return -1;
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private void show(Activity activity, View part, String png) throws Exception {
        View window = activity.getWindow().getDecorView();
        show(activity.getClass().getSimpleName() + (part == null ? "" : ", " + name(part)),
                part == null ? window : part, window, png);
    }

    /** Prints the visible texts and view ids of part and draws the whole window into png. */
    private void show(String title, View part, View window, String png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        System.out.println();
        System.out.println("=== " + title + " (" + window.getWidth() + "x" + window.getHeight() + " px, drawn in " + png + ")");
        print(part, "");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println();
    }

    private String name(View view) {
        try {
            return view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String id = name(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
        if (id.length() > 0 || text.length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id
                    + (text.length() > 0 ? " \"" + text + "\"" : ""));
            indent = indent + "  ";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
