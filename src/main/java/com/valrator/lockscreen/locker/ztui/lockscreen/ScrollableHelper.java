/*
 * Reports whether the scrollable view supplied by a registered container is at its top, and passes
 * fling gestures on to that view. A container is registered with setCurrentScrollableContainer,
 * and findScrollableView asks it for the view on every call, so both public methods act on
 * whatever view the container returns at that moment. canScrollUp and fling2 each branch on the
 * view's concrete type: adapter, scroll, recycler and web views. canScrollUp throws unless a
 * container that yields a non-null view has been set; fling2 quietly does nothing in that case.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

public class ScrollableHelper {
    private ScrollableContainer scrollableView;
    /**
     * Read once at construction; fling2 uses it to choose between a velocity fling and a
     * fixed-distance smooth scroll.
     */
    private int sdkVersion = Build.VERSION.SDK_INT;

    public ScrollableHelper() {
    }

    public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
        scrollableView = scrollableContainer;
    }

    private View findScrollableView() {
        // Yields null both when no container is registered and when the container returns null;
        // canScrollUp treats either as a usage error.
        return scrollableView == null ? null : scrollableView.getScrollableView();
    }

    // Returns true when the scrollable view is at its top.
    public boolean canScrollUp() {
        View view = findScrollableView();
        if (view == null) {
            throw new NullPointerException("You should call ScrollableHelper.setCurrentScrollableContainer() to set ScrollableContainer.");
        }
        boolean ret;
        // Each branch matches a distinct view type; any view that is none of these four throws
        // IllegalStateException instead of returning a value.
        if (view instanceof AdapterView) {
            ret = canAdapterScrollUp((AdapterView) view);
        } else if (view instanceof ScrollView) {
            ret = canScrollViewUp((ScrollView) view);
        } else if (view instanceof RecyclerView) {
            ret = canRecyclerScrollUp((RecyclerView) view);
        } else if (view instanceof WebView) {
            ret = canWebViewScrollUp((WebView) view);
        } else {
            throw new IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
        }
        return ret;
    }

    /**
     * Only a LinearLayoutManager (or a subclass) is inspected; any other layout manager, or none,
     * gives false. An empty list with no child at index 0 counts as being at the top. For example,
     * first visible position 0 with the first child's top at 0 gives true, while position 0 with
     * top -12 (partly scrolled) gives false.
     */
    private boolean canRecyclerScrollUp(RecyclerView view) {
        boolean ret = false;
        if (view != null) {
            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                View firstVisibleChild = view.getChildAt(0);
                if (firstVisibleChild == null || firstVisiblePosition == 0 && firstVisibleChild.getTop() == 0) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Uses the same rule as the recycler check: no child counts as at the top, otherwise position
     * 0 must also have its first child flush with the top edge.
     */
    private boolean canAdapterScrollUp(AdapterView view) {
        boolean ret = false;
        if (view != null) {
            int firstVisiblePosition = view.getFirstVisiblePosition();
            View firstVisibleChild = view.getChildAt(0);
            if (firstVisibleChild == null || firstVisiblePosition == 0 && firstVisibleChild.getTop() == 0) {
                ret = true;
            }
        }
        return ret;
    }

    private boolean canScrollViewUp(ScrollView view) {
        // A scrollY of 0 or less counts as the top, so a negative overscroll value also gives
        // true.
        return view != null && view.getScrollY() <= 0;
    }

    private boolean canWebViewScrollUp(WebView view) {
        return view != null && view.getScrollY() <= 0;
    }

    /**
     * The lint suppression covers AbsListView.fling, which exists only from API 21; the sdkVersion
     * check below keeps older devices from calling it.
     */
    @SuppressLint("NewApi")
    public void fling2(int velocityY, int dy, int duration) {
        View view = findScrollableView();
        // A null view or a type not matched here is ignored, unlike canScrollUp, which throws.
        if (view instanceof AbsListView) {
            AbsListView absListView = (AbsListView) view;
            if (sdkVersion >= 21) {
                absListView.fling(velocityY);
            } else {
                // On releases before 21 the velocity is unused, and the list scrolls by dy pixels
                // over duration milliseconds.
                absListView.smoothScrollBy(dy, duration);
            }
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).fling(velocityY);
        } else if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            // Horizontal velocity is zero, so only vertical motion is passed on.
            recyclerView.fling(0, velocityY);
        } else if (view instanceof WebView) {
            WebView webView = (WebView) view;
            webView.flingScroll(0, velocityY);
        }
    }

    /**
     * Implemented by whoever owns the current scrollable view; it is queried on every call, so it
     * may return a different view over time.
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }

}
