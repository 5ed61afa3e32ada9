package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.utils.LockerUtils;

import java.io.File;

/**
 * The pattern on photos (style 4): the 3x3 pattern whose cells are the user's photos, cell i
 * showing photo i + 1 cut to its shape (ppin_mask_<n>.jpg, else the photo ppin_<n>.jpg). Taken
 * cells get a ring in the border colour (red when the pattern was wrong).
 */
public class LockPatternPictureView extends LockPatternView {

    private final Bitmap[] pictures = new Bitmap[9];
    private final Paint ringPaint = new Paint();
    private float pictureFactor = 1f;

    public LockPatternPictureView(Context context) {
        this(context, null);
    }

    public LockPatternPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(LockerSettings.getInstance(this.context).ppictureBorderColor);
        for (int i = 0; i < 9; i++) {
            String mask = LockerUtils.getPpInMaskPath(this.context, String.valueOf(i + 1));
            pictures[i] = BitmapFactory.decodeFile(new File(mask).exists() ? mask
                    : LockerUtils.getPpInPath(this.context, String.valueOf(i + 1)));
        }
    }

    /**
     * Each photo takes layoutScale x pictureScale of its cell; touchEnabled false makes the view
     * show only.
     */
    public void setPictureLayout(float layoutScale, float pictureScale, boolean touchEnabled) {
        pictureFactor = layoutScale * pictureScale;
        setEnabled(touchEnabled);
        requestLayout();
        invalidate();
    }

    @Override
    protected void drawCell(Canvas canvas, int index, float left, float top, boolean pressed, boolean wrong) {
        drawBitmapInCell(canvas, pictures[index], left, top, pictureFactor, false, false);
        if (pressed) {
            int color = ringPaint.getColor();
            ringPaint.setStrokeWidth(cellWidth / 25f);
            if (wrong) {
                ringPaint.setColor(Color.RED);
            }
            canvas.drawCircle(left + cellWidth / 2f, top + cellHeight / 2f, cellWidth * 0.45f, ringPaint);
            ringPaint.setColor(color);
        }
    }
}
