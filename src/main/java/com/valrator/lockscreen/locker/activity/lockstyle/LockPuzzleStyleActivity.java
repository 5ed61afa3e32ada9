/*
 * Edits the puzzle lock style: a name line with its own font and color, a shaped photo picked from
 * the gallery, and a background blur level. onCreate builds the tab pages, fills the name from
 * lockerConfig and loads the photo into two shape views. The fragment callbacks (onFontSelected,
 * onShapeChanged, selectShape) change only lockerConfig and the views. Nothing is written to
 * appPreferences until applySettings runs. A photo pick goes from the gallery to
 * CropPictureActivity and then back to setupPhotoViews, which reloads both shape views.
 */
package com.valrator.lockscreen.locker.activity.lockstyle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.valrator.lockscreen.locker.custom.CropPictureActivity;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.SystemUtils;
import com.valrator.lockscreen.locker.activity.plugin.FontFragment;
import com.valrator.lockscreen.locker.ztui.TabPagerAdapter;
import com.valrator.lockscreen.locker.ztui.TabPageIndicator;
import com.valrator.lockscreen.locker.ztui.lockstyle.LockStyleShapeView;

import java.util.ArrayList;

public class LockPuzzleStyleActivity extends PictureStyleActivity implements FontFragment.OnFontSelectedListener {
    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager pager;
    private TabPagerAdapter pagerAdapter;
    private FontFragment plugin;
    private EditText nameInput;
    private TextView namePreview;
    private RelativeLayout lockLayout;
    private LockStyleShapeView photoView, previewPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_myname_style);

        // The blur level is read before the fragments are built because it is passed into the
        // settings fragment below.
        blurLevel = appPreferences.getInt("PUZZLE_BACKGROUND_BLUR_PROGRESS", 0);

        setStatusBarTranslucent(false);

        plugin = FontFragment.newInstance();
        plugin.setOnFontSelectedListener(this);

        // Each fragment needs one icon at the same index. In English the font tab comes first and
        // gives 4 fragments and 4 icons. Otherwise there are 3 of each.
        int[] iconsResId;
        if (SystemUtils.isDefaultLocaleEnglish()) {
            fragments.add(plugin);
            iconsResId = new int[]{R.drawable.style_font_selector,
                    R.drawable.style_shape_selector,
                    R.drawable.style_color_selector,
                    R.drawable.style_setting_selector
            };
        } else {
            iconsResId = new int[]{
                    R.drawable.style_shape_selector,
                    R.drawable.style_color_selector,
                    R.drawable.style_setting_selector
            };
        }
        fragments.add(NumberShapeFragment.newInstance(LockStyleConstants.puzzleIcons));
        fragments.add(ShapePickerFragment.newInstance());
        fragments.add(PictureStyleSettingFragment.newInstance(false, false, 0, 9, false, 1f, blurLevel));

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, iconsResId);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        final TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager, 2);

        lockLayout = (RelativeLayout) findViewById(R.id.layout_lock);
        lockLayout.setOnClickListener(this);

        // This binds nameInput and namePreview, which setFont, applyName, onClick and
        // applySettings all use.
        startEditAnimation();

        setupPhotoViews();
        // The result stays canceled unless applySettings reaches finishWithResult.
        setResult(RESULT_CANCELED, getIntent());
    }

    /**
     * The text is filled and trimmed before the watcher is added, so filling the field does not
     * count as a user edit. The watcher is attached only while PUZZLE_NAME_CHANGE is false, and
     * the first later keystroke sets it true for good. The saved font is applied only in English,
     * matching the only case in which the font tab exists.
     */
    private void startEditAnimation() {
        nameInput = (EditText) findViewById(R.id.mytext);
        namePreview = (TextView) findViewById(R.id.mytext_preview);

        nameInput.setText(lockerConfig.puzzleText);

        if (SystemUtils.isDefaultLocaleEnglish()) {
            int font = appPreferences.getInt("PUZZLE_FONT", 0);
            setFont(font);
        }

        applyName();

        if (!appPreferences.getBoolean("PUZZLE_NAME_CHANGE", false)) {
            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    appPreferences.putBoolean("PUZZLE_NAME_CHANGE", true);
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }
            });
        }
    }

    /**
     * The position is stored in lockerConfig so that applySettings can persist it. Position 0
     * clears the typeface to the default. Any other value indexes fontFileNamesWithDefault for an
     * asset font file.
     */
    public void setFont(int position) {
        lockerConfig.puzzleFont = position;

        if (position != 0) {
            Typeface tf = Typeface.createFromAsset(getAssets(), LockStyleConstants.fontFileNamesWithDefault[position]);
            nameInput.setTypeface(tf);
            namePreview.setTypeface(tf);
        } else {
            nameInput.setTypeface(null);
            namePreview.setTypeface(null);
        }
    }

    /**
     * The locker area is sized to 40% of the screen height, for example 1920 px gives 768. The
     * same image and shape path load into both views. The edit view uses 80% of myname_size (200
     * px gives 160), and the preview uses the full size. Exceptions and out-of-memory errors are
     * swallowed, so a failed load leaves the screen running. This is also rerun after a crop.
     */
    private void setupPhotoViews() {
        try {
            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layout_locker);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
            params.height = (int) (screenUtils.height * 0.4f);
            mainLayout.setLayoutParams(params);

            photoView = (LockStyleShapeView) findViewById(R.id.myphoto);
            previewPhoto = (LockStyleShapeView) findViewById(R.id.myphoto_preview);
            String imagePath = LockerUtils.getPuzzlePath(LockerApplication.getInstance());
            int photoSize = getResources().getDimensionPixelSize(R.dimen.myname_size);
            photoView.loadShape(imagePath, "path/shape_path_puzzle.txt",
                    (int) (photoSize * 0.8f), lockerConfig.puzzleShape, false, lockerConfig.puzzleColor, 100);
            previewPhoto.loadShape(imagePath, "path/shape_path_puzzle.txt",
                    photoSize, lockerConfig.puzzleShape, false, lockerConfig.puzzleColor, 100);
            photoView.setOnClickListener(this);
            previewPhoto.setOnClickListener(this);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * This runs at startup and after each color pick, so the new color reaches both the field and
     * the preview.
     */
    private void applyName() {
        nameInput.clearFocus();
        // Trimming and writing the text back when it differs keeps the field, the config and the
        // preview equal. The cursor then goes to the end of the trimmed text.
        lockerConfig.puzzleText = nameInput.getText().toString().trim();
        if (!lockerConfig.puzzleText.equals(nameInput.getText().toString())) {
            nameInput.setText(lockerConfig.puzzleText);
        }
        nameInput.setTextColor(lockerConfig.puzzleColor);
        nameInput.setSelection(lockerConfig.puzzleText.length());

        namePreview.setText(lockerConfig.puzzleText);
        namePreview.setTextColor(lockerConfig.puzzleColor);
    }

    @Override
    public void onClick(View view) {
        // The superclass sees every click first.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layout_lock:
                hideKeyboard();
                break;

            case R.id.myphoto:
            case R.id.myphoto_preview:
                LockerUtils.pickImageFromGallery(this);
                break;

            case R.id.float_button_apply:
                applySettings();
                break;

            // This previews the trimmed text without storing it in lockerConfig. Only
            // applySettings saves it.
            case R.id.button_apply:
                namePreview.setText(nameInput.getText().toString().trim());
                startPreviewAnimation();
                break;
        }
    }

    /**
     * The text is reread from the field here, so edits never passed through applyName are still
     * saved. The mask is taken from previewPhoto, the full-size view. If saving the mask fails,
     * the error is ignored and the activity still finishes.
     */
    @Override
    protected void applySettings() {
        super.applySettings();
        sendBroadcast(new Intent("ACTION_CHANGE_MYPHOTO"));

        lockerConfig.puzzleText = nameInput.getText().toString().trim();
        appPreferences.putInt("PUZZLE_COLOR", lockerConfig.puzzleColor);
        appPreferences.putString("PUZZLE_TEXT", lockerConfig.puzzleText);
        appPreferences.putInt("PUZZLE_FONT", lockerConfig.puzzleFont);
        appPreferences.putInt("PUZZLE_SHAP", lockerConfig.puzzleShape);
        appPreferences.putInt("PUZZLE_BACKGROUND_BLUR_PROGRESS", blurLevel);

        unlockStyleStore.putInt("MAIN_SCREEN_STYLE", 3);

        try {// 保存遮罩图像
            LockerUtils.saveBitmapPng(LockerUtils.getPuzzleMaskPath(LockerApplication.getInstance()), previewPhoto.getMaskBitmap());
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        finishWithResult(false);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // The window token comes from lockLayout, the view whose click calls this.
            inputMethodManager.hideSoftInputFromWindow(lockLayout.getWindowToken(), 0);
        }
    }

    @Override
    public void onShapeChanged(int position) {
        // This callback stores the index as the puzzle shape and reshapes both photo views.
        lockerConfig.puzzleShape = position;
        photoView.setShape(position);
        previewPhoto.setShape(position);
    }

    /**
     * The index is mapped through textColorIds to a color resource, for example position 2 uses
     * textColorIds[2]. That color becomes the name color, and applyName repaints the field and the
     * preview with it.
     */
    @Override
    public void selectShape(int position) {
        int color = getResources().getColor(LockStyleConstants.textColorIds[position]);
        lockerConfig.puzzleColor = color;
        applyName();
    }

    /**
     * These settings callbacks have no effect in this style.
     */
    @Override
    public void setShowDigit(boolean isShowDigit) {

    }

    @Override
    public void setBorderAlpha(int progress) {

    }

    @Override
    public void setShowBorder(boolean isShowBorder) {

    }

    @Override
    public void setShowAnimation(boolean isShowAnimation) {

    }

    @Override
    public void setScale(float scale) {

    }

    @Override
    public void onFontSelected(int position) {
        setFont(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        photoView.recycleBitmap();
    }

    /**
     * Only RESULT_OK is handled. For request 16 with data, the returned intent is retargeted to
     * CropPictureActivity with style 9 and file name puzzle.jpg, then started as request 100.
     * Request 100 reloads both shape views from the puzzle path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 16 && data != null) {
                data.setClass(LockPuzzleStyleActivity.this, CropPictureActivity.class);
                data.putExtra("UNLOCK_STYLE", 9);
                data.putExtra("UNLOCK_BITMAP_PATH", "puzzle.jpg");
                startActivityForResult(data, 100);
            } else if (requestCode == 100) {
                setupPhotoViews();
            }
        }
    }
}
