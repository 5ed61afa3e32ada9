/*
 * Base fragment for screens hosted by MainActivity. onCreate fills the same preference, config,
 * file and analytics helpers that BaseLockActivity2 uses, and inflateView inflates a layout for
 * onCreateView. On detach, the framework's child fragment manager is cleared through reflection.
 */
package com.valrator.lockscreen.locker.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.analytics.EventTracker;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.utils.FileStorage;

import java.lang.reflect.Field;

public class BaseLockFragment extends Fragment {

    protected LayoutInflater inflater;
    protected MainActivity mainActivity;
    protected BasedPrefs appPreferences;
    protected AppPrefs lockerPreferences;
    protected SharedPrefStore unlockStyleStore;
    protected LockerSettings lockerConfig;
    protected FileStorage fileStorage;
    protected EventTracker unlockStatistics;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity, or this cast throws.
        mainActivity = (MainActivity) getActivity();
        unlockStyleStore = SharedPrefStore.getInstance(LockerApplication.getInstance());
        appPreferences = new BasedPrefs(LockerApplication.getInstance());
        lockerPreferences = new AppPrefs(LockerApplication.getInstance());
        fileStorage = new FileStorage(LockerApplication.getInstance());
        lockerConfig = LockerSettings.getInstance(LockerApplication.getInstance());
        unlockStyleStore = SharedPrefStore.getInstance(LockerApplication.getInstance());
        // This reads the context from the cast activity, so it relies on the fragment being
        // attached when onCreate runs.
        unlockStatistics = EventTracker.getInstance(mainActivity.getApplicationContext());
    }

    public View inflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable int view) {
        this.inflater = inflater;
        // attachToRoot is false, so the view is not added to the container. The caller returns it
        // from onCreateView and the framework attaches it. The inflater is kept for later
        // inflation in subclasses.
        return inflater.inflate(view, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clear the base fragment's private field mChildFragmentManager via reflection
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // If the field name or access fails, for example on a support library where the field
            // is missing, detaching throws.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
