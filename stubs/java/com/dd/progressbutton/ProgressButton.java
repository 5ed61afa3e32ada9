package com.dd.progressbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the progress-button widget library (no registry serves it): a Button that shows its
 * normal text while idle (state 0, or progress 0) and the percentage while progress runs from 1 to
 * 100.
 */
public class ProgressButton extends Button {
    private CharSequence normalText = "";
    private int state;
    private int progress;

    public ProgressButton(Context context) {
        super(context);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNormalText(String text) {
        normalText = text;
        refresh();
    }

    public void setState(int state) {
        this.state = state;
        refresh();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        refresh();
    }

    public int getProgress() {
        return progress;
    }

    private void refresh() {
        setText(progress > 0 ? progress + "%" : normalText);
    }
}
