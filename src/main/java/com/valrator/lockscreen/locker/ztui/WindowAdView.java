/*
 * A RelativeLayout showing memory-clean progress followed by an ad panel. A BoostAnimView reports
 * progress to onProgressChanged, which updates the size and title texts from the values given to
 * setMemoryInfo and notifies the listener when progress reaches 1. showAd fills the ad container,
 * slides the finished layout up off screen and shows the close button when that slide ends.
 * Clicks, the back key and completion go to an AdActionListener. scheduleBoostAnim starts the
 * boost after 300 ms, and that callback is removed on detach.
 */
package com.valrator.lockscreen.locker.ztui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvivia.android.mediation.sdk.common.AdDialogHelper;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.VipPrefs;
import com.valrator.lockscreen.locker.utils.AppListUtils;
import com.valrator.lockscreen.locker.utils.MemoryFormatter;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.ztui.boost.BoostAnimView;

public class WindowAdView extends RelativeLayout implements BoostAnimView.OnProgressChangedListener {

    private TextView sizeText;
    private TextView titleText;
    private Context context;
    private AdDialogHelper adDialog;
    private AdActionListener listener;
    private BoostAnimView boostView;
    private LinearLayout adContainer;
    /**
     * -1 means nothing to clean: the size text is hidden and the "no need" message shown. The
     * value is 0 if setMemoryInfo was never called.
     */
    private int memorySize;
    /**
     * Chooses between the battery wording built with MemoryFormatter and a plain size string from
     * AppListUtils.
     */
    private boolean batteryMode = false;
    private Runnable boostRunnable;

    private ImageView closeButton;
    private ScreenSize screenInfo;
    private LinearLayout finishedLayout;

    public WindowAdView(Context context) {
        super(context);
        initViews(context);
    }

    public WindowAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        finishedLayout = (LinearLayout) findViewById(R.id.layout_wallpaper_set_finished);
        finishedLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setListener is called are ignored rather than failing.
                if (null != listener) {
                    listener.onFinishClick();
                }
            }
        });
        boostView = (BoostAnimView) findViewById(R.id.layout_boost_effect);
        boostView.setOnProgressChangedListener(this);

        adContainer = (LinearLayout) findViewById(R.id.layout_ad);

        closeButton = (ImageView) findViewById(R.id.ad_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onAdClose();
                }
            }
        });

        sizeText = (TextView) findViewById(R.id.clean_size_tv);
        titleText = (TextView) findViewById(R.id.clean_text_tv);
    }

    /**
     * Completion is detected only by an update of exactly 1.0f. For example, memorySize 500 at
     * progress 0.4 formats 200, and the listener fires on each update equal to 1.0f.
     */
    @Override
    public void onProgressChanged(float progress) {
        if (memorySize == -1) {
            sizeText.setVisibility(View.INVISIBLE);
            if (progress == 1.0f) {
                titleText.setText(context.getString(R.string.clean_memory_no_need));
                if (listener != null) {
                    listener.onCleanComplete();
                }
            }
        } else {
            sizeText.setVisibility(View.VISIBLE);
            if (batteryMode) {
                String myMemory;
                // The final value is formatted with formatResult and intermediate values with
                // formatProgress, both on memorySize×progress.
                if (progress == 1.0f) {
                    myMemory = MemoryFormatter.formatResult(memorySize * progress);
                } else {
                    myMemory = MemoryFormatter.formatProgress(memorySize * progress);
                }
                sizeText.setText(context.getString(R.string.clean_memory_to_save_battery, myMemory));
            } else {
                titleText.setText(context.getString(R.string.clean_memory_text));
                String myMemory = AppListUtils.formatSize(memorySize * progress);
                sizeText.setText(myMemory);
            }
            if (progress == 1.0f) {
                if (listener != null) {
                    listener.onCleanComplete();
                }
            }
        }
    }

    /**
     * Call this before the boost runs, since every progress update reads both fields.
     */
    public void setMemoryInfo(int memorySize, boolean batteryMode) {
        this.memorySize = memorySize;
        this.batteryMode = batteryMode;
    }

    public void showAd(com.pingstart.adsdk.model.NativeAd nativeAd, com.talvivia.android.mediation.sdk.ads.banner.BannerAd bannerAd) {
        // Nothing is shown when isAdSwitchOn is true or nativeAd is null. The helper is created
        // once and reused. If the SDK throws, the exception is swallowed before animateHide, so
        // the panel stays and the close button stays hidden.
        if (new VipPrefs(context).isAdSwitchOn()) {
            return;
        }
        if (nativeAd == null) return;
        try {
            if (adDialog == null) {
                adDialog = new AdDialogHelper(context);
            }
            adDialog.setBannerAd(bannerAd);
            adDialog.showAd(nativeAd, adContainer, R.layout.layout_clear_mobile_ad_dialog);
            animateHide();
        } catch (Exception e) {
        }
    }

    private void initViews(Context context) {
        this.context = context;
        screenInfo = ScreenSize.getInstance();
    }

    public void animateHide() {
        // Moves finishedLayout up by the full screen height over 800 ms. Animator also calls
        // onAnimationEnd after a cancel, so the close button appears in that case too.
        ObjectAnimator animator = ObjectAnimator.ofFloat(finishedLayout, "translationY",
                0, -screenInfo.height);
        animator.setDuration(800);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showCloseButton();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public void showCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is forwarded to the listener and then still passed to super, so the default
        // handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
            listener.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void scheduleBoostAnim(final int duration) {
        boostRunnable = new Runnable() {
            @Override
            public void run() {
                boostView.startBoost(duration);
            }
        };
        // The runnable is kept in a field so onDetachedFromWindow can remove it if the view
        // detaches within the 300 ms delay.
        postDelayed(boostRunnable, 300);
    }

    public void setListener(AdActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(boostRunnable);
    }

    public interface AdActionListener {
        void onCleanComplete();

        void onAdClose();

        void onBackPressed();

        void onFinishClick();
    }
}
