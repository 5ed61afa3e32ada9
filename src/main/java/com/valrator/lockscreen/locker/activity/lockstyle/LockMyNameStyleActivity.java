/*
 * Edits a lock-screen style that shows a user photo cut into a shape next to a line of name text,
 * using tabbed fragments for font, shape, color and settings. The fragment callbacks write each
 * choice into the shared lockerConfig fields and push the same value into both photo views, the
 * editor one and the preview one, so the two stay in step. Picking a photo runs gallery, then the
 * crop activity, then setupPhotoViews to reload it. applySettings copies the lockerConfig values
 * into appPreferences, saves the preview's mask bitmap and finishes.
 */
package com.valrator.lockscreen.locker.activity.lockstyle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.NumberShapeFragment;
import com.valrator.lockscreen.locker.activity.PictureStyleActivity;
import com.valrator.lockscreen.locker.activity.PictureStyleSettingFragment;
import com.valrator.lockscreen.locker.activity.ShapePickerFragment;
import com.valrator.lockscreen.locker.activity.plugin.FontFragment;
import com.valrator.lockscreen.locker.custom.CropPictureActivity;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.SystemUtils;
import com.valrator.lockscreen.locker.ztui.TabPageIndicator;
import com.valrator.lockscreen.locker.ztui.TabPagerAdapter;
import com.valrator.lockscreen.locker.ztui.lockstyle.LockStyleShapeView;

import java.util.ArrayList;

public class LockMyNameStyleActivity extends PictureStyleActivity implements FontFragment.OnFontSelectedListener {

    /**
     * Tab pages in display order. The font page is added only under an English default locale, so
     * this list holds three or four pages and must line up index for index with tabIcons.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    private ViewPager pager;
    private TabPagerAdapter pagerAdapter;
    private EditText nameInput;
    private TextView textPreview;

    private LockStyleShapeView photoView;
    private LockStyleShapeView photoPreview;

    private RelativeLayout rootLayout;

    private FontFragment fontPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_myname_style);

        // blurLevel is inherited. It is read here, before the settings fragment is built below,
        // because that fragment receives it as its starting blur.
        blurLevel = appPreferences.getInt("MYNAME_BACKGROUND_BLUR_PROGRESS", 0);

        setStatusBarTranslucent(false);
        fontPlugin = FontFragment.newInstance();
        fontPlugin.setOnFontSelectedListener(this);

        // Both branches must give one icon per fragment added below, with the font icon first only
        // when the font page is first.
        int[] tabIcons = null;
        if (SystemUtils.isDefaultLocaleEnglish()) {
            fragments.add(fontPlugin);
            tabIcons = new int[]{R.drawable.style_font_selector, R.drawable.style_shape_selector,
                    R.drawable.style_color_selector, R.drawable.style_setting_selector};
        } else {
            tabIcons = new int[]{R.drawable.style_shape_selector, R.drawable.style_color_selector, R.drawable.style_setting_selector};
        }
        fragments.add(NumberShapeFragment.newInstance(LockStyleConstants.lockStyleItemIcons));
        fragments.add(ShapePickerFragment.newInstance());
        fragments.add(PictureStyleSettingFragment.newInstance(false, lockerConfig.myNameShowBorder, lockerConfig.myNameBorderAlpha, 6, false, 1f, blurLevel));

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabIcons);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        TabPageIndicator mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(pager, 2);
        rootLayout = (RelativeLayout) findViewById(R.id.layout_lock);
        // Taps on the empty root area reach onClick, which only hides the soft keyboard for this
        // id.
        rootLayout.setOnClickListener(this);

        // This must run before any font or color callback, because it assigns nameInput and
        // textPreview, which setFontStyle and refreshPreviewText dereference.
        startEditAnimation();
        setupPhotoViews();
        // The result is preset to cancelled with the launching intent, so leaving without applying
        // reports RESULT_CANCELED.
        setResult(RESULT_CANCELED, getIntent());
    }

    /**
     * Despite the name, this binds the two text views, restores the saved text and (English locale
     * only) the saved font, normalises the text, and installs a one-time "edited" marker.
     */
    private void startEditAnimation() {
        nameInput = (EditText) findViewById(R.id.mytext);
        textPreview = (TextView) findViewById(R.id.mytext_preview);

        nameInput.setText(lockerConfig.myNameText);
        // The font is restored only when the font tab exists, matching the locale check in
        // onCreate.
        if (SystemUtils.isDefaultLocaleEnglish()) {
            int fontIndex = appPreferences.getInt("MYNAME_FONT", 0);
            setFontStyle(fontIndex);
        }

        refreshPreviewText();

        // If the flag is already true, no watcher is attached. Otherwise the watcher stays
        // attached and rewrites true on every later keystroke in this session.
        final boolean inputChanged = appPreferences.getBoolean("MY_NAME_CHANGE", false);

        if (!inputChanged) {
            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    appPreferences.putBoolean("MY_NAME_CHANGE", true);      //标记用户是否修改过
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * Index 0 clears to the default typeface. Any other index loads
     * fontFileNamesWithDefault[index] from assets, so index must be inside that array. The index
     * is kept in lockerConfig.myNameFont, which applySettings persists.
     */
    public void setFontStyle(int index) {
        lockerConfig.myNameFont = index;
        if (index == 0) {
            nameInput.setTypeface(null);
            textPreview.setTypeface(null);
        } else {
            Typeface typeface = Typeface.createFromAsset(
                    getAssets(),
                    LockStyleConstants.fontFileNamesWithDefault[index]);
            nameInput.setTypeface(typeface);
            textPreview.setTypeface(typeface);
        }
    }

    /**
     * Also called after a crop succeeds, to reload the photo from getMyPhotoPath. Any Exception or
     * OutOfMemoryError is swallowed, so a failed load leaves the views as they were.
     */
    private void setupPhotoViews() {
        try {
            LinearLayout layout = (LinearLayout) findViewById(R.id.layout_locker);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            // The block takes 40% of screen height; for a 1920 px screen that is (int)768.0 = 768
            // px.
            layoutParams.height = (int) (screenUtils.height * 0.4f);
            layout.setLayoutParams(layoutParams);

            photoView = (LockStyleShapeView) findViewById(R.id.myphoto);
            photoPreview = (LockStyleShapeView) findViewById(R.id.myphoto_preview);

            String picturePath = LockerUtils.getMyPhotoPath(LockerApplication.getInstance());
            int photoSize = getResources().getDimensionPixelSize(R.dimen.myname_size);

            // The editor view uses 80% of the myname_size dimension and the preview uses the full
            // size; for example 200 px gives 160 px. The cast truncates.
            int photoMargin = (int) (photoSize * 0.8F);
            photoView.init(picturePath, "path/shape_path.txt", photoMargin, lockerConfig.myNameShape, lockerConfig.myNameShowBorder, lockerConfig.myNameColor,
                    lockerConfig.myNameBorderAlpha);
            photoPreview.init(picturePath, "path/shape_path.txt", photoSize, lockerConfig.myNameShape, lockerConfig.myNameShowBorder, lockerConfig
                    .myNameColor, lockerConfig.myNameBorderAlpha);

            photoView.setOnClickListener(this);
            photoPreview.setOnClickListener(this);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * Trims the typed text and stores it in lockerConfig. The field is rewritten only when
     * trimming changed it, avoiding a setText that would refire the watcher and move the caret.
     */
    private void refreshPreviewText() {
        nameInput.clearFocus();
        lockerConfig.myNameText = nameInput.getText().toString().trim();
        if (!lockerConfig.myNameText.equals(nameInput.getText().toString())) {
            nameInput.setText(lockerConfig.myNameText);
        }
        nameInput.setTextColor(lockerConfig.myNameColor);
        // After the rewrite above, the field holds exactly the trimmed text, so this length is a
        // valid caret position.
        nameInput.setSelection(lockerConfig.myNameText.length());     //使光标在文字最后一位

        textPreview.setText(lockerConfig.myNameText);
        textPreview.setTextColor(lockerConfig.myNameColor);
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own buttons first; the ids below are this screen's additions.
        super.onClick(view);

        switch (view.getId()) {
            case R.id.myphoto:
            case R.id.myphoto_preview:
                LockerUtils.pickImageFromGallery(this);
                break;
            case R.id.layout_lock:
                hideKeyboard();
                break;
            case R.id.float_button_apply:
                applySettings();
                break;
            case R.id.button_apply:
                // This updates only the preview; lockerConfig.myNameText is re-read from the field
                // in applySettings.
                textPreview.setText(nameInput.getText().toString().trim());
                startPreviewAnimation();
                break;
        }
    }

    @Override
    protected void applySettings() {
        // After the base step and broadcast, every lockerConfig value edited on this screen is
        // written under its preference key, and the mask is saved before finishing.
        super.applySettings();
        sendBroadcast(new Intent("ACTION_CHANGE_MYPHOTO"));

        lockerConfig.myNameText = nameInput.getText().toString().trim();

        appPreferences.putInt("MYNAME_COLOR", lockerConfig.myNameColor);
        appPreferences.putString("MYNAME_TEXT", lockerConfig.myNameText);
        appPreferences.putInt("MYNAME_FONT", lockerConfig.myNameFont);
        appPreferences.putBoolean("MYNAME_SHOW_BORDER", lockerConfig.myNameShowBorder);
        appPreferences.putInt("MYNAME_SHAP", lockerConfig.myNameShape);
        appPreferences.putInt("MYNAME_BORDER_ALPH", lockerConfig.myNameBorderAlpha);
        appPreferences.putInt("MYNAME_BACKGROUND_BLUR_PROGRESS", blurLevel);
        // Stores 1 under MAIN_SCREEN_STYLE. LockOnlineStyleActivity stores 4 under the same key,
        // so the most recently applied editor sets the value.
        unlockStyleStore.putInt("MAIN_SCREEN_STYLE", 1);

        // A failed mask save is ignored, so the preferences above stay written and the screen
        // still finishes.
        try {
            String maskFilePath = LockerUtils.getDataPath(this, "myphoto_mask.jpg");
            LockerUtils.saveBitmapPng(maskFilePath, photoPreview.getMaskBitmap());
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        finishWithResult(false);
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // The root layout's window token is used; any attached view of this window would do.
            IBinder windowToken = rootLayout.getWindowToken();
            manager.hideSoftInputFromWindow(windowToken, 0);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both shape views were created in setupPhotoViews and are released here after the base
        // teardown.
        photoView.release();
        photoPreview.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled gallery or crop results leave the current photo untouched.
        if (resultCode != RESULT_OK) {
            return;
        }

        // 16: picture picked from the gallery, 100: picture cropped
        if (requestCode == 16 && data != null) {
            // The gallery result intent is reused, retargeted to the crop activity with a style
            // code and output file name, and started for result 100.
            data.setClass(this, CropPictureActivity.class);
            data.putExtra("UNLOCK_STYLE", 6);
            data.putExtra("UNLOCK_BITMAP_PATH", "myphoto.jpg");
            startActivityForResult(data, 100);
        } else if (requestCode == 100) {
            setupPhotoViews();
        }

    }

    /**
     * A shape change is recorded in lockerConfig and applied to both photo views together, so
     * editor and preview never differ.
     */
    @Override
    public void onShapeChanged(int shape) {
        lockerConfig.myNameShape = shape;
        photoView.setShape(shape);
        photoPreview.setShape(shape);
    }

    /**
     * This style has no digit, animation or scale options, so these callbacks are left empty.
     */
    @Override
    public void setShowDigit(boolean showDigit) {
    }

    @Override
    public void setShowBorder(boolean showBorder) {
        // Kept in lockerConfig so applySettings can persist it as MYNAME_SHOW_BORDER.
        lockerConfig.myNameShowBorder = showBorder;
        photoView.setShowBorder(showBorder);
        photoPreview.setShowBorder(showBorder);
    }

    @Override
    public void setBorderAlpha(int alpha) {
        // Stored as MYNAME_BORDER_ALPH on apply.
        lockerConfig.myNameBorderAlpha = alpha;
        photoView.setBorderAlph(alpha);
        photoPreview.setBorderAlph(alpha);
    }

    @Override
    public void setShowAnimation(boolean showAnimation) {
    }

    @Override
    public void setScale(float scale) {
    }

    /**
     * The index selects a text color, not an outline: shape 3 resolves textColorIds[3] to a color
     * int. That color is used for the photo borders, and refreshPreviewText applies it to both
     * text views (and trims the text again).
     */
    @Override
    public void selectShape(int shape) {
        int fontColor = getResources().getColor(LockStyleConstants.textColorIds[shape]);
        lockerConfig.myNameColor = fontColor;
        photoView.setColor(fontColor);
        photoPreview.setColor(fontColor);
        refreshPreviewText();
    }

    /**
     * Font tab clicks reuse setFontStyle, so the position is treated as an index into
     * fontFileNamesWithDefault.
     */
    @Override
    public void onFontSelected(int position) {
        setFontStyle(position);
    }
}
