package com.valrator.lockscreen.locker.ztui.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a row of a SwipeMenuListView shows when swiped to the left, in order.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
