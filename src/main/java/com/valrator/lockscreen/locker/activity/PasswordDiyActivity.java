/*
 * Switches a lock-screen editor between a preview state and an edit state with paired view
 * animations, tracked by mode (1 for preview, 2 for edit). setContentView looks up the preview,
 * locker, edit, float-button and overlay image views, so the layout passed to it must contain
 * those ids before either animation runs. A tap on the edit button runs startEditAnimation, which
 * swaps the preview for the locker panel, grows the overlay image across the screen and slides the
 * float buttons down. startPreviewAnimation plays the reverse, and finish sends an editing user
 * back to preview first, so closing from edit mode takes two calls.
 */
package com.valrator.lockscreen.locker.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.tracking.Analytics2;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.ztui.RecyclingImageView;

public class PasswordDiyActivity extends BaseLockActivity implements View.OnClickListener {

    private View layoutEdit;
    private View floatButtonLayout;
    private RecyclingImageView imageAnimator;
    private View layoutPreview;
    private View layoutLocker;

    /**
     * 1 means preview is shown and 2 means edit is shown; each animation returns at once if
     * already in its target mode, and flips the value in a listener's onAnimationStart: the edit
     * animation sets 2 when its delayed set begins, 60 ms after the call, while the preview
     * animation sets 1 as soon as it starts.
     */
    private int mode = 1;

    protected RecyclingImageView floatButtonShare;
    protected RecyclingImageView floatButtonEdit;
    protected ScreenSize screenUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both animations read this for the float-button travel, so it must be assigned before a
        // tap reaches startEditAnimation.
        screenUtils = ScreenSize.getInstance();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Views are looked up here, after the layout is attached, because findViewById finds
        // nothing before a content view is set.
        super.setContentView(layoutResID);

        layoutPreview = findViewById(R.id.layout_preview);
        layoutLocker = findViewById(R.id.layout_locker);
        layoutEdit = findViewById(R.id.layout_edit);
        floatButtonLayout = findViewById(R.id.layout_float_button);
        imageAnimator = (RecyclingImageView) findViewById(R.id.image_animator);
        floatButtonEdit = (RecyclingImageView) findViewById(R.id.float_button_edit);
        floatButtonShare = (RecyclingImageView) findViewById(R.id.float_button_share);

        // The share and apply buttons are registered too, but onClick in this class acts only on
        // the edit button.
        findViewById(R.id.float_button_edit).setOnClickListener(this);
        findViewById(R.id.float_button_share).setOnClickListener(this);
        findViewById(R.id.float_button_apply).setOnClickListener(this);

        findViewById(R.id.button_apply).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.float_button_edit:
                startEditAnimation();
                Analytics2.logEvent(this, "密码DIY", "点击按钮", "编辑");
                break;
        }
    }

    private void startEditAnimation() {
        // Already editing: returning here keeps a second tap from replaying the animations from
        // their start values.
        if (mode == 2) return;

        // Phase one, 180 ms: the preview shrinks to 80%, fades out within 120 ms and rises by a
        // third of its measured height while the locker drops from half its height above into
        // place; with an integer height of 900 the preview ends at -300 and the locker starts at
        // -450.
        ObjectAnimator PscaleXAnim = ObjectAnimator.ofFloat(layoutPreview, "scaleX", 1f, 0.8f);
        PscaleXAnim.setDuration(180);
        ObjectAnimator PscaleYAnim = ObjectAnimator.ofFloat(layoutPreview, "scaleY", 1f, 0.8f);
        PscaleYAnim.setDuration(180);
        ObjectAnimator PalphaAnim = ObjectAnimator.ofFloat(layoutPreview, "alpha", 1f, 0f);
        PalphaAnim.setDuration(120);
        ObjectAnimator PtransAnim = ObjectAnimator.ofFloat(layoutPreview, "translationY", 0, -layoutPreview.getMeasuredHeight()/3);
        PtransAnim.setDuration(180);
        ObjectAnimator LtransAnim = ObjectAnimator.ofFloat(layoutLocker, "translationY", -layoutLocker.getMeasuredHeight()/2, 0);
        LtransAnim.setDuration(180);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(PscaleXAnim, PscaleYAnim, PalphaAnim, PtransAnim, LtransAnim);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The locker stays hidden while it slides in behind the fading preview; at the end
                // the two swap visibility so phase two can reveal the locker.
                layoutLocker.setVisibility(View.INVISIBLE);
                layoutPreview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layoutLocker.setVisibility(View.VISIBLE);
                layoutPreview.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Phase two, 150 ms, grows the locker from 80% to full size and fades it in; set2 runs it
        // only after phase one ends, 330 ms in all.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(layoutLocker, "scaleX", 0.8f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(layoutLocker, "scaleY", 0.8f, 1.0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(layoutLocker, "alpha", 0f, 1f);
        AnimatorSet setLocker = new AnimatorSet();
        setLocker.setDuration(150);
        setLocker.playTogether(scaleX, scaleY, alpha);
        AnimatorSet set2 = new AnimatorSet();
        set2.playSequentially(set, setLocker);
        set2.start();

        // Raised above its siblings so the edit panel draws over the preview and locker while they
        // animate.
        layoutEdit.bringToFront();

        // The overlay image grows thirtyfold over 240 ms and fades out from 240 to 300 ms, while
        // the edit panel fades in and rises 20 px between 180 and 240 ms; all these times count
        // from set3's 60 ms start delay.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(imageAnimator, "scaleX", 1.0f, 30f);
        scaleXAnim.setDuration(240);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(imageAnimator, "scaleY", 1.0f, 30f);
        scaleYAnim.setDuration(240);

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(imageAnimator, "alpha", 1.0f, 0.0f);
        alphaAnim.setStartDelay(240);
        alphaAnim.setDuration(60);

        ObjectAnimator alpha2Anim = ObjectAnimator.ofFloat(layoutEdit, "alpha", 0f, 1f);
        alpha2Anim.setStartDelay(180);
        alpha2Anim.setDuration(60);

        ObjectAnimator transAnim = ObjectAnimator.ofFloat(layoutEdit, "translationY", 20, 0);
        transAnim.setStartDelay(180);
        transAnim.setDuration(60);

        // Moves the float buttons down until their top sits at screenUtils.height; with a height
        // of 1920 and a top of 1700 the shift is 220.
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(floatButtonLayout, "translationY", 0, screenUtils.height - floatButtonLayout.getTop());
        transAnimator.setDuration(240);

        // set3 is started right after set2, so the overlay group and the preview/locker group run
        // at the same time rather than one after the other.
        AnimatorSet set3 = new AnimatorSet();
        set3.playTogether(scaleXAnim, scaleYAnim, alphaAnim, alpha2Anim, transAnimator, transAnim);
        set3.setStartDelay(60);
        set3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The edit panel's alpha is zeroed before it is shown so it doesn't flash at full
                // opacity before its delayed fade-in.
                mode = 2;
                layoutEdit.setVisibility(View.VISIBLE);
                layoutEdit.setAlpha(0f);
                imageAnimator.setVisibility(View.VISIBLE);
                imageAnimator.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The overlay has faded to 0 by now; hiding it stops it from taking part in layout
                // drawing until the preview animation shows it again.
                imageAnimator.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        set3.start();
    }

    protected void startPreviewAnimation() {
        // Already in preview: nothing to reverse.
        if (mode == 1) return;

        // The locker is raised so it draws above the preview while it shrinks, fades and drops.
        layoutLocker.bringToFront();

        // Reverse of phase one: the locker shrinks to 80%, fades out from 60 to 180 ms and falls
        // by a third of its height, while the preview slides down from half its height above.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(layoutLocker, "scaleX", 1.0f, 0.8f);
        scaleX.setDuration(180);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(layoutLocker, "scaleY", 1.0f, 0.8f);
        scaleY.setDuration(180);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(layoutLocker, "alpha", 1.0f, 0.0f);
        alpha.setStartDelay(60);
        alpha.setDuration(120);
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(layoutLocker, "translationY", 0, layoutLocker.getMeasuredHeight()/3);
        transAnimator.setDuration(180);
        ObjectAnimator transAnimator2 = ObjectAnimator.ofFloat(layoutPreview, "translationY", -layoutPreview.getMeasuredHeight()/2, 0);
        transAnimator2.setDuration(180);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY, alpha, transAnimator, transAnimator2);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                layoutLocker.setVisibility(View.VISIBLE);
                layoutPreview.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layoutLocker.setVisibility(View.INVISIBLE);
                layoutPreview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Starts from the preview's current scale, 0.8 after an edit animation, so the preview
        // grows back from wherever it was left instead of jumping.
        ObjectAnimator LscaleXAnim = ObjectAnimator.ofFloat(layoutPreview, "scaleX", layoutPreview.getScaleX(), 1.0f);
        ObjectAnimator LscaleYAnim = ObjectAnimator.ofFloat(layoutPreview, "scaleY", layoutPreview.getScaleY(), 1.0f);
        ObjectAnimator LalphaAnim = ObjectAnimator.ofFloat(layoutPreview, "alpha", 0.0f, 1.0f);
        AnimatorSet set2 = new AnimatorSet();
        set2.setDuration(150);
        set2.playTogether(LscaleXAnim, LscaleYAnim, LalphaAnim);

        // The 60 ms delay comes before the first phase, and set2 follows it, so this group ends
        // 390 ms after the call.
        AnimatorSet set3 = new AnimatorSet();
        set3.setStartDelay(60);
        set3.playSequentially(set, set2);

        set3.start();

        // The overlay is raised above the edit panel so its shrinking image covers the panel while
        // that fades out.
        imageAnimator.bringToFront();

        // The overlay shrinks back from its current scale, 30 after the edit animation, to 1 while
        // fading in, over 240 ms.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(imageAnimator, "scaleX", imageAnimator.getScaleX(), 1.0f);
        scaleXAnim.setDuration(240);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(imageAnimator, "scaleY", imageAnimator.getScaleY(), 1.0f);
        scaleYAnim.setDuration(240);
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(imageAnimator, "alpha", 0f, 1.0f);
        alpha2.setDuration(240);

        // The edit panel fades out in 150 ms, well before the 240 ms overlay and button moves end.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(layoutEdit, "alpha", 1.0f, 0f);
        alphaAnim.setDuration(150);

        // Starts at screenHeight minus the layout's top and returns to 0, its resting
        // position.
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(floatButtonLayout, "translationY", screenUtils.height - floatButtonLayout.getTop(), 0);
        transAnim.setDuration(240);

        AnimatorSet set4 = new AnimatorSet();
        set4.playTogether(scaleXAnim, scaleYAnim, alpha2, alphaAnim, transAnim);
        set4.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // set4 has no start delay, so mode returns to 1 immediately; the overlay starts
                // transparent so it appears only through alpha2.
                mode = 1;
                imageAnimator.setAlpha(0f);
                imageAnimator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Both views are at alpha 0 by now; hiding them leaves only the preview and float
                // buttons on screen.
                layoutEdit.setVisibility(View.INVISIBLE);
                imageAnimator.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        set4.start();
    }

    @Override
    public void finish() {
        // While editing, a finish request returns to preview instead of closing; once mode is back
        // to 1, the next call really finishes.
        if (mode == 2) {
            startPreviewAnimation();
        } else {
            super.finish();
        }
    }
}
