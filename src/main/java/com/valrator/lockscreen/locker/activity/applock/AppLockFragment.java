/*
 * Shows app items in a list built on the shared ListFragment and ListAdapter, where each row
 * carries an action. Loaded data is copied and shown. When a row's action fires, the item is
 * dropped from the adapter, the hosting activity is told about the removal and click, and the
 * remaining items are shown again.
 */
package com.valrator.lockscreen.locker.activity.applock;

import android.content.Context;
import android.os.Bundle;

import com.valrator.lockscreen.locker.activity.applock.data.AppItem;
import com.valrator.lockscreen.locker.activity.plugin.ListAdapter;
import com.valrator.lockscreen.locker.activity.plugin.ListFragment;

import java.util.ArrayList;

public class AppLockFragment extends ListFragment<AppItem>
{
    public static AppLockFragment newInstance()
    {
        return new AppLockFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        adapter = new AppLockAdapter(activity);
        adapter.setOnItemActionListener(this);
        setListAdapter(adapter);
    }

    /**
     * Works on a fresh copy, so the list given to showData is never the caller's own list object,
     * including when onAction passes the adapter's list.
     */
    @Override
    public void onDataLoaded(final ArrayList<AppItem> result)
    {
        ArrayList<AppItem> array = new ArrayList<>();
        array.addAll(result);
        showData(array);
    }

    /**
     * The item is fetched before it is removed, because afterwards position points at the next
     * item. Any exception, such as an out-of-range position, is swallowed, and the steps already
     * done stay done.
     */
    @Override
    public void onAction(int position)
    {
        super.onAction(position);

        try
        {
            AppItem appItem = (AppItem) adapter.getItem(position);

            adapter.getItems().remove(position);
            activity.removeItem(position);
            activity.onItemClick(position);
            appItem.locked = false;

            onDataLoaded(adapter.getItems());
        }
        catch (final Exception e)
        {

        }
    }

    public class AppLockAdapter extends ListAdapter<AppItem>
    {
        public AppLockAdapter(Context context)
        {
            super(context);
        }

        @Override
        public void bindHolder(int layoutId, ListAdapter<AppItem>.ItemViewHolder holder)
        {
            super.bindHolder(layoutId, holder);

            // The int passed as layoutId is used as the item index.
            AppItem item = (AppItem) getItem(layoutId);
            bindAppItem(holder, item.appName, item.icon);
        }
    }
}
