/*
 * Positions and shows a focusable, wrap-content PopupWindow at the right or left screen edge
 * beside an anchor view. A prepare method must run first: it builds the window, measures the
 * content, and stores the anchor and absolute x/y offsets. show later passes those offsets to
 * showAtLocation with start-top gravity. The offsets are computed once, so if the anchor moves,
 * prepare has to be called again.
 */
package com.valrator.lockscreen.locker.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valrator.lockscreen.locker.R;

public class PopupHelper{

    private PopupWindow popupWindow;
    /**
     * Screen x and y for the popup's top-left corner, filled in by a prepare method.
     */
    private int[] offsets;

    private View anchorView;

    public void preparePopupRight(Context mContext, View view, View anchor) {
        this.anchorView = anchor;
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        this.offsets = computeRightOffsets(this.anchorView, view);

        int mPopupWidth = (int) mContext.getResources().getDimension(R.dimen.popup_window_width);
        int mPopupHeight = (int) mContext.getResources().getDimension(R.dimen.popup_window_height);
        // The popup_window_width and popup_window_height dimensions are added on top of the
        // edge-aligned position, shifting the popup right and down by those amounts.
        this.offsets[0] = this.offsets[0] + mPopupWidth;
        this.offsets[1] = this.offsets[1] + mPopupHeight;
    }

    public void preparePopupLeft(Context mContext, View view, View anchor) {
        this.anchorView = anchor;
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        this.offsets = computeLeftOffsets(this.anchorView, view);

        int mPopupWidth = (int) mContext.getResources().getDimension(R.dimen.popup_window_width);
        int mPopupHeight = (int) mContext.getResources().getDimension(R.dimen.popup_window_height);
        // Since the computed x is 0, the final x equals the popup_window_width dimension.
        this.offsets[0] = this.offsets[0] + mPopupWidth;
        this.offsets[1] = this.offsets[1] + mPopupHeight;
    }
    /**
     * Shows the popup window.
     */
    public void show() {
        // Does nothing until a prepare method has set the window and the anchor.
        if (popupWindow != null && anchorView != null) {
            popupWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP, offsets[0], offsets[1]);
        }
    }

    /**
     * Dismiss the popup window.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


    /**
     * x lines up the popup's right edge with the screen's right edge, and measuring with
     * UNSPECIFIED gives the content's natural size. Example: screen height 1920, anchor at y 1700
     * with height 100, popup 300 tall: only 120 pixels remain below, fewer than 300, so y becomes
     * 1700 - 300 = 1400 and the popup sits above. Otherwise y is the anchor's top, so the popup
     * starts level with it.
     */
    private static int[] computeRightOffsets(View anchor, View contentView) {

        final int offsets[] = new int[2];
        final int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        final int anchorHeight = anchor.getHeight();

        final Context context = anchor.getContext();

        // 屏幕包括状态栏高度
        final int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // getContentView 为下步准备
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int popupHeight = contentView.getMeasuredHeight();
        final int popupWidth = contentView.getMeasuredWidth();

        // 如果显示不下
        final boolean positionAboveAnchor = screenHeight - anchorLocation[1]-anchorHeight < popupHeight;
        if (positionAboveAnchor) {
            // 放上面
            offsets[0] = screenWidth- popupWidth;
            offsets[1] = anchorLocation[1] - popupHeight;
        } else {
            offsets[0] = screenWidth- popupWidth;
            offsets[1] = anchorLocation[1];
        }

        return offsets;
    }


    /**
     * Same vertical rule as computeRightOffsets, but x is always 0, the screen's left edge.
     */
    private static int[] computeLeftOffsets(View anchor, View contentView) {

        final int offsets[] = new int[2];
        final int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        final int anchorHeight = anchor.getHeight();

        final Context context = anchor.getContext();

        // 屏幕包括状态栏高度
        final int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // getContentView 为下步准备
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int popupHeight = contentView.getMeasuredHeight();
        final int popupWidth = contentView.getMeasuredWidth();

        // 如果显示不下
        final boolean positionAboveAnchor = screenHeight - anchorLocation[1]-anchorHeight < popupHeight;
        if (positionAboveAnchor) {
            // 放上面
            offsets[0] = 0;
            offsets[1] = anchorLocation[1] - popupHeight;
        } else {
            offsets[0] = 0;
            offsets[1] = anchorLocation[1];
        }

        return offsets;
    }
}
