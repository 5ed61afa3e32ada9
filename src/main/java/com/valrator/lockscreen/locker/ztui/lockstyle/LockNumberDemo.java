/*
 * Draws a 3x4 number pad preview and turns touches on it into digit events. setMyView must run
 * first: it fills the labels, builds the tint filter, sizes the cells from ScreenSize and the
 * given scale, prepares the text paint and loads the key bitmaps through loadDigit, and onMeasure
 * reports the size it computed. Touches go through onTouchEvent to pickCell, which sets the
 * highlighted activeCell, and to updateInput, which keeps a count capped at the password length
 * and passes each label to OnDigitListener; lifting clears the highlight and reports completion.
 * Key bitmaps come from resource tables, or from files for style 1000 or a theme style, and
 * drawDigit reloads them whenever they are missing or recycled.
 */
package com.valrator.lockscreen.locker.ztui.lockstyle;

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

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.utils.image.ImageCache;

public class LockNumberDemo extends View {
    private BasedPrefs mBasedPrefs;
    /**
     * Read once in the constructor; when true, defaultStyle and, outside verify mode, the key
     * bitmaps come from the theme preferences and files.
     */
    private boolean themeLockerEnable;
    /**
     * When true, loadDigit and drawDigit take style 1000 from the NmIn files that applyScale
     * writes and other styles from resources; false after construction.
     */
    private boolean verifyMode;
    private LockerSettings mLockerSettings;
    /**
     * Upper bound for count; it must be set above zero through setPasswordDigit before the first
     * touch lift, since finishInput takes count modulo it.
     */
    private int passwordLength;
    /**
     * Four truncated cell heights, set by updateSizes and reported by onMeasure together with
     * viewWidth.
     */
    public int viewHeight;
    /**
     * Replaced in the constructor by the digitColor setting, so the 0xFF555555 default is seen
     * only before that assignment.
     */
    public int tintColor = 0xFF555555;
    /**
     * Recomputed by updateSizes as a fifth of the cell width.
     */
    public float textSize = 30;
    private float scale = 1f;
    /**
     * Style index used by setMyView and by the lazy reloads in drawDigit; 1000 selects file
     * bitmaps.
     */
    private int defaultStyle = 1;
    /**
     * The number of input digit.
     */
    private int count = 0;
    /**
     * Set from the VIBRATE_FEEDBACK preference in the constructor.
     */
    private boolean vibrate = false;
    private boolean enableTouch = true;
    /**
     * Represent the 3*4 cell label.
     */
    private String[][] digitLabels = new String[4][3];
    /**
     * One normal and one pressed image serve all ten digit keys; clearBitmap is drawn only for the
     * Cancel key.
     */
    private Bitmap normalBitmap, pressedBitmap, clearBitmap;
    private Paint paint = new Paint();
    private Paint textPaint = new Paint();
    private final Matrix matrix = new Matrix();
    private ColorMatrixColorFilter colorFilter;
    /**
     * activeCell is the key drawn pressed; lastCell is the key last entered, which onTouchMove
     * compares against to skip repeats of the same cell.
     */
    private Cell activeCell, lastCell;
    private OnDigitListener listener;
    /**
     * hitRatio is the centred share of each cell that accepts touches; the text offsets come from
     * loadDigit and textBaseline from initTextPaint.
     */
    private float cellWidth, cellHeight, hitRatio = 0.6f, textYOffset, textXOffset, textBaseline;
    private Context context;
    private ScreenSize config;

    public LockNumberDemo(Context context) {
        this(context, null);
    }

    public LockNumberDemo(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The field stores the application context rather than the one passed in.
        this.context = context.getApplicationContext();
        config = ScreenSize.getInstance();

        mLockerSettings = LockerSettings.getInstance(context.getApplicationContext());

        AppPrefs prefs = new AppPrefs(this.context);
        this.vibrate = prefs.getBoolean("VIBRATE_FEEDBACK", false);

        setClickable(true);

        // Decoded here and again in loadDigit after its recycle; drawClear also decodes it if it
        // is missing.
        clearBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.clear);

        // This colour reaches the drawing only through the filter that setMyView builds.
        tintColor = mLockerSettings.digitColor;

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        mBasedPrefs = new BasedPrefs(LockerApplication.getInstance());
        themeLockerEnable = mBasedPrefs.getBoolean("applock_style_is_theme", false);

        // With a theme on, DIGIT_SHAPE_RESID gives the style and defaults to 0 when absent;
        // otherwise LockerSettings supplies it.
        if (themeLockerEnable) {
            defaultStyle = mBasedPrefs.getInt("DIGIT_SHAPE_RESID", 0);
        } else {
            defaultStyle = mLockerSettings.digitShapeResId;
        }

        themeStylePath = mBasedPrefs.getString("applock_theme_style_path", "");
        themeAppliedStylePath = mBasedPrefs.getString("applock_theme_style_applay_path", "");

        // A stored value of 0 makes loadDigit keep the white text colour set in initTextPaint.
        previewTextColor = mBasedPrefs.getInt("applock_theme_preview_password_color", 0xffffff);
        appliedTextColor = mBasedPrefs.getInt("applock_theme_applay_password_color", 0xffffff);

        this.verifyMode = false;
    }

    /**
     * Order matters: updateSizes needs scale, initTextPaint needs the textSize that updateSizes
     * derives, and loadDigit needs textBaseline and cellWidth for the label offsets. Until this
     * runs the view measures 0 by 0.
     */
    public void setMyView(float scale) {
        this.scale = scale;
        fillLabels();
        updateColorFilter();
        updateSizes();
        initTextPaint();
        loadDigit(defaultStyle);
    }

    /**
     * Takes effect at the next loadDigit or lazy reload; it does not reload the bitmaps itself.
     */
    public void setVerify(boolean verifyMode) {
        this.verifyMode = verifyMode;
    }

    private void updateColorFilter() {
        // Only the diagonal is filled, so each channel is scaled and nothing is added, and a
        // source channel of 240 becomes exactly the tint's channel. Example: tint 0xFF555555 gives
        // 85 / 240 ≈ 0.354 for red, green and blue and 255 / 255 = 1 for alpha.
        float[] array = new float[20];
        array[0] = Color.red(tintColor) / (float) Color.red(0xFFF0F0F0);
        array[6] = Color.green(tintColor) / (float) Color.green(0xFFF0F0F0);
        array[12] = Color.blue(tintColor) / (float) Color.blue(0xFFF0F0F0);
        array[18] = Color.alpha(tintColor) / (float) Color.alpha(0xFFF0F0F0);
        colorFilter = new ColorMatrixColorFilter(array);
        // The filter sits on the shared bitmap paint, so it tints digit and Cancel images alike
        // but not the labels, which use textPaint.
        paint.setColorFilter(colorFilter);
    }

    /**
     * Rebuilds the filter and redraws, so the new colour reaches every key at once.
     */
    public void setTintColor(int color) {
        tintColor = color;
        updateColorFilter();
        invalidate();
    }

    private void updateSizes() {
        // Example: numberCellSize 100 and scale 1.2 give 120 px cells, a 360 x 480 view and a text
        // size of 24.
        this.cellWidth = config.numberCellSize * scale;
        this.cellHeight = cellWidth;
        // Cells are truncated to whole pixels before multiplying, so 120.6 px cells give a 360 px
        // wide view.
        viewWidth = ((int) cellWidth) * 3;
        viewHeight = ((int) cellHeight) * 4;

        textSize = cellWidth * 0.2f;
    }

    private void initTextPaint() {
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), LockStyleConstants.fontFileNames[3]);

        textPaint.setTypeface(typeface);
        textPaint.setColor(context.getResources().getColor(android.R.color.white));

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Distance from the vertical centre of the text box to the baseline; added to a cell
        // centre it centres the glyphs. Example: ascent -20 and bottom 6 give (6 + 20) / 2 - 6 =
        // 7, so the baseline sits 7 px below the centre.
        textBaseline = ((fontMetrics.bottom - fontMetrics.ascent) / 2) - fontMetrics.bottom;
    }

    public void loadDigit(int style) {
        // Cleans up existing bitmaps
        recycleBitmaps();
        // Kept so drawDigit can choose the alpha and the reload source later.
        this.currentStyle = style;
        float percentX = 0;
        float percentY = 0.05f;
        // In verify mode only style 1000 reads files and applies appliedTextColor; outside it,
        // files are read for style 1000 or whenever a theme is on, with previewTextColor. Any
        // other style must be a valid index into the resource icon tables.
        if (verifyMode) {
            if (style == 1000) {
                if (appliedTextColor != 0) {
                    textPaint.setColor(LockerUtils.opaqueIfNoAlpha(appliedTextColor));
                }
                normalBitmap = LockerUtils.loadScaledFileBitmap(LockerUtils.getNmInNormalPath(context));
                pressedBitmap = LockerUtils.loadScaledFileBitmap(LockerUtils.getNmInPressedPath(context));
            } else {
                normalBitmap = LockerUtils.loadScaledResourceBitmap(context.getResources(), LockStyleConstants.lockStyleNormalIcons[style]);
                pressedBitmap = LockerUtils.loadScaledResourceBitmap(context.getResources(), LockStyleConstants.lockStylePressedIcons[style]);
            }
        } else {
            if (!themeLockerEnable && currentStyle != 1000) {
                normalBitmap = LockerUtils.loadScaledResourceBitmap(context.getResources(), LockStyleConstants.lockStyleNormalIcons[style]);
                pressedBitmap = LockerUtils.loadScaledResourceBitmap(context.getResources(), LockStyleConstants.lockStylePressedIcons[style]);
            } else {
                if (previewTextColor != 0) {
                    textPaint.setColor(LockerUtils.opaqueIfNoAlpha(previewTextColor));

                }
                normalBitmap = LockerUtils.loadScaledFileBitmap(LockerUtils.getUnpressPath(themeStylePath));
                pressedBitmap = LockerUtils.loadScaledFileBitmap(LockerUtils.getPressPath(themeStylePath));
            }
        }
        // Decoded again because recycleBitmaps at the top of this method has just freed it.
        clearBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.clear);

        // Picks label nudges as fractions of the cell width: styles 2, 5, 7, 9, 12 and 18 keep
        // 0.05 down, 21 adds 0.08 right on top of that same 0.05, and any unlisted style gets no
        // nudge.
        switch (style) {
            case 2:
            case 5:
            case 7:
            case 9:
            case 12:
            case 18:
                break;
            case 10:
            case 11:
            case 15:
            case 17:
            case 19:
                percentY = 0.09f;
                break;
            case 20:
                percentY = 0.18f;
                break;
            case 21:
                percentX = 0.08f;
                break;
            default:
                percentY = 0;
                break;
        }

        // Example: cellWidth 120 and style 20 give textYOffset = textBaseline + 21.6 and
        // textXOffset 0.
        textYOffset = textBaseline + percentY * cellWidth;
        textXOffset = percentX * cellWidth;
        // Calls for redraw
        invalidate();
    }

    public void setOnDigitListener(OnDigitListener listener) {
        this.listener = listener;
    }

    public void setPasswordDigit(int length) {
        this.passwordLength = length;
    }

    /**
     * Needs activeCell set by pickCell first. Cancel lowers count but never below 0, and any other
     * key raises it but never above passwordLength; the label still goes to the listener when the
     * count did not change.
     */
    private void updateInput() {
        if ("Cancel".equals(digitLabels[activeCell.row][activeCell.column])) {
            if (count > 0) {
                count--;
            } else {
                count = 0;
            }
        } else {
            if (count < passwordLength) {
                count++;
            } else {
                count = passwordLength;
            }
        }
        // Notifies the listener
        if (listener != null) {
            listener.onDigit(digitLabels[activeCell.row][activeCell.column]);
        }
    }

    /**
     * Example with passwordLength 4: count 4 becomes 0 and count 2 stays 2, so a full entry resets
     * the counter while a partial one carries over. onComplete fires on every lift, not only after
     * a full entry.
     */
    private void finishInput() {
        count = count % passwordLength;
        if (listener != null) {
            listener.onComplete();
        }
    }

    // Clears the pressed cell
    public void clearSelection() {
        activeCell = null;
        // For redraw
        invalidate();
    }

    /**
     * Rows 0 to 2 get 1 to 9 left to right; row 3 holds 0 in the middle and Cancel on the right,
     * leaving its left cell unlabelled.
     */
    private void fillLabels() {
        int digit = 1;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                digitLabels[i][j] = String.valueOf(digit++);
            }
        }
        digitLabels[3][1] = "0";
        digitLabels[3][2] = "Cancel";
    }

    /**
     * Three truncated cell widths, set by updateSizes.
     */
    private int viewWidth;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reports the size from updateSizes and ignores the measure specs.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * A hit also becomes activeCell, so the next onDraw shows it pressed; a miss leaves activeCell
     * as it was.
     */
    private Cell pickCell(float x, float y) {
        Cell cell = cellAt(x, y);
        if (cell != null) {
            activeCell = cell;
            return cell;
        }
        return null;
    }

    /**
     * Picks a cell given the coordinates. Use the hit ratio to tolerant the user's manipulation deviation.
     *
     * @param x the x coordinate of user touch point
     * @param y the y coordinate of user touch point
     * @return a cell whose hit area contains the touch point
     */
    private Cell cellAt(float x, float y) {
        final int row = rowAt(y);
        if (row < 0 || row > 3) {
            return null;
        }
        final int col = columnAt(x);
        if (col < 0 || col > 2) {
            return null;
        }
        // Row 3 column 0 has no key, so touches there count as misses.
        if (row == 3 && col == 0) {
            return null;
        }

        return Cell.of(row, col);
    }

    private int rowAt(float y) {
        // Example: cellHeight 100, hitRatio 0.6 and no padding give an offset of 20, so row 0
        // accepts 20 to 80 and row 1 accepts 120 to 180; y = 90 falls in the gap and returns -1.
        final float hitSize = cellHeight * hitRatio;
        final float offset = getPaddingTop() + (cellHeight - hitSize) / 2f;
        for (int i = 0; i < 4; i++) {
            final float hitTop = offset + cellHeight * i;
            final float hitBottom = hitTop + hitSize;
            if (y >= hitTop && y <= hitBottom) {
                return i;
            }
        }
        return -1;
    }

    private int columnAt(float x) {
        final float hitSize = cellWidth * hitRatio;
        final float offset = getPaddingLeft() + (cellWidth - hitSize) / 2f;
        // Tests four columns; a hit in the fourth is turned into a miss by cellAt's column check.
        for (int i = 0; i < 4; i++) {
            final float hitLeft = offset + cellWidth * i;
            final float hitRight = hitLeft + hitSize;
            if (x >= hitLeft && x <= hitRight) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning false while disabled leaves the event to other handlers.
        if (!enableTouch || !isEnabled()) {
            return false;
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(motionEvent);
                return true;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(motionEvent);
                return true;
            // A cancelled gesture is handled like a lift: the highlight is cleared and onComplete
            // is reported.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onTouchRelease();
                return true;
            default:
                return false;
        }
    }

    private void onTouchRelease() {
        clearSelection();
        finishInput();
    }

    /**
     * Unlike onTouchMove, a press accepts any key including Cancel and always passes it to
     * updateInput.
     */
    private void onTouchDown(MotionEvent motionEvent) {
        final float xPosition = motionEvent.getX();
        final float yPosition = motionEvent.getY();

        // Clears any earlier highlight before picking, so a press that misses every key leaves
        // nothing pressed.
        clearSelection();

        Cell pickedCell = pickCell(xPosition, yPosition);
        if (pickedCell != null) {
            // Remembered so that onTouchMove ignores further moves inside the same key.
            lastCell = pickedCell;

            // Invalidation zone to redraw the circle zone
            final float centerX = cellCenterX(lastCell.column);
            final float centerY = cellCenterY(lastCell.row);
            final float horRad = (float) cellWidth / 2f;
            final float verRad = (float) cellHeight / 2f;
            // Redraws only the square of the touched cell.
            invalidate(
                    (int) (centerX - horRad), (int) (centerY - verRad),
                    (int) (centerX + horRad), (int) (centerY + verRad));

            // Updates the input counter
            updateInput();
            // Vibrate
            if (vibrate) {
                // The two flags make the feedback run even when haptics are off in the view or in
                // the system setting.
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        }
    }

    private void onTouchMove(MotionEvent motionEvent) {
        // Finding next pointed view
        Cell selectedCell = pickCell(motionEvent.getX(), motionEvent.getY());
        // A move enters a key only while count is below passwordLength and the key differs from
        // lastCell, so sliding over one key enters it once per visit rather than once per event.
        if (count < passwordLength && selectedCell != null && (lastCell == null || lastCell.row != selectedCell.row || lastCell.column != selectedCell.column)) {
            // Fix the center of the start cell (if there is)
            float lastX = 0f;
            float lastY = 0f;
            if (lastCell != null) {
                lastX = cellCenterX(lastCell.column);
                lastY = cellCenterY(lastCell.row);
            }
            // lastCell is updated before the Cancel test, so sliding onto Cancel enters nothing
            // but still counts as the last key, and pickCell has already made it the highlighted
            // one.
            lastCell = selectedCell;

            if (!digitLabels[selectedCell.row][selectedCell.column].equals("Cancel")) {

                final float newX = cellCenterX(selectedCell.column);
                final float newY = cellCenterY(selectedCell.row);
                // The dirty rectangle spans the previous and the new cell; with no lastCell its
                // corner starts from the origin.
                final float horRad = (float) cellWidth / 2f;
                final float verRad = (float) cellHeight / 2f;
                // Invalidation zone to redraws the circle zone
                invalidate(
                        (int) (Math.min(lastX, newX) - horRad),
                        (int) (Math.min(lastY, newY) - verRad),
                        (int) (Math.max(lastX, newX) + horRad),
                        (int) (Math.max(lastY, newY) + verRad));

                // Updates the input counter
                updateInput();
                // Vibrate
                if (vibrate) {
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                }
            }
        }

    }

    private float cellCenterX(int column) {
        // Centre of a column in view coordinates; column 2 with 120 px cells and no padding is at
        // 300.
        return getPaddingLeft() + column * cellWidth + cellWidth / 2f;
    }

    private float cellCenterY(int row) {
        return getPaddingTop() + row * cellHeight + cellHeight / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float cellWidth = this.cellWidth;
        final float cellHeight = this.cellHeight;
        final int top = getPaddingTop();
        final int left = getPaddingLeft();
        for (int row = 0; row < 3; row++) {
            float y = top + row * cellHeight;
            for (int column = 0; column < 3; column++) {
                float x = (int) (left + column * cellWidth);
                // Only keys of the 3x3 digit block are compared with activeCell here; row 3 is
                // handled after the loop.
                if (activeCell != null) {
                    if (activeCell.row == row && activeCell.column == column) {
                        drawDigit(canvas, (int) x, (int) y, true);
                    } else {
                        drawDigit(canvas, (int) x, (int) y, false);
                    }
                } else {
                    drawDigit(canvas, (int) x, (int) y, false);
                }
            }
        }

        // Bottom row: 0 in column 1 and Cancel in column 2, with column 0 left empty.
        float y = top + 3 * cellHeight;
        float x = (int) (left + 1 * cellWidth);
        if (activeCell != null && activeCell.row == 3 && activeCell.column == 1) {
            drawDigit(canvas, (int) x, (int) y, true);
        } else {
            drawDigit(canvas, (int) x, (int) y, false);
        }

        y = top + 3 * cellHeight;
        x = (int) (left + 2 * cellWidth);
        if (activeCell != null && activeCell.row == 3 && activeCell.column == 2) {
            drawClear(canvas, (int) x, (int) y, true);
        } else {
            drawClear(canvas, (int) x, (int) y, false);
        }

        // Here the variable named row walks columns and column walks rows, so cellCenterX(row) and
        // digitLabels[column][row] still name the same key. Labels are drawn after all bitmaps, so
        // they lie on top.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float cenX = cellCenterX(row);
                float cenY = cellCenterY(column);
                canvas.drawText(digitLabels[column][row], cenX + textXOffset, cenY + textYOffset, textPaint);
            }
        }
        float cenX = cellCenterX(1);
        float cenY = cellCenterY(3);
        // Cancel gets no text; only its clear bitmap shows.
        canvas.drawText(digitLabels[3][1], cenX + textXOffset, cenY + textYOffset, textPaint);
    }

    private void drawDigit(Canvas canvas, int startX, int startY, boolean pressed) {
        Bitmap bitmap;
        if (pressed) {
            // A missing or recycled bitmap, for example after onDetachedFromWindow, is reloaded
            // from the same kind of source loadDigit uses, but keyed by defaultStyle.
            if (pressedBitmap == null || pressedBitmap != null && pressedBitmap.isRecycled()) {
                if (verifyMode) {
                    if (defaultStyle == 1000) {
                        pressedBitmap = LockerUtils.loadScaledFileBitmap(LockerUtils.getNmInPressedPath(context));
                    } else {
                        pressedBitmap = LockerUtils.loadScaledResourceBitmap(context.getResources(), LockStyleConstants.lockStylePressedIcons[defaultStyle]);
                    }
                } else if (!themeLockerEnable && currentStyle != 1000) {
                    pressedBitmap = LockerUtils.loadScaledResourceBitmap(context.getResources(), LockStyleConstants.lockStylePressedIcons[defaultStyle]);
                } else {
                    pressedBitmap = LockerUtils.loadScaledFileBitmap(LockerUtils.getPressPath(themeStylePath));
                }
            }
            bitmap = pressedBitmap;
        } else {
            if (normalBitmap == null || normalBitmap != null && normalBitmap.isRecycled()) {
                if (verifyMode) {
                    if (defaultStyle == 1000) {
                        normalBitmap = LockerUtils.loadScaledFileBitmap(LockerUtils.getNmInNormalPath(context));
                    } else {
                        normalBitmap = LockerUtils.loadScaledResourceBitmap(context.getResources(), LockStyleConstants.lockStyleNormalIcons[defaultStyle]);
                    }

                } else if (!themeLockerEnable && currentStyle != 1000) {
                    normalBitmap = LockerUtils.loadScaledResourceBitmap(context.getResources(), LockStyleConstants.lockStyleNormalIcons[defaultStyle]);
                } else {
                    normalBitmap = LockerUtils.loadScaledFileBitmap(LockerUtils.getUnpressPath(themeStylePath));
                }
            }
            bitmap = normalBitmap;
        }

        if (bitmap != null) {
            final int bitmapWidth = bitmap.getWidth();
            final int bitmapHeight = bitmap.getHeight();
            final float width = cellWidth;
            final float height = cellHeight;

            // Ratio of the cell size to the bitmap size
            final float scaleWidth = cellWidth / bitmapWidth;
            final float scaleHeight = cellHeight / bitmapHeight;

            // Icons are capped at their own size and then shrunk to 80 percent. Example: cell 120
            // and bitmap 150 give min(0.8, 1) * 0.8 = 0.64, so the icon is drawn 96 px wide and
            // centred.
            final float finalWidth = Math.min(scaleWidth, 1f) * 0.8f;
            final float finalHeight = Math.min(scaleHeight, 1f) * 0.8f;
            // The offsets centre the unscaled bitmap in the cell, and the pre-operations scale it
            // about its own centre.
            final int xOffset = (int) ((width - bitmapWidth) / 2);
            final int yOffset = (int) ((height - bitmapHeight) / 2);
            matrix.setTranslate(xOffset + startX, yOffset + startY);

            matrix.preTranslate(bitmapWidth / 2, bitmapHeight / 2);
            matrix.preScale(finalWidth, finalHeight);
            matrix.preTranslate(-bitmapWidth / 2, -bitmapHeight / 2);

            // File-based keys (style 1000, or a theme outside verify mode) are drawn opaque;
            // resource keys are drawn at alpha 150.
            if (verifyMode) {
                if (currentStyle == 1000) {
                    paint.setAlpha(255);
                } else {
                    paint.setAlpha(150);
                }
            } else {
                if (!themeLockerEnable && currentStyle != 1000) {
                    paint.setAlpha(150);
                } else {
                    paint.setAlpha(255);
                }
            }
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    /**
     * Draws Cancel dimmer while pressed (alpha 100) than at rest (150). It reloads clearBitmap
     * when it is null or recycled.
     */
    private void drawClear(Canvas canvas, int startX, int startY, boolean pressed) {
        if (pressed) {
            paint.setAlpha(100);
        } else {
            paint.setAlpha(150);
        }

        if (clearBitmap == null || clearBitmap.isRecycled()) {
            clearBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.clear);
        }
        final int bitmapWidth = clearBitmap.getWidth();
        final int bitmapHeight = clearBitmap.getHeight();
        final float width = cellWidth;
        final float height = cellHeight;

        // Ratio of the cell size to the bitmap size
        final float scaleWidth = cellWidth / bitmapWidth;
        final float scaleHeight = cellHeight / bitmapHeight;

        // Unlike the digit icons, Cancel is not capped and always spans 60 percent of the cell.
        // Example: cell 120 and bitmap 60 give 2 * 0.6 = 1.2, so it is drawn 72 px wide.
        final float finalWidth = scaleWidth * 0.6f;
        final float finalHeight = scaleHeight * 0.6f;
        final int xOffset = (int) ((width - bitmapWidth) / 2);
        final int yOffset = (int) ((height - bitmapHeight) / 2);
        matrix.setTranslate(xOffset + startX, yOffset + startY);

        matrix.preTranslate(bitmapWidth / 2, bitmapHeight / 2);
        matrix.preScale(finalWidth, finalHeight);
        matrix.preTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
        canvas.drawBitmap(clearBitmap, matrix, paint);

        // Leaves the shared paint at full alpha after Cancel's 100 or 150.
        paint.setAlpha(255);
    }

    /**
     * Each field is nulled after recycling, so drawDigit and drawClear reload it on the next draw.
     */
    public void recycleBitmaps() {
        if (pressedBitmap != null && !pressedBitmap.isRecycled()) {
            pressedBitmap.recycle();
            pressedBitmap = null;
        }

        if (normalBitmap != null && !normalBitmap.isRecycled()) {
            normalBitmap.recycle();
            normalBitmap = null;
        }

        if (clearBitmap != null && !clearBitmap.isRecycled()) {
            clearBitmap.recycle();
            clearBitmap = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // If the view is attached again, the draw methods reload what they need.
        recycleBitmaps();
    }

    /**
     * onDigit receives each entered label, Cancel included; onComplete fires on every lift or
     * cancelled gesture.
     */
    public interface OnDigitListener {

        void onDigit(String digit);

        void onComplete();
    }

    /**
     * A cell contains digit.
     */
    public static class Cell {

        /**
         * Coordinate of this cell.
         */
        int row, column;

        /**
         * Total 12 cell of the number pad.
         */
        static Cell[][] CELLS = new Cell[4][3];

        static {
            // Builds the twelve instances once, so of returns shared objects and touches allocate
            // no new cells.
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        /**
         * @param row    The row of the cell.
         * @param column The column of the cell.
         */
        private Cell(int row, int column) {
            checkRange(row, column);
            this.row = row;
            this.column = column;
        }

        /**
         * @param row    The row of the cell.
         * @param column The column of the cell.
         */
        public synchronized static Cell of(int row, int column) {
            // Synchronized on the class; the table is filled by the static initializer and only
            // read here.
            checkRange(row, column);
            return CELLS[row][column];
        }

        /**
         * Throws IllegalArgumentException for a row or column outside 0 to 3.
         */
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
            return "(row=" + this.row + ",clmn=" + this.column + ")";
        }
    }

    /**
     * Divides both bitmaps' sizes by the screen scale factor and saves them to the NmIn paths,
     * which verify mode loads for style 1000. Example: a factor of 1.5 turns a 180 px icon into
     * 120 px, and the fields then hold the scaled bitmaps.
     */
    public void applyScale() {
        float scale = LockerUtils.getScreenScaleFactor();
        if (normalBitmap != null && !normalBitmap.isRecycled()) {
            normalBitmap = ImageCache.scaleBitmap(normalBitmap, (int) (normalBitmap.getWidth() / scale), (int) (normalBitmap.getHeight() / scale));
            LockerUtils.saveBitmapPng(LockerUtils.getNmInNormalPath(context), normalBitmap);
        }
        if (pressedBitmap != null && !pressedBitmap.isRecycled()) {
            pressedBitmap = ImageCache.scaleBitmap(pressedBitmap, (int) (pressedBitmap.getWidth() / scale), (int) (pressedBitmap.getHeight() / scale));
            LockerUtils.saveBitmapPng(LockerUtils.getNmInPressedPath(context), pressedBitmap);
        }

    }

    /******** theme locker ********/
    private String themeStylePath;
    private String themeAppliedStylePath;
    /**
     * Zero means keep the white text; loadDigit applies previewTextColor outside verify mode and
     * appliedTextColor in it.
     */
    private int previewTextColor;
    private int appliedTextColor;
    /**
     * Last style passed to loadDigit; drawDigit uses it for the alpha and for choosing the reload
     * source.
     */
    private int currentStyle;

}
