/*
 * Single-method callback that receives a password string and a target ViewGroup.
 */
package com.talvivia.android.mediation.sdk.common.view;

import android.view.ViewGroup;

public interface ViewCallback {
    void onViewReady(String password, ViewGroup targetView);
}
