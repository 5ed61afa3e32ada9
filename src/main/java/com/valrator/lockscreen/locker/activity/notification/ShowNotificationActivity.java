/*
 * Lets the user pick apps from a list delivered by NotificationAppScanner and saves the checked
 * ones in NotificationDao. onCreate starts the scan and registers this activity as the listener.
 * onAppsLoaded builds the adapter and only then wires the save button. Checkbox changes recount
 * the checked items for the button label. Saving inserts the rows, then opens
 * NotificationTabActivity after a short delay and finishes.
 */
package com.valrator.lockscreen.locker.activity.notification;

import android.annotation.SuppressLint;
import android.content.ContentValues;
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
import com.valrator.lockscreen.locker.activity.plugin.notification.NotificationAppScanner;
import com.valrator.lockscreen.locker.activity.plugin.notification.NotificationTabActivity;
import com.valrator.lockscreen.locker.activity.plugin.notification.adapter.ProtectAppAdapter;
import com.valrator.lockscreen.locker.activity.plugin.notification.data.AppInfo;
import com.valrator.lockscreen.locker.activity.plugin.notification.data.NotificationDao;

import java.util.ArrayList;

public class ShowNotificationActivity extends BaseLockActivity2 implements View.OnClickListener,
		ProtectAppAdapter.OnCheckChangedListener,NotificationAppScanner.ScanListener{

	private RecyclerView recyclerView;
	private Button protectButton;
	private ProtectAppAdapter adapter;
	private int savedCount=0;

	private int selectedCount;
	private NotificationAppScanner notificationHelper;
	private NotificationDao notificationStore;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applock_protect);
		savedCount=0;
		recyclerView = (RecyclerView)findViewById(R.id.recycler_protect_listapp);
		protectButton = (Button) findViewById(R.id.button_protect_app);
		notificationHelper = NotificationAppScanner.getInstance(LockerApplication.getInstance());
		notificationHelper.startScan();
		notificationHelper.setListener(this);
		notificationStore = NotificationDao.getInstance(LockerApplication.getInstance());
	}

	@Override
	public void onScanStarted() {
	}

	@Override
	public void onAppsLoaded(ArrayList<AppInfo> apps) {
		// Until the first selection change, the label shows the total app count;
		// onSelectionChanged later replaces it with the checked count.
		String btn = getString(R.string.button_protect,apps.size());
		protectButton.setText(btn);
		adapter = new ProtectAppAdapter(this, apps);
		adapter.setListener(this);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The click listener is attached only here, because onClick reads adapter, which is null
		// before the apps arrive.
		protectButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_protect_app:
			// Disabled first so a second tap cannot insert the same rows again.
			protectButton.setEnabled(false);
			ArrayList<AppInfo> list=adapter.getItems();
			ArrayList<ContentValues> listcv=new ArrayList<ContentValues>();
			for(int i=0; i<list.size();i++){
				AppInfo info=list.get(i);
				// Only checked apps with a non-empty package name are saved; if none qualify,
				// insertAll receives an empty list.
				if(info.checked&&!TextUtils.isEmpty(info.pkgName)){
					listcv.add(notificationStore.toContentValues(info));
					savedCount++;
				}
			}
			notificationStore.insertAll(listcv);
			Handler handler = new Handler();
			Runnable runnable = new Runnable(){
				public void run() {
					Intent intent = new Intent(ShowNotificationActivity.this, NotificationTabActivity.class);
					startActivity(intent);
					ShowNotificationActivity.this.finish();
				}
			};
			// After 150 ms the tab screen opens and this activity finishes.
			handler.postDelayed(runnable, 150);
			break;
		}
	}

	@Override
	public void onSelectionChanged() {
		// countSelected walks the whole adapter list on every change; for example, 3 checked out
		// of 20 apps gives a label count of 3.
		selectedCount = countSelected();
		String btn = getString(R.string.button_protect, selectedCount);
		protectButton.setText(btn);
	}

	private int countSelected() {
		ArrayList<AppInfo> listApps = adapter.getItems();
		int n = 0;
		for (int i = 0; i < listApps.size(); i++) {
			if(listApps.get(i).checked){
				n++;
			}
		}
		return n;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (notificationHelper != null) {
			// Detaches the listener so later scan callbacks no longer reach this destroyed
			// activity.
			notificationHelper.setListener(null);
		}
	}



}
