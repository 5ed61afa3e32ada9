/*
 * View side of the family screen: it switches among a loading spinner, a no-network message and a
 * vertical list of apps as the presenter directs. The presenter must arrive through setPresenter
 * before onViewCreated, because initViews starts a load right away; tapping the no-network message
 * starts another load. onDestroyView stops the presenter so pending loads are dropped once the
 * views are gone.
 */
package com.midenix.familylibrary.familyview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.midenix.familylibrary.R;
import com.midenix.familylibrary.data.model.AppInfo;
import com.midenix.familylibrary.familyview.adapter.FamilyAdapter;

import java.util.List;

/**
 * Family Fragment
 */

public class FamilyFragment extends Fragment implements FamilyContract.FamilyView,
        FamilyAdapter.AdapterCallback {

    RecyclerView recyclerView;
    CircularProgressView loadingView;
    TextView noNetworkView;
    private FamilyContract.FamilyPresenter presenter;
    private FamilyAdapter adapter;

    public static FamilyFragment newInstance() {
        FamilyFragment disclaimerFragment = new FamilyFragment();
        return disclaimerFragment;
    }

    protected int getLayoutId() {
        return R.layout.family_fragment;
    }

    /**
     * Expects the inflated layout to contain the no-network text, the progress view and the
     * recycler view; a missing id gives null and fails on first use.
     */
    protected void initViews(View rootView) {
        noNetworkView = (TextView) rootView.findViewById(R.id.family_no_network_tv);
        noNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.start();
            }
        });

        loadingView = (CircularProgressView) rootView.findViewById(R.id.family_loading_center_pgb);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.family_container_recyvew);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FamilyAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setCallback(this);
        presenter.start();
    }

    @Override
    public void setPresenter(FamilyContract.FamilyPresenter presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                  @Nullable Bundle savedInstanceState) {
        // A subclass returning 0 from getLayoutId falls back to the base Fragment, which creates
        // no view, so onViewCreated and initViews are not called.
        if (getLayoutId() != 0) {
            return inflater.inflate(getLayoutId(), null);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.stop();
    }

    /**
     * Each visibility setter maps true to VISIBLE and false to GONE, so a hidden view takes no
     * space in the layout.
     */
    @Override
    public void setNoNetworkVisible(boolean visible) {
        noNetworkView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setContentVisible(boolean visible) {
        recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showApps(List<AppInfo> appInfos) {
        adapter.setApps(appInfos);
    }

    /**
     * Forwards errors to the host, which must be a FamilyActivity for the cast to succeed; its
     * default handler ignores them.
     */
    @Override
    public void showError(String err) {
        ((FamilyActivity) getActivity()).onErrorMessage(err);
    }
}
