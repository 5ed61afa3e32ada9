package com.valrator.lockscreen.locker.utils.image;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.List;

/**
 * Steps an ImageView through a list of drawables at a fixed interval, like blinking lights.
 */
public class LightAnimator {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView imageView;
    private List<Integer> drawableIds;
    private int index;
    private boolean loop;
    private int interval;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (imageView == null || drawableIds == null || drawableIds.isEmpty()) {
                return;
            }
            if (index >= drawableIds.size()) {
                if (!loop) {
                    return;
                }
                index = 0;
            }
            imageView.setImageResource(drawableIds.get(index++));
            handler.postDelayed(this, interval);
        }
    };

    public void bind(ImageView imageView, List<Integer> drawableIds) {
        this.imageView = imageView;
        this.drawableIds = drawableIds;
    }

    public void start(boolean loop, int interval) {
        stop();
        this.loop = loop;
        this.interval = interval;
        index = 0;
        handler.post(step);
    }

    public void stop() {
        handler.removeCallbacks(step);
    }
}
