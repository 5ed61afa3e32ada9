/*
 * Shows per-style editing controls for a picture lock style and forwards each change to the
 * hosting PictureStyleActivity. newInstance packs the starting values into arguments, onCreate
 * unpacks them and casts the activity to the host, and onViewCreated hides the rows that styleId
 * doesn't use before seeding the switches and seek bars. Row taps and switch toggles call the
 * host's digit, border and animation setters. The border-alpha and scale bars call the host during
 * a drag only after large jumps and once more on release, while the blur bar calls only on
 * release; bar positions are offsets of the real values, converted back in onBorderAlphaChanged
 * and onScaleChanged.
 */
package com.valrator.lockscreen.locker.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class PictureStyleSettingFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * These fields are read in onCreate from the arguments that newInstance stores, so each
     * instance keeps its own values.
     */
    private int backgroundBlur;
    private float scale;
    private boolean showDigit;
    private boolean showBorder;
    private boolean showAnimation;
    /**
     * Border opacity on a 0..255 scale; the bar shows it shifted down by 55, so 255 sits at 200
     * and 55 at 0.
     */
    private int borderAlpha;
    /**
     * Chooses which rows onViewCreated hides; 4, 6, 7, 9 and 11 have their own branches and any
     * other value takes the default.
     */
    private int styleId;

    /**
     * Set in onCreate by casting the activity, so this fragment works only inside a
     * PictureStyleActivity; any other activity makes the cast throw ClassCastException.
     */
    private PictureStyleActivity host;
    private SwitchButton digitSwitch, borderSwitch, animationSwitch;
    private DiscreteSeekBar borderAlphaSeek, scaleSeek, blurSeek;

    /**
     * Parameters come in the order digit, border, alpha, id, animation, scale, blur; the three
     * booleans are not adjacent, and swapping any of them still compiles.
     */
    public static PictureStyleSettingFragment newInstance(boolean sd, boolean sb, int alpha, int id, boolean ani, float scaleN, int blur) {

        PictureStyleSettingFragment fragment = new PictureStyleSettingFragment();
        Bundle args = new Bundle();
        args.putBoolean("showDigit", sd);
        args.putBoolean("showBorder", sb);
        args.putBoolean("showAnimation", ani);
        args.putInt("borderAlpha", alpha);
        args.putInt("styleId", id);
        args.putFloat("scale", scaleN);
        args.putInt("backgroundBlur", blur);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (PictureStyleActivity) getActivity();
        Bundle args = getArguments();
        // Without arguments the fields keep their Java defaults: false, 0 and 0f.
        if (args != null) {
            showDigit = args.getBoolean("showDigit");
            showBorder = args.getBoolean("showBorder");
            showAnimation = args.getBoolean("showAnimation");
            borderAlpha = args.getInt("borderAlpha");
            styleId = args.getInt("styleId");
            scale = args.getFloat("scale");
            backgroundBlur = args.getInt("backgroundBlur");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_picture_style_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Of the rows named here, 4 keeps scale, border and border alpha; 6 and 7 keep border,
        // border alpha and blur; 9 keeps only blur; 11 keeps only the digit row; any other id
        // keeps digit, scale, border and border alpha. The animation row is hidden in every
        // branch.
        switch (styleId) {
            case 4:
                view.findViewById(R.id.animation_switch).setOnClickListener(this);
                view.findViewById(R.id.number_switch).setVisibility(View.GONE);
                view.findViewById(R.id.animation_switch).setVisibility(View.GONE);
                view.findViewById(R.id.blur_background_alpha_layout).setVisibility(View.GONE);
                break;
            case 6:
            case 7:
                view.findViewById(R.id.scale_layout).setVisibility(View.GONE);
                view.findViewById(R.id.animation_switch).setVisibility(View.GONE);
                view.findViewById(R.id.number_switch).setVisibility(View.GONE);
                break;
            case 9:
                view.findViewById(R.id.scale_layout).setVisibility(View.GONE);
                view.findViewById(R.id.animation_switch).setVisibility(View.GONE);
                view.findViewById(R.id.border_switch).setVisibility(View.GONE);
                view.findViewById(R.id.border_alph_layout).setVisibility(View.GONE);
                view.findViewById(R.id.number_switch).setVisibility(View.GONE);
                break;
            case 11:
                view.findViewById(R.id.scale_layout).setVisibility(View.GONE);
                view.findViewById(R.id.animation_switch).setVisibility(View.GONE);
                view.findViewById(R.id.border_switch).setVisibility(View.GONE);
                view.findViewById(R.id.border_alph_layout).setVisibility(View.GONE);
                view.findViewById(R.id.blur_background_alpha_layout).setVisibility(View.GONE);
                // Only this branch and the default one make a tap on the digit row toggle it.
                view.findViewById(R.id.number_switch).setOnClickListener(this);
                break;
            default:
                view.findViewById(R.id.animation_switch).setVisibility(View.GONE);
                view.findViewById(R.id.blur_background_alpha_layout).setVisibility(View.GONE);
                view.findViewById(R.id.animation_switch).setOnClickListener(this);
                view.findViewById(R.id.number_switch).setOnClickListener(this);
        }

        // Registered for every style, even those whose branch hid the border row.
        view.findViewById(R.id.border_switch).setOnClickListener(this);

        digitSwitch = (SwitchButton) view.findViewById(R.id.show_digit);
        // Each switch is seeded before its listener is attached, so setting the initial state
        // doesn't call back into the host.
        digitSwitch.setChecked(showDigit);
        digitSwitch.setOnCheckedChangeListener(this);

        borderSwitch = (SwitchButton) view.findViewById(R.id.show_border);
        borderSwitch.setChecked(showBorder);
        borderSwitch.setOnCheckedChangeListener(this);

        animationSwitch = (SwitchButton) view.findViewById(R.id.show_animation);
        animationSwitch.setChecked(showAnimation);
        animationSwitch.setOnCheckedChangeListener(this);

        borderAlphaSeek = (DiscreteSeekBar) view.findViewById(R.id.border_alph);
        // The listener is attached before setMax and setProgress, but its tracking flag is still
        // false, so these programmatic changes are not sent to the host.
        borderAlphaSeek.setOnProgressChangeListener(new BorderAlphaSeekListener());
        borderAlphaSeek.setMax(200);
        // With borderAlpha 200 the bar starts at 145.
        borderAlphaSeek.setProgress(borderAlpha - 55);
        // The alpha bar is usable only while the border is shown.
        borderAlphaSeek.setEnabled(showBorder);

        scaleSeek = (DiscreteSeekBar) view.findViewById(R.id.scale);
        scaleSeek.setOnProgressChangeListener(new ScaleSeekListener());
        scaleSeek.setMax(60);
        // The bar's 0..60 maps to scale 0.70..1.30, so scale 1.0 gives 30. scale*100 is rounded
        // to the nearest whole number.
        scaleSeek.setProgress(Math.round(scale*100) - 70);

        blurSeek = (DiscreteSeekBar) view.findViewById(R.id.background_blur_progress_sb);
        blurSeek.setOnProgressChangeListener(new BlurSeekListener());
        blurSeek.setMax(100);
        // Blur goes to the bar unchanged, on its 0..100 range.
        blurSeek.setProgress(backgroundBlur);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.number_switch:
                // Flips the digit switch and reports its new state to the host; unlike the border
                // and animation rows, this doesn't store the value in its field.
                digitSwitch.setChecked(!digitSwitch.isChecked());
                host.setShowDigit(digitSwitch.isChecked());
                break;
            case R.id.border_switch:
                // Inverts the switch, stores the result in showBorder, and enables the alpha
                // bar only while the border is on.
                showBorder = !borderSwitch.isChecked();
                borderSwitch.setChecked(showBorder);
                borderAlphaSeek.setEnabled(showBorder);
                host.setShowBorder(showBorder);
                break;
            case R.id.animation_switch:
                // Same pattern as the border row: invert, store in the field, update the switch,
                // then tell the host.
                showAnimation = !animationSwitch.isChecked();
                animationSwitch.setChecked(showAnimation);
                host.setShowAnimation(showAnimation);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        switch (v.getId()) {
            case R.id.show_digit:
                host.setShowDigit(isChecked);
                break;
            case R.id.show_border:
                borderAlphaSeek.setEnabled(isChecked);
                host.setShowBorder(isChecked);
                break;
            case R.id.show_animation:
                host.setShowAnimation(isChecked);
                break;
        }
    }

    // Applies while dragging only after a jump of more than 50, and once more on release
    private class BorderAlphaSeekListener implements DiscreteSeekBar.OnProgressChangeListener {

        /**
         * tracking is true only between touch start and release, so changes made in code are
         * ignored; changed records that a drag actually moved the bar.
         */
        private boolean tracking = false;
        private boolean changed = false;

        /**
         * lastValue is the last value sent to the host and starts at 0, not at the bar's initial
         * position: after seeding alpha 255 (progress 200), the first move to 199 is already 199
         * away and is sent at once.
         */
        int lastValue, currentValue;

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            if (tracking) {
                currentValue = value;
                changed = true;

                // From a release at 100, dragging to 151 sends 151, that is alpha 206, while 150
                // is held back until release.
                if (Math.abs(currentValue - lastValue) > 50) {
                    lastValue = currentValue;
                    onBorderAlphaChanged(value);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            tracking = true;
        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            tracking = false;
            // Resetting lastValue to the release point makes the next drag's threshold count from
            // here; a tap with no movement leaves changed false and sends nothing.
            lastValue = currentValue;
            if (changed) {
                changed = false;
                onBorderAlphaChanged(currentValue);
            }
        }
    }

    // Applies while dragging only after a jump of more than 10, and once more on release
    private class ScaleSeekListener implements DiscreteSeekBar.OnProgressChangeListener {
        private boolean tracking = false;
        private boolean changed = false;

        int lastValue, currentValue;

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            if (tracking) {
                currentValue = value;
                changed = true;

                // From a release at 30 (scale 1.0), dragging to 41 sends 41, that is scale 1.11,
                // while 40 waits for release.
                if (Math.abs(currentValue - lastValue) > 10) {
                    lastValue = currentValue;
                    onScaleChanged(value);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            tracking = true;
        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            tracking = false;
            // As in the border listener, the next drag counts its threshold from the release
            // point, and a tap without movement sends nothing.
            lastValue = currentValue;
            if (changed) {
                changed = false;
                onScaleChanged(currentValue);
            }
        }
    }

    private class BlurSeekListener implements DiscreteSeekBar.OnProgressChangeListener {
        /**
         * p holds the latest progress, from the user or from code, and reaches the host only when
         * a drag ends.
         */
        int p;
        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            p = value;
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            onBlurChanged(p);
        }
    }

    private void onScaleChanged(int p) {
        // 0 gives 0.70, 30 gives 1.00 and 60 gives 1.30; dividing by 100f keeps the result
        // fractional instead of truncating it to an int.
        host.setScale( (p + 70)/100f );
    }

    private void onBorderAlphaChanged(int p) {
        // Adds back the 55 offset, so 0 gives 55 and 200 gives 255; anything above 200 is capped
        // at 255.
        if (p > 200) {
            host.setBorderAlpha(255);
        } else {
            host.setBorderAlpha(p + 55);
        }
    }

    private void onBlurChanged(int p) {
        // updateBlurLevel passes the level straight to setBlurLevel.
        host.updateBlurLevel(p);
    }
}
