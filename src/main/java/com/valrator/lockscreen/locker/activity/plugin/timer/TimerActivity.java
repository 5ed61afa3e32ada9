/*
 * Shows the stored timers from TimerDao in a list where each row can be swiped to reveal a delete
 * button. The add menu's buttons open TimerDetailsActivity to create a timer (request 1), and
 * tapping a row opens it to edit that timer (request 2). The list is reloaded from the database
 * when that screen returns RESULT_OK or when an "ACTION_PLUGIN_TIMER_NOTIFY" broadcast arrives.
 * When the screen is destroyed, it schedules TimerNotificationService alarms for timers that have
 * notification on and fall due within the next two days. The adapter and the DAO are shared by all
 * the callbacks, and the receiver registered in onCreate is unregistered in onDestroy.
 */
package com.valrator.lockscreen.locker.activity.plugin.timer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.activity.plugin.timer.adapter.TimerAdapter;
import com.valrator.lockscreen.locker.activity.plugin.timer.database.TimerDao;
import com.valrator.lockscreen.locker.activity.plugin.timer.database.TimerData;
import com.valrator.lockscreen.locker.service.TimerNotificationService;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.ztui.swipemenulistview.SwipeMenu;
import com.valrator.lockscreen.locker.ztui.swipemenulistview.SwipeMenuCreator;
import com.valrator.lockscreen.locker.ztui.swipemenulistview.SwipeMenuItem;
import com.valrator.lockscreen.locker.ztui.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class TimerActivity extends BaseLockActivity2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
    private Toolbar toolbar;

    private FloatingActionsMenu addMenu;
    private SwipeMenuListView listView;
    private TimerDao database;
    private TimerAdapter adapter;
    /**
     * Holds only the first query result, which seeds the adapter. Later reloads go straight into
     * the adapter, so this list is not kept current.
     */
    private List<TimerData> timers = new ArrayList<TimerData>();

    /**
     * The first visible position seen at the previous scroll callback. The next callback compares
     * against it to decide whether the list moved down or up.
     */
    private int lastFirstVisible = 0;
    /**
     * Mirrors the "PLUGIN_TIMER_SHOW" preference. It is read once here and rewritten by
     * onCheckedChanged.
     */
    private boolean pluginShown;

    private NotifyReceiver notifyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_timer);

        // Defaults to true while the preference has never been written.
        pluginShown = appPreferences.getBoolean("PLUGIN_TIMER_SHOW", true);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        notifyReceiver = new NotifyReceiver();
        // The receiver must be registered here because onDestroy unregisters it unconditionally.
        // Android throws if a receiver that was never registered is unregistered.
        notifyReceiver.register();

        database = new TimerDao(getApplicationContext());
        timers = database.queryAll();

        addMenu = (FloatingActionsMenu) findViewById(R.id.float_plugin_timer_menu_add);
        // On the first visit only, the menu opens so its creation buttons are visible. The flag is
        // then cleared, so later visits start with the menu collapsed.
        if (appPreferences.getBoolean("PLUGIN_TIMER_FIRST", true)) {
            addMenu.expand();
            appPreferences.putBoolean("PLUGIN_TIMER_FIRST", false);
        }
        addMenu.setOnFloatingActionsMenuUpdateListener(this);

        adapter = new TimerAdapter(this);
        adapter.addItems(timers);
        listView = (SwipeMenuListView) findViewById(R.id.recl_plug_timer);
        listView.setAdapter(adapter);
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // add the "delete" item
                addDeleteItem(menu);
            }

            private void addDeleteItem(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth((int) (ScreenSize.getInstance().width * 0.2));
                // set a icon
                deleteItem.setIcon(R.drawable.ad_close);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position indexes the adapter's items, which is the list actually shown. The
                // timers field goes stale after any reload.
                TimerData deleteTimer = adapter.getItems().get(position);
                // cancel the scheduled notification
                Intent updateServiceIntent = new Intent(TimerActivity.this, TimerNotificationService.class);
                // The alarm is keyed by the timer's id, the same key onDestroy passes to
                // scheduleServiceAlarm, so this cancels the alarm that was scheduled for this row.
                LockerUtils.cancelServiceAlarm(TimerActivity.this, updateServiceIntent, deleteTimer.id);

                database.delete(deleteTimer);
                // 100201 is the code the couples button creates. Deleting such a timer restarts
                // the lock screen service, which matches what TimerDetailsActivity does after
                // saving one.
                if (deleteTimer.subType == 100201) {
                    LockerUtils.restartLockScreenService(LockerApplication.getInstance());
                }
                adapter.removeItem(position);
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TimerActivity.this, TimerDetailsActivity.class);
                intent.putExtra("PLUGIN_TIMER_DATA", adapter.getItems().get(position));
                // Request type 2 makes the details screen load the stored time and switches and
                // save with an update by id, rather than inserting a new row.
                intent.putExtra("PLUGIN_TIMER_REQUEST", 2);
                startActivityForResult(intent, 2);
                if(addMenu!=null)
                    addMenu.collapse();
            }

        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // With no rows laid out, the callback is ignored and lastFirstVisible keeps its
                // value. Otherwise, going from first visible 3 to 5 hides the menu, going back to
                // 4 shows it, and an unchanged index leaves it as it is.
                if (listView.getChildCount() > 0) {
                    if (firstVisibleItem > lastFirstVisible) {
                        addMenu.setVisibility(View.GONE);
                    } else if (firstVisibleItem < lastFirstVisible) {
                        addMenu.setVisibility(View.VISIBLE);
                    }
                    lastFirstVisible = firstVisibleItem;
                }
            }
        });

        // Each of the four menu buttons is routed to onClick, which tells them apart by view id.
        styleFab((FloatingActionButton) findViewById(R.id.fbtn_plugin_timer_other));
        styleFab((FloatingActionButton) findViewById(R.id.fbtn_plugin_timer_birthday));
        styleFab((FloatingActionButton) findViewById(R.id.fbtn_plugin_timer_commemorationy));
        styleFab((FloatingActionButton) findViewById(R.id.fbtn_plugin_timer_couples));
    }

    /**
     * Sends a menu button's clicks to onClick. The labels are styled by the menu's fab_labelStyle
     * in the layout.
     */
    private void styleFab(FloatingActionButton fab) {
        fab.setOnClickListener(TimerActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (database != null) {
            // Rescheduling happens here, so any alarms changed by creates or edits are set when
            // the user leaves the list.
            List<TimerData> timerList = database.queryTimedItems();
            for (TimerData post : timerList) {
                // Only timers whose notification switch is stored as 1 get an alarm.
                if (post.notifySwitch != 1) continue;
                long time = post.time;
                // A birthday timer (code 100001) whose time has passed moves to this year's date,
                // or to next year's once that has passed too, so it comes round again each year.
                if (post.subType == 100001
                        && time < System.currentTimeMillis()) {
                    time = CommonUtils.withYear(post.time,
                            CommonUtils.getYear(System.currentTimeMillis()));
                    if (time < System.currentTimeMillis()) time = CommonUtils.withYear(time, CommonUtils.getYear(time) + 1);
                }
                // The window is strictly after now and before now plus 172,800,000 ms, which is
                // two days. For example, a timer due tomorrow qualifies, while one due in three
                // days or one already past does not.
                if (System.currentTimeMillis() < time
                        && time < System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000) {
                    // The alarm time comes from CommonUtils.withTime(time, 8, 0) on the due date.
                    // It is scheduled only if that moment is still ahead, so a timer whose alarm
                    // time has already gone by today gets no alarm.
                    long sTime = CommonUtils.withTime(time, 8, 0);
                    if (sTime > System.currentTimeMillis()) {
                        Intent serviceIntent = new Intent(TimerActivity.this, TimerNotificationService.class);
                        serviceIntent.putExtra("PLUGIN_TIMER_DATA", post);
                        LockerUtils.scheduleServiceAlarm(
                                TimerActivity.this, serviceIntent, post.id,
                                sTime);

                    }
                }
            }
        }

        // Unregistering happens after the database work above, and only if a receiver was created.
        if (notifyReceiver != null) {
            notifyReceiver.unregister();
        }
    }

    /**
     * Expanding or collapsing the add menu closes any swipe menu left open on a row.
     */
    @Override
    public void onMenuExpanded() {
        if (listView != null) {
            listView.smoothCloseMenu();
        }
    }

    @Override
    public void onMenuCollapsed() {
        if (listView != null) {
            listView.smoothCloseMenu();
        }
    }

    /**
     * Each creation button maps to a subType code: 100000, 100001 (birthday), 100002, or 100201
     * (couples). The first three all start with the same "other" title string.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fbtn_plugin_timer_other:
                startNewTimer(getString(R.string.plugin_timer_other_title), 100000);
                break;
            case R.id.fbtn_plugin_timer_birthday:
                startNewTimer(getString(R.string.plugin_timer_other_title), 100001);
                break;
            case R.id.fbtn_plugin_timer_commemorationy:
                startNewTimer(getString(R.string.plugin_timer_other_title), 100002);
                break;
            case R.id.fbtn_plugin_timer_couples:
                // Only one couples timer is allowed. If the adapter already holds one, a toast is
                // shown instead of opening the details screen.
                if (adapter.hasCouples()) {
                    ToastUtils.showToast(TimerActivity.this, getString(R.string.plugin_timer_couples_create));
                } else
                    startNewTimer(getString(R.string.plugin_timer_couples_title), 100201);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        switch (v.getId()) {
            case R.id.sbtn_plug_timer_switch:
                pluginShown = isChecked;
                // The choice is written straight to preferences so the next onCreate reads the
                // same value.
                appPreferences.putBoolean("PLUGIN_TIMER_SHOW", isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh TimerData carrying only the title and subType. Request type 1 makes the
     * details screen treat it as new and insert it with a newly generated id.
     */
    private void startNewTimer(String title, int code) {
        Intent intent = new Intent(TimerActivity.this, TimerDetailsActivity.class);
        TimerData data = new TimerData();
        data.title = title;
        data.subType = code;
        intent.putExtra("PLUGIN_TIMER_DATA", data);
        intent.putExtra("PLUGIN_TIMER_REQUEST", 1);
        startActivityForResult(intent, 1);
        addMenu.collapse();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelling or backing out of the details screen leaves the list untouched.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == 1 || requestCode == 2) {
            // The list is rebuilt from the database because the details screen writes its changes
            // there directly, not back to this activity.
            adapter.clear();
            adapter.addItems(database.queryAll());
        }
    }

    /**
     * An inner class so it can use the activity's registerReceiver and unregisterReceiver and
     * reach the adapter and DAO.
     */
    private class NotifyReceiver extends BroadcastReceiver {

        public void register() {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_PLUGIN_TIMER_NOTIFY");
            registerReceiver(this, intentFilter);
        }

        public void unregister() {
            unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, so any other intent delivered here does nothing.
            if (intent != null && "ACTION_PLUGIN_TIMER_NOTIFY".equals(intent.getAction())) {

                adapter.clear();
                adapter.addItems(database.queryAll());
            }
        }
    }
}
