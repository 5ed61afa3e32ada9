package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.util.AttributeSet;

import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.utils.LockerUtils;

/**
 * The grid picture keypad (style 11): one photo cut into 3 x 4 tiles (CropGridPictureActivity),
 * every tile a key: 1 to 9 in three rows, then "clear" (10), 0 and backspace (12). Keys are
 * reported as those numbers when touched or slid onto, and the key under the finger (-1 for
 * none) when it lifts.
 */
public class LockGridPictureView extends LockPictureView {

    public interface OnPictureListener {
        void onPicture(int digit);

        void onPictureConfirm(int digit);
    }

    private static final int[] KEYS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 12};

    private OnPictureListener listener;

    public LockGridPictureView(Context context) {
        this(context, null);
    }

    public LockGridPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int cell = 0; cell < 12; cell++) {
            labels[cell] = String.valueOf(KEYS[cell]);
        }
    }

    /**
     * Each tile takes layoutScale x pictureScale of its key; digits (with GRID_SHOW_DIGIT) are
     * drawn in fontColor. touchEnabled false makes the keypad show only.
     */
    public void setGridLayout(float layoutScale, float pictureScale, int fontColor, boolean touchEnabled) {
        setShowDigit(new BasedPrefs(context).getBoolean("GRID_SHOW_DIGIT", true));
        for (int cell = 0; cell < 12; cell++) {
            setPicture(cell, LockerUtils.getGpInMaskPath(context, String.valueOf(cell)),
                    LockerUtils.getGridImagePath(context, String.valueOf(cell)));
        }
        setLayout(layoutScale * pictureScale, fontColor, touchEnabled);
    }

    public void setOnPictureListener(OnPictureListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean isControl(int cell) {
        return KEYS[cell] == 10 || KEYS[cell] == 12;
    }

    @Override
    protected void reportKey(int cell) {
        if (listener != null) {
            listener.onPicture(KEYS[cell]);
        }
    }

    @Override
    protected void reportRelease(int cell) {
        if (listener != null) {
            listener.onPictureConfirm(cell < 0 ? -1 : KEYS[cell]);
        }
    }
}
