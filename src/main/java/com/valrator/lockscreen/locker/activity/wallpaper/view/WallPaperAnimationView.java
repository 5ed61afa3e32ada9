package com.valrator.lockscreen.locker.activity.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrator.lockscreen.locker.R;

/**
 * The controls over a wallpaper preview (root of R.layout.child_wallpaper_detail): the title bar
 * at the top and the button bar at the bottom, which slide out of the screen and back in.
 */
public class WallPaperAnimationView extends RelativeLayout {

    private static final int ANIMATION_MS = 300;

    /** Whether the controls are shown; the preview screens toggle on it. */
    public static boolean controlsShown = true;

    private View topBar;
    private View bottomBar;

    public WallPaperAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topBar = findViewById(R.id.wallpaper_top_bar);
        bottomBar = findViewById(R.id.wallpaper_bottom_bar);
        controlsShown = true;
    }

    /** Slides the bars out; controlsShown becomes the given state (false). */
    public void hideControls(boolean shown) {
        controlsShown = shown;
        topBar.animate().translationY(-topBar.getHeight()).setDuration(ANIMATION_MS);
        bottomBar.animate().translationY(bottomBar.getHeight()).setDuration(ANIMATION_MS);
    }

    /** Slides the bars back in; controlsShown becomes the given state (true). */
    public void showControls(boolean shown) {
        controlsShown = shown;
        topBar.animate().translationY(0).setDuration(ANIMATION_MS);
        bottomBar.animate().translationY(0).setDuration(ANIMATION_MS);
    }
}
