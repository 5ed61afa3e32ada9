/*
 * Builds lists of installed apps for the app-lock screens from one shared instance. Construction
 * fills the static exclusion list with this package, a separate app-lock package, installer
 * packages and whatever apps answer the home-screen intent. collectLauncherApps uses that list to
 * filter launcher activities into a caller-supplied full list and a locked sublist, marking items
 * locked from the repository's stored package names. Separately, loadAppsAsync runs a background
 * task that gathers installed apps matching a fixed package allowlist, all marked locked, and
 * hands them to the registered listener. The appInfo field and the installedApps list are shared
 * across these calls.
 */
package com.valrator.lockscreen.locker.activity.applock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.valrator.lockscreen.locker.activity.applock.data.AppItem;
import com.valrator.lockscreen.locker.activity.applock.data.AppLockRepository;

import java.util.ArrayList;
import java.util.List;

public class AppListManager
{
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile AppListManager instance = null;

    private Context context;
    private PackageManager packageManager;
    private AppLockRepository lockedAppStore;
    /**
     * Snapshot of the repository's locked package names, replaced at the start of each
     * collectLauncherApps call.
     */
    private ArrayList<String> lockedPackages = new ArrayList<>();
    // Packages never offered for locking: this app, the standalone app lock, installers and launchers
    public static ArrayList<String> excludedPackages = new ArrayList<>();
    /**
     * Result of the last background load. loadSocialApps clears and refills it, and the same list
     * object, not a copy, is handed to the listener.
     */
    private ArrayList<AppItem> installedApps = new ArrayList<>();

    private ApplicationInfo appInfo;
    /**
     * Fixed allowlist consulted by loadSocialApps and rebuilt on each load.
     */
    private ArrayList<String> socialPackages = new ArrayList<>();

    private AppListListener listener;

    /**
     * Returns the single shared instance and creates it on first use. Only the first caller's
     * context is kept, and contexts passed later are ignored. The second null check inside the
     * lock stops two threads that both saw null from each building an instance.
     */
    public static AppListManager getInstance(final Context context)
    {
        if (instance == null)
        {
            synchronized (AppListManager.class)
            {
                if (instance == null)
                {
                    instance = new AppListManager(context);
                }
            }
        }

        return instance;
    }

    private AppListManager(Context context)
    {
        this.context = context;
        this.packageManager = this.context.getPackageManager();
        lockedAppStore = AppLockRepository.getInstance(this.context);

        // Exclusions must exist before collectLauncherApps filters against them, so they are
        // filled during construction.
        initExcludedPackages();
    }

    private void fillSocialPackages()
    {
        // Clearing first keeps repeated loads from stacking duplicate entries.
        socialPackages.clear();

        socialPackages.add("com.facebook.orca");
        socialPackages.add("com.facebook.katana");
        socialPackages.add("com.instagram.android");
        socialPackages.add("com.google.android.youtube");
        socialPackages.add("com.whatsapp");
        socialPackages.add("com.tencent.mm");
        socialPackages.add("com.android.mms");
        socialPackages.add("com.google.android.talk");
        socialPackages.add("jp.naver.line.android");
        socialPackages.add("com.snapchat.android");
        socialPackages.add("com.google.android.apps.plus");
        socialPackages.add("com.skype.raider");
        socialPackages.add("org.telegram.messenger");
        socialPackages.add("com.tinder");
        socialPackages.add("kik.android");
        socialPackages.add("com.sgiggle.production");

        socialPackages.add("com.viber.voip");
        socialPackages.add("com.imo.android.imoim");
        socialPackages.add("com.sec.chaton");
        socialPackages.add("com.bbm");
        socialPackages.add("com.immomo.momom");

        socialPackages.add("com.google.android.gm");
        socialPackages.add("com.google.android.apps.inbox");
        socialPackages.add("com.google.android.email");
        socialPackages.add("com.yahoo.mobile.client.android.mail");
        socialPackages.add("com.microsoft.office.outlook");
        socialPackages.add("com.my.mail");
        socialPackages.add("com.cloudmagic.mail");
        socialPackages.add("com.mailboxapp");
        socialPackages.add("com.aol.mobile.aolapp");

        socialPackages.add("com.google.android.apps.photos");
        socialPackages.add("com.dropbox.android");
        socialPackages.add("com.microsoft.skydrive");
        socialPackages.add("com.google.android.apps.docs");
        socialPackages.add("com.box.android");
        socialPackages.add("com.flyingottersoftware.mega");
        socialPackages.add("nz.mega.android");

        socialPackages.add("com.evernote");
        socialPackages.add("com.microsoft.office.onenote");
        socialPackages.add("com.google.android.keep");
        socialPackages.add("com.socialnmobile.dictapps.notepad.color.note");
    }

    /**
     * Runs on LoadAppsTask's background thread. It walks every installed application and keeps
     * only those whose package is in the allowlist, so the result follows the package manager's
     * order, not the allowlist's. Every kept item starts locked. A package that throws while its
     * info, label or icon is read is skipped, and the loop carries on.
     */
    private void loadSocialApps()
    {
        installedApps.clear();

        fillSocialPackages();

        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages)
        {
            if (socialPackages.contains(packageInfo.packageName))
            {
                try
                {
                    // Fetches the info with metadata into the shared appInfo field, which the
                    // label and icon calls then read.
                    appInfo = packageManager.getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA);

                    AppItem appItem = new AppItem();
                    appItem.packageName = packageInfo.packageName;
                    // getApplicationLabel returns a CharSequence, which may be styled text, so it is
                    // converted to a plain String.
                    appItem.appName = packageManager.getApplicationLabel(appInfo).toString();
                    appItem.icon = packageManager.getApplicationIcon(appInfo);
                    appItem.locked = true;
                    installedApps.add(appItem);
                }
                catch (final Exception ignore)
                {
                }
            }
        }
    }

    /**
     * Appends to the two caller-owned lists without clearing them. Every item goes into allList,
     * and locked ones also go into lockedList, so the same AppItem object sits in both. Entries
     * are made per launcher activity, so a package with two launcher activities yields two items.
     * Any exception ends the whole scan and leaves both lists with whatever was added so far.
     */
    public void collectLauncherApps(ArrayList<AppItem> lockedList, ArrayList<AppItem> allList)
    {
        // Read fresh on each call so that locks saved since the last scan are reflected.
        lockedPackages = lockedAppStore.getLockedPackages();

        try
        {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(i, 0);

            for (final ResolveInfo info : availableActivities)
            {
                if (!excludedPackages.contains(info.activityInfo.packageName))
                {
                    appInfo = packageManager.getApplicationInfo(info.activityInfo.packageName, PackageManager.GET_META_DATA);

                    AppItem appItem = new AppItem();
                    if (lockedPackages.contains(info.activityInfo.packageName))
                    {
                        appItem.locked = true;
                    }
                    else
                    {
                        appItem.locked = false;
                    }

                    appItem.packageName = info.activityInfo.packageName;
                    // Label and icon come from the resolved activity, so they can differ from the
                    // application-level label used in loadSocialApps.
                    appItem.appName = info.loadLabel(packageManager).toString();
                    appItem.icon = info.loadIcon(packageManager);

                    if (appItem.locked)
                    {
                        lockedList.add(appItem);
                    }
                    allList.add(appItem);
                }
            }
        }
        catch (final Exception e)
        {

        }
    }

    /**
     * Home-category activities are queried so that any app acting as the home screen is never
     * offered for locking.
     */
    public void initExcludedPackages()
    {
        excludedPackages.add(context.getPackageName());
        excludedPackages.add("com.diy.applock");
        excludedPackages.add("com.android.packageinstaller");
        excludedPackages.add("com.google.android.packageinstaller");

        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> appsList = pm != null ? pm.queryIntentActivities(homeIntent, 0) : null;
        for (final ResolveInfo resolveInfo : appsList) {
            excludedPackages.add(resolveInfo.activityInfo.packageName);
        }
    }

    /**
     * Each call starts a new, independent task on the shared thread pool rather than the default
     * serial executor, so it does not queue behind other AsyncTasks.
     */
    public void loadAppsAsync()
    {
        new LoadAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The listener field is read at each callback, so a listener set or replaced while a load runs
     * is the one notified.
     */
    public void setListener(AppListListener listener)
    {
        this.listener = listener;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a pool thread, so
     * both listener callbacks arrive on the UI thread.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void>
    {
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (listener != null)
            {
                listener.onLoadStarted();
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            loadSocialApps();

            return null;
        }

        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            if (listener != null)
            {
                listener.onAppsLoaded(installedApps);
            }
        }
    }

    /**
     * onLoadStarted fires before the background work begins, and onAppsLoaded fires with the
     * filled list once it ends.
     */
    public interface AppListListener
    {
        void onLoadStarted();

        void onAppsLoaded(ArrayList<AppItem> resultList);
    }
}
