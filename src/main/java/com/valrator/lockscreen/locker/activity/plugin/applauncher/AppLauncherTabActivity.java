/*
 * Lets the user pick up to eight apps for the lock screen launcher across two tabs: the apps
 * already chosen and every launchable app. Loading reads the ranked package names from
 * AppLauncherDao, marks the matching entries of the full app list as selected and sorts them by
 * that rank. It then hands both lists to the fragments on the handler's thread. Confirming wipes
 * the table, writes the selected list back with descending weights, sets a preference flag,
 * broadcasts a change and closes the screen.
 */
package com.valrator.lockscreen.locker.activity.plugin.applauncher;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.TabbedListActivity;
import com.valrator.lockscreen.locker.activity.plugin.applauncher.cache.AppLauncherDao;
import com.valrator.lockscreen.locker.activity.plugin.applauncher.cache.AppLauncherItem;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.utils.LockerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AppLauncherTabActivity extends TabbedListActivity<AppLauncherItem> {
    private AppLauncherDao coverStore;
    /**
     * Reused buffers filled by loadTopPackages, which clears both first; launchOrder maps a
     * package name to its 1-based rank in the query result.
     */
    private ArrayList<String> pkgNames = new ArrayList<>();
    private HashMap<String, Long> launchOrder = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_tbbutton);

        coverStore = AppLauncherDao.getInstance(this);

        firstFragment = SelectedAppsFragment.create();
        secondFragment = PickAppsFragment.create();

        int[] itemlabels = { R.string.app_launcher, R.string.app_local };
        this.setupTabs(firstFragment, secondFragment, itemlabels);


        new Thread(new TabbedListActivity.RefreshTask(this)).start();
    }

    @Override
    public void saveWallpaperSettings(){

        super.saveWallpaperSettings();
        try {
            coverStore.loadTopPackages(pkgNames, launchOrder);
            final ArrayList<AppLauncherItem> selected = new ArrayList<>();
            final ArrayList<AppLauncherItem> all = new ArrayList<>();
            LockerUtils.loadLauncherApps(getApplicationContext(), all);
            for (int j1 = 0; j1 < all.size(); j1++) {
                AppLauncherItem temp = all.get(j1);
                // Selected items are the same objects held in all, so the selected flag set here
                // also shows in the second tab's list.
                if (pkgNames.contains(temp.pkgName)) {
                    temp.selected = true;
                    // The contains check guarantees a mapping exists, so the stored Long unboxes
                    // to a real rank.
                    temp.order = launchOrder.get(temp.pkgName);
                    selected.add(temp);
                }
            }
            // Rank 1 is the highest-weight row, so sorting by ascending order restores the stored
            // ranking: ranks 3, 1, 2 become 1, 2, 3.
            Collections.sort(selected, AppLauncherItem.BY_ORDER);

            // The shared lists and the fragments are changed only inside this runnable, on the
            // handler's thread, while the loading above runs on the caller's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    firstList.clear();
                    firstList.addAll(selected);
                    secondList.clear();
                    secondList.addAll(all);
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
        new AppPrefs(this).putBoolean("MANU_INIT_APPS", true);
        coverStore.deleteAll();
        ArrayList<ContentValues> valuesList = new ArrayList<>();
        for (int i = 0; i < firstList.size(); i++) {
            AppLauncherItem temp = firstList.get(i);
            // Weights count down from 10 for the first entry, so with the pick tab's cap of 8 the
            // last gets 3, and the DAO's weight DESC order reads them back in this same order.
            valuesList.add(coverStore.toValues(temp, 10 - i));
        }
        coverStore.insertAll(valuesList);
        sendBroadcast(new Intent("ACTION_CHANGE_APP"));
        finish();
    }

}
