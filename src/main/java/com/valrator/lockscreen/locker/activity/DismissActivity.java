/*
 * Shows a transparent, title-less window over the lock screen that dismisses the keyguard, closes
 * on any touch, and can drive an unlock through the Spass fingerprint SDK. start() records whether
 * fingerprint matching should begin on creation and then launches the activity. onCreate reads the
 * unlock and password styles, sets the window flags and registers UnlockReceiver. The receiver
 * finishes the activity on the hide broadcast, applies brightness, starts or stops fingerprint
 * matching on screen events, and runs a Google account credential check that can lead to password
 * setup. A successful match goes out as a package-scoped ACTION_UNLOCK broadcast.
 */
package com.valrator.lockscreen.locker.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.samsung.android.sdk.pass.SpassFingerprint;
import com.samsung.android.sdk.pass.SpassInvalidStateException;
import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.lockscreen.LockScreenManager;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.tracking.AppActions;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.utils.FingerprintHelper;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.MiuiUtils;
import com.valrator.lockscreen.locker.utils.PasswordChecker;
import com.valrator.lockscreen.locker.utils.watcher.GoogleLoginWatcher;

import java.io.IOException;

@SuppressLint({"InlinedApi", "NewApi"})
public class DismissActivity extends Activity {

    // Lifecycle hooks call SessionAgent with this activity.
    private static final String TAG = DismissActivity.class.getCanonicalName();
    // Static, so start() sets it just before launching and the next onCreate reads it. When it is
    // true and fingerprint use is on, matching begins at creation instead of waiting for the
    // screen broadcast.
    private static boolean showOnKeyguard;
    private UnlockReceiver unlockReceiver = null;
    private int passwordStyle;
    private int unlockStyle;
    private AppActions lockManager;
    private SharedPrefStore settingsStore;
    private PasswordChecker passwordPolicy;
    // Holds the result of reportDailyUsage from onResume and gates both the analytics and
    // lockManager calls, so the pause calls run only when the matching resume calls did.
    private boolean keyguardLocked = false;

    private SpassFingerprint fingerprintManager;
    private Handler handler = new Handler();
    // onCreate creates fingerprintManager only when this, fingerprintEnabled and a non-none unlock
    // style all hold. Otherwise fingerprintManager stays null and the fingerprint paths are never
    // reached.
    private boolean fingerprintSupported = false;
    private boolean fingerprintEnabled;
    // Set after a failed match. The next hint broadcast from startFingerprintIdentify carries the
    // identify extra and clears this flag.
    private boolean fingerprintRetry;
    // Limits the hint broadcast from startFingerprintIdentify to once per activity instance.
    private boolean fingerprintHintSent;
    // True while a match request is outstanding. It blocks a second startIdentify and tells
    // stopFingerprintIdentify whether a cancel is needed.
    private boolean identifying = false;


    private BasedPrefs preferenceStore;

    // Launches with FLAG_ACTIVITY_NEW_TASK, which a non-activity context requires, and adds
    // CLEAR_TOP when asked. Nothing starts when MiuiUtils.isAppStandard returns true. Any
    // exception from the check or the launch is swallowed, so callers get no signal of failure.
    public static void start(Context context, boolean clearTaskTop,
                             boolean showOnKeyguardView) {
        try {
            if (!MiuiUtils.isAppStandard(context)) {
                Intent intent = new Intent(context, DismissActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (clearTaskTop) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                // Written before startActivity so the new instance's onCreate sees it. A later
                // start() call overwrites the value for every instance created afterwards.
                DismissActivity.showOnKeyguard = showOnKeyguardView;
                context.startActivity(intent);
            }
        } catch (Exception e) {

        }
    }

    // Sends a package-scoped broadcast that any live instance's UnlockReceiver answers by
    // finishing. With no instance registered it has no effect.
    public static void hide(Context c) {
        Intent intent = new Intent("action.hide.dismissact");
        intent.setPackage(c.getPackageName());
        c.sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        lockManager = AppActions.getInstance(getApplicationContext());
        settingsStore = SharedPrefStore.getInstance(LockerApplication.getInstance());
        preferenceStore = new BasedPrefs(LockerApplication.getInstance());
        passwordPolicy = new PasswordChecker(LockerApplication.getInstance());
        // Both styles are read once here. launchPasswordSetup and the fingerprint check use these
        // cached values, so changes made while the activity lives are not seen.
        passwordStyle = settingsStore.getInt("UNLOCK_PASSWORD_STYLE");
        unlockStyle = settingsStore.getInt("UNLOCK_STYLE");
        final Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // SHOW_WHEN_LOCKED puts the window over the keyguard and DISMISS_KEYGUARD asks the system
        // to drop a non-secure keyguard. The flags after it, added only on newer API levels,
        // extend layout past the screen limits, dim behind, and make the system bars translucent.
        params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            }
        }
        window.setAttributes(params);
        AppPrefs appPrefs = new AppPrefs(DismissActivity.this);
        // Full screen is applied through a second attribute update, after the flags above are set,
        // and only when the HIDE_STATUS_BAR preference is true.
        boolean hide_status = appPrefs.getBoolean("HIDE_STATUS_BAR", false);
        if (hide_status) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        fingerprintEnabled = preferenceStore.getBoolean("PASSWORD_FINGERPRINT", false);
        fingerprintSupported = FingerprintHelper.isFingerprintSupported(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.hide.dismissact");
        filter.addAction("ACTION_GOOGLE");
        filter.addAction("ACTION_TOOL_SCREEN_BRIGHTNESS");
        // The screen on/off action is registered only in this branch, so the receiver's
        // fingerprint handling can run only when fingerprintManager exists.
        if (fingerprintSupported && fingerprintEnabled && !LockStyleRouter.isNoneStyle(unlockStyle)) {
            filter.addAction("custome_scrren_on_off");
            fingerprintManager = new SpassFingerprint(this);

            if (showOnKeyguard) {
                startFingerprintIdentify();
            }

        }
        unlockReceiver = new UnlockReceiver();
        // On API 33 and later, receivers registered at runtime take an export flag. Not exported
        // limits delivery to broadcasts from this app; below that the app's own signature
        // permission does.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(unlockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(unlockReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        // Any touch on the decor view finishes the activity through DismissTouchListener.
        window.getDecorView().setOnTouchListener(new DismissTouchListener());

    }

    @Override
    protected void onResume() {
        super.onResume();
        keyguardLocked = LockerUtils.reportDailyUsage(this);
        if (keyguardLocked) {
            com.analytics.agent.SessionAgent.onResume(this);
            lockManager.onActivityResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (keyguardLocked) {
            com.analytics.agent.SessionAgent.onPause(this);
            lockManager.onActivityPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unlockReceiver != null) {
            unregisterReceiver(unlockReceiver);
        }
        // Drops any pending 3-second retry so startFingerprintIdentify does not run after
        // destruction. stopFingerprintIdentify then cancels an outstanding match; it does nothing
        // when fingerprint was never set up, because identifying stays false.
        handler.removeCallbacksAndMessages(null);
        stopFingerprintIdentify();
    }

    // Starts one match request only when a finger is enrolled and none is running. identifying is
    // set before startIdentify so that either caught exception can reset it. An
    // UnsupportedOperationException from the enrollment check is swallowed, which leaves matching
    // off.
    private void startFingerprintIdentify() {
        try {
            if (fingerprintManager.hasRegisteredFinger()) {
                if (!identifying) {
                    try {
                        identifying = true;
                        fingerprintManager.startIdentify(identifyListener);
                    } catch (SpassInvalidStateException ise) {
                        identifying = false;
                        // Only an invalid-state exception of type 1 sends the ACTION_FINGERPRINT
                        // hint with flag 1. Other types just leave matching off.
                        if (ise.getType() == 1) {
                            if (!fingerprintHintSent) {
                                fingerprintHintSent = true;
                                Intent intent = new Intent("ACTION_FINGERPRINT");
                                intent.setPackage(getPackageName());
                                intent.putExtra("FINGERPRINT_FLAG", 1);
                                // A retry pending from a failed match adds the identify extra and
                                // is consumed here.
                                if (fingerprintRetry) {
                                    fingerprintRetry = false;
                                    intent.putExtra("FINGERPRINT_FLAG_IDENTIFY ", true);
                                }
                                sendBroadcast(intent);
                            }
                        }
                    } catch (IllegalStateException ise) {
                        identifying = false;

                    }
                }
            }
        } catch (UnsupportedOperationException e) {
        }
    }

    // Cancels only when a request is outstanding. A cancel that throws IllegalStateException still
    // clears identifying, so a later start is not blocked.
    private void stopFingerprintIdentify() {
        try {
            if (identifying) {
                try {
                    fingerprintManager.cancelIdentify();
                } catch (IllegalStateException ise) {
                }
                identifying = false;
            }
        } catch (UnsupportedOperationException e) {
        }
    }

    // Receives each match result. identifying is cleared first because every path that matches
    // again goes through startFingerprintIdentify, which refuses while the flag is set.
    private SpassFingerprint.IdentifyListener identifyListener = new SpassFingerprint.IdentifyListener() {
        @Override
        public void onFinished(int eventStatus) {
            identifying = false;

            try {
                fingerprintManager.getIdentifiedFingerprintIndex();
            } catch (IllegalStateException ise) {
                Log.e(TAG, ise.getMessage());
            }

            // Status 0 unlocks. Statuses 100 and 8 end matching with no further action, and 4
            // restarts matching at once. Any other status, for example 7, sets fingerprintRetry,
            // broadcasts ACTION_FINGERPRINT with flag 0, and matches again after 3000 ms.
            if (eventStatus == 0) {
                sendUnlockBroadcast();
            } else if (eventStatus != 100) {
                if (eventStatus == 4) {
                    startFingerprintIdentify();
                } else if (eventStatus != 8) {
                    fingerprintRetry = true;
                    Intent intent = new Intent("ACTION_FINGERPRINT");
                    intent.setPackage(getPackageName());
                    intent.putExtra("FINGERPRINT_FLAG", 0);
                    sendBroadcast(intent);
                    // Posted on the field handler so onDestroy can remove it before it fires.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startFingerprintIdentify();
                        }
                    }, 3000);
                }
            }
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onStarted() {
        }
    };

    // Sends a package-scoped unlock request with an empty EXTRA_PKGNAME. The activity does not
    // finish itself here.
    private void sendUnlockBroadcast() {
        Intent intent = new Intent("ACTION_UNLOCK");
        intent.setPackage(getPackageName());
        intent.putExtra("EXTRA_PKGNAME", "");
        sendBroadcast(intent);
    }

    // Every touch event, including the first down, finishes the activity and is consumed by
    // returning true.
    class DismissTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            finish();

            return true;
        }

    }

    // Handles the four actions added in onCreate; any other action falls through with no effect.
    class UnlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_GOOGLE".equals(action)) {
                AccountManager mAccountManager = AccountManager
                        .get(DismissActivity.this);
                Account mAccount = GoogleLoginWatcher.getGoogleAccount(DismissActivity.this);
                AccountManagerCallback<Bundle> callback = new AccountManagerCallback<Bundle>() {

                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        Bundle bnd;
                        try {
                            bnd = future.getResult();
                            // Google login and then password setup start only when the result
                            // bundle has booleanResult set to true. Cancellation, authenticator
                            // and I/O failures are ignored.
                            if (bnd != null && bnd.getBoolean("booleanResult")) {
                                LockScreenManager.getInstance(DismissActivity.this.getApplicationContext())
                                        .startGoogleLogin();
                                launchPasswordSetup();
                            }
                        } catch (OperationCanceledException e) {
                        } catch (AuthenticatorException e) {
                        } catch (IOException e) {
                        }

                    }

                };
                // Without a Google account, neither the credential prompt nor the top-activity
                // check starts. The prompt uses this activity, and the top-activity check begins
                // right away rather than waiting for the callback.
                if (mAccount != null) {
                    mAccountManager.confirmCredentials(mAccount, null, DismissActivity.this, callback, null);
                    LockScreenManager.getInstance(DismissActivity.this.getApplicationContext())
                            .startTopActivityCheck(GoogleLoginWatcher.googleLoginPackages);
                }
            } else if ("action.hide.dismissact".equals(action)) {
                if (DismissActivity.this != null) {
                    DismissActivity.this.finish();
                }
            } else if ("ACTION_TOOL_SCREEN_BRIGHTNESS".equals(action)) {
                // A missing extra falls back to 128 before setScreenBrightness scales it.
                int screenBrightness = intent.getIntExtra(
                        "EXTRA_SCREEN_BRIGHTNESS", 128);
                setScreenBrightness(screenBrightness);
            } else if ("custome_scrren_on_off".equals(action)) {
                // A missing extra defaults to true, so a bare broadcast starts matching.
                boolean useFingerprint = intent.getBooleanExtra("custome_scrren_on_off", true);
                if (useFingerprint) {
                    startFingerprintIdentify();
                } else {
                    stopFingerprintIdentify();
                }
            }
        }
    }

    // Opens a password setup screen marked with PASSWORD_SET_TITLE. Password style 2 (pattern)
    // with a saved pattern calls the pattern factory, and style 1 (number) with a saved number
    // calls the number factory. If neither holds, or the factory returns null, nothing opens.
    private void launchPasswordSetup() {
        if (LockStyleRouter.isPatternPasswordStyle(passwordStyle) && passwordPolicy.hasPatternPassword()) {
            Intent i = LockStyleRouter.createPPatternPasswordIntent(DismissActivity.this, unlockStyle);
            if (i != null) {
                i.putExtra("PASSWORD_SET_TITLE", true);
                startActivity(i);
            }
        } else if (LockStyleRouter.isNumberPasswordStyle(passwordStyle) && passwordPolicy.hasNumberPassword()) {
            Intent i = LockStyleRouter.createGNumberPasswordIntent(DismissActivity.this, unlockStyle);
            if (i != null) {
                i.putExtra("PASSWORD_SET_TITLE", true);
                startActivity(i);
            }
        }
    }

    // Scales the value by 1/100 into the window's screenBrightness, so 50 becomes 0.5. Any
    // exception is swallowed.
    private void setScreenBrightness(int screenBrightness) {
        try {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = Float.valueOf(screenBrightness) * (1f / 100);
            getWindow().setAttributes(lp);
        } catch (Exception e) {
        }

    }
}
