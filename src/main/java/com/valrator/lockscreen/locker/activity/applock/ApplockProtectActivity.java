/*
 * Lets the user pick which installed apps to protect before app lock starts. onCreate opens the
 * stores and asks the shared AppListManager singleton to load apps in the background, registering
 * this activity as its listener. onAppsLoaded then builds the list and wires up the protect
 * button, and onClick and onSelectionChanged rely on the appAdapter it creates. Pressing protect
 * stores each selected package in AppLockRepository, sets the APPLOCK_START flag, and after a
 * short delay opens ApplockTabActivity and finishes.
 */
package com.valrator.lockscreen.locker.activity.applock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.activity.applock.adapter.ProtectAdapter;
import com.valrator.lockscreen.locker.activity.applock.data.AppItem;
import com.valrator.lockscreen.locker.activity.applock.data.AppLockRepository;
import com.valrator.lockscreen.locker.activity.plugin.notification.data.NotificationDao;

import java.util.ArrayList;

public class ApplockProtectActivity extends BaseLockActivity2 implements
		View.OnClickListener, ProtectAdapter.SelectionChangeListener, AppListManager.AppListListener {
	/**
	 * Last count from countSelectedApps, kept in step with the button label.
	 */
	private int selectedCount;
	private NotificationDao notificationStore;
	private RecyclerView appList;
	private AppListManager applockPresenter;
	private ProtectAdapter appAdapter;
	private boolean fromNotification;
	private AppLockRepository applockStore;
	private Button protectButton;
	private int protectedCount = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applock_protect);
		Intent intent = getIntent();
		if (intent != null) {
			// This extra decides which stores get opened below: the notification path also gets a
			// NotificationDao, and both paths get the AppLockRepository that onClick
			// writes to.
			fromNotification = intent.getBooleanExtra("TYPE_NOTIFICATION", false);
		}
		protectedCount = 0;
		appList = (RecyclerView) this.findViewById(R.id.recycler_protect_listapp);
		protectButton = (Button) this.findViewById(R.id.button_protect_app);
		if (fromNotification) {
			notificationStore = NotificationDao.getInstance(LockerApplication.getInstance());
			applockStore = AppLockRepository.getInstance(LockerApplication.getInstance());
			applockPresenter = AppListManager.getInstance(LockerApplication.getInstance());
			applockPresenter.loadAppsAsync();
			applockPresenter.setListener(this);

		} else {
			applockPresenter = AppListManager.getInstance(LockerApplication.getInstance());
			applockPresenter.loadAppsAsync();
			applockPresenter.setListener(this);
			applockStore = AppLockRepository.getInstance(LockerApplication.getInstance());

		}


	}

	@Override
	public void onLoadStarted() {

	}

	@Override
	public void onAppsLoaded(ArrayList<AppItem> apps) {
		// The label starts with the size of the whole loaded list; onSelectionChanged later
		// replaces it with the number of locked items.
		String buttonText = getString(R.string.button_protect, apps.size());
		protectButton.setText(buttonText);
		appAdapter = new ProtectAdapter(this, apps);
		appAdapter.setChangeListener(this);
		appList.setHasFixedSize(true);
		appList.setAdapter(appAdapter);
		appList.setLayoutManager(new LinearLayoutManager(this));
		// The click listener is attached only after loading, so a press can never reach onClick
		// before appAdapter exists.
		protectButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_protect_app:
				// The button is disabled first, so a second tap during the delay below cannot run
				// the storing loop again.
				protectButton.setEnabled(false);
				ArrayList<AppItem> apps = appAdapter.getItems();
				for (int i = 0; i < apps.size(); i++) {
					AppItem appItem = apps.get(i);
					// Items with an empty package name are neither stored nor counted.
					if (appItem.locked && !TextUtils.isEmpty(appItem.packageName)) {
						applockStore.addPackage(appItem.packageName);
						protectedCount++;
					}
				}
				// APPLOCK_START is the same key that ApplockTabActivity's service switch reads and
				// writes.
				unlockStyleStore.putBoolean("APPLOCK_START", true);

				// Opens the tab screen 150 ms later and then finishes this activity, so pressing
				// back there does not return to the picker.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(ApplockProtectActivity.this, ApplockTabActivity.class);
						startActivity(intent);
						finish();
					}
				}, 150);
				break;
		}
	}

	@Override
	public void onSelectionChanged() {
		selectedCount = countSelectedApps();
		String buttonText = getString(R.string.button_protect, selectedCount);
		protectButton.setText(buttonText);
	}

	/**
	 * Counts every locked item, empty list gives 0. Unlike onClick it ignores the package name, so the
	 * button can show more than get stored.
	 */
	private int countSelectedApps() {
		int result = 0;
		ArrayList<AppItem> apps = appAdapter.getItems();
		for (int i = 0; i < apps.size(); i++) {
			AppItem appItem = apps.get(i);
			if (appItem.locked) {
				result++;
			}
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The AppListManager is a shared singleton, so its listener is cleared here and a load
		// that finishes later does not call back into this destroyed activity.
		if (applockPresenter != null)
			applockPresenter.setListener(null);
	}
}
