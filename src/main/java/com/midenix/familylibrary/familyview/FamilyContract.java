package com.midenix.familylibrary.familyview;

import com.midenix.familylibrary.data.model.AppInfo;

import java.util.List;

/**
 * The family screen's view and presenter.
 */
public interface FamilyContract {

    interface FamilyView {
        void setPresenter(FamilyPresenter presenter);

        void setNoNetworkVisible(boolean visible);

        void setLoadingVisible(boolean visible);

        void setContentVisible(boolean visible);

        void showApps(List<AppInfo> appInfos);

        void showError(String err);
    }

    interface FamilyPresenter {
        void start();

        void stop();
    }
}
