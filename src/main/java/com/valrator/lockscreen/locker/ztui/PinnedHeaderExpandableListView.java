package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * A subclass of {@link ExpandableListView} which lets you create section headers for
 * the child views which remain pinned at the top of the visible area of the
 * list while the list content scrolls.
 *
 * <p>To use this class, implement the {@link HeaderUpdateListener} interface
 * and pass it to the {@link #setOnHeaderUpdateListener} method.</p>
 *
 */
public class PinnedHeaderExpandableListView extends ExpandableListView
        implements AbsListView.OnScrollListener {

    /** Callback for the ExpandableListView header and click behavior. */
    private HeaderUpdateListener headerListener;

    /** The header view to show for each group. */
    private View headerView;

    /**
     * Set on a DOWN inside the header, so a toggle happens only for a gesture that began there.
     */
    private boolean touchInProgress = false;
    /**
     * View under the last DOWN in the header, compared by identity on UP to decide on a click.
     */
    private View pressedView;

    private int headerWidth;
    private int headerHeight;

    private AbsListView.OnScrollListener scrollListener;

    /**
     * If the user touches the header view outside a clickable child, the
     * group under the touch is expanded or collapsed.
     *
     * <p>By default, this setting is <em>enabled</em>.</p>
     */
    protected boolean clickToToggle = true;


    /**
     * Standard constructor called by Android when creating views from XML.
     * @param context Context provided by the base view class
     * @param attrs XML attributes provided by the base view class
     */
    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructor which can be used programmatically to create a plain
     * instance of this class, without any XML attributes.
     * @param context Context for the view
     */
    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        init();
    }

    /**
     * Constructor which can be used to create the view with a
     * style definition from a stylesheet.
     * @param context Run-time context for the view
     * @param attrs XML attributes as defined in the layout XML
     * @param defStyle Identifies the style override in the stylesheet
     */
    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Does initialization shared among all constructors.
     */
    private void init() {
        setFadingEdgeLength(0);
        setOnScrollListener(this);
    }

    /**
     * View's callback to set the scroll listener.
     * @param scrollListener OnScrollListener to notify when the visible area changes
     * @see android.widget.AbsListView#setOnScrollListener
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        // super always gets this view, and any outside listener is kept for forwarding. Passing
        // this stores null, so the class never forwards to itself.
        if (scrollListener != this)
            this.scrollListener = scrollListener;
        else
            this.scrollListener = null;
        super.setOnScrollListener(this);
    }

    /**
     * Callback for this view type to override the header's data and click behavior.
     * @param headerListener Callback interface supplying and updating the header view.
     */
    public void setOnHeaderUpdateListener(HeaderUpdateListener headerListener) {
        this.headerListener = headerListener;
        if (headerListener == null) {
            headerView = null;
            headerHeight = 0;
            headerWidth = 0;
        } else {
            // The header is filled immediately for the current first visible group, without
            // waiting for a scroll.
            headerView = headerListener.getHeaderView();
            int firstVisiblePosition = getFirstVisiblePosition();
            int groupPosition = getPackedPositionGroup(getExpandableListPosition(firstVisiblePosition));
            headerListener.updateHeader(headerView, groupPosition);
            requestLayout();
            postInvalidate();
        }
    }

    /**
     * Overridden method to measure our own header view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // The header is never added as a child, so it is measured and laid out here by hand
            // with the list's own specs.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    /**
     * Overridden method to lay out the headerView at its current top
     * with its measured size.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            int headerTop = headerView.getTop();
            // Keeps the top that refreshHeader set and only reapplies the measured size.
            headerView.layout(0, headerTop, headerWidth, headerHeight + headerTop);
        }
    }

    /**
     * Overridden method to draw a headerView for the currently active
     * group at the top of the list at the correct time in the drawing
     * process.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so the header sits on top of them.
        if (headerView != null) drawChild(canvas, headerView, getDrawingTime());
    }

    /**
     * Overridden method to capture clicks which we want to perform
     * actions on the header view.
     * @param ev MotionEvent triggered by the touchscreen or keypad
     * @return true if the event was handled
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        int pos = pointToPosition(x, y);
        // Every event whose y falls in the header band is consumed and never reaches the list,
        // including MOVE, so drags starting there do not scroll.
        if (headerView != null && y >= headerView.getTop() && y <= headerView.getBottom()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                pressedView = findTouchedView(headerView, x, y);
                touchInProgress = true;
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                View touchedView = findTouchedView(headerView, x, y);
                // findTouchedView never returns null, so pressedView is dereferenced only when it
                // matched a non-null view.
                if (touchedView == pressedView && pressedView.isClickable()) {
                    pressedView.performClick();
                    // The header is not a child, so its area must be invalidated here to show the
                    // click state.
                    invalidate(new Rect(0, 0, headerWidth, headerHeight));
                } else if (clickToToggle) {
                    // Toggles the group of the list row under the touch point, which is the row
                    // beneath the header.
                    long packedPosition = getExpandableListPosition(pos);
                    int groupPosition = getPackedPositionGroup(packedPosition);
                    if (groupPosition != INVALID_POSITION && touchInProgress) {
                        if (isGroupExpanded(groupPosition)) {
                            collapseGroup(groupPosition);
                        } else {
                            expandGroup(groupPosition);
                        }
                    }
                }
                touchInProgress = false;
            }
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Returns the touched clickable child, or the given view itself if no
     * such child is touched.
     */
    private View findTouchedView(View parent, int x, int y) {
        if (parent instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) parent;
            int childCount = parentGroup.getChildCount();
            boolean customOrder = isChildrenDrawingOrderEnabled();
            View touchTarget = null;
            // Walks from the last child drawn to the first so the topmost clickable child wins. It
            // looks only one level deep.
            for (int i = childCount - 1; i >= 0; i--) {
                int childIndex;
                if (customOrder)
                    childIndex = getChildDrawingOrder(childCount, i);
                else
                    childIndex = i;
                View child = parentGroup.getChildAt(childIndex);
                if (isTouchInside(child, x, y)) {
                    touchTarget = child;
                    break;
                }
            }
            if (touchTarget != null) parent = touchTarget;
        }
        return parent;
    }

    /**
     * True if the given child view is clickable and is at
     * the specified (x,y) position.
     */
    private boolean isTouchInside(View view, int x, int y) {
        // Bounds are inclusive on all four edges.
        return view.isClickable()
                && y >= view.getTop()
                && y <= view.getBottom()
                && x >= view.getLeft()
                && x <= view.getRight();
    }

    /**
     * Refreshes the headerView at the top of the list to match the required
     * state at the current time.
     */
    protected void refreshHeader() {
        if (headerView != null) {
            int firstVisiblePosition = getFirstVisiblePosition();
            long packedPosition = getExpandableListPosition(firstVisiblePosition);
            int firstVisibleGroupPos = getPackedPositionGroup(packedPosition);
            int nextGroupPosition = getPackedPositionGroup(getExpandableListPosition(firstVisiblePosition+1));
            Log.d("PinnedHeaderExpandableListView", "refreshHeader firstVisibleGroupPos="+firstVisibleGroupPos);
            // The row after the first visible one starts the next group, so that group's header
            // row is approaching the pinned header.
            if (nextGroupPosition == firstVisibleGroupPos + 1) {

                //the next group follows directly, so once it reaches the header
                //the headerView is laid out shifted up by the overlap
                View nextHeaderView = getChildAt(1);
                if (nextHeaderView==null) {
                	Log.w("PinnedHeaderExpandableListView", "Warning : refreshHeader getChildAt(1)=null");
                	return;
                }
                // Push-up effect. With headerHeight 60 and the next row's top at 40, delta is 20
                // and the header spans -20 to 40.
                if (nextHeaderView.getTop() <= headerHeight) {
                	int delta = (headerHeight - nextHeaderView.getTop());
                	headerView.layout(0, -delta, headerWidth, headerHeight-delta);
                } else {
                	headerView.layout(0, 0, headerWidth, headerHeight);
                }
            } else {
                //otherwise keep the headerView at the top of the list
                headerView.layout(0, 0, headerWidth, headerHeight);
            }

            // Called on every scroll callback, even when the group has not changed.
            if (headerListener != null)
                headerListener.updateHeader(headerView, firstVisibleGroupPos);
        }
    }



    /**
     * Overridden method to notify any external scroll listener when the
     * scroll state changes.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) scrollListener.onScrollStateChanged(view, scrollState);
    }

    /**
     * Overridden method to notify any external scroll listener and also
     * refresh our headerView when the scrolling changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // An empty list skips the refresh, but outside listeners are still notified.
        if (totalItemCount > 0) refreshHeader();
        if (scrollListener != null)
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * If a PinnedHeaderExpandableListView.HeaderUpdateListener is setup to keep the header view in
     * sync with the content below it, the first visible group's position
     * will be made available through this interface.
     */
    public static interface HeaderUpdateListener {

        /**
         * Implement to supply an instance of the view you want to use as
         * the header, which will get played with by the parent.
         * @return View to use for the header, which remains fixed at the
         *   top of the list
         */
        View getHeaderView();

        /**
         * Called when the header view needs to update its data.
         * @param header Header view for the currently active group
         * @param groupPosition Current group.  The group's content are
         *  visible immediately below the header, and the group will
         *  collapse or expand when the header is touched.
         */
        void updateHeader(View header, int groupPosition);
    }
}
