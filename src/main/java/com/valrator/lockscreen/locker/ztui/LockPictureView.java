package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;

import java.io.File;

/**
 * The photo keypad of the picture styles 3, 5 and 8: keys 1 to 9 in three rows, then 0 and
 * "Cancel" (backspace) under them, each digit key showing the user's photo for that digit cut to
 * its shape. Like LockNumberView, a key is reported when touched and when the finger slides onto
 * it (while the entry is not full; "Cancel" only by a touch), and the key under the finger when
 * it lifts.
 */
public class LockPictureView extends View {

    public interface PictureListener {
        void onPictureInput(String key);

        void onPictureInputFinished(String key);
    }

    /** Key of each cell (row * 3 + column); null where there is no key. */
    protected final String[] labels = new String[12];
    protected final Bitmap[] pictures = new Bitmap[12];
    protected final Context context;
    private final Paint paint = new Paint();
    private final Paint textPaint = new Paint();
    private final Matrix matrix = new Matrix();
    private final boolean vibrate;
    private Bitmap clearBitmap;
    /** Tints the cancel key in the font colour; set with it in setLayout. */
    private PorterDuffColorFilter cancelFilter;
    private PictureListener listener;
    private float cellSize;
    private float pictureFactor = 1f;
    private boolean showDigit = true;
    private int passwordLength;
    private int count;
    private int pressedCell = -1;

    public LockPictureView(Context context) {
        this(context, null);
    }

    public LockPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context.getApplicationContext();
        vibrate = new AppPrefs(this.context).getBoolean("VIBRATE_FEEDBACK", false);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < 9; i++) {
            labels[i] = String.valueOf(i + 1);
        }
        labels[10] = "0";
        labels[11] = "Cancel";
        setClickable(true);
    }

    /**
     * style 3, 5 or 8 picks the photos (pnin_, lnin_ or cnin_) and the style's "show digit"
     * setting; each photo takes layoutScale x pictureScale of its key, digits and the cancel key
     * are drawn in fontColor. touchEnabled false makes the keypad show only.
     */
    public void configure(int style, float layoutScale, float pictureScale, int fontColor, boolean touchEnabled) {
        String prefix = style == 5 ? "LPICTURE" : style == 8 ? "CIRCLE" : "PICTURE";
        showDigit = new BasedPrefs(context).getBoolean(prefix + "_SHOW_DIGIT", true);
        for (int digit = 0; digit < 10; digit++) {
            String index = String.valueOf(digit);
            String mask = style == 5 ? LockerUtils.getLnInMaskPath(context, index)
                    : style == 8 ? LockerUtils.getCnInMaskPath(context, index) : LockerUtils.getPnInMaskPath(context, index);
            String photo = style == 5 ? LockerUtils.getLnInPath(context, index)
                    : style == 8 ? LockerUtils.getCnInPath(context, index) : LockerUtils.getPnInPath(context, index);
            setPicture(digit == 0 ? 10 : digit - 1, mask, photo);
        }
        setLayout(layoutScale * pictureScale, fontColor, touchEnabled);
    }

    protected void setPicture(int cell, String mask, String photo) {
        LockPatternView.recycle(pictures[cell]);
        pictures[cell] = BitmapFactory.decodeFile(new File(mask).exists() ? mask : photo);
    }

    protected void setLayout(float pictureFactor, int fontColor, boolean touchEnabled) {
        this.pictureFactor = pictureFactor;
        textPaint.setColor(fontColor);
        cancelFilter = new PorterDuffColorFilter(fontColor, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(null);
        if (clearBitmap == null) {
            clearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.clear);
        }
        setEnabled(touchEnabled);
        requestLayout();
        invalidate();
    }

    protected void setShowDigit(boolean showDigit) {
        this.showDigit = showDigit;
    }

    public void setPasswordDigit(int length) {
        passwordLength = length;
    }

    public void setOnPictureListener(PictureListener listener) {
        this.listener = listener;
    }

    /** Whether the key of cell is a control key ("Cancel"), which a sliding finger never takes. */
    protected boolean isControl(int cell) {
        return "Cancel".equals(labels[cell]);
    }

    protected void reportKey(int cell) {
        if (listener != null) {
            listener.onPictureInput(labels[cell]);
        }
    }

    protected void reportRelease(int cell) {
        if (listener != null) {
            listener.onPictureInputFinished(cell < 0 ? null : labels[cell]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        cellSize = (int) ScreenSize.getInstance().numberCellSize;
        setMeasuredDimension((int) cellSize * 3 + getPaddingLeft() + getPaddingRight(),
                (int) cellSize * 4 + getPaddingTop() + getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedCell = cellAt(event.getX(), event.getY());
                if (pressedCell >= 0) {
                    takeKey(pressedCell);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                int cell = cellAt(event.getX(), event.getY());
                if (cell >= 0 && cell != pressedCell && count < passwordLength) {
                    pressedCell = cell;
                    if (!isControl(cell)) {
                        takeKey(cell);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int released = pressedCell;
                pressedCell = -1;
                invalidate();
                // A full entry starts again from 0 on the next touch.
                if (passwordLength > 0) {
                    count = count % passwordLength;
                }
                reportRelease(released);
                return true;
            default:
                return false;
        }
    }

    private void takeKey(int cell) {
        if (isControl(cell)) {
            count = count > 0 ? count - 1 : 0;
        } else {
            count = count < passwordLength ? count + 1 : passwordLength;
        }
        if (vibrate) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        reportKey(cell);
    }

    /**
     * The key whose middle 80% holds the point, or -1.
     */
    private int cellAt(float x, float y) {
        if (cellSize <= 0) {
            return -1;
        }
        float left = x - getPaddingLeft();
        float top = y - getPaddingTop();
        int column = (int) (left / cellSize);
        int row = (int) (top / cellSize);
        if (left < 0 || top < 0 || column > 2 || row > 3) {
            return -1;
        }
        float dx = left - column * cellSize;
        float dy = top - row * cellSize;
        if (dx < cellSize * 0.1f || dx > cellSize * 0.9f || dy < cellSize * 0.1f || dy > cellSize * 0.9f) {
            return -1;
        }
        int cell = row * 3 + column;
        return labels[cell] == null ? -1 : cell;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        textPaint.setTextSize(cellSize * 0.2f);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        for (int cell = 0; cell < 12; cell++) {
            if (labels[cell] == null) {
                continue;
            }
            float left = getPaddingLeft() + (cell % 3) * cellSize;
            float top = getPaddingTop() + (cell / 3) * cellSize;
            // A pressed key is drawn dimmed.
            paint.setAlpha(cell == pressedCell ? 130 : 255);
            boolean cancelKey = "Cancel".equals(labels[cell]);
            Bitmap bitmap = cancelKey ? clearBitmap : pictures[cell];
            if (bitmap != null && !bitmap.isRecycled()) {
                if (cancelKey) {
                    paint.setColorFilter(cancelFilter);
                }
                float fit = Math.min(cellSize / bitmap.getWidth(), cellSize / bitmap.getHeight())
                        * (cancelKey ? 0.5f : pictureFactor);
                matrix.setScale(fit, fit);
                matrix.postTranslate(left + (cellSize - bitmap.getWidth() * fit) / 2f,
                        top + (cellSize - bitmap.getHeight() * fit) / 2f);
                canvas.drawBitmap(bitmap, matrix, paint);
                paint.setColorFilter(null);
            } else if (!cancelKey) {
                paint.setColor(textPaint.getColor());
                paint.setAlpha(cell == pressedCell ? 60 : 110);
                canvas.drawCircle(left + cellSize / 2f, top + cellSize / 2f, cellSize * 0.4f * pictureFactor, paint);
            }
            if (showDigit && !cancelKey && !isControl(cell)) {
                canvas.drawText(labels[cell], left + cellSize / 2f,
                        top + cellSize / 2f - (metrics.ascent + metrics.descent) / 2f, textPaint);
            }
        }
    }
}
