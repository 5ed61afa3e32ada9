/*
 * A clickable icon that decodes one of two drawables and draws it through a colour-matrix filter
 * built from a saved tint colour. It sizes itself to the bitmap's pixel size. Clicks do nothing
 * until enableClick() registers the view as its own listener; after that, each tap asks
 * CameraWatcher to open the camera. The tint colour is a static field, so every instance shares
 * it, but setColor rebuilds the filter only on the instance it is called on.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.utils.watcher.CameraWatcher;

public class CameraImageView extends ImageView implements View.OnClickListener{
    private BasedPrefs prefs;
    /**
     * Shared by every instance; each constructor overwrites it with the CAMERA_COLOR preference,
     * falling back to the plugin_calendar_color resource.
     */
    public static int cameraColor = 0xFF555555;
    private ColorMatrixColorFilter colorFilter;
    private Paint paint = new Paint();
    private Context context;
    private Bitmap bitmap = null;

    public CameraImageView(Context context) {
        this(context,null);
    }
    public CameraImageView(Context context,AttributeSet attrs) {
        super(context, attrs);
        this.setClickable(true);
        // The application context is kept because both the preferences and the click handler use
        // it, not the context that created the view.
        this.context = context.getApplicationContext();
        prefs = new BasedPrefs(this.context);
        cameraColor = prefs.getInt("CAMERA_COLOR",this.context.getResources().getColor(R.color.plugin_calendar_color));
        applyColorFilter();
        // The constructor always decodes btn_ic_camera; call loadBitmap(false) to switch to
        // edit_camera.
        loadBitmap(true);
    }
    /**
     * setClickable(true) in the constructor only lets the view take taps; onClick runs only after
     * this registers the listener.
     */
    public void enableClick(){
        setOnClickListener(this);
    }

    /**
     * Builds a diagonal matrix with zero offsets, so each channel is scaled by the tint channel
     * divided by 240 (0xf0) and alpha by the tint alpha over 255. For 0xFF555555, red becomes
     * 85/240 ≈ 0.354, so a source red of 240 is drawn as 85, and alpha keeps a factor of 1.
     */
    private void applyColorFilter() {
        float[] array = new float[20];
        array[0] = (float) Color.red(cameraColor) / (float) Color.red(0xfff0f0f0);
        array[6] = (float) Color.green(cameraColor) / (float) Color.green(0xfff0f0f0);
        array[12] = (float) Color.blue(cameraColor) / (float) Color.blue(0xfff0f0f0);
        array[18] = (float) Color.alpha(cameraColor) / (float) Color.alpha(0xfff0f0f0);
        colorFilter = new ColorMatrixColorFilter(array);
        paint.setColorFilter(colorFilter);
    }
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int _widthSize = getSuggestedMinimumWidth();
        final int _heightSize = getSuggestedMinimumHeight();
        int widthSize = measureSize(widthMeasureSpec, _widthSize);
        int heightSize = measureSize(heightMeasureSpec, _heightSize);
        // When a bitmap is loaded, its pixel size replaces whatever the measure spec allowed.
        // Without one, the view is a square on the smaller of the two measured sides.
        if(null!=bitmap) {
            widthSize = bitmap.getWidth();
            heightSize = bitmap.getHeight();
        } else {
            widthSize = Math.min(widthSize, heightSize);
            heightSize = widthSize;
        }
        setMeasuredDimension(widthSize, heightSize);
    }
    /**
     * UNSPECIFIED gives the desired size, AT_MOST gives the smaller of the desired and spec sizes,
     * and EXACTLY keeps the spec size.
     */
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
    public void onDraw(Canvas canvas){
        try {
            // If drawBitmap throws, for example because the field is still null after a failed
            // decode, the exception is dropped and nothing is drawn.
            canvas.drawBitmap(bitmap,0,0,paint);
        }catch (Exception e){
        }
    }
    /**
     * The field is not cleared; loadBitmap calls this once a replacement has been decoded.
     */
    public void recycleBitmap() {
        if (null != bitmap){
            bitmap.recycle();
        }
    }

    @Override
    public void onClick(View view) {
        // The second argument is passed through to CameraWatcher unchanged.
        CameraWatcher.sendOpenCamera(context,2);
    }

    /**
     * Changes the shared static colour, but only this instance's filter is rebuilt and redrawn.
     * Other instances keep their old filter until they call applyColorFilter again.
     */
    public void setColor(int color){
        cameraColor = color;
        applyColorFilter();
        invalidate();
    }

    public void loadBitmap(boolean isLand){
        try{
            // Decoding into a local first means a thrown exception or OutOfMemoryError leaves the
            // current bitmap in place. The old bitmap is recycled only after decodeResource
            // returns.
            Bitmap decoded;
            if(isLand) {
                decoded = BitmapFactory.decodeResource(LockerApplication.getInstance().getResources(), R.drawable.btn_ic_camera);
            }else{
                decoded = BitmapFactory.decodeResource(LockerApplication.getInstance().getResources(), R.drawable.edit_camera);
            }
            recycleBitmap();
            bitmap = decoded;
        }catch (Exception |OutOfMemoryError e){}
    }
}
