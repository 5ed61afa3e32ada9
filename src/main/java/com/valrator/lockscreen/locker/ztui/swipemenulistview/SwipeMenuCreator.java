package com.valrator.lockscreen.locker.ztui.swipemenulistview;

/**
 * Fills the menu of each new row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
