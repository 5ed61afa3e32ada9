/*
 * Hosts the two notification tabs. The first tab lists apps chosen for notifications and the
 * second lists all launcher apps. saveWallpaperSettings rebuilds both lists from the stored
 * selection and the launcher scan and pushes them to the fragments through the handler. onConfirm
 * writes the first list back to the store, broadcasts the change and closes with RESULT_OK.
 */
package com.valrator.lockscreen.locker.activity.plugin.notification;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.notification.NotificationActivity;
import com.valrator.lockscreen.locker.activity.plugin.TabbedListActivity;
import com.valrator.lockscreen.locker.activity.plugin.notification.data.AppInfo;
import com.valrator.lockscreen.locker.activity.plugin.notification.data.NotificationDao;
import com.valrator.lockscreen.locker.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class NotificationTabActivity extends TabbedListActivity<AppInfo> {

    public PackageManager packageManager;
    private NotificationAppScanner scanner;
    private NotificationDao store;

    private ArrayList<String> selectedPackages = new ArrayList<>();
    private HashMap<String, Long> selectedTimes = new HashMap<>();
    private AppPrefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_tbbutton);

        packageManager = getApplicationContext().getPackageManager();
        prefs = new AppPrefs(getApplicationContext());
        // The scanner singleton is created with the application object, so it holds no reference
        // to this activity.
        scanner = NotificationAppScanner.getInstance(LockerApplication.getInstance());
        store = NotificationDao.getInstance(getApplicationContext());

        firstFragment = MessageTabFragment.create();
        secondFragment = AppTabFragment.create();
        setupTabs(firstFragment, secondFragment, new int[]{R.string.message_list, R.string.app_local});

        new Thread(new RefreshTask(this)).start();
    }

    @Override
    public void saveWallpaperSettings() {
        super.saveWallpaperSettings();
        
        try {
            store.loadPackageNamesWithIds(selectedPackages, selectedTimes);
            final ArrayList<AppInfo> selectedApps = new ArrayList<>();
            final ArrayList<AppInfo> otherApps = new ArrayList<>();
            
            scanner.loadLauncherApps(selectedApps, otherApps);
            
            // Launcher apps already stored are marked and moved to the first list with their saved time
            if (selectedPackages.size() > 0) {
                // A stored app is the same AppInfo object in both lists, so a checked flag changed
                // through one tab is seen by the other. Example: stored packages {a} with time 5
                // and launcher apps a and b give a first list of [a] with postTime 5 and a second
                // list of [a, b], with a checked in both.
                for (int i = 0; i < otherApps.size(); i++) {
                    AppInfo app = otherApps.get(i);
                    if (!TextUtils.isEmpty(app.pkgName)) {
                        if (selectedPackages.contains(app.pkgName)) {
                            app.checked = true;
                            app.postTime = selectedTimes.get(app.pkgName);
                            selectedApps.add(app);
                        }
                    }
                }
                // With a stored selection the first list uses AppInfo's natural ordering; without
                // one it is sorted by label. The second list is always sorted by time.
                Collections.sort(selectedApps);
                Collections.sort(otherApps, AppInfo.BY_TIME);
            } else {
                Collections.sort(selectedApps, AppInfo.BY_LABEL);
                Collections.sort(otherApps, AppInfo.BY_TIME);
            }

            // List changes and fragment updates run on the handler's thread instead of the
            // caller's, and they replace both lists' contents in place.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    firstList.clear();
                    firstList.addAll(selectedApps);
                    
                    secondList.clear();
                    secondList.addAll(otherApps);
                    
                    firstFragment.onDataLoaded(firstList);
                    secondFragment.onDataLoaded(secondList);

                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfirm() {
        super.onConfirm();

        // Clearing before the insert makes the store hold exactly the first list; an empty first
        // list leaves it empty.
        store.clearAll();
        ArrayList<ContentValues> cv = new ArrayList<>();
        for (int i = 0; i < firstList.size(); i++) {
            cv.add(store.toContentValues(firstList.get(i)));
        }
        store.insertAll(cv);

        sendBroadcast(new Intent("ACTION_CHANGE_APP"));

        Intent returnIntent = new Intent(this, NotificationActivity.class);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

}
