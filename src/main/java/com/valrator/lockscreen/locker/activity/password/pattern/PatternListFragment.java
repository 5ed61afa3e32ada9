/*
 * Lists the saved pattern items in a drag-sortable list backed by PatternAdapter, with PatternDao
 * as storage. onViewCreated creates the store and adapter and loads every stored item.
 * Drag-and-drop reorders only the adapter; saveOrder writes the new positions back to the store.
 * Swipe removal, open-state toggles and the count helper work on the same adapter list, and
 * deletions and toggles are reported to the host LockPatternManagerActivity.
 */
package com.valrator.lockscreen.locker.activity.password.pattern;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortListView;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.password.pattern.adapter.PatternAdapter;
import com.valrator.lockscreen.locker.activity.password.pattern.storage.PatternDao;
import com.valrator.lockscreen.locker.activity.password.pattern.storage.PatternItem;

import java.util.ArrayList;
import java.util.List;

public class PatternListFragment extends Fragment implements DragSortListView.DropListener, DragSortListView.RemoveListener, PatternAdapter.OnOpenStateChangeListener {
    private static final String TAG = PatternListFragment.class.getName();

    private PatternAdapter adapter;
    private PatternDao store;

    private DragSortListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lock_pattern_local, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The store and adapter exist only from this point on, so the public helpers below check
        // the adapter for null when called before the view is created.
        store = new PatternDao(getActivity());
        listView = (DragSortListView) view.findViewById(R.id.drag_list);
        adapter = new PatternAdapter(getActivity());
        listView.setDropListener(this);
        listView.setRemoveListener(this);
        listView.setAdapter(adapter);
        List<PatternItem> patternItemList = store.queryAll();
        adapter.addItems(patternItemList);
        adapter.setListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Moves the item in memory only. For example, with from=0 and to=2 the item is removed first,
     * the rest shift up, and it is inserted at index 2. Nothing is persisted until saveOrder runs.
     */
    @Override
    public void drop(int from, int to) {
        if (from != to) {
            PatternItem item = adapter.getItems().get(from);
            adapter.removeItem(from);
            adapter.insertItem(to, item);
        }
    }

    /**
     * Reads the item before removing it, because removeItem shifts later indexes. Only items with
     * resourceType 1002 are deleted from the store and reported to the host; other types leave the
     * list view only.
     */
    @Override
    public void remove(int which) {
        try {
            PatternItem patternItem;
            if (adapter != null) {
                patternItem = adapter.getItems().get(which);
                adapter.removeItem(which);
                adapter.notifyDataSetChanged();
                if (store != null && patternItem != null) {
                    if (patternItem.resourceType == 1002) {
                        store.deleteByFilePath(patternItem);
                        // getActivity returns null once the fragment is detached, in which case
                        // the host is not notified.
                        LockPatternManagerActivity activity = (LockPatternManagerActivity) getActivity();
                        if (activity != null) {
                            activity.onLocalPatternDeleted(patternItem.filePath, patternItem.title);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Persists the item's open state, then tells the host so it can refresh. The store must
     * already exist, so this relies on onViewCreated having run.
     */
    @Override
    public void onOpenChanged(PatternItem patternItem) {
        PatternDao store = this.store;
        store.update(this.store.toOpenStateValues(patternItem));
        LockPatternManagerActivity activity = (LockPatternManagerActivity) getActivity();
        if (activity != null) {
            activity.onOpenStateChanged();
        }
    }

    /**
     * 保存order
     */
    public void saveOrder() {
        try {
            // Renumbers order from 0 in the current adapter sequence and writes every item in one
            // updateAll call. For example, three items after a drag get orders 0, 1 and 2. This
            // also changes the order fields of the in-memory items.
            List<PatternItem> items = adapter.getItems();

            if (items != null) {
                int i = 0;
                List<ContentValues> valuesList = new ArrayList<>();
                for (PatternItem patternStore : items) {
                    patternStore.order = i;
                    valuesList.add(store.toValues(patternStore));
                    i++;
                }

                store.updateAll(valuesList);
            }
        } catch (Exception e) {

        }
    }

    public void setEditMode(boolean editMode) {
        if (adapter != null)
            adapter.setEditMode(editMode);
    }

    /**
     * Starts from the adapter count minus 4. If at most one item is open, the only extra item
     * remains and the online item is open, the result is 0. For example, 5 items give 1, then 0 if
     * the online item has openOrClose 1. With no adapter the result is 0.
     */
    public int getAdjustedCount() {
        int count = 0;
        if (adapter != null) {
            count = adapter.getCount() - 4;

            if (adapter.isAtMostOneOpen()) {
                PatternItem item = adapter.findOnlineItem();
                if (count == 1 && item != null && item.openOrClose == 1) {
                    count = 0;
                }
            }
        }

        return count;
    }

    /**
     * Does nothing before onViewCreated has created the adapter.
     */
    public void addItem(PatternItem item) {
        if (adapter != null) {
            adapter.addItem(item);
        }
    }


}
