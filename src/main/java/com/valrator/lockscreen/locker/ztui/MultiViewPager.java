/*
 * A ViewPager that can cap its own measured size, derive its page margin and preload count from a
 * chosen view inside its first page, and turn taps in the left and right 7% edge strips into page
 * changes. onMeasure clamps the specs, lets ViewPager measure, then calls applyMatchChildWidth,
 * which only works while the needsMatchWidth flag is set. setMatchChildWidth and onSizeChanged set
 * that flag, and it is cleared once a positive width has been read. onInterceptTouchEvent claims
 * edge-strip touches so that onTouchEvent receives them and changes page on ACTION_UP.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.utils.ScreenSize;

public class MultiViewPager extends ViewPager {
    /**
     * -1 means no cap; clampSize ignores any negative limit, so width and height can be capped
     * separately.
     */
    private int maxWidth = -1;
    private int maxHeight = -1;
    private int matchChildId;
    /**
     * Pending flag: while true, each measure pass tries to match the child width, and it stays
     * true until that succeeds or no id is set.
     */
    private boolean needsMatchWidth;
    private ScreenSize screenSize;

    /**
     * Both points are reused on every measure pass rather than allocated each time.
     */
    private final Point measuredSize;
    private final Point constrainedSize;

    public MultiViewPager(Context context) {
        super(context);
        screenSize = ScreenSize.getInstance();
        measuredSize = new Point();
        constrainedSize = new Point();
    }

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);

        measuredSize = new Point();
        constrainedSize = new Point();
    }

    /**
     * Example: size (1080, 1920) with max (800, -1) becomes (800, 1920); the height is untouched
     * because its limit is negative.
     */
    private static void clampSize(Point size, Point max) {
        if (max.x >= 0 && (size.x > max.x)) size.x = max.x;
        if (max.y >= 0 && (size.y > max.y)) size.y = max.y;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        setClipChildren(false);
        // Attributes are read by index in styleable order; a missing one yields -1 (no cap) or 0
        // (no match id).
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MultiViewPager);
        setMaxWidth(array.getDimensionPixelSize(0, -1));
        setMaxHeight(array.getDimensionPixelSize(1, -1));
        setMatchChildWidth(array.getResourceId(2, 0));
        array.recycle();
        screenSize = ScreenSize.getInstance();
        new Scroller(context);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredSize.set(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        // Only when a cap exists are both specs rewritten as EXACTLY at the clamped size, so the
        // pager takes exactly that size whatever mode the parent used.
        if (maxWidth >= 0 || maxHeight >= 0) {
            constrainedSize.set(maxWidth, maxHeight);
            clampSize(measuredSize, constrainedSize);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredSize.x, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredSize.y, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // If match-width, adjust margins and preload.
        applyMatchChildWidth(widthMeasureSpec, heightMeasureSpec);
    }

    protected void applyMatchChildWidth(int widthMeasureSpec, int heightMeasureSpec) {
        if (!needsMatchWidth) return;
        // An id of 0 means nothing to match, so the flag is dropped and later passes return at
        // once.
        if (matchChildId == 0) {
            needsMatchWidth = false;
            return;
        }
        // No pages have been added yet; the flag stays set so a later measure pass retries.
        if (getChildCount() <= 0) return;

        // Re-measure the first child so its measurements are available in this pass.
        View child = getChildAt(0);
        child.measure(widthMeasureSpec, heightMeasureSpec);
        int width = child.getMeasuredWidth();

        View matching = child.findViewById(matchChildId);
        if (matching == null) throw new NullPointerException(
                "MatchWithChildResId did not find that ID in the first fragment of the ViewPager; "
                        + "is that view defined in the child view's layout? "
                        + "Note that MultiViewPager only measures the child for index 0.");
        int matchWidth = matching.getMeasuredWidth();
        // The matching view has no width yet; the flag stays set and the next pass retries.
        if (matchWidth <= 0) return;

        needsMatchWidth = false;
        // Example: page width 1000 and matching width 600 give margin -(400 * 0.8) = -320, so
        // pages overlap by 320 px and neighbours show, and an offscreen limit of ceil(1000 / 600)
        // + 1 = 3.
        setPageMargin(-(int)((width - matchWidth) * .8));
        setOffscreenPageLimit((int) Math.ceil((float) width / matchWidth) + 1);
        // The new margin and limit need another layout; the flag is already false, so that pass
        // does not repeat this work.
        requestLayout();
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        needsMatchWidth = true; // Make a note to match width in onMeasure
    }

    /** Set a view's resource ID to read the width of for layout.
     * The width of that view in the first child is used to set the page margin
     * and the offscreen page limit.
     */
    public void setMatchChildWidth(int childResId) {
        // Setting the same id again returns early and does not force another match.
        if (matchChildId == childResId) return;
        matchChildId = childResId;
        needsMatchWidth = true;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();

        int currentItem = getCurrentItem();

        // The edge strips are measured against the screen width, e.g. 1080 px gives a left strip
        // of 0–75.6 px; lifting a finger there goes back one page, and in the right strip forward
        // one page.
        if (touchX >= 0 && touchX <= (screenSize.width * 0.07)) {
            if (event.getAction() == MotionEvent.ACTION_UP)
                setCurrentItem(currentItem - 1, true);
        } else if (touchX >= (screenSize.width * (1 - 0.07)) && touchX <= screenSize.width) {
            if (event.getAction() == MotionEvent.ACTION_UP)
                setCurrentItem(currentItem + 1, true);
        }

        // The event still reaches ViewPager, so dragging and its own handling go on as usual.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float touchX = event.getX();

        // Returning true takes every event in the edge strips, ACTION_DOWN included, away from the
        // page content so that it reaches onTouchEvent above.
        if ((touchX >= 0 && touchX <= (screenSize.width * 0.07))
                || (touchX >= (screenSize.width * (1 - 0.07)) && touchX <= screenSize.width)) {
            return true;
        }

        return super.onInterceptTouchEvent(event);
    }
}
