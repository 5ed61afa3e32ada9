/*
 * Edits the slide unlock style. When UNLOCK_MODE is 0 it edits a slide text with color, font and
 * size; in any other mode it edits a single vertical unlock color shown in a swatch. onCreate
 * chooses the tabs and views by mode, and callbacks change lockerConfig. The apply button starts a
 * background thread that persists the values for the mode, finishes the screen, copies the default
 * wallpaper, and then blurs the background and broadcasts it. The EXTRA_SLIDE_SET value 4 changes
 * the title and the way the screen finishes.
 */
package com.valrator.lockscreen.locker.activity.lockstyle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity;
import com.valrator.lockscreen.locker.activity.plugin.NumberShapeFragment;
import com.valrator.lockscreen.locker.activity.plugin.FontFragment;
import com.valrator.lockscreen.locker.utils.DebugLog;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.utils.SystemUtils;
import com.valrator.lockscreen.locker.utils.image.ImageCache;
import com.valrator.lockscreen.locker.ztui.ColorPictureView;
import com.valrator.lockscreen.locker.ztui.RecyclingImageView;
import com.valrator.lockscreen.locker.ztui.TabPagerAdapter;
import com.valrator.lockscreen.locker.ztui.TabPageIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class LockSlideStyleActivity extends BaseLockActivity implements View.OnClickListener, NumberShapeFragment.ShapeSelectListener, FontFragment.OnFontSelectedListener {
    private static final String TAG = LockSlideStyleActivity.class.getSimpleName();
    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager pager;
    private TabPagerAdapter pagerAdapter;
    private NumberShapeFragment shapePlugin;
    private FontFragment colorPlugin;
    private int pluginHeight;
    private SlideSettingFragment lockStylePlugin;
    private EditText wordInput;
    private int slideSet;
    private ColorPictureView colorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_slide_style);

        // slideSet stays 0 when there is no intent or no extra.
        Intent intent = getIntent();
        if (intent != null) {
            slideSet = intent.getIntExtra("EXTRA_SLIDE_SET", 0);
        }
        if (slideSet == 4) {
            setTitle(R.string.select_plugin);

        }

        blurLevel = appPreferences.getInt("SLIDE_BACKGROUND_BLUR_PROGRESS", 0);

        // The default wallpaper asset becomes the background. An IOException is only logged, and
        // the screen goes on without it.
        RecyclingImageView blurImageView = (RecyclingImageView) findViewById(R.id.background_blur);
        try {
            // strip the "file:///android_asset/" prefix to get the asset name
            InputStream ims = LockerApplication.getInstance().getAssets().open("file:///android_asset/wallpaper/default_wallpaper3.jpg".substring(22));
            blurImageView.setBackgroundDrawable(BitmapDrawable.createFromStream(ims, "default_wallpaper"));
            ims.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The mode is read once here to choose the tabs and views. onShapeSelected and the apply
        // thread read it again from the store.
        int mMode = unlockStyleStore.getInt("UNLOCK_MODE");

        shapePlugin = NumberShapeFragment.newInstance();
        shapePlugin.setShapeListener(this);
        fragments.add(shapePlugin);

        // Fragments and icons must match one to one. Mode 0 in English gives shape, font and
        // settings (3 each). Mode 0 in other languages, and any other mode, give 2 each. In mode 0
        // the font fragment is created and wired even when it is not added.
        int[] iconsResId;
        if (mMode == 0) {
            colorPlugin = FontFragment.newInstance();
            colorPlugin.setOnFontSelectedListener(this);


            if (SystemUtils.isDefaultLocaleEnglish()) {
                fragments.add(colorPlugin);
                iconsResId = new int[]{
                        R.drawable.style_color_selector,
                        R.drawable.style_font_selector,
                        R.drawable.style_setting_selector
                };
            } else {
                iconsResId = new int[]{
                        R.drawable.style_color_selector,
                        R.drawable.style_setting_selector
                };
            }
            // wordInput is bound only in mode 0, and colorView only in other modes.
            wordInput = (EditText) findViewById(R.id.lock_word);
            wordInput.setVisibility(View.VISIBLE);

            if (SystemUtils.isDefaultLocaleEnglish()) {
                int mLockFont = appPreferences.getInt("SLIDE_FONT", 0);
                // Font 0 leaves the default typeface in place.
                if (mLockFont != 0) {
                    Typeface tf = Typeface.createFromAsset(getAssets(), LockStyleConstants.fontFileNamesWithDefault[mLockFont]);
                    wordInput.setTypeface(tf);
                }
            }

            wordInput.setText(lockerConfig.getSlideText());
            wordInput.setTextColor(lockerConfig.slideColor);
            // The field shows half the stored size. For example, a stored 34 is drawn at 17 sp.
            wordInput.setTextSize(lockerConfig.getSlideFontSize() * 0.5f);
            wordInput.setSelection(lockerConfig.getSlideText().length());
        } else {
            iconsResId = new int[]{
                    R.drawable.style_color_selector,
                    R.drawable.style_setting_selector
            };
            colorView = (ColorPictureView) findViewById(R.id.color_view);
            colorView.setVisibility(View.VISIBLE);

            colorView.setColor(lockerConfig.verticalUnlockColor);
        }

        lockStylePlugin = SlideSettingFragment.newInstance(mMode, blurLevel);
        fragments.add(lockStylePlugin);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, iconsResId);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        final TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager, 2);

        ((Button) findViewById(R.id.button_apply)).setOnClickListener(this);

        // The cover behind the pager is sized to the same plugin height dimension.
        pluginHeight = getResources().getDimensionPixelOffset(R.dimen.lock_screen_plugin_height);
        RelativeLayout layoutNumberPagerCover = (RelativeLayout) findViewById(R.id.plugin_cover_bg);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutNumberPagerCover.getLayoutParams();
        params.height = pluginHeight;
        layoutNumberPagerCover.setLayoutParams(params);

        // The result stays canceled unless the apply path calls finishWithResult.
        setResult(RESULT_CANCELED, getIntent());
    }


    /**
     * The slider value is scaled by 1.7 and truncated before it is stored, and the field shows
     * half of that. For example, 20 gives (int) 34.0 = 34 stored and 17 sp shown.
     */
    public void setFontSize(int fontSize) {
        wordInput.clearFocus();
        lockerConfig.setSlideFontSize((int) (fontSize * 1.7));
        wordInput.setTextSize(lockerConfig.getSlideFontSize() * 0.5f);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_apply:
                // All of this work runs off the main thread. onSelectionChanged and the blur level
                // come first. With slideSet 4 the screen only finishes; otherwise
                // MAIN_SCREEN_STYLE is set to 0 and the result is returned. If the wallpaper copy
                // throws, the method logs and returns before the blur. Any other exception in this
                // block returns silently.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onSelectionChanged();

                            appPreferences.putInt("SLIDE_BACKGROUND_BLUR_PROGRESS", blurLevel);

                            if (slideSet == 4) {
                                if (unlockStyleStore.getInt("UNLOCK_MODE") == 0) {
                                    // The field is trimmed and reread at apply time, so typing
                                    // that never went through applyWordChange is still saved.
                                    lockerConfig.setSlideText(wordInput.getText().toString().trim());
                                    appPreferences.putInt("SLIDE_COLOR", lockerConfig.slideColor);
                                    appPreferences.putString("SLIDE_TEXT", lockerConfig.getSlideText());
                                    appPreferences.putInt("SLIDE_FONT", lockerConfig.slideFont);
                                    appPreferences.putFloat("SLIDE_FONT_SIZE", lockerConfig.getSlideFontSize());
                                } else {
                                    appPreferences.putInt("VERTICAL_UNLOCK_COLOR", lockerConfig.verticalUnlockColor);
                                }
                                finish();
                            } else {
                                unlockStyleStore.putInt("MAIN_SCREEN_STYLE", 0);

                                if (unlockStyleStore.getInt("UNLOCK_MODE") == 0) {
                                    lockerConfig.setSlideText(wordInput.getText().toString().trim());
                                    appPreferences.putInt("SLIDE_COLOR", lockerConfig.slideColor);
                                    appPreferences.putString("SLIDE_TEXT", lockerConfig.getSlideText());
                                    appPreferences.putInt("SLIDE_FONT", lockerConfig.slideFont);
                                    appPreferences.putFloat("SLIDE_FONT_SIZE", lockerConfig.getSlideFontSize());
                                } else {
                                    appPreferences.putInt("VERTICAL_UNLOCK_COLOR", lockerConfig.verticalUnlockColor);
                                }
                                finishWithResult(false);
                            }
                            // The wallpaper must be copied and the cached wallpaper bitmaps
                            // recycled before the background path is decoded below.
                            try {
                                LockerUtils.copyWallpaperToAppDir("file:///android_asset/wallpaper/default_wallpaper3.jpg".substring(22));
                                LockerUtils.recycleAllWallpaperBitmaps(LockerApplication.getInstance());
                            } catch (Exception e2) {
                                DebugLog.logWarning(TAG, e2.getMessage());
                                return;
                            }
                        } catch (Exception e) {
                            return;
                        }
                        try {
                            // The background is decoded at screen size, blurred, and then
                            // announced by two broadcasts. Failures are logged and skipped.
                            Bitmap bitmap = ImageCache.decodeBitmap(null, LockerUtils.getBackgroundPath(LockerApplication.getInstance()), ScreenSize.getInstance().width, ScreenSize.getInstance().height);
                            LockerUtils.applyBackgroundBlur(LockSlideStyleActivity.this, bitmap);
                            LockerUtils.broadcastWallpaperTypeZero(LockSlideStyleActivity.this);
                            LockerUtils.broadcastWallpaperTypeTwo(LockSlideStyleActivity.this);
                        } catch (Exception e2) {
                            try {
                                DebugLog.logWarning(TAG, e2.getMessage());
                            } catch (Exception e3) {
                                try {
                                    DebugLog.logWarning(TAG, e3.getMessage());
                                } catch (Exception e4) {
                                }
                            }
                        }
                    }
                }).start();
                break;
        }
    }

    /**
     * The received value is stored directly as the color. In mode 0 it becomes slideColor and
     * applyWordChange repaints the text. In other modes it becomes verticalUnlockColor and is
     * shown in the swatch.
     */
    @Override
    public void onShapeSelected(int position) {
        if (unlockStyleStore.getInt("UNLOCK_MODE") == 0) {
            lockerConfig.slideColor = position;
            applyWordChange();
        } else {
            lockerConfig.verticalUnlockColor = position;
            colorView.setColor(position);
        }
    }

    /**
     * The position is stored in slideFont for the apply thread to persist. Position 0 resets the
     * typeface, and any other value loads fontFileNamesWithDefault[position] from the
     * application's assets.
     */
    public void setFont(int position) {
        lockerConfig.slideFont = position;

        if (position != 0) {
            Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), LockStyleConstants.fontFileNamesWithDefault[position]);
            wordInput.setTypeface(tf);
        } else {
            wordInput.setTypeface(null);
        }
    }

    /**
     * The trimmed text is always written back. This moves the cursor to the end and keeps the
     * field and lockerConfig equal before the color is applied.
     */
    private void applyWordChange() {
        wordInput.clearFocus();
        lockerConfig.setSlideText(wordInput.getText().toString().trim());
        wordInput.setText(lockerConfig.getSlideText());
        wordInput.setTextColor(lockerConfig.slideColor);
        wordInput.setSelection(lockerConfig.getSlideText().length());
    }

    @Override
    public void onFontSelected(int position) {
        setFont(position);
    }
}
