package com.valrator.lockscreen.locker.ztui.lockstyle;

import android.content.Context;
import android.util.AttributeSet;

import com.valrator.lockscreen.locker.utils.LockerUtils;

/**
 * Editor of the digit picture styles 3 (pnin_), 5 (lnin_) and 8 (cnin_): a number pad whose keys
 * 0-9 each show their own photo. Tapping a key reports its digit so the host can pick its photo.
 */
public class LockStylePictureShapeView extends PictureGridView {
    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", ""}};

    private int style = 3;
    private LockStyleListener listener;

    public interface LockStyleListener {
        /** The key of digit was tapped. */
        void savePicture(String digit);
    }

    public LockStylePictureShapeView(Context context) {
        this(context, null);
    }

    public LockStylePictureShapeView(Context context, AttributeSet attrs) {
        super(context, attrs, KEYS);
    }

    /** Sets the look and reads the photos of style (3, 5 or 8). */
    public void setupLocker(int style, float scale, int shape, boolean showDigit, boolean showBorder,
                            int fontColor, int borderAlpha, float pictureScale) {
        setupPreview(style, scale, shape, showDigit, showBorder, fontColor, borderAlpha, pictureScale);
        loadPictures();
    }

    /** Sets the look only; the photos come from the editing view through setmPMap. */
    public void setupPreview(int style, float scale, int shape, boolean showDigit, boolean showBorder,
                             int fontColor, int borderAlpha, float pictureScale) {
        this.style = style;
        configure(scale, shape, showDigit, showBorder, fontColor, borderAlpha, pictureScale);
    }

    public void setOnLDigitListener(LockStyleListener listener) {
        this.listener = listener;
    }

    public void saveMaskPictures() {
        writeMasks();
    }

    public void resetPicture() {
        clearPressed();
    }

    @Override
    protected boolean onCellTapped(String key) {
        if (listener != null) {
            listener.savePicture(key);
        }
        return true;
    }

    @Override
    protected String picturePath(String key) {
        return style == 5 ? LockerUtils.getLnInPath(getContext(), key)
                : style == 8 ? LockerUtils.getCnInPath(getContext(), key) : LockerUtils.getPnInPath(getContext(), key);
    }

    @Override
    protected String maskPath(String key) {
        return style == 5 ? LockerUtils.getLnInMaskPath(getContext(), key)
                : style == 8 ? LockerUtils.getCnInMaskPath(getContext(), key) : LockerUtils.getPnInMaskPath(getContext(), key);
    }
}
