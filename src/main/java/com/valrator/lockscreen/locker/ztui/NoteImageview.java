/*
 * A view that draws an optional icon bitmap with a coloured dot badge at its top-right, or a dot
 * alone when no icon is loaded, and centres short text such as a count in the dot. Attributes give
 * the icon, whether to draw the dot, dot size, text and colours. loadIcon decodes the bitmap and
 * works out the content size, which onMeasure reports whatever the parent offers. The bitmap is
 * recycled on detach and decoded again on attach.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.valrator.lockscreen.locker.R;

public class NoteImageview extends View {
    /**
     * -1 means no icon; onDraw and onAttachedToWindow both test for it.
     */
    protected int iconResId;
    private Bitmap iconBitmap;
    protected boolean showCircle;
    protected int dotSize;
    protected String noteNumber;
    protected int noteColor;
    protected int textColor;
    protected int textSize;

    private Paint circlePaint;
    private Paint textPaint;

    private int contentWidth;
    private int contentHeight;

    public NoteImageview(Context context) {
        this(context, null);
    }

    public NoteImageview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NoteImage, defStyleAttr, 0);

        // Attributes are read by index in styleable order, with the icon defaulting to -1 and the
        // dot size and colours to app resources.
        iconResId = array.getResourceId(0, -1);
        showCircle = array.getBoolean(1, true);
        dotSize = array.getDimensionPixelSize(2, getResources().getDimensionPixelSize(R.dimen.dot_notifi_size));
        noteNumber = array.getString(3);
        noteColor = array.getColor(4, getResources().getColor(R.color.dot_red_color));
        textColor = array.getColor(5, getResources().getColor(android.R.color.white));
        array.recycle();

        loadIcon();
        // Two thirds of the dot with integer division first: dot 20 gives 20 / 3 = 6, then 12, not
        // 13.
        textSize = ((dotSize / 3) * 2);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);    //设置画笔抗锯齿
        circlePaint.setFilterBitmap(true);      //设置对位图进行滤波处理
        circlePaint.setDither(true);          //设置防抖动
        circlePaint.setColor(noteColor);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);    //设置画笔抗锯齿
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
    }

    /**
     * 加载图标
     */
    private void loadIcon() {
        if (iconResId != -1) {
            try {
                // A decode failure or out-of-memory error is ignored, leaving iconBitmap as it
                // was, so a first failed load falls back to drawing the dot alone.
                iconBitmap = BitmapFactory.decodeResource(getResources(), iconResId);
            } catch (Exception | OutOfMemoryError ignored) {
            }
        }

        // Dot-only size by default; with an icon, half a dot is added each way so the dot can
        // overhang: a 48x48 icon with dot 16 gives 56x56.
        contentWidth = dotSize;
        contentHeight = dotSize;
        if (!(iconBitmap == null || iconBitmap.isRecycled())) {
            contentWidth = iconBitmap.getWidth() + (dotSize / 2);
            contentHeight = iconBitmap.getHeight() + (dotSize / 2);
        }
    }


    /**
     * loadIcon recomputes the content size for the new icon, and invalidate redraws it.
     */
    public void setIcon(int iconResId) {
        this.iconResId = iconResId;
        loadIcon();
        invalidate();
    }

    public void setmNoteColor(int noteColor) {
        this.noteColor = noteColor;
        circlePaint.setColor(noteColor);
        invalidate();
    }

    public void setNoteNumber(String noteNumber) {
        this.noteNumber = noteNumber;
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored; the size always comes from loadIcon.
        setMeasuredDimension(contentWidth, contentHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (iconResId != -1 && iconBitmap != null && !iconBitmap.isRecycled()) { //图标不为空,就正常的绘制
            canvas.drawBitmap(iconBitmap, 0, 0, null);
            // The dot is centred dotSize/2 from the right and top edges, so it touches both; with
            // width 56 and dot 16 the centre is (48, 8).
            float xcenter = contentWidth - (dotSize / 2);
            float ycenter = dotSize / 2;
            drawNote(canvas, xcenter, ycenter);
        } else {
            // Without an icon the content is a dotSize square, so the dot fills it centred.
            float xcenter = contentWidth / 2;
            float ycenter = contentHeight / 2;
            drawNote(canvas, xcenter, ycenter);
        }
    }

    private void drawNote(Canvas canvas, float xcenter, float ycenter) {
        if (showCircle) { //是否需要绘制圆点
            canvas.drawCircle(xcenter, ycenter, (dotSize / 2), circlePaint);

            //绘制内容
            if (!TextUtils.isEmpty(noteNumber)) {
                Rect bounds = new Rect();
                textPaint.getTextBounds(noteNumber, 0, noteNumber.length(), bounds);
                // drawText takes a baseline y; adding half the text bounds' height puts the text
                // about midway on the dot centre.
                canvas.drawText(noteNumber, xcenter, ycenter + bounds.height() / 2, textPaint);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloads only when the bitmap was released and an icon id is set.
        if (iconBitmap == null && iconResId != -1) {
            loadIcon();
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach the icon is gone until the view is attached again or setIcon is called.
        releaseIcon();
    }

    /**
     * Once released, onDraw draws only the dot until loadIcon runs again.
     */
    public void releaseIcon() {
        if (iconBitmap != null) {
            iconBitmap.recycle();
            iconBitmap = null;
        }
    }
}
