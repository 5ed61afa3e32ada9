package com.valrator.lockscreen.locker.ztui.lockstyle;

import android.content.Context;
import android.util.AttributeSet;

import com.valrator.lockscreen.locker.utils.LockerUtils;

/**
 * Editor of the pattern picture style 4: the nine pattern points, each with its own photo
 * (ppin_1..9). Tapping a point reports its number so the host can pick its photo. The border is
 * drawn in borderColor.
 */
public class LockStylePPictureShapeView extends PictureGridView {
    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}};

    private PictureShapeListener listener;

    public interface PictureShapeListener {
        /** The point number was tapped. */
        void onPasswordSet(String number);
    }

    public LockStylePPictureShapeView(Context context) {
        this(context, null);
    }

    public LockStylePPictureShapeView(Context context, AttributeSet attrs) {
        super(context, attrs, KEYS);
    }

    /** Sets the look and reads the photos. */
    public void init(float scale, int shape, boolean showDigit, boolean showBorder, int borderColor,
                     int borderAlpha, float pictureScale) {
        initPreview(scale, shape, showDigit, showBorder, borderColor, borderAlpha, pictureScale);
        loadPictures();
    }

    /** Sets the look only; the photos come from the editing view through setmPMap. */
    public void initPreview(float scale, int shape, boolean showDigit, boolean showBorder, int borderColor,
                            int borderAlpha, float pictureScale) {
        this.borderColor = borderColor;
        configure(scale, shape, showDigit, showBorder, borderColor, borderAlpha, pictureScale);
    }

    public void setOnLDigitListener(PictureShapeListener listener) {
        this.listener = listener;
    }

    public void setImagePath(String number) {
        loadPicture(number);
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        setFontColor(color);
    }

    public void saveMask() {
        writeMasks();
    }

    public void clearPattern() {
        clearPressed();
    }

    @Override
    protected boolean onCellTapped(String key) {
        if (listener != null) {
            listener.onPasswordSet(key);
        }
        return true;
    }

    @Override
    protected String picturePath(String key) {
        return LockerUtils.getPpInPath(getContext(), key);
    }

    @Override
    protected String maskPath(String key) {
        return LockerUtils.getPpInMaskPath(getContext(), key);
    }
}
