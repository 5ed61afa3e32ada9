/*
 * Watches which app is in the foreground and opens the app-lock screen over any locked package the
 * user has not just verified. onCreate starts checkRunnable on a 500 ms loop, and the screen-state
 * observer stops it when the screen goes off and restarts it when the screen comes on.
 * onStartCommand loads the unlock style and the locked-package list that the poll reads. It also
 * takes the package the lock screen reports as verified. The poll overwrites verifiedPackage with
 * each unlocked foreground package, so leaving a verified app makes it lock again on return.
 */
package com.valrator.lockscreen.locker.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.activity.applock.ApplockScreenActivity;
import com.valrator.lockscreen.locker.activity.applock.data.AppLockRepository;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.receiver.ScreenStateMonitor;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.TopActivityUtils;
import com.valrator.lockscreen.locker.ztui.WeakHandler;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ApplockService extends Service implements Observer {
    public static final String TAG = ApplockService.class.getName();
    private ApplockService.ApplockHandler handler;
    private Context context;
    private ActivityManager activityManager;
    /**
     * Stays null until the first onStartCommand, so polls before then never lock anything.
     */
    private ArrayList<String> lockedPackages = null;
    /**
     * Package allowed to stay in front without locking. It starts empty, so the first locked
     * package seen is locked.
     */
    private String verifiedPackage = "";
    private int unlockStyle;

    public ApplockService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        settings = SharedPrefStore.getInstance(LockerApplication.getInstance());
        appLockStore = AppLockRepository.getInstance(LockerApplication.getInstance());
        handler = new ApplockService.ApplockHandler(this);
        handler.postDelayed(checkRunnable, 500);
        ScreenStateMonitor.getInstance(this).addObserver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a non-empty extra replaces verifiedPackage, so starts without it keep the current
        // value.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("APPLOCK_VERIFY_PACKAGE"))) {
            verifiedPackage = intent.getStringExtra("APPLOCK_VERIFY_PACKAGE");
        }

        // Both values are reloaded on every start command, which is how changed settings or lock
        // lists reach the running poll.
        unlockStyle = settings.getInt("UNLOCK_STYLE");
        lockedPackages = appLockStore.getLockedPackages();
        // 1 is START_STICKY. The system may recreate the service with a null intent, which the
        // check above allows for.
        return 1;
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ScreenStateMonitor.getInstance(this).deleteObserver(this);
        if (handler != null) {
            // Removing the pending check before dropping the handler stops the poll from
            // rescheduling itself after destruction.
            handler.removeCallbacks(checkRunnable);
            handler = null;
        }

    }

    @Override
    public void update(Observable observable, Object data) {
        try {
            // A null or non-Boolean payload throws in this cast, and the empty catch ignores the
            // event.
            boolean isScreenOn = (boolean) data;
            if (isScreenOn) {
                handler.postDelayed(checkRunnable, 500);
            } else {
                handler.removeCallbacks(checkRunnable);
            }
        } catch (Exception e) {}
    }


    /**
     * Used only to post and cancel checkRunnable. The service sends it no messages, so
     * handleMessage has nothing to do.
     */
    public class ApplockHandler extends WeakHandler {
        /**
         * Creates a handler for the given owner.
         */
        public ApplockHandler(Object t) {
            super(t);
        }

        @Override
        protected void handleMessage(Object reference, Message msg) {

        }
    }


    private SharedPrefStore settings;
    private AppLockRepository appLockStore;

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {

            // While the style is the none style, no check is made but the loop keeps rescheduling.
            if (!LockStyleRouter.isNoneStyle(unlockStyle)) {
                String currentTopPkg = null;
                ComponentName topComponentName = TopActivityUtils.getTopActivity(context, activityManager);
                if (topComponentName != null) {
                    currentTopPkg = topComponentName.getPackageName();
                }

                // Example: with "a.b" locked and verifiedPackage empty, "a.b" in front launches
                // the lock screen. Once onStartCommand reports "a.b" as verified, later polls
                // leave it alone until another unlocked package comes to front and replaces
                // verifiedPackage.
                if (lockedPackages != null && lockedPackages.contains(currentTopPkg) && verifiedPackage != null && !verifiedPackage.equals(currentTopPkg)) {
                    Intent intent = new Intent(getApplicationContext(), ApplockScreenActivity.class);
                    // NEW_TASK is required to start an activity from a service context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("EXTRA_PACKAGENAME", currentTopPkg);
                    startActivity(intent);
                } else {
                    verifiedPackage = currentTopPkg;
                }
            }
            // Rescheduling at the end keeps the loop going until update or onDestroy removes the
            // callback.
            handler.postDelayed(checkRunnable, 500);
        }

    };
}
