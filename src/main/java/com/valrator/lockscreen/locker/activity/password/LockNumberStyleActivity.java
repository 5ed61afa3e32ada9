/*
 * Lets the user choose the digit shape and colour for the number lock style, shown on a small
 * locker view at scale 0.7 and on a full-size preview. A two-tab pager holds a shape fragment and
 * a colour picker. Their callbacks onShapeChanged and selectShape store the choice in lockerConfig
 * and redraw both views. applySettings marks style 2 and saves colour and shape, then finishes at
 * once unless needsUnlockSetup() is true; in that case finishing waits for a RESULT_OK with
 * request code 1 in onActivityResult.
 */
package com.valrator.lockscreen.locker.activity.password;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.PictureStyleActivity;
import com.valrator.lockscreen.locker.activity.ShapePickerFragment;
import com.valrator.lockscreen.locker.activity.NumberShapeFragment;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.ztui.TabPageIndicator;
import com.valrator.lockscreen.locker.ztui.TabPagerAdapter;
import com.valrator.lockscreen.locker.ztui.lockstyle.LockNumberDemo;

import java.util.ArrayList;

/**
 * 数字样式管理页面
 */
@SuppressLint("NewApi")
public class LockNumberStyleActivity extends PictureStyleActivity {

    /**
     * 展示锁屏样式的切换标签
     */
    private ViewPager pager;

    /**
     * The shape fragment sits at index 0 and the colour picker at index 1, matching the order of
     * the two icons given to the adapter.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    private TabPagerAdapter stylePagerAdapter;

    /**
     * 缩小显示的锁屏样式
     */
    private LockNumberDemo locker;

    /**
     * 更改样式或颜色时的预览
     */
    private LockNumberDemo preview;

    /**
     * 由Intent传递的是否验证密码
     */
    private boolean verifyPassword;

    /**
     * 锁屏视图的容器
     */
    private RelativeLayout lockerContainer;

    /**
     * 容器高度，布局完成后取自locker
     */
    private int previewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_number_style);
        Intent intent = getIntent();
        if (intent != null) {
            verifyPassword = intent.getBooleanExtra("verify_password", false);
        }
        setupToolbar(true);
        preview = (LockNumberDemo) findViewById(R.id.preview);
        locker = (LockNumberDemo) findViewById(R.id.locker);

        // Both views use the stored digit count so the sample shows as many digits as the real
        // lock.
        preview.setPasswordDigit(unlockStyleStore.getInt("UNLOCK_PASSWORD_DIGIT"));
        locker.setPasswordDigit(unlockStyleStore.getInt("UNLOCK_PASSWORD_DIGIT"));

        preview.setMyView(1.0f);
        locker.setMyView(0.7f);

        fragments.add(NumberShapeFragment.newInstance(LockStyleConstants.lockStyleItemIcons));
        fragments.add(ShapePickerFragment.newInstance());
        stylePagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments,
                new int[] { R.drawable.style_shape_selector, R.drawable.style_color_selector });
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(stylePagerAdapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager, 2);

        // The result stays cancelled until applySettings or onActivityResult finishes through
        // finishWithResult.
        setResult(RESULT_CANCELED, getIntent());

        lockerContainer = (RelativeLayout) findViewById(R.id.layout_locker);
        // viewHeight is known only after layout, so the container is sized in the first global
        // layout pass; the listener then removes itself so it runs once. API levels below 16 only
        // have the older removal method name.
        locker.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                previewHeight = locker.viewHeight;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lockerContainer.getLayoutParams();
                layoutParams.height = previewHeight;
                lockerContainer.setLayoutParams(layoutParams);
                if (Build.VERSION.SDK_INT < 16) {
                    locker.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    locker.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    protected void applySettings() {
        // Style 2 with password style 1 selects the number lock; the colour and shape saved next
        // were already set by the picker callbacks.
        lockerConfig.unlockStyle = 2;
        lockerConfig.unlockPasswordStyle = 1;
        appPreferences.putInt("DIGIT_COLOR", lockerConfig.digitColor);
        appPreferences.putInt("DIGIT_SHAPE_RESID", lockerConfig.digitShapeResId);
        // When needsUnlockSetup() is true the screen stays open, and finishing then comes through
        // onActivityResult.
        if (!needsUnlockSetup()) {
            finishWithResult(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both demo views release their bitmaps; the null checks cover a destroy that happens
        // before the views were found.
        if (locker != null) {
            locker.recycleBitmaps();
        }
        if (preview != null) {
            preview.recycleBitmaps();
        }
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first, so the base handling applies before the two apply buttons
        // handled here.
        super.onClick(view);
        switch (view.getId()) {
        case R.id.float_button_apply:
            applySettings();
            break;
        case R.id.button_apply:
            startPreviewAnimation();
            break;
        default:
            break;
        }
    }

    @Override
    public void onShapeChanged(int imageResId) {
        // 存储数字的样式资源并刷新显示
        lockerConfig.digitShapeResId = imageResId;
        locker.loadDigit(lockerConfig.digitShapeResId);
        preview.loadDigit(lockerConfig.digitShapeResId);
    }

    /**
     * These appearance callbacks have no effect for the number style.
     */
    @Override
    public void setBorderAlpha(int alpha) {

    }

    @Override
    public void setShowAnimation(boolean showAnimation) {

    }

    @Override
    public void setShowDigit(boolean showDigit) {

    }

    @Override
    public void setShowBorder(boolean showBorder) {

    }

    @Override
    public void selectShape(int shape) {
        // 存储所选颜色对应的色值
        int color = getResources().getColor(LockStyleConstants.textColorIds[shape]);
        lockerConfig.digitColor = color;
        locker.setTintColor(lockerConfig.digitColor);
        preview.setTintColor(lockerConfig.digitColor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only request code 1 with RESULT_OK finishes; the style is set to 2 again before
            // finishWithResult receives verifyPassword.
            if (requestCode == 1) {
                lockerConfig.unlockStyle = 2;
                finishWithResult(verifyPassword);
            }
        }
    }

    @Override
    public void setScale(float scale) {

    }

}
