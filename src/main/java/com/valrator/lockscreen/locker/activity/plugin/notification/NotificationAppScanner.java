/*
 * Finds installed apps for the notification settings screens, either from a fixed list of package
 * names or from every app with a launcher activity. One shared instance holds the package manager,
 * a static excluded-package list filled at construction, and the results of the last scan.
 * startScan fills messagingApps on a background thread and hands it to the registered ScanListener
 * on the main thread. loadLauncherApps and loadIcons query launcher activities directly on the
 * caller's thread.
 */
package com.valrator.lockscreen.locker.activity.plugin.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.valrator.lockscreen.locker.activity.plugin.notification.data.AppInfo;
import com.valrator.lockscreen.locker.utils.LockerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NotificationAppScanner {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built scanner.
     */
    private static volatile NotificationAppScanner instance;
    private Context context;
    private PackageManager packageManager;
    private ApplicationInfo currentAppInfo;

    /**
     * Static and public, so it is shared by all code that reads it; it is filled by LockerUtils
     * when the one instance is built and is not refilled by any method here.
     */
    public static ArrayList<String> excludedPackages = new ArrayList<>();
    private ArrayList<AppInfo> messagingApps = new ArrayList<>();
    private ArrayList<String> messagingPackages = new ArrayList<>();

    /**
     * The first caller's context is kept for the life of the process; later calls ignore their
     * argument and get the same scanner.
     */
    public static NotificationAppScanner getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationAppScanner.class) {
                if (instance == null) {
                    instance = new NotificationAppScanner(context);
                }
            }
        }
        return instance;
    }

    private NotificationAppScanner(Context context) {
        this.context = context;
        packageManager = this.context.getPackageManager();
        LockerUtils.addExcludedPackages(NotificationAppScanner.excludedPackages, this.context);
    }

    /**
     * Clears first so that repeated scans do not add duplicate names; membership is later checked
     * with ArrayList.contains, a linear search per installed app.
     */
    private void fillMessagingPackages() {
        messagingPackages.clear();
        messagingPackages.add("com.facebook.orca");
        messagingPackages.add("com.facebook.katana");
        messagingPackages.add("com.instagram.android");
        messagingPackages.add("com.google.android.youtube");

        messagingPackages.add("com.whatsapp");
        messagingPackages.add("com.tencent.mm");
        messagingPackages.add("com.android.mms");

        messagingPackages.add("com.google.android.talk");
        messagingPackages.add("jp.naver.line.android");
        messagingPackages.add("com.snapchat.android");
        messagingPackages.add("com.google.android.apps.plus");
        messagingPackages.add("com.skype.raider");
        messagingPackages.add("org.telegram.messenger");
        messagingPackages.add("com.tinder");

        messagingPackages.add("kik.android");
        messagingPackages.add("com.sgiggle.production");
        messagingPackages.add("com.viber.voip");

        messagingPackages.add("com.imo.android.imoim");
        messagingPackages.add("com.sec.chaton");

        messagingPackages.add("com.bbm");
        messagingPackages.add("com.immomo.momom");

        messagingPackages.add("com.google.android.gm");
        messagingPackages.add("com.google.android.apps.inbox");
        messagingPackages.add("com.google.android.email");
        messagingPackages.add("com.yahoo.mobile.client.android.mail");
        messagingPackages.add("com.microsoft.office.outlook");
        messagingPackages.add("com.my.mail");
        messagingPackages.add("com.cloudmagic.mail");
        messagingPackages.add("com.mailboxapp");
        messagingPackages.add("com.aol.mobile.aolapp");

        messagingPackages.add("com.google.android.apps.photos");
        messagingPackages.add("com.dropbox.android");
        messagingPackages.add("com.microsoft.skydrive");
        messagingPackages.add("com.google.android.apps.docs");
        messagingPackages.add("com.box.android");
        messagingPackages.add("com.flyingottersoftware.mega");
        messagingPackages.add("nz.mega.android");
        messagingPackages.add("com.evernote");
        messagingPackages.add("com.microsoft.office.onenote");
        messagingPackages.add("com.google.android.keep");
        messagingPackages.add("com.socialnmobile.dictapps.notepad.color.note");
    }

    private void collectMessagingApps() {
        messagingApps.clear();
        fillMessagingPackages();

        // Goes through every installed application, not only those with a launcher activity, so a
        // listed package with no launcher entry is still found.
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo packageInfo : apps) {
            if (messagingPackages.contains(packageInfo.packageName)) {
                try {
                    // A package that disappears between the listing and this lookup throws, and
                    // the catch skips only that app while the rest of the scan goes on. Each app
                    // found here starts checked.
                    currentAppInfo = packageManager.getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA);

                    AppInfo app = new AppInfo();
                    app.pkgName = packageInfo.packageName;
                    app.label = packageManager.getApplicationLabel(currentAppInfo).toString();
                    app.icon = packageManager.getApplicationIcon(currentAppInfo);
                    app.checked = true;
                    messagingApps.add(app);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Adds one AppInfo per non-excluded launcher activity, so an app with two launcher activities
     * appears twice in otherApps. Labels and icons come from the ResolveInfo rather than from the
     * application info. The first exception ends the whole loop, and the lists keep only the apps
     * added before it.
     */
    public void loadLauncherApps(ArrayList<AppInfo> selectedApps, ArrayList<AppInfo> otherApps) {
        try {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);

            final List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(i, 0);
            for (ResolveInfo ri : availableActivities) {
                if (!excludedPackages.contains(ri.activityInfo.packageName)) {

                    currentAppInfo = packageManager.getApplicationInfo(ri.activityInfo.packageName, PackageManager.GET_META_DATA);

                    AppInfo app = new AppInfo();
                    app.pkgName = ri.activityInfo.packageName;
                    app.label = ri.loadLabel(packageManager).toString();
                    app.icon = ri.loadIcon(packageManager);

                    // Only apps whose new AppInfo already reports checked go to selectedApps;
                    // every app goes to otherApps either way.
                    if (app.checked) {
                        selectedApps.add(app);
                    }
                    otherApps.add(app);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds icons in the iteration order of the packages set, one per matching launcher activity. A
     * package with two launcher activities gives two icons, and an excluded or unknown package
     * gives none. An exception keeps the icons added so far.
     */
    public void loadIcons(List<Drawable> out, Set<String> packages) {
        out.clear();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            final List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(intent, 0);
            for (String pkg : packages) {
                for (ResolveInfo ri : availableActivities) {
                    if (!excludedPackages.contains(ri.activityInfo.packageName)) {
                        if (ri.activityInfo.packageName.equals(pkg)) {
                            out.add(ri.loadIcon(packageManager));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the shared thread pool instead of AsyncTask's default serial executor, so a new scan
     * does not wait behind other tasks.
     */
    public void startScan() {
        new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class ScanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (listener != null) {
                listener.onScanStarted();
            }
        }

        @Override
        protected Void doInBackground(Void... param) {

            collectMessagingApps();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (listener != null) {
                // Passes the scanner's own list, which the next scan clears and refills.
                listener.onAppsLoaded(messagingApps);
            }
        }

    }

    private ScanListener listener;

    /**
     * Only one listener is kept: setting a new one replaces the old, and null stops the callbacks.
     */
    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public interface ScanListener {

        void onScanStarted();

        void onAppsLoaded(ArrayList<AppInfo> scannedApps);
    }

}
