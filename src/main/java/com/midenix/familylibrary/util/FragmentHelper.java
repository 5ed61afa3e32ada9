package com.midenix.familylibrary.util;

import android.support.annotation.NonNull;
import android.support.v4.app.l;
import android.support.v4.app.q;
import android.support.v4.app.x;

/**
 * Holds static helpers for placing a fragment into a container view.
 */
public class FragmentHelper {

    /**
     * Both fm and fragment must be non-null. The fragment goes into the view with containerViewId.
     */
    public static void replaceFragment(@NonNull q fm, @NonNull l fragment, int containerViewId) {
        x transaction = fm.a();
        transaction.a(containerViewId, fragment);
        transaction.b();
    }
}
