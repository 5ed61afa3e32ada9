/*
 * Shows a prize wheel in a dialog that starts spinning when shown and closes itself when the spin
 * ends or an interstitial becomes ready. onShow blocks cancelling, starts the rotation and starts
 * the blinking light frames. The rotation's start listener begins a once-a-second poll on
 * timeoutHandler. Whichever comes first, the animation ending or the poll finding a loaded ad with
 * the switch off, dismisses the dialog. onDismiss re-enables cancelling and the go button, stops
 * the lights and the poll, and notifies the OnLuckyDismissListener.
 */
package com.valrator.lockscreen.locker.ztui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.VipPrefs;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.utils.image.LightAnimator;

import java.util.ArrayList;
import java.util.List;

public class LuckyDialog extends AlertDialog implements
        DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
    private ImageView wheelImage;
    private ImageView lightImage;
    private ObjectAnimator rotateAnimator;
    private LightAnimator imageLightAnimator;
    private OnLuckyDismissListener dismissListener;
    private com.talvivia.android.mediation.sdk.ads.interstitial.MediationInterstitial adHelper;
    private Button goButton;
    private Context context;

    public LuckyDialog(Context context) {
        this(context, R.style.Theme_Custom_Dialog);
    }

    public void setDismissListener(OnLuckyDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public LuckyDialog(Context context, int theme) {
        super(context, R.style.Theme_Custom_Dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lucky_table);
        initViews();
    }

    public void setAdHelper(com.talvivia.android.mediation.sdk.ads.interstitial.MediationInterstitial adHelper) {
        this.adHelper = adHelper;
    }

    /**
     * Registers the dialog as its own show and dismiss listener, so onShow and onDismiss drive the
     * spin. It must run after setContentView so that findViewById finds the layout's views.
     */
    private void initViews() {
        setOnDismissListener(this);
        setOnShowListener(this);
        wheelImage = (ImageView) findViewById(R.id.image);
        imageLightAnimator = new LightAnimator();
        lightImage = (ImageView) findViewById(R.id.luck_light);

        // The two light drawables are the frames that LightAnimator alternates on lightImage.
        List<Integer> imageList = new ArrayList<>();
        imageList.add(R.drawable.lucky_light_1);
        imageList.add(R.drawable.lucky_light_2);
        imageLightAnimator.bind(lightImage, imageList);
        goButton = (Button) findViewById(R.id.lucky_go);
    }

    /**
     * Needs initViews to have run first, since it uses wheelImage, goButton and the handler.
     */
    public void startSpin() {
        long ran = 5000;
        // randNum is 0, 1 or 2, so the wheel turns ten full circles plus 0, 120 or 240 degrees.
        // That is 3600, 3720 or 3840 degrees over 5000 ms, ending on one of three thirds of the
        // wheel.
        int randNum = (int) (Math.random() * 3);
        float from = 3600 + randNum * (360 / 3);

        rotateAnimator = ObjectAnimator.ofFloat(wheelImage, "rotation", 0,
                from).setDuration(ran);
        rotateAnimator.setInterpolator(new CircleEaseInOutInterpolator());
        rotateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Disabling the button blocks a second spin. Pending messages are removed before
                // the new one is queued, so a restarted spin never leaves two polls running.
                goButton.setEnabled(false);
                timeoutHandler.removeMessages(LUCK_WAIT_AD);
                timeoutHandler.sendEmptyMessageDelayed(LUCK_WAIT_AD, 1000);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The poll is stopped before dismissing, so no ad check fires after the wheel has
                // stopped.
                timeoutHandler.removeMessages(LUCK_WAIT_AD);
                dismiss();
                if (!CommonUtils.isNetworkAvailable(context)) {
                    ToastUtils.showToast(context, R.string.error_market);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        rotateAnimator.start();

    }

    /**
     * Circular ease-in-out curve that maps the elapsed fraction 0..1 to progress 0..1, slow at
     * both ends and fastest in the middle. Input 0.25 gives t 0.5 and 0.5*(1-sqrt(0.75)) ≈ 0.067.
     * Input 0.5 gives exactly 0.5. Input 1 gives t 0 after subtracting 2, so the result is 1.0.
     */
    static class CircleEaseInOutInterpolator implements Interpolator {
        public CircleEaseInOutInterpolator() {
        }

        @Override
        public float getInterpolation(float input) {

            float t = input * 2f;

            if (t < 1) {
                return 0.5f * (float) (1.0f - Math.sqrt(1 - t * t));
            } else {
                // Mirrors the first half: t now runs from -1 to 0, so sqrt(1-t*t) climbs from 0 to
                // 1 and the result climbs from 0.5 to 1.
                t -= 2f;
                return 0.5f * (float) (Math.sqrt(1 - t * t) + 1.0f);
            }
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Back presses and outside taps cannot close the dialog while the wheel turns; onDismiss
        // makes it cancelable again.
        setCancelable(false);
        startSpin();
        if (imageLightAnimator != null) {
            // Runs the light frames with the arguments true and 120; onDismiss stops them.
            imageLightAnimator.start(true, 120);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        setCancelable(true);
        if (this.dismissListener != null) {
            dismissListener.onLuckyDismiss();
        }
        // onAnimationStart disabled the button, so it is re-enabled here to let the next showing
        // spin again.
        goButton.setEnabled(true);
        if (imageLightAnimator != null) {
            imageLightAnimator.stop();
        }

        // Removes any pending ad check so the poll does not outlive the dialog.
        timeoutHandler.removeMessages(LUCK_WAIT_AD);
    }

    public interface OnLuckyDismissListener {
        public void onLuckyDismiss();
    }

    /**
     * Rechecks every second until its condition holds. Then it calls adHelper.show(), cancels the
     * spin and dismisses. Animator.cancel also delivers onAnimationEnd, so the network toast can
     * still show.
     */
    public static final int LUCK_WAIT_AD = 1 << 17;
    /**
     * Handler() binds to the Looper of the thread that constructs the dialog, so handleMessage
     * runs on that thread.
     */
    Handler timeoutHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LUCK_WAIT_AD:
                    if (adHelper != null && adHelper.isLoaded()
                            && !new VipPrefs(context).isAdSwitchOn()) {
                        adHelper.show();
                        rotateAnimator.cancel();
                        dismiss();
                    } else {
                        // Covers three cases: no helper set, no ad loaded yet, or ads switched on.
                        // The check runs again in one second. The loop ends when an ad is shown,
                        // or when removeMessages runs in onAnimationEnd or onDismiss.
                        sendEmptyMessageDelayed(LUCK_WAIT_AD, 1000);
                    }
                    break;
            }
        }
    };
}
