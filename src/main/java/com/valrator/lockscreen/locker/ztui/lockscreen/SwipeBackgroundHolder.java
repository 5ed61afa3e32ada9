/*
 * Lets a view holder show a per-direction background while swiped, then clear it.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

public interface SwipeBackgroundHolder {
	void setSwipeBackground(int swipeDirection, int background);

	void clearSwipeBackground();

}
