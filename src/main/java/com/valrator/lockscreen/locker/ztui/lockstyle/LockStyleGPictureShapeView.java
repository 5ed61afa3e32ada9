package com.valrator.lockscreen.locker.ztui.lockstyle;

import android.content.Context;
import android.util.AttributeSet;

import com.valrator.lockscreen.locker.utils.LockerUtils;

/**
 * Editor of the grid picture style 11: one photo cut into the twelve keys of a number pad
 * (gpin_0..11, row by row, as the grid crop screen writes them). Keys 0-8 carry the digits 1-9,
 * key 10 the digit 0. A tap is a click of the whole view.
 */
public class LockStyleGPictureShapeView extends PictureGridView {
    private static final String[][] KEYS = {{"0", "1", "2"}, {"3", "4", "5"}, {"6", "7", "8"}, {"9", "10", "11"}};

    public LockStyleGPictureShapeView(Context context) {
        this(context, null);
    }

    public LockStyleGPictureShapeView(Context context, AttributeSet attrs) {
        super(context, attrs, KEYS);
    }

    /** Sets the look only; the pieces come from the editing view through setmPMap. */
    public void setup(float scale, int shape, boolean showDigit, boolean showBorder, int fontColor,
                      int borderAlpha, float pictureScale) {
        configure(scale, shape, showDigit, showBorder, fontColor, borderAlpha, pictureScale);
    }

    /** Sets the look and reads the pieces. */
    public void setupAndLoad(float scale, int shape, boolean showDigit, boolean showBorder, int fontColor,
                             int borderAlpha, float pictureScale) {
        setup(scale, shape, showDigit, showBorder, fontColor, borderAlpha, pictureScale);
        loadPictures();
    }

    public void reloadPicture() {
        loadPictures();
    }

    public void saveMasks() {
        writeMasks();
    }

    @Override
    protected String labelOf(String key) {
        int index = Integer.parseInt(key);
        return index < 9 ? String.valueOf(index + 1) : index == 10 ? "0" : "";
    }

    @Override
    protected String picturePath(String key) {
        return LockerUtils.getGridImagePath(getContext(), key);
    }

    @Override
    protected String maskPath(String key) {
        return LockerUtils.getGpInMaskPath(getContext(), key);
    }
}
