/*
 * Base list fragment for the tabs of TabbedListActivity, switching between a loading wheel, an
 * empty message and the list. The activity pushes data in through onDataLoaded, which, like
 * updateAddButton and onAction, is an empty hook here.
 */
package com.valrator.lockscreen.locker.activity.plugin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.ztui.materialdesign.ProgressWheel;

import java.util.ArrayList;

public class ListFragment<E> extends android.support.v4.app.ListFragment implements ListAdapter.OnItemActionListener
{
    protected TabbedListActivity activity;

    protected ProgressWheel loadingView;
    protected TextView emptyView;

    protected ListAdapter<E> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.app_launcher_list, viewGroup, false);

        loadingView = (ProgressWheel) view.findViewById(R.id.pb_loading);
        emptyView = (TextView) view.findViewById(R.id.empty);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException unless hosted by a TabbedListActivity.
        activity = (TabbedListActivity) getActivity();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // adapter is not assigned in this class, so a subclass must create it before onResume
        // runs.
        adapter.notifyDataSetChanged();
    }

    public void onDataLoaded(ArrayList<E> data)
    {

    }

    public void showData(ArrayList<E> data)
    {
        // Without an adapter nothing changes and the loading wheel stays up. A null or empty list
        // shows the empty message and calls updateAddButton.
        if(adapter != null)
        {
            loadingView.setVisibility(View.GONE);

            if (data == null || data.size() <= 0)
            {
                emptyView.setVisibility(View.VISIBLE);
                updateAddButton();
            } else
            {
                emptyView.setVisibility(View.GONE);
            }
            adapter.setItems(data != null ? data : new ArrayList<E>());
        }
    }

    protected void updateAddButton()
    {

    }

    @Override
    public void onAction(int index)
    {

    }
}
