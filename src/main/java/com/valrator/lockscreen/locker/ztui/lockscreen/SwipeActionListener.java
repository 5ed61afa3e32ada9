/*
 * Receives rows swiped left or right with their adapter position, and drag moves between adapter
 * positions.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.support.v7.widget.RecyclerView;

public interface SwipeActionListener {
	void onSwipedLeft(RecyclerView.ViewHolder holder, int position);

	void onSwipedRight(RecyclerView.ViewHolder holder, int position);

	boolean onItemMove(int fromPosition, int toPosition);
}
