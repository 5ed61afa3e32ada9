package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;

/**
 * Stand-in for the DiscreteSeekBar library widget, which no registry serves: a seek bar over whole
 * values from dsb_min to dsb_max (XML, start value dsb_value) that shows the value above the thumb
 * while it is dragged. Only the members the app calls are here.
 */
public class DiscreteSeekBar extends LinearLayout {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private final SeekBar bar;
    private final TextView indicator;
    private int min;
    private OnProgressChangeListener listener;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        indicator = new TextView(context);
        indicator.setVisibility(INVISIBLE);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bar = new SeekBar(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DiscreteSeekBar);
        min = a.getInt(R.styleable.DiscreteSeekBar_dsb_min, 0);
        int max = a.getInt(R.styleable.DiscreteSeekBar_dsb_max, 100);
        int value = a.getInt(R.styleable.DiscreteSeekBar_dsb_value, min);
        a.recycle();
        bar.setMax(max - min);
        bar.setProgress(value - min);

        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showValue();
                if (listener != null) {
                    listener.onProgressChanged(DiscreteSeekBar.this, progress + min, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showValue();
                indicator.setVisibility(VISIBLE);
                if (listener != null) {
                    listener.onStartTrackingTouch(DiscreteSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hideIndicator();
                if (listener != null) {
                    listener.onStopTrackingTouch(DiscreteSeekBar.this);
                }
            }
        });
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int value) {
        bar.setProgress(value - min);
    }

    public int getProgress() {
        return bar.getProgress() + min;
    }

    public void setMax(int max) {
        bar.setMax(max - min);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        bar.setEnabled(enabled);
    }

    /** Takes the value off the screen, e.g. when the bar leaves the window mid-drag. */
    public void hideIndicator() {
        indicator.setVisibility(INVISIBLE);
    }

    private void showValue() {
        indicator.setText(String.valueOf(getProgress()));
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float thumbX = bar.getPaddingLeft() + (bar.getMax() == 0 ? 0 : track * bar.getProgress() / (float) bar.getMax());
        indicator.setTranslationX(thumbX - indicator.getWidth() / 2f);
        indicator.setGravity(Gravity.CENTER);
    }
}
