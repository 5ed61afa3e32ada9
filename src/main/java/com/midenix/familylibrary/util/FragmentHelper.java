/*
 * Adds the fragment to the container in one transaction; it uses add, not replace, so fragments
 * already in the container stay, and commit applies the change asynchronously.
 */
package com.midenix.familylibrary.util;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentHelper {

    public static void replaceFragment(@NonNull FragmentManager fm, @NonNull Fragment fragment,
                                       int containerViewId) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(containerViewId, fragment);
        transaction.commit();
    }
}
