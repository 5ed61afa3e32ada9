/*
 * Draws a 4-by-3 PIN keypad for a lock screen and turns touches into digit events. Cell size comes
 * from the shared ScreenSize cell size times a scale. setColorAndScale must therefore run before
 * the view is measured, or it measures as 0 by 0. A touch down selects a cell and reports its
 * label through OnDigitListener.onDigit; dragging reports each new non-Cancel cell until
 * passwordCount reaches passwordLength, and lifting reports onClear. passwordCount, kept in step
 * with those events, picks the back or clear icon in the bottom-right cell, and key shapes are
 * loaded lazily from resources or, for shapeResId 1000, from theme files.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;

public class LockNumberView extends View {

    private int viewWidth;
    public int viewHeight;
    /**
     * Side of one square cell in pixels; computeSizes sets cellHeight to the same value.
     */
    private float cellWidth;
    private float cellHeight;

    private int digitColor = 0xff555555;
    private float textSize = 30;
    /**
     * textX and textY are offsets from a cell's center to where its label is drawn; textBaseline
     * is the part of textY that centers the glyphs vertically.
     */
    private float textX, textY, textBaseline;
    /**
     * Overwritten from the current shape bitmap on each drawDigit call; drawBackspace uses locals
     * of the same names instead.
     */
    private int bitmapSize, bitmapHeight;
    private Paint bitmapPaint = new Paint();
    private Paint textPaint = new Paint();
    /**
     * Labels by row and column: rows 0-2 hold 1-9, row 3 holds 0 and Cancel, and row 3 column 0
     * stays null and can never be selected.
     */
    private String[][] digits = new String[4][3];
    /**
     * lastPosition is the cell last reported during a drag, so moving within one cell reports it
     * only once; pressedPosition is the cell drawn highlighted, null when nothing is pressed.
     */
    private Position lastPosition;
    private Position pressedPosition;
    private OnDigitListener digitListener;
    private ColorMatrixColorFilter colorFilter;
    private final Matrix matrix = new Matrix();

    private BasedPrefs prefs;
    /**
     * Index into the LockStyleConstants icon arrays and the switch in setTextFinalY; the value
     * 1000 instead selects theme images loaded from files.
     */
    private int shapeResId = 0;

    /**
     * Digits entered so far, kept between 0 and passwordLength; 0 shows the back icon, anything
     * else the clear icon.
     */
    private int passwordCount = 0;
    /**
     * Must be set nonzero through setPasswordDigit before the first touch release, since
     * onDigitReleased takes passwordCount modulo it.
     */
    private int passwordLength;

    private float scale = 1;

    /**
     * Both this and isEnabled must be true for touches to be handled.
     */
    private boolean touchEnabled = true;

    private Bitmap normalBitmap;
    private Bitmap highlightBitmap;
    private Bitmap clearBitmap;
    private Bitmap backBitmap;

    private boolean hapticEnabled = false;

    private ScreenSize lockerContext;
    private Context appContext;
    private String themePath;
    private int applyPasswordColor;

    public LockNumberView(Context context) {
        this(context, null);
    }

    /**
     * Reads haptic, shape, digit color and theme password color from preferences; sizes stay zero
     * here until setColorAndScale runs.
     */
    public LockNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        lockerContext = ScreenSize.getInstance();

        prefs = new BasedPrefs(appContext);

        AppPrefs generalPrefs = new AppPrefs(appContext);
        hapticEnabled = generalPrefs.getBoolean("VIBRATE_FEEDBACK", false);
        shapeResId = prefs.getInt("DIGIT_SHAPE_RESID", 0);
        setClickable(true);

        clearBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.clear);
        backBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.back);
        digitColor = prefs.getInt("DIGIT_COLOR", context.getResources().getColor(android.R.color.white));

        themePath = prefs.getString("applock_theme_style_path", "");
        // When nonzero, this color replaces white for labels as soon as a theme-file shape (1000)
        // is loaded.
        applyPasswordColor = prefs.getInt("applock_theme_applay_password_color", 0xffffff);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        fillDigits();
    }

    /**
     * Order matters: the filter needs digitColor, the text size needs computeSizes, and the label
     * offsets need textBaseline from setupTextPaint.
     */
    public void setColorAndScale(int color, float scale) {
        digitColor = color;
        this.scale = scale;
        updateColorFilter();
        computeSizes();
        setupTextPaint();
        setTextFinalY(shapeResId);
        invalidate();
    }

    private void computeSizes() {
        cellWidth = lockerContext.numberCellSize * scale;
        cellHeight = cellWidth;
        // The cell width is cast before multiplying, so a 100.7 px cell gives a view 300 px wide
        // rather than 302.
        viewWidth = (int) cellWidth * 3;
        viewHeight = (int) cellHeight * 4;
        // Labels are a fifth of the cell, so a 200 px cell gives 40 px text.
        textSize = cellWidth * 0.2f;
    }

    /**
     * Tints the shape bitmaps by scaling each source channel relative to 240, with no offsets
     * added.
     */
    private void updateColorFilter() {
        float[] mat = new float[20];
        // A digitColor red of 120 gives 120/240 = 0.5, halving the red of each shape pixel; white
        // gives 255/240, slightly above 1.
        mat[0] = Color.red(digitColor) / (float) Color.red(0xfff0f0f0);
        mat[6] = Color.green(digitColor) / (float) Color.green(0xfff0f0f0);
        mat[12] = Color.blue(digitColor) / (float) Color.blue(0xfff0f0f0);
        // Alpha is divided by 255, so an opaque digitColor leaves source alpha unchanged.
        mat[18] = Color.alpha(digitColor) / (float) Color.alpha(0xfff0f0f0);
        colorFilter = new ColorMatrixColorFilter(mat);
        bitmapPaint.setColorFilter(colorFilter);
    }

    private void setupTextPaint() {
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Typeface typeface = Typeface.createFromAsset(appContext.getAssets(), LockStyleConstants.fontFileNames[3]);
        textPaint.setTypeface(typeface);
        textPaint.setColor(appContext.getResources().getColor(android.R.color.white));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Distance from the cell center down to the baseline that centers the text: with ascent
        // -30 and bottom 8 it is (8 + 30) / 2 - 8 = 11.
        textBaseline = (fm.bottom - fm.ascent) / 2 - fm.bottom;
    }

    /**
     * Tinh toan lai vi tri chu khi shape image thay doi
     *
     * @param shaperesId
     */
    private void setTextFinalY(int shaperesId) {

        float plusY = 0f;
        float plusX = 0f;
        // plusY and plusX are per-shape nudges as fractions of cellWidth; ids not listed,
        // including 1000, keep both at 0.
        switch (shaperesId) {
            case 0:
                plusY = 0f;
                break;
            case 1:
                plusY = 0f;
                break;
            case 2:
                plusY = 0.05f;
                break;
            case 3:
                plusY = 0f;
                break;
            case 4:
                plusY = 0f;
                break;
            case 5:
                plusY = 0.05f;
                break;
            case 6:
                plusY = 0f;
                break;
            case 7:
                plusY = 0.05f;
                break;
            case 8:
                plusY = 0f;
                break;
            case 9:
                plusY = 0.05f;
                break;
            case 10:
                plusY = 0.09f;
                break;
            case 11:
                plusY = 0.09f;
                break;
            case 12:
                plusY = 0.05f;
                break;
            case 13:
                plusY = 0f;
                break;
            case 14:
                plusY = 0f;
                break;
            case 15:
                plusY = 0.09f;
                break;
            case 16:
                plusY = 0f;
                break;
            case 17:
                plusY = 0.09f;
                break;
            case 18:
                plusY = 0.05f;
                break;
            case 19:
                plusY = 0.09f;
                break;
            case 20:
                plusY = 0.18f;
                break;
            case 21:
                plusY = 0.05f;
                plusX = 0.08f;
                break;
        }
        // With a 200 px cell and shape 20, textY is textBaseline + 36; shape 21 also moves the
        // label 16 px right.
        textY = textBaseline + cellWidth * plusY;
        textX = cellWidth * plusX;
    }

    public void setOnDigitListener(OnDigitListener digitListener) {
        this.digitListener = digitListener;
    }

    /**
     * @param digits chieu dai mat khau
     */
    public void setPasswordDigit(int digits) {
        this.passwordLength = digits;
    }

    /**
     * Cancel lowers the count, clamped at 0; any other key raises it, clamped at passwordLength,
     * so with length 4 a fifth key leaves 4. The listener gets the label either way.
     */
    private void onDigitPressed() {
        String digit = digits[pressedPosition.row][pressedPosition.column];
        if ("Cancel".equals(digit)) {
            passwordCount = passwordCount > 0 ? passwordCount - 1 : 0;
        } else {
            passwordCount = passwordCount < passwordLength ? passwordCount + 1 : passwordLength;
        }
        if (digitListener != null) {
            digitListener.onDigit(digit);
        }
    }

    private void onDigitReleased() {
        // pressedPosition is null when the touch began outside every hit zone, and then the
        // listener receives null.
        String digit = pressedPosition != null ? digits[pressedPosition.row][pressedPosition.column] : null;
        // Wraps a full entry back to 0: with length 4, a count of 4 becomes 0 while 3 stays 3.
        passwordCount = passwordCount % passwordLength;
        if (digitListener != null) {
            digitListener.onClear(digit);
        }
    }

    /**
     * Removing the highlight needs a full redraw.
     */
    public void clearSelection() {
        pressedPosition = null;
        invalidate();
    }

    /**
     * Sets digits[i][j] to i * 3 + j + 1, so row 0 reads 1 2 3 and row 2 reads 7 8 9.
     */
    private void fillDigits() {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                digits[i][j] = String.valueOf(i * 3 + j + 1);
            }
        }
        digits[3][1] = "0";
        digits[3][2] = "Cancel";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and reports the sizes from computeSizes.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Only a hit replaces pressedPosition; a miss leaves the previous highlight in place.
     */
    private Position selectAt(float x, float y) {
        Position position = positionAt(x, y);
        if (position != null) {
            pressedPosition = position;
        }
        return position;
    }

    /**
     * Rejects the empty slot at row 3 column 0 and any column past 2.
     */
    private Position positionAt(float x, float y) {
        Position position = null;
        int row = rowAt(y);
        if (row >= 0 && row <= 3) {
            int column = columnAt(x);
            if (column >= 0 && column <= 2 && !(row == 3 && column == 0)) {
                position = Position.of(row, column);
            }
        }
        return position;
    }

    /**
     * Only the centered pressRatio share of each row counts: with cellHeight 100 and no padding,
     * row 0 is y 20-80 and row 1 is 120-180, so y 90 returns -1.
     */
    private int rowAt(float y) {
        float arrowSize = cellHeight * pressRatio;
        float firstArrowOffset = (cellHeight - arrowSize) / 2 + getPaddingTop();
        for (int row = 0; row < 4; row++) {
            float arrowTop = firstArrowOffset + row * cellHeight;
            if (y >= arrowTop && y <= arrowTop + arrowSize) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Same rule as rowAt, horizontally; it also tests a fourth column, which positionAt discards.
     */
    private int columnAt(float x) {
        float arrowSize = cellWidth * pressRatio;
        float firstArrowOffset = (cellWidth - arrowSize) / 2 + getPaddingLeft();
        for (int column = 0; column < 4; column++) {
            float arrowLeft = firstArrowOffset + column * cellWidth;
            if (x >= arrowLeft && x <= arrowLeft + arrowSize) {
                return column;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retVal = true;

        // Returning false leaves the gesture unconsumed and presses nothing.
        if (!touchEnabled || !isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchRelease();
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            // Any other action is reported as not handled.
            default:
                retVal = false;
        }
        return retVal;
    }

    private void onTouchRelease() {
        // The release must be reported before clearSelection, which nulls the pressedPosition that
        // onDigitReleased reads.
        onDigitReleased();
        clearSelection();
    }

    private void onTouchDown(MotionEvent event) {
        // Clears any stale highlight first; a touch outside all hit zones then reports nothing and
        // highlights nothing.
        clearSelection();
        Position position = selectAt(event.getX(), event.getY());
        if (position != null) {
            lastPosition = position;
            float newX = columnX(position.column);
            float newY = rowY(position.row);
            float halfWidth = cellWidth / 2;
            float halfHeight = cellHeight / 2;
            onDigitPressed();
            // Redraws only the pressed cell, a cell-sized rectangle around its center.
            invalidate((int) (newX - halfWidth), (int) (newY - halfHeight), (int) (newX + halfWidth), (int) (newY + halfHeight));
            if (hapticEnabled) {
                // These flags make the device vibrate whenever the app preference is on,
                // regardless of the view's and the system's haptic settings.
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                        HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        }
    }

    private void onTouchMove(MotionEvent event) {
        // selectAt runs before the checks, so the highlight follows the finger even when the count
        // is full or the cell is Cancel, though that alone schedules no redraw.
        Position position = selectAt(event.getX(), event.getY());
        // Once passwordCount reaches passwordLength, dragging reports no more keys until the
        // release wraps the count.
        if (passwordCount < passwordLength && position != null) {
            if (lastPosition == null || lastPosition.row != position.row || lastPosition.column != position.column) {
                float oldX, oldY, newX, newY;
                // With no previous cell the old center is the origin, so the dirty rectangle
                // stretches from the view's top-left to the new cell.
                oldX = oldY = 0;
                if (lastPosition != null) {
                    oldX = columnX(lastPosition.column);
                    oldY = rowY(lastPosition.row);
                }
                lastPosition = position;
                // Dragging onto Cancel records it as last but deletes nothing; only a touch down
                // on it does.
                if (!digits[position.row][position.column].equals("Cancel")) {
                    newX = columnX(position.column);
                    newY = rowY(position.row);
                    float halfArrowWidth = cellWidth / 2;
                    float halfArrowHeight = cellHeight / 2;

                    // The dirty area spans both cells: 100 px cells centered at (50,50) and
                    // (150,150) give 0,0 to 200,200.
                    int left = (int) (Math.min(oldX, newX) - halfArrowWidth);
                    int top = (int) (Math.min(oldY, newY) - halfArrowHeight);
                    int right = (int) (Math.max(oldX, newX) + halfArrowWidth);
                    int bottom = (int) (Math.max(oldY, newY) + halfArrowHeight);

                    onDigitPressed();
                    invalidate(left, top, right, bottom);
                    if (hapticEnabled) {
                        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                                HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    }
                }
            }
        }
    }

    /**
     * Pixel center of a column: with padding 10 and cell 100, column 2 is at 260.
     */
    private float columnX(int column) {
        return getPaddingLeft() + column * cellWidth + cellWidth / 2;
    }

    private float rowY(int row) {
        return getPaddingTop() + row * cellHeight + cellHeight / 2;
    }

    /**
     * Shapes are placed by cell top-left corners, while labels are placed by cell centers plus
     * textX and textY.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float xOffset, yOffset;
        xOffset = cellWidth;
        yOffset = cellHeight;
        final int top = getPaddingTop();
        final int left = getPaddingLeft();

        // First the nine shapes for rows 0-2, the pressed one highlighted.
        for (int row = 0; row < 3; row++) {
            float y = top + yOffset * row;
            for (int column = 0; column < 3; column++) {
                float x = left + xOffset * column;
                if (pressedPosition != null) {
                    if (pressedPosition.row == row && pressedPosition.column == column) {
                        drawDigit(canvas, (int) x, (int) y, true);
                    } else {
                        drawDigit(canvas, (int) x, (int) y, false);
                    }
                } else {
                    drawDigit(canvas, (int) x, (int) y, false);
                }
            }
        }
        // Row 3 gets the 0 shape in column 1 and the back or clear icon in column 2; column 0
        // stays empty.
        float y = top + yOffset * 3;
        float x = left + xOffset * 1;
        if (pressedPosition != null && pressedPosition.row == 3 && pressedPosition.column == 1) {
            drawDigit(canvas, (int) x, (int) y, true);
        } else {
            drawDigit(canvas, (int) x, (int) y, false);
        }
        y = top + yOffset * 3;
        x = left + xOffset * 2;
        if (pressedPosition != null && pressedPosition.row == 3 && pressedPosition.column == 2) {
            drawBackspace(canvas, (int) x, (int) y, true);
        } else {
            drawBackspace(canvas, (int) x, (int) y, false);
        }
        // Here i walks columns and j rows, so digits is indexed [j][i]; Cancel gets an icon
        // instead of a label.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                final float dx = columnX(i);
                final float dy = rowY(j);
                canvas.drawText(digits[j][i], dx + textX, dy + textY, textPaint);
            }
        }

        final float dx = columnX(1);
        final float dy = rowY(3);
        canvas.drawText(digits[3][1], dx + textX, dy + textY, textPaint);
    }

    /**
     * Uses the cached highlight or normal bitmap, reloading it when missing or recycled, then
     * scales it about its center into the cell whose top-left corner is (x, y).
     */
    private void drawDigit(Canvas canvas, int x, int y, final boolean pressed) {
        Bitmap b = null;

        if (pressed) {
            if (highlightBitmap == null || (highlightBitmap != null && highlightBitmap.isRecycled())) {
                // Theme-file shapes also switch the label color to applyPasswordColor, which then
                // applies to every later label drawn with textPaint.
                if (shapeResId == 1000) {
                    if (applyPasswordColor != 0) {
                        textPaint.setColor(LockerUtils.opaqueIfNoAlpha(applyPasswordColor));
                    }

                    highlightBitmap = LockerUtils.loadScaledFileBitmap(LockerUtils.getNmInPressedPath(appContext));
                } else {
                    highlightBitmap = LockerUtils.loadScaledResourceBitmap(appContext.getResources(), LockStyleConstants.lockStylePressedIcons[shapeResId]);
                }
            }
            b = highlightBitmap;

        } else {
            if (normalBitmap == null || (normalBitmap != null && normalBitmap.isRecycled())) {
                if (shapeResId == 1000) {
                    if (applyPasswordColor != 0) {
                        textPaint.setColor(LockerUtils.opaqueIfNoAlpha(applyPasswordColor));
                    }

                    normalBitmap = LockerUtils.loadScaledFileBitmap(LockerUtils.getNmInNormalPath(appContext));
                } else {
                    normalBitmap = LockerUtils.loadScaledResourceBitmap(appContext.getResources(), LockStyleConstants.lockStyleNormalIcons[shapeResId]);
                }
            }
            b = normalBitmap;
        }

        if (b != null) {
            bitmapHeight = b.getHeight();
            // Both size fields take the height, so a non-square shape is sized and centered by its
            // height.
            bitmapSize = b.getHeight();

            float cellW = this.cellWidth;
            float cellH = this.cellHeight;

            // Offsets that center the unscaled bitmap in the cell.
            int num = (int) ((cellW - bitmapSize) / 2);
            int num1 = (int) ((cellH - bitmapSize) / 2);

            // Fit the shape into the cell, never beyond the current scale
            float semltWidth = cellWidth / bitmapSize;
            float semltHeight = cellHeight / bitmapHeight;
            // Fits the cell but never exceeds scale, then shrinks to 80%: a 100 px shape in a 200
            // px cell at scale 1 draws 80 px wide, from x + 60 to x + 140.
            semltWidth = Math.min(semltWidth, scale);
            semltHeight = Math.min(semltHeight, scale);
            semltWidth *= 0.8f;
            semltHeight *= 0.8f;

            // Read from the last call backward: move the bitmap center to the origin, scale, move
            // it back, then shift it into the cell, so scaling keeps the bitmap centered.
            matrix.setTranslate(num + x, num1 + y);
            matrix.preTranslate(bitmapSize / 2, bitmapHeight / 2);
            matrix.preScale(semltWidth, semltHeight);
            matrix.preTranslate(-bitmapSize / 2, -bitmapHeight / 2);

            // Theme-file shapes draw opaque, built-in shapes at alpha 150, both through the tint
            // filter.
            if (shapeResId == 1000) {
                bitmapPaint.setAlpha(255);
            } else {
                bitmapPaint.setAlpha(150);
            }
            canvas.drawBitmap(b, matrix, bitmapPaint);
        }
    }

    /**
     * Shows the back icon when nothing has been entered and the clear icon otherwise, reloading
     * either if it was recycled.
     */
    private void drawBackspace(Canvas canvas, int x, int y, final boolean pressed) {
        if (pressed) {
            // A pressed icon draws fainter, at alpha 100 against 150.
            bitmapPaint.setAlpha(100);
        } else {
            bitmapPaint.setAlpha(150);
        }

        if (backBitmap == null || backBitmap.isRecycled()) {
            backBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.back);
        }
        if (clearBitmap == null || clearBitmap.isRecycled()) {
            clearBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.clear);
        }
        Bitmap b = null;
        if (passwordCount == 0) {
            b = backBitmap;
        } else {
            b = clearBitmap;
        }
        int bitmapSize = b.getWidth();
        int bitmapHeight = b.getHeight();
        float cellW = cellWidth;
        float cellH = cellHeight;

        int num = (int) ((cellW - bitmapSize) / 2);
        int num1 = (int) ((cellH - bitmapHeight) / 2);

        float semltWidth = cellWidth / bitmapSize;
        float semltHeight = cellHeight / bitmapHeight;
        // Fills 60% of the cell whatever the icon's size: a 50 px icon in a 200 px cell scales by
        // 2.4 to 120 px, spanning x + 40 to x + 160.
        semltWidth *= 0.6f;
        semltHeight *= 0.6f;

        matrix.setTranslate(num + x, num1 + y);
        matrix.preTranslate(bitmapSize / 2, bitmapHeight / 2);
        matrix.preScale(semltWidth, semltHeight);
        matrix.preTranslate(-bitmapSize / 2, -bitmapHeight / 2);

        canvas.drawBitmap(b, matrix, bitmapPaint);
        // Restores full alpha on the shared paint.
        bitmapPaint.setAlpha(255);
    }

    /**
     * Changes only the text size and the cap used in drawDigit; cell size, hit zones and measured
     * size keep the values from the last computeSizes.
     */
    public void setScale(float scale) {
        this.scale = scale;
        textPaint.setTextSize(textSize * scale);
        invalidate();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmaps();
    }

    /**
     * Nulls each recycled bitmap so the draw methods reload it if the view is drawn again.
     */
    public void recycleBitmaps() {
        if (highlightBitmap != null && !highlightBitmap.isRecycled()) {
            highlightBitmap.recycle();
            highlightBitmap = null;
        }
        if (normalBitmap != null && !normalBitmap.isRecycled()) {
            normalBitmap.recycle();
            normalBitmap = null;
        }

        if (clearBitmap != null && !clearBitmap.isRecycled()) {
            clearBitmap.recycle();
            clearBitmap = null;
        }
        if (backBitmap != null && !backBitmap.isRecycled()) {
            backBitmap.recycle();
            backBitmap = null;
        }
    }

    /**
     * Share of each cell, centered, that responds to touch.
     */
    private float pressRatio = 0.6f;

    /**
     * onDigit gets the label of each pressed key, "0" to "9" or "Cancel"; onClear gets the label
     * of the cell highlighted at release, or null.
     */
    public interface OnDigitListener {
        void onDigit(String digit);

        void onClear(String digit);
    }

    /**
     * Cells are cached in a 4-by-3 table, so asking for the same row and column always yields the
     * same instance.
     */
    public static class Position {

        static Position[][] positions = new Position[4][3];

        static {
            for (int row = 0; row < 4; row++) {
                for (int column = 0; column < 3; column++) {
                    positions[row][column] = new Position(row, column);
                }
            }
        }

        int row;
        int column;

        /**
         * Returns the shared instance for a cell rather than a new object.
         */
        public static synchronized Position of(int row, int column) {
            checkRange(row, column);
            return positions[row][column];
        }

        private Position(int row, int column) {
            checkRange(row, column);
            this.row = row;
            this.column = column;
        }

        private static void checkRange(int row, int column) {
            if (row < 0 || row > 3) {
                throw new IllegalArgumentException(row + "row must be in range 0-2");
            }
            if (column < 0 || column > 3) {
                throw new IllegalArgumentException(column + "column must be in range 0-2");
            }
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }
}
