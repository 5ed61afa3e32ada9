package com.valrator.lockscreen.locker.ztui.lockstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valrator.lockscreen.locker.activity.lockstyle.pattern.LockStyle;
import com.valrator.lockscreen.locker.activity.lockstyle.pattern.PatternCell;
import com.valrator.lockscreen.locker.activity.lockstyle.pattern.PatternStyle;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An online main-screen style: each mask slot shows its photo (the slot's image file) cut to the
 * slot's shape inside its frame, and the style's foreground image lies on top. Tapping a slot asks
 * for a new photo of the slot's frame size, saved under the slot's image file.
 */
public class LockStyleOnlineShapeView extends View {
    private PatternStyle style;
    private final Map<String, Bitmap> pictures = new HashMap<>();
    private Bitmap foreground;
    private OnViewDetectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public interface OnViewDetectedListener {
        void onPictureSelected(int width, int height, String imageName);
    }

    public LockStyleOnlineShapeView(Context context) {
        this(context, null);
    }

    public LockStyleOnlineShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpView(PatternStyle style) {
        this.style = style;
        recycleBitmaps();
        for (PatternCell cell : style.getCells()) {
            readPicture(cell.getText());
        }
        if (style.getBackground() != null && new File(style.getBackground()).exists()) {
            foreground = BitmapFactory.decodeFile(style.getBackground());
        }
        requestLayout();
        invalidate();
    }

    public void setOnViewDetectedListener(OnViewDetectedListener listener) {
        this.listener = listener;
    }

    /** Reads the slot's image file again after a new photo was saved there. */
    public void updatePicture(int width, String name) {
        readPicture(name);
        invalidate();
    }

    private void readPicture(String name) {
        Bitmap old = pictures.remove(name);
        if (old != null) {
            old.recycle();
        }
        if (name != null && new File(name).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(name);
            if (bitmap != null) {
                pictures.put(name, bitmap);
            }
        }
    }

    public void recycleBitmaps() {
        for (Bitmap bitmap : pictures.values()) {
            bitmap.recycle();
        }
        pictures.clear();
        if (foreground != null) {
            foreground.recycle();
            foreground = null;
        }
    }

    public void release() {
        recycleBitmaps();
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (style == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(style.getWidth(), style.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (style == null) {
            return;
        }
        for (PatternCell cell : style.getCells()) {
            LockStyle frame = cell.getStyle();
            canvas.save();
            canvas.translate(frame.getX(), frame.getY());
            Path path = cell.getPath();
            if (path != null && !path.isEmpty()) {
                canvas.clipPath(path);
            }
            Bitmap picture = pictures.get(cell.getText());
            if (picture != null && !picture.isRecycled()) {
                canvas.drawBitmap(picture, null, new RectF(0, 0, frame.getWidth(), frame.getHeight()), paint);
            } else {
                canvas.drawColor(0x80FFFFFF);
            }
            canvas.restore();
        }
        LockStyle front = style.getTheme();
        if (foreground != null && !foreground.isRecycled() && front != null) {
            canvas.drawBitmap(foreground, null, new RectF(front.getX(), front.getY(),
                    front.getX() + front.getWidth(), front.getY() + front.getHeight()), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (style == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            List<PatternCell> cells = style.getCells();
            for (int i = cells.size() - 1; i >= 0; i--) {
                LockStyle frame = cells.get(i).getStyle();
                if (new RectF(frame.getX(), frame.getY(), frame.getX() + frame.getWidth(),
                        frame.getY() + frame.getHeight()).contains(event.getX(), event.getY())) {
                    if (listener != null) {
                        listener.onPictureSelected(frame.getWidth(), frame.getHeight(), cells.get(i).getText());
                    }
                    return true;
                }
            }
        }
        return true;
    }
}
