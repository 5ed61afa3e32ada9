/*
 * Full-screen lock shown over a protected app, which is named by the EXTRA_PACKAGENAME extra and
 * falls back to this app's own package. onCreate makes the system bars transparent and reads their
 * heights from ScreenSize. bindViews then finds the views, and applyLayout sizes the bar spacers,
 * chooses a wallpaper, loads the target app's label and icon, and inflates the unlock widget that
 * matches the saved UNLOCK_STYLE. The options menu offers a forgotten-password path and, when
 * AUTO_START_DIY is set, a backup action, both through AnswerDialogFragment. Back leads to the
 * home screen.
 */
package com.valrator.lockscreen.locker.activity.applock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.AnswerDialogFragment;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.utils.SystemUtils;
import com.valrator.lockscreen.locker.utils.image.ImageCache;
import com.valrator.lockscreen.locker.ztui.MultiViewPager;
import com.valrator.lockscreen.locker.ztui.RecyclingImageView;
import com.valrator.lockscreen.locker.ztui.lockscreen.LockDLCPictureCellLayout;
import com.valrator.lockscreen.locker.ztui.lockscreen.LockGPictureCellLayout;
import com.valrator.lockscreen.locker.ztui.lockscreen.LockMixPatternCellLayout;
import com.valrator.lockscreen.locker.ztui.lockscreen.LockNumberCellLayout;
import com.valrator.lockscreen.locker.ztui.lockscreen.LockPPictureCellLayout;
import com.valrator.lockscreen.locker.ztui.lockscreen.LockPatternCellLayout;
import com.valrator.lockscreen.locker.ztui.lockscreen.PasswordLockView;

import java.io.File;
import java.util.Calendar;

public class ApplockScreenActivity extends AppCompatActivity {
    /**
     * Package whose label and icon are shown and which is passed on to the unlock widget.
     */
    private String packageName;
    private LayoutInflater inflater;
    private ScreenSize screenUtil;
    private SharedPrefStore settingsStore;
    private FrameLayout lockContainer;
    private AppPrefs prefs;
    private RecyclingImageView backgroundImage;
    private RecyclingImageView blurBackground;
    private Toolbar toolbar;
    private ImageView titleLogo;
    private TextView titleName;
    private ImageView appIcon;
    private TextView titleText;
    private MultiViewPager previewPager;
    private Drawable appDrawable;
    private ApplicationInfo appInfo;
    private PackageManager packageManager;
    private String appLabel;
    private String wallpaperPath;
    private View statusBarView;
    private View navBarView;
    /**
     * Saved UNLOCK_STYLE value; inflateLockView maps it to a widget layout.
     */
    private int unlockStyle;
    private int statusBarHeight;
    private int navBarHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later, content is laid out behind both system bars, which are made
        // transparent. On KitKat the translucent flags give a similar result, and below KitKat the
        // window is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); //for new api versions.
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            w.getDecorView().setSystemUiVisibility(flag);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.transparent));
            w.setNavigationBarColor(getResources().getColor(R.color.transparent));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_applock_lockscreen);
        screenUtil = ScreenSize.getInstance();
        prefs = new AppPrefs(LockerApplication.getInstance());
        inflater = LayoutInflater.from(this);
        settingsStore = SharedPrefStore.getInstance(LockerApplication.getInstance());
        // Below KitKat the content is not drawn under the status bar, so its spacer gets height 0,
        // matching the window flags above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = screenUtil.statusBarHeight;
        } else {
            statusBarHeight = 0;
        }
        // When there is no navigation bar, navBarHeight keeps the int default of 0 and its spacer
        // collapses.
        if (screenUtil.hasNavigationBar) {
            navBarHeight = screenUtil.navigationBarHeight;
        }
        Intent intent = getIntent();
        if (intent != null) {
            packageName = intent.getStringExtra("EXTRA_PACKAGENAME");
        }
        // With no package given, the screen shows this app's own label and icon.
        if (TextUtils.isEmpty(packageName)) {
            packageName = "com.valrator.lockscreen.locker";
        }
        // bindViews must run before applyLayout, which uses the views it finds; applyLayout also
        // needs the prefs and settingsStore created above.
        bindViews();
        applyLayout();
        reportDailyActive(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Session tracking gets matching resume and pause calls from onResume and onPause.
        com.analytics.agent.SessionAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.analytics.agent.SessionAgent.onPause(this);
    }

    /**
     * Runs at most once per calendar day, comparing year and day-of-year. The timestamp is saved only
     * when a network is available, so an offline day is retried on the next open. Any exception is
     * swallowed.
     */
    private void reportDailyActive(Context mContext) {
        try {
            long saveTime = prefs.getLong("APPLOCK_HAS_REPORT_ACTIVE", 0);
            Calendar test = Calendar.getInstance();
            test.setTimeInMillis(saveTime);

            Calendar today = Calendar.getInstance();
            if (test.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && test.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                return;
            }
            boolean hasNetwork = SystemUtils.isNetworkAvailable(mContext);
            if (hasNetwork) {

                prefs.putLong("APPLOCK_HAS_REPORT_ACTIVE", System.currentTimeMillis());
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void bindViews() {
        statusBarView = findViewById(R.id.view_status_bar);
        navBarView = findViewById(R.id.view_nativr_bar);
        backgroundImage = (RecyclingImageView) findViewById(R.id.background_bg);
        blurBackground = (RecyclingImageView) findViewById(R.id.background_blur);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        titleLogo = (ImageView) findViewById(R.id.title_logo_iv);
        titleName = (TextView) findViewById(R.id.title_name_tv);
        appIcon = (ImageView) findViewById(R.id.img_applock_icon);
        titleText = (TextView) findViewById(R.id.tv_applock_title);
        previewPager = (MultiViewPager) findViewById(R.id.preview_pager);
        lockContainer = (FrameLayout) findViewById(R.id.lockscreen_container);
    }

    private void applyLayout() {
        // The spacer views take the bar heights so content sits between the transparent bars;
        // setLayoutParams is called again so the changed height takes effect.
        statusBarView.getLayoutParams().height = statusBarHeight;
        statusBarView.setLayoutParams(statusBarView.getLayoutParams());
        navBarView.getLayoutParams().height = navBarHeight;
        navBarView.setLayoutParams(navBarView.getLayoutParams());
        // A custom background file is used if it exists; otherwise a wallpaper bundled in the
        // assets is loaded.
        File wallpaperFile = new File(LockerUtils.getBackgroundPath(LockerApplication.getInstance()));
        if (wallpaperFile.exists()) {
            wallpaperPath = LockerUtils.getBackgroundPath(LockerApplication.getInstance());
        } else {
            wallpaperPath = "file:///android_asset/wallpaper/default_wallpaper3.jpg";
        }
        unlockStyle = settingsStore.getInt("UNLOCK_STYLE");
        // Passing true lets loadBackground use the blurred wallpaper when VISUAL_BLUR is on, which
        // is the default.
        loadBackground(true);
        loadAppInfo();
        titleLogo.setImageDrawable(getResources().getDrawable(R.drawable.icon));
        titleName.setText(R.string.app_name);
        // If the package lookup threw NameNotFoundException, appDrawable is still null and
        // appLabel is empty, so the icon and title come out blank.
        appIcon.setImageDrawable(appDrawable);
        titleText.setText(appLabel);
        inflateLockView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.applock_menu, menu);
        MenuItem item = menu.findItem(R.id.action_backup);
        // The backup item is hidden unless AUTO_START_DIY is true, and it defaults to false.
        boolean isSupportDiy = prefs.getBoolean("AUTO_START_DIY", false);
        if (!isSupportDiy) {
            item.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_forget:
                // There are three cases. A saved security answer opens the answer dialog in mode
                // 0. With no answer but the Play Store package installed, the user confirms Google
                // credentials instead. Otherwise a toast asks the user to set a question.
                String securityAnswer = prefs.getUnlockQuestion();
                boolean mHasPlayStore = LockerUtils.hasPackage(this, "com.android.vending");
                if (!TextUtils.isEmpty(securityAnswer)) {
                    AnswerDialogFragment
                            .newInstance(0)
                            .show(getSupportFragmentManager(), "answer");
                } else if (mHasPlayStore) {
                    if (TextUtils.isEmpty(securityAnswer)) new AnswerDialogFragment().confirmGoogleCredentials(this);
                } else {
                    if (TextUtils.isEmpty(securityAnswer)) Toast.makeText(this, R.string.toast_text_setquestion, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_backup:
                // The backup action opens the same dialog in mode 1.
                AnswerDialogFragment
                        .newInstance(1)
                        .show(getSupportFragmentManager(), "answer");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back starts the launcher's home screen and finishes, rather than returning to whatever
        // was under this activity.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
        finish();
    }

    public void inflateLockView() {
        // The container is cleared first, so calling this again replaces the widget instead of
        // adding a second one.
        lockContainer.removeAllViews();
        int childView = 0;
        // The style checks run in order and the first match wins, so a style accepted by two
        // checks gets the earlier layout. Any style not matched falls through to
        // child_slidenone_view.
        if (LockStyleRouter.isStyleTwo(unlockStyle)) {
            childView = R.layout.child_number_view;
        } else if (LockStyleRouter.isStyleGroupThree(unlockStyle)) {
            childView = R.layout.child_picture_view;
        } else if (LockStyleRouter.isGPictureStyle(unlockStyle)) {
            childView = R.layout.child_g_picture_view;
        } else if (LockStyleRouter.isStyleOne(unlockStyle)) {
            childView = R.layout.child_pattern_view;
        } else if (LockStyleRouter.isStyleFour(unlockStyle)) {
            childView = R.layout.child_ppicture_view;
        } else if (LockStyleRouter.isStyleTwelve(unlockStyle)) {
            childView = R.layout.child_mix_pattern_view;
        } else {
            childView = R.layout.child_slidenone_view;
        }
        // Every layout chosen above must have a PasswordLockView root, or this cast throws
        // ClassCastException. Because it is inflated with a null parent, the XML root's layout
        // params are dropped, and addView gives it default ones.
        PasswordLockView child = (PasswordLockView) inflater.inflate(childView, null);
        child.setMsgPkgname(packageName);
        child.setEnterViewVisibility(View.GONE);
        // Each listed widget type is scaled to 0.8, with 1 as the second argument for the picture
        // types. The pattern, mixed-pattern and P-picture views also hide their back view, and any
        // other type is added unscaled.
        if (child instanceof LockPatternCellLayout) {
            ((LockPatternCellLayout) child).setPatternScale(0.8f);
            ((LockPatternCellLayout) child).setBackViewVisibility(View.GONE);
        } else if (child instanceof LockPPictureCellLayout) {
            ((LockPPictureCellLayout) child).setPictureScale(0.8f, 1f);
            ((LockPPictureCellLayout) child).setBackViewVisibility(View.GONE);
        } else if (child instanceof LockNumberCellLayout) {
            ((LockNumberCellLayout) child).setDigitScale(0.8f);
        } else if (child instanceof LockDLCPictureCellLayout) {
            ((LockDLCPictureCellLayout) child).updateScale(0.8f, 1f);
        } else if (child instanceof LockGPictureCellLayout) {
            ((LockGPictureCellLayout) child).setPictureScale(0.8f, 1f);
        } else if (child instanceof LockMixPatternCellLayout) {
            ((LockMixPatternCellLayout) child).setPatternScale(0.8f);
            ((LockMixPatternCellLayout) child).setBackViewVisibility(View.GONE);
        }
        lockContainer.addView(child);
    }

    private void loadAppInfo() {
        packageManager = this.getPackageManager();
        try {
            // GET_META_DATA also loads manifest meta-data, which nothing here reads; only the
            // label and icon are used.
            appInfo = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            appLabel = packageManager.getApplicationLabel(appInfo).toString();
            appDrawable = packageManager.getApplicationIcon(appInfo);
        } catch (PackageManager.NameNotFoundException e) {
            appLabel = "";
        } catch (OutOfMemoryError e) {

        }
    }

    protected void loadBackground(boolean animation) {
        // After a shuffle wallpaper download, the flag is cleared and the cached wallpaper bitmaps
        // are recycled once, so the stale bitmap is not reused.
        if (prefs.getBoolean("SHUFFLE_WALLPAPER_DOWNLOADED", false)) {
            prefs.putBoolean("SHUFFLE_WALLPAPER_DOWNLOADED", false);
            LockerUtils.recycleAllWallpaperBitmaps(LockerApplication.getInstance());
        }
        // When animation is false or VISUAL_BLUR is off, the plain wallpaper is loaded instead of
        // the blurred one.
        if (animation && prefs.getBoolean("VISUAL_BLUR", true)) {
            loadBlurWallpaper();
        } else {
            loadWallpaper();
        }
    }

    private void loadWallpaper() {
        if (!TextUtils.isEmpty(wallpaperPath)) {
            ImageCache.getInstance(this).load(wallpaperPath, backgroundImage,
                    ScreenSize.getInstance().width, ScreenSize.getInstance().height, true, null);
        }
    }

    private void loadBlurWallpaper() {
        // Uses the blurred bitmap cached under KEY_WALLPAPER_BLUR; a recycled bitmap can no longer
        // be drawn, so it counts as missing.
        Bitmap bitmap = ImageCache.getInstance(
                getApplicationContext()).get("KEY_WALLPAPER_BLUR");
        if (bitmap != null && !bitmap.isRecycled()) {
            blurBackground.setImageBitmap(bitmap);
        } else {
            // Without a usable blurred bitmap, the plain wallpaper is loaded at full screen size
            // into backgroundImage, not blurBackground.
            if (!TextUtils.isEmpty(wallpaperPath)) {
                ImageCache.getInstance(getApplicationContext()).load(wallpaperPath,
                        backgroundImage, ScreenSize.getInstance().width,
                        ScreenSize.getInstance().height, true, null);
            }
        }
    }
}
