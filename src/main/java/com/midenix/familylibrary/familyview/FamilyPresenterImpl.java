/*
 * Loads the app list from an AppDataSource and drives the view through three states: loading, no
 * network and content. Constructing it registers it with the view, so the view only needs to call
 * start to load and stop when its views go away; each start adds one subscription to a shared
 * composite.
 */
package com.midenix.familylibrary.familyview;

import android.support.annotation.NonNull;

import com.midenix.familylibrary.data.AppDataSource;
import com.midenix.familylibrary.data.model.AppListResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Use for handle logic
 */

public class FamilyPresenterImpl implements FamilyContract.FamilyPresenter {

    private AppDataSource repository;
    private FamilyContract.FamilyView view;
    @NonNull
    private CompositeSubscription subscriptions;

    public FamilyPresenterImpl(AppDataSource appDataRepository, FamilyContract.FamilyView familyView) {
        this.repository = appDataRepository;
        this.view = familyView;
        view.setPresenter(this);
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void start() {
        loadApps();
    }

    @Override
    public void stop() {
        // clear unsubscribes every pending load but leaves the composite usable, so a later start
        // still works.
        subscriptions.clear();
    }

    private void loadApps() {
        subscriptions.add(repository.fetchApps()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        view.setLoadingVisible(true);
                        view.setNoNetworkVisible(false);
                        view.setContentVisible(false);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AppListResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Any failure, including the interceptor's IOException for a non-200 code,
                    // shows the no-network message, which also acts as the retry button.
                    @Override
                    public void onError(Throwable e) {
                        view.setLoadingVisible(false);
                        view.setNoNetworkVisible(true);
                        view.setContentVisible(false);
                    }

                    @Override
                    public void onNext(AppListResponse response) {
                        view.setLoadingVisible(false);
                        view.setNoNetworkVisible(false);
                        view.setContentVisible(true);
                        view.showApps(response.getApps());
                    }
                }));
    }
}
