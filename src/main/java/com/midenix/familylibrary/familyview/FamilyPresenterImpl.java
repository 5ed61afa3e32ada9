package com.midenix.familylibrary.familyview;

import android.support.annotation.NonNull;

import com.midenix.familylibrary.data.AppDataSource;
import com.midenix.familylibrary.data.model.AppListResponse;

import rx.j;

/**
 * Use for handle logic
 */

public class FamilyPresenterImpl implements FamilyContract.FamilyPresenter {

    /**
     * Keeps the view in one of three states at a time: loading, no-network, or content.
     */
    private AppDataSource repository;
    private FamilyContract.FamilyView view;
    @NonNull
    private rx.g.b_2 subscriptions;

    public FamilyPresenterImpl(AppDataSource appDataRepository, FamilyContract.FamilyView familyView) {
        this.repository = appDataRepository;
        this.view = familyView;
        // Registers with the view here. FamilyActivity keeps no reference of its own.
        view.setPresenter(this);
        subscriptions = new rx.g.b_2();
    }

    @Override
    public void start() {
        // Each call, including each retry tap, starts a new fetch and adds another entry to
        // subscriptions.
        loadApps();
    }

    @Override
    public void stop() {
        // Called from the fragment. After this, no view method should be invoked by pending loads.
        subscriptions.c();
    }

    private void loadApps() {
        subscriptions.a(repository.fetchApps()
                .b(rx.f.a_2.a())
                .a(new rx.c.a_2() {
                    @Override
                    public void a() {
                        // Shows loading and hides the other two views.
                        view.setLoadingVisible(true);
                        view.setNoNetworkVisible(false);
                        view.setContentVisible(false);
                    }
                }).a(rx.a.b.a_2.a())
                .b(new j<AppListResponse>() {
                    @Override
                    public void B_() {

                    }

                    @Override
                    public void a(Throwable e) {
                        // Any error leads to the no-network view, whatever its cause.
                        view.setLoadingVisible(false);
                        view.setNoNetworkVisible(true);
                        view.setContentVisible(false);
                    }

                    @Override
                    public void a(AppListResponse response) {
                        view.setLoadingVisible(false);
                        view.setNoNetworkVisible(false);
                        view.setContentVisible(true);
                        // An empty list still shows the content view.
                        view.showApps(response.getApps());
                    }
                }));
    }
}
