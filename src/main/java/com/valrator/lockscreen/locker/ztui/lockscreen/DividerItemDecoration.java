/*
 * Draws a drawable as a separator after each RecyclerView child, below it in vertical mode or to
 * its right in horizontal mode. It reserves the same space through item offsets, so a separator
 * does not overlap the next item. The thickness is an explicit size when that is positive,
 * otherwise the drawable's intrinsic size. Drawing follows each child's current translation, so
 * separators move with animated children.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private int dividerWidth;
    private int dividerHeight;
    private int orientation;
    /**
     * When false, no divider is drawn for the last attached child view, which is the last one on
     * screen rather than necessarily the last adapter item.
     */
    private boolean showLastDivider = true;

    public DividerItemDecoration(Context context, int orientation, Drawable divider, boolean showLastDivider) {
        this.showLastDivider = showLastDivider;
        this.divider = divider;
        // Goes through setOrientation, so an orientation other than 0 or 1 throws here too.
        setOrientation(orientation);
    }

    // 0 = horizontal, 1 = vertical
    public void setOrientation(int orientation) {
        if (orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 1) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        // The divider spans the content width inside the horizontal padding: a width of 720 with
        // paddings of 16 and 16 gives 16 to 704.
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (i == childCount - 1 && !showLastDivider) {
                continue;
            }
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The rounded translation offset keeps the divider with an offset child: bottom 300,
            // margin 4, offset 10.6 gives top 315.
            final int top = child.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + getDividerHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (i == childCount - 1 && !showLastDivider) {
                continue;
            }
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors the vertical case: right edge 200, margin 8 and translation -3.4 give left
            // 205.
            final int left = child.getRight() + params.rightMargin + Math.round(ViewCompat.getTranslationX(child));
            final int right = left + getDividerWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Reserves room after every item along the list's axis, at its bottom in vertical mode and on
     * its right side otherwise; onDraw then paints into that gap.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 1) {
            outRect.set(0, 0, 0, getDividerHeight());
        } else {
            outRect.set(0, 0, getDividerWidth(), 0);
        }
    }

    private int getDividerWidth() {
        // While dividerWidth is 0, its default, the drawable's intrinsic width sets the thickness.
        return (dividerWidth > 0) ? dividerWidth : divider.getIntrinsicWidth();
    }

    private int getDividerHeight() {
        return (dividerHeight > 0) ? dividerHeight : divider.getIntrinsicHeight();
    }

}
