/*
 * Main app-lock screen with two tabs, one for locked apps and one for apps not yet locked, filled
 * from the firstList and secondList held by TabbedListActivity. onCreate creates the two fragments
 * and starts a background RefreshTask. saveWallpaperSettings gathers the launcher apps through
 * AppListManager and posts them to both fragments on the handler. onConfirm rebuilds the lock
 * repository from the first tab and restarts ApplockService if it is running. A toolbar switch
 * starts or stops that service and stores APPLOCK_START, and onResume closes the screen when usage
 * access is missing.
 */
package com.valrator.lockscreen.locker.activity.applock;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.applock.data.AppItem;
import com.valrator.lockscreen.locker.activity.applock.data.AppLockRepository;
import com.valrator.lockscreen.locker.activity.plugin.TabbedListActivity;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.service.ApplockService;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.utils.TopActivityUtils;
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

import java.util.ArrayList;

public class ApplockTabActivity extends TabbedListActivity<AppItem> {
    private SharedPrefStore settingsStore;
    private AppLockRepository lockDb;
    private AppListManager applockPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_tbbutton);
        lockDb = AppLockRepository.getInstance(LockerApplication.getInstance());
        settingsStore = SharedPrefStore.getInstance(LockerApplication.getInstance());
        applockPresenter = AppListManager.getInstance(LockerApplication.getInstance());
        firstFragment = AppLockFragment.newInstance();
        secondFragment = ApplockListFragment.newInstance();
        setupTabs(firstFragment, secondFragment, new int[]{R.string.applock_encrypted,
                R.string.applock_unencrypted});
        new Thread(new RefreshTask(this)).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen only when both usage-stats access and the TOPACTIVITY_PERMISSIONS flag
        // are missing. In that case the service is stopped and APPLOCK_START is cleared, so the
        // switch reads as off next time.
        if (!(TopActivityUtils.hasUsagePermission(this) || settingsStore.getBoolean("TOPACTIVITY_PERMISSIONS"))) {
            toggleService(false);
            settingsStore.putBoolean("APPLOCK_START", false);
            ToastUtils.showToast(this, R.string.permission_error);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.plugin_menu, menu);
        MenuItem pluginItem = menu.findItem(R.id.plugin_item);
        pluginItem.setActionView(R.layout.view_plugin_menu);
        TextView name = (TextView) pluginItem.getActionView().findViewById(
                R.id.tv_plugin_switch);
        name.setText(R.string.applock);
        SwitchButton sbtn = (SwitchButton) pluginItem.getActionView()
                .findViewById(R.id.sbtn_plugin_switch);
        // The listener is attached before setChecked below, so restoring the saved state can
        // trigger it too, which starts or stops the service and rewrites the same flag.
        sbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                toggleService(isChecked);
                settingsStore.putBoolean("APPLOCK_START", isChecked);
            }
        });
        sbtn.setChecked(settingsStore.getBoolean("APPLOCK_START"));
        return true;
    }

    private void toggleService(boolean check) {
        // startService on a running service only delivers another start command, and stopService
        // on a stopped service has no effect, so toggling to the same state repeatedly does no
        // harm.
        if (check) {
            Intent service = new Intent(this, ApplockService.class);
            this.startService(service);
        } else {
            Intent service = new Intent(this, ApplockService.class);
            this.stopService(service);
        }
    }

    @Override
    public void saveWallpaperSettings() {
        super.saveWallpaperSettings();
        try {
            final ArrayList<AppItem> apps = new ArrayList<>();
            final ArrayList<AppItem> hiddenApps = new ArrayList<>();
            // Fills the two lists passed in; the first feeds firstFragment on the
            // applock_encrypted tab and the second feeds secondFragment.
            applockPresenter.collectLauncherApps(apps, hiddenApps);
            // firstList and secondList are replaced inside the posted runnable rather than on the
            // calling thread, and each fragment then reloads from its list.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    firstList.clear();
                    firstList.addAll(apps);
                    secondList.clear();
                    secondList.addAll(hiddenApps);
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
        // The repository is rebuilt from scratch from the first tab, storing each item's package name.
        lockDb.clearAll();
        // The repository is cleared first, so any app not in the first tab is no longer stored
        // after confirming.
        for (int i = 0; i < firstList.size(); i++) {
            AppItem app = firstList.get(i);
            lockDb.addPackage(app.packageName);
        }
        // Only a running service gets a fresh start command; a stopped service stays stopped.
        if (LockerUtils.isServiceRunning(this, ApplockService.class)) {
            Intent applock = new Intent(this, ApplockService.class);
            startService(applock);
        }
        finish();
    }
}
