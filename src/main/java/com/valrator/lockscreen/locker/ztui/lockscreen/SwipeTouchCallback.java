/*
 * Drives ItemTouchHelper gestures for the message list. With a grid layout manager, items are
 * dragged in four directions and each move between items of the same type is reported to the
 * listener. Otherwise rows swipe horizontally and the swipe direction is reported. While a swipe
 * is drawn, the row fades with distance, its background is set through SwipeBackgroundHolder and
 * only its detail view is shifted; clearView restores the alpha and the background.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import com.valrator.lockscreen.locker.R;

public class SwipeTouchCallback extends android.support.v7.widget.helper.ItemTouchHelper.Callback {
    private final SwipeActionListener listener;
    private int startBackground;
    private int endBackground;

    public SwipeTouchCallback(SwipeActionListener listener) {
        this.listener = listener;
    }

    /**
     * Both values are passed unchanged to setSwipeBackground, the start value for a rightward drag
     * and the end value for a leftward one; the one-argument constructor leaves both at 0.
     */
    public SwipeTouchCallback(SwipeActionListener listener, int startBackground, int endBackground) {
        this.listener = listener;
        this.startBackground = startBackground;
        this.endBackground = endBackground;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }


    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder rvh) {

        // Grid items are dragged, list items are swiped
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // Drag flags 15 are up, down, left and right; swipe flags 60 are left, right, start
            // and end.
            return makeMovementFlags(15, 0);
        } else {
            return makeMovementFlags(0, 60);
        }
    }

    /**
     * Items of different view types cannot trade places, and the listener's return value is not
     * used.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
        // Notify the adapter of the move
        if (holder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        listener.onItemMove(holder.getAdapterPosition(), target.getAdapterPosition());

        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        // 8 = right, 4 = left
        if (swipeDir == 8) {
            listener.onSwipedRight(viewHolder, viewHolder.getAdapterPosition());
        } else if (swipeDir == 4) {
            listener.onSwipedLeft(viewHolder, viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // 1 = swipe state
        if (actionState == 1) {
            // Alpha falls linearly with distance: a width of 400 and a dX of 100 give 0.75, and a
            // full-width swipe gives 0.
            final float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();

            if (viewHolder instanceof SwipeBackgroundHolder) {
                SwipeBackgroundHolder swipeBackgroundHolder = (SwipeBackgroundHolder) viewHolder;
                if (dX > 0) {
                    swipeBackgroundHolder.setSwipeBackground(4, startBackground);
                } else if (dX < 0) {
                    swipeBackgroundHolder.setSwipeBackground(8, endBackground);
                }
            }

            viewHolder.itemView.setAlpha(alpha);

            // At full width the detail view is put back at 0 rather than left off-screen.
            if (Math.abs(dX) == viewHolder.itemView.getWidth()) {
                dX = 0;
            }
            // Only the detail view, or for an ad row its first child, is translated; super is not
            // called in this branch, so the item view itself stays in place.
            if (viewHolder instanceof MessageListAdapter.AdViewHolder) {
                RelativeLayout relativeLayout = (RelativeLayout) viewHolder.itemView.findViewById(R.id.message_item_detail);
                if (relativeLayout.getChildCount() > 0) {
                    relativeLayout.getChildAt(0).setTranslationX(dX);
                }
            } else {
                if (viewHolder.itemView.findViewById(R.id.message_item_detail) != null) {
                    viewHolder.itemView.findViewById(R.id.message_item_detail).setTranslationX(dX);
                }
            }
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

    }

    @Override
    public void clearView(RecyclerView rv, RecyclerView.ViewHolder viewHolder) {
        super.clearView(rv, viewHolder);
        // The alpha and swipe background that onChildDraw changed are restored here once the
        // gesture ends.
        viewHolder.itemView.setAlpha(1f);

        if (viewHolder instanceof SwipeBackgroundHolder) {
            ((SwipeBackgroundHolder) viewHolder).clearSwipeBackground();
        }
    }
}
