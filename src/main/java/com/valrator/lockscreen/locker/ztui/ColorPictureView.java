/*
 * A view that draws a drawable resource through a colour-matrix tint. The resource, colour and
 * preference key come from ColorPictureView styleable attributes. The colour is taken from the
 * attribute; if that is absent, from the preference key; otherwise it is white. The view measures
 * itself at least as large as the first decoded bitmap. It releases the bitmap when detached and
 * decodes it again when attached, and setColor and setBitmapResource change the tint or the image
 * at runtime.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;

public class ColorPictureView extends View{
    private Paint paint;
    private Bitmap bitmap;
    private int color;
    private int resourceId;
    private String prefKey;
    private BasedPrefs prefs;
    /**
     * Set only in the constructor. onMeasure uses them as a minimum, so they keep the first
     * bitmap's size after setBitmapResource.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    public ColorPictureView(Context context) {
        this(context,null);
    }
    public ColorPictureView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public ColorPictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        prefs = new BasedPrefs(context);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ColorPictureView, 0, 0);
        // Indices 0, 1 and 2 are the attribute positions in the styleable array, and -1 marks an
        // absent value.
        resourceId = a.getResourceId(0, -1);
        color = a.getColor(1, -1);
        prefKey = a.getString(2);
        // -1 is also 0xFFFFFFFF, so an explicit opaque-white colour attribute counts as absent.
        // With a preference key, that colour is then replaced by the stored value or
        // plugin_calendar_color; without a key it stays white.
        if(null!=prefKey) {
            if (color == -1) {
                color = prefs.getInt(prefKey,context.getResources().getColor(R.color.plugin_calendar_color));
            }
        }else {
            if (color == -1) {
                color = 0xFFFFFFFF;
            }
        }
        a.recycle();
        // With no resource attribute the bitmap stays null, and both bitmap dimensions stay 0.
        if (-1!=resourceId){
            bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        }
        if (null!=bitmap){
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        applyColorFilter();
    }

    public void setColor(int color){
        this.color = color;
        applyColorFilter();
        invalidate();
    }
    /**
     * The old bitmap is recycled before anything else. Passing -1 leaves the recycled bitmap in
     * the field, and onDraw then skips it.
     */
    public void setBitmapResource(int resourceId){
        recycleBitmap();
        this.resourceId = resourceId;
        if (-1!=this.resourceId){
            bitmap = BitmapFactory.decodeResource(getResources(), this.resourceId);
        }
        invalidate();
    }
    private void applyColorFilter() {
        float[] array = new float[20];
        // Same scaling as a diagonal matrix: each channel is multiplied by the colour's channel
        // over 240, and alpha by the colour's alpha over 255. For white, red is 255/240 ≈ 1.06.
        array[0] = (float) Color.red(color) / (float) Color.red(0xfff0f0f0);
        array[6] = (float) Color.green(color) / (float) Color.green(0xfff0f0f0);
        array[12] = (float) Color.blue(color) / (float) Color.blue(0xfff0f0f0);
        array[18] = (float) Color.alpha(color) / (float) Color.alpha(0xfff0f0f0);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(array);
        paint.setColorFilter(colorFilter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // The isRecycled check covers the recycled but still non-null bitmap left by
            // recycleBitmap and setBitmapResource(-1).
            if (null!=bitmap && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, 0, 0, paint);
            }
        }catch (Exception e){}
    }
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int _widthSize = getSuggestedMinimumWidth();
        final int _heightSize = getSuggestedMinimumHeight();
        int widthSize = measureSize(widthMeasureSpec, _widthSize);
        int heightSize = measureSize(heightMeasureSpec, _heightSize);
        // The bitmap size wins even over an EXACTLY spec. A 50 px exact width with a 96 px bitmap
        // measures 96.
        setMeasuredDimension(Math.max(widthSize,bitmapWidth), Math.max(heightSize,bitmapHeight));
    }

    private int measureSize(int measureSpec, int desiredSize) {
        int resultSize = View.MeasureSpec.getSize(measureSpec);
        switch (View.MeasureSpec.getMode(measureSpec)) {
            case View.MeasureSpec.UNSPECIFIED:// 默认模式
                resultSize = desiredSize;
                break;
            case View.MeasureSpec.AT_MOST:// 超过精确大小： 有多大取多大
                resultSize = Math.min(desiredSize, resultSize);
                break;
            case View.MeasureSpec.EXACTLY:// 精确大小： 给多大取多大
                break;
        }
        return resultSize;
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloads the bitmap released when the view was last detached.
        if (null == bitmap && -1 != resourceId) {
            // Only a null field triggers a reload here. A bitmap recycled through recycleBitmap is
            // still non-null and is not decoded again.
            bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the field after recycling is what lets onAttachedToWindow decode the bitmap
        // again.
        if (null!=bitmap && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }
    }
    /**
     * The field keeps the recycled bitmap; onDraw's isRecycled check prevents drawing it.
     */
    public void recycleBitmap() {
        if (null != bitmap){
            bitmap.recycle();
        }
    }
}
