/*
 * Base activity for the lock-screen settings screens. onCreate builds the preference stores,
 * config, analytics and file helpers that subclasses use, and setContentView installs the layout's
 * toolbar, when there is one, as the action bar. LockerSettings holds the pending choices in
 * memory. needsUnlockSetup and startVerification compare its password style with the one last
 * saved in SharedPrefStore, and they launch a password screen when the two differ. Saving runs
 * from finishWithResult to showUnlockQuestion, then through the question dialog and
 * onQuestionDialogDismissed when it is shown, and ends in applyLockSettings. That method writes
 * the config to preferences and files, saves a changed wallpaper, and then opens SetMIUIActivity
 * or enables the locker.
 */
package com.valrator.lockscreen.locker.activity;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.google.gson.Gson;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.applock.ApplockProtectActivity;
import com.valrator.lockscreen.locker.activity.applock.ApplockTabActivity;
import com.valrator.lockscreen.locker.activity.password.PasswordSettingActivity;
import com.valrator.lockscreen.locker.activity.wallpaper.WallpaperStorage;
import com.valrator.lockscreen.locker.analytics.EventTracker;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.service.ApplockService;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.FileStorage;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.MiuiUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.utils.StatusBarTinter;

import java.util.ArrayList;

public abstract class BaseLockActivity2 extends AppCompatActivity {

    protected BasedPrefs appPreferences;
    protected AppPrefs lockerPreferences;
    protected LockerSettings lockerConfig;
    protected SharedPrefStore unlockStyleStore;
    protected EventTracker unlockStatistics;
    protected FileStorage fileStorage;
    /**
     * Cache of the "applock_style_is_theme" preference. It is refreshed on every isThemeEnabled
     * call, so read it through that method.
     */
    protected boolean themeEnabled;
    protected Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPreferences = new BasedPrefs(LockerApplication.getInstance());
        lockerPreferences = new AppPrefs(LockerApplication.getInstance());
        unlockStyleStore = SharedPrefStore.getInstance(LockerApplication.getInstance());
        lockerConfig = LockerSettings.getInstance(getApplicationContext());
        unlockStatistics = EventTracker.getInstance(getApplicationContext());
        fileStorage = new FileStorage(getApplicationContext());
        gson = new Gson();

        // Only API 19 (KITKAT) and API 20 take this branch. There the status bar is made
        // translucent and tinted with title_bg; on 21 and later the window is left unchanged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == 20) {
            setStatusBarTranslucent(true);
            StatusBarTinter tinter = new StatusBarTinter(this);
            tinter.setTintEnabled(true);
            tinter.setTintDrawable(getResources().getDrawable(R.drawable.title_bg));

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.analytics.agent.SessionAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.analytics.agent.SessionAgent.onPause(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The toolbar is set up after inflation so that findViewById can see the new layout. Every
        // subclass that calls setContentView with a layout id gets this for free.
        setupToolbar();
    }

    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // The up arrow is enabled on whatever action bar exists, which may come from the theme
        // when the layout has no toolbar.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @TargetApi(19)
    private void setStatusBarTranslucent(boolean makeTranslucent) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (makeTranslucent) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Changing the flags field alone has no effect; setAttributes pushes the edited params
        // back to the window.
        win.setAttributes(winParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // The activity finishes, but the item still reaches super, and super's result is
            // returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    protected boolean needsUnlockSetup() {
        int savedPasswordStyle = unlockStyleStore.getInt("UNLOCK_PASSWORD_STYLE");
        // The styles differ when the user picked a new password type that has not been saved yet.
        // Setup for the config's unlockStyle starts with request code 1, and true is returned even
        // when no intent could be built.
        if (lockerConfig.unlockPasswordStyle != savedPasswordStyle) {
            Intent intent = LockStyleRouter.createPasswordIntent(BaseLockActivity2.this, lockerConfig.unlockStyle);
            if (intent != null)
                startActivityForResult(intent, 1);
            return true;
        }
        return false;
    }

    protected boolean startVerification() {
        int savedPasswordStyle = unlockStyleStore.getInt("UNLOCK_PASSWORD_STYLE");
        int savedUnlockStyle = unlockStyleStore.getInt("UNLOCK_STYLE");

        // With no saved password, setup starts for the new style. With a saved number or pattern
        // password, that screen is opened in verify mode using the saved unlock style, so the old
        // password must be entered before it can change. Any mismatch returns true, including when
        // no branch matched or the intent was null.
        if (lockerConfig.unlockPasswordStyle != savedPasswordStyle) {
            if (LockStyleRouter.isNoneStyle(savedPasswordStyle)) {
                Intent intent = LockStyleRouter.createPasswordIntent(BaseLockActivity2.this, lockerConfig.unlockStyle);
                if (intent != null)
                    startActivityForResult(intent, 1);
            } else if (LockStyleRouter.isNumberPasswordStyle(savedPasswordStyle)) {
                Intent intent = LockStyleRouter.createGNumberPasswordIntent(BaseLockActivity2.this, savedUnlockStyle);
                if (intent != null) {

                    intent.putExtra("verify_password", true);
                    intent.putExtra("app_verify_password", true);
                    startActivityForResult(intent, 1);
                }
            } else if (LockStyleRouter.isPatternPasswordStyle(savedPasswordStyle)) {
                Intent intent = LockStyleRouter.createPPatternPasswordIntent(BaseLockActivity2.this, savedUnlockStyle);
                if (intent != null) {
                    intent.putExtra("verify_password", true);
                    intent.putExtra("app_verify_password", true);
                    startActivityForResult(intent, 1);
                }
            }
            return true;
        }
        return false;
    }

    protected void animateShake(View view) {
        if (view != null) {
            // The keyframes swing left and right with falling amplitude (50, 40, 30, 20, 10 px)
            // and return to 0 between swings, all within 300 ms at a linear rate. A null view is
            // ignored.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", -50, 0, 40, 0, -30, 0, 20, 0, -10, 0);
            objectAnimator.setDuration(300);
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.start();
        }
    }

    protected void finishWithResult(boolean issetup) {
        if (issetup) {
            // showUnlockQuestion either queues the question dialog or applies the settings at
            // once. The result is still set and the activity finished right after either way.
            showUnlockQuestion();
        }
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void openSettingsPage(int flag) {
        Intent intent = null;
        // Flag 1 opens the screen for the current unlock style, flag 2 the app lock, and flag 3
        // password settings. Any other value starts nothing.
        switch (flag) {
            case 1:
                //解锁方式preference
                unlockWithStyle(lockerConfig.unlockStyle);
                break;
            case 2:
                //软件加锁preference
                if (appPreferences.getBoolean("APPLOCK_FRIST", true)) {
                    appPreferences.putBoolean("APPLOCK_FRIST", false);
                    intent = new Intent(this, ApplockProtectActivity.class);
                } else {
                    intent = new Intent(this, ApplockTabActivity.class);
                }
                break;
            case 3:
                //设置解锁密码preference
                intent = new Intent(this, PasswordSettingActivity.class);
                break;
        }
        if (intent != null)
            startActivity(intent);
    }

    public void showUnlockQuestion() {
        // The dialog is shown only while FIRST_UNLOCK_QUESTION is unset or true and an unlock
        // style other than 0 is chosen. Applying is then deferred to onQuestionDialogDismissed.
        // commitAllowingStateLoss lets the add go through even when the caller is already
        // finishing.
        if (appPreferences.getBoolean("FIRST_UNLOCK_QUESTION", true) && lockerConfig.unlockStyle != 0) {
            QuestionDialogFragment dialog = QuestionDialogFragment.newInstance(1);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(dialog, "dialog");
            ft.commitAllowingStateLoss();
        } else {
            applyLockSettings();
        }
    }

    /**
     * The security question dialog (QuestionDialogFragment flag 1) has closed: the settings that
     * showUnlockQuestion held back for it are applied now.
     */
    public void onQuestionDialogDismissed() {
        applyLockSettings();
    }

    public void applyLockSettings() {
        try {
            appPreferences.putLong("DELAY_PASSWORD_TIME ", 0L);
            // Once the current styles are saved here, needsUnlockSetup and startVerification
            // return false until the config changes again.
            unlockStyleStore.putInt("UNLOCK_PASSWORD_STYLE", lockerConfig.unlockPasswordStyle);
            unlockStyleStore.putInt("UNLOCK_STYLE", lockerConfig.unlockStyle);
            appPreferences.putBoolean("TIME_PASSCODE", lockerConfig.timePasscode);

            //保存锁屏插件
            if (lockerConfig.getPluginItems() != null) {
                fileStorage.savePluginItems(lockerConfig.getPluginItems());
            }
            //保存锁屏内容
            if (!(TextUtils.isEmpty(lockerConfig.lockContent)))
                fileStorage.saveLockContent(lockerConfig.lockContent);

            //保存锁屏背景图
            if (lockerConfig.backgroundChanged) {
                // saveWallpaperSettings recomputes currentBackgroundIndex, so that index is stored
                // only after it runs.
                saveWallpaperSettings();
            }
            appPreferences.putInt("CURRENT_BACKGROUND_INDEX", lockerConfig.currentBackgroundIndex);
            if (unlockStyleStore.getBoolean("APPLOCK_START")) {
                startService(new Intent(this, ApplockService.class));
            }
            // Devices where MiuiUtils flags standard MIUI, MIUI V6 or V7 without overlay
            // permission, or Samsung on API 23 and later without overlay permission are sent to
            // SetMIUIActivity. The locker is not enabled on those paths. Elsewhere the locker is
            // enabled unless theme mode is on.
            if (MiuiUtils.isAppStandard(BaseLockActivity2.this)) {
                openMiuiPage(true, false);
            } else if (MiuiUtils.isMiuiV6() && !MiuiUtils.canShowOverlay(BaseLockActivity2.this)) {
                openMiuiPage(true, false);
            } else if (MiuiUtils.isMiuiV7() && !MiuiUtils.canShowOverlay(BaseLockActivity2.this)) {
                openMiuiPage(true, false);
            } else if (CommonUtils.isSamsung() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean overlay = Settings.canDrawOverlays(this);
                if (!overlay) {
                    openMiuiPage(true, true);
                } else {
                    if (!isThemeEnabled()) {
                        enableLocker();
                    }
                }
            } else {
                if (!isThemeEnabled()) {
                    enableLocker();
                }
            }
        } catch (Exception ex) {
            // Any exception in the steps above ends here with a toast. Writes made before the
            // exception are kept.
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void enableLocker() {
        // The active flag is set and the lock-screen service restarted only on the first call. The
        // two broadcasts go out on every call.
        if (!lockerPreferences.getBoolean("active_locker_preference", false)) {
            lockerPreferences.putBoolean("active_locker_preference", true);
            LockerUtils.restartLockScreenService(LockerApplication.getInstance());
        }

        sendBroadcast(new Intent("ACTION_PREVIEW_LOCKER"));
        sendBroadcast(new Intent("ACTION_SHARE"));
    }

    public void openMiuiPage(boolean success, boolean locker) {
        Intent it = new Intent(BaseLockActivity2.this, SetMIUIActivity.class);
        it.putExtra("SHOW_TITLE", success);
        it.putExtra("SHOW_LOCKER", locker);
        startActivity(it);
    }

    private void saveWallpaperSettings() {
        appPreferences.putString("LOCK_PATTERN_SOURCE", lockerConfig.lockPatternSource);
        appPreferences.putInt("SLIDE_COLOR", lockerConfig.slideColor);
        appPreferences.putString("SLIDE_TEXT", lockerConfig.getSlideText());
        appPreferences.putInt("SLIDE_FONT", lockerConfig.slideFont);
        appPreferences.putFloat("SLIDE_FONT_SIZE", lockerConfig.getSlideFontSize());
        appPreferences.putInt("DIGIT_COLOR", lockerConfig.digitColor);
        appPreferences.putInt("DIGIT_SHAPE_RESID", lockerConfig.digitShapeResId);

        appPreferences.putInt("UNLOCK_MYNAME", lockerConfig.unlockMyName);
        appPreferences.putInt("MYNAME_COLOR", lockerConfig.myNameColor);
        appPreferences.putString("MYNAME_TEXT", lockerConfig.myNameText);
        appPreferences.putInt("MYNAME_FONT", lockerConfig.myNameFont);

        appPreferences.putInt("UNLOCK_MYLOVER", lockerConfig.unlockMyLover);
        appPreferences.putInt("MYLOVER_COLOR", lockerConfig.myLoverColor);
        appPreferences.putString("MYLOVER_TEXT", lockerConfig.myLoverText);
        appPreferences.putInt("MYLOVER_FONT", lockerConfig.myLoverFont);

        appPreferences.putInt("UNLOCK_PUZZLE", lockerConfig.unlockPuzzle);
        appPreferences.putInt("PUZZLE_COLOR", lockerConfig.puzzleColor);
        appPreferences.putString("PUZZLE_TEXT", lockerConfig.puzzleText);
        appPreferences.putInt("PUZZLE_FONT", lockerConfig.puzzleFont);
        // A file name is assigned only when none exists, so re-saving overwrites the same
        // background file.
        if (TextUtils.isEmpty(lockerConfig.currentBackgroundFileName))
            lockerConfig.currentBackgroundFileName = WallpaperStorage.newBackgroundFileName();

        ScreenSize screenSize = ScreenSize.getInstance();
        String sourcefilePath = LockerUtils.getBackgroundPath(LockerApplication.getInstance());
        String bigPath = WallpaperStorage.getBackgroundDir(this) + lockerConfig.currentBackgroundFileName;
        String smallPath = WallpaperStorage.getSmallPath(this, lockerConfig.currentBackgroundFileName);
        // The source image is written twice: at screen size and at one fifth of it. A 1080x1920
        // screen, for example, gives a 216x384 small copy (integer division).
        LockerUtils.compressImageFile(sourcefilePath, bigPath, screenSize.width, screenSize.height);
        LockerUtils.compressImageFile(sourcefilePath, smallPath, screenSize.width / 5, screenSize.height / 5);
        lockerConfig.backgroundChanged = false;
        ArrayList<String> filePaths = new ArrayList<String>();
        WallpaperStorage.collectWallpapers(filePaths, this);
        String pair_path = smallPath;
        // The index is the position of the small copy among the collected wallpapers. indexOf
        // gives -1 when that path is not in the list.
        lockerConfig.currentBackgroundIndex = filePaths.indexOf(pair_path);
    }

    public void unlockWithStyle(int flag) {
        // The style code becomes the request code for the non-theme path, so onActivityResult can
        // tell which style screen returned.
        int code = LockStyleRouter.getStyleCode(flag);
        String style = "";
        style = EventTracker.getStyleName(flag);
        unlockStatistics.trackEvent("APP_UNLOCK", "UNLOCK_STYLE", style, null);

        int savedPasswordStyle = unlockStyleStore.getInt("UNLOCK_PASSWORD_STYLE");
        // In theme mode, screens start without a result. A changed password style opens the theme
        // password screen, and otherwise the theme style screen opens. Outside theme mode the
        // style screen opens in verify mode for a result.
        if (isThemeEnabled()) {
            if (lockerConfig.unlockPasswordStyle != savedPasswordStyle) {
                Intent intent = LockStyleRouter.createThemePasswordIntent(this, flag);
                if (intent != null)
                    startActivity(intent);
            } else {
                Intent styleIntent = LockStyleRouter.createThemeStyleIntent(this, flag);
                if (styleIntent != null)
                    startActivity(styleIntent);
            }
        } else {
            Intent intent = LockStyleRouter.createStyleIntent(this, flag);
            if (intent != null) {
                intent.putExtra("verify_password", true);
                startActivityForResult(intent, code);
            }
        }
    }

    public void setThemeEnabled(boolean status) {
        appPreferences.putBoolean("applock_style_is_theme", status);
    }

    public boolean isThemeEnabled() {
        // The default is false when the key was never written.
        themeEnabled = appPreferences.getBoolean("applock_style_is_theme", false);
        return themeEnabled;
    }
}
