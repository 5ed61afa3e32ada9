/*
 * Keeps a loaded flag, false by default, that subclasses set and isLoaded reports.
 */
package com.talvivia.android.mediation.sdk.ads.base;

/**
 * superclass of defining baseAd.
 */
public abstract class BaseAd {
    protected boolean loaded = false;

    public boolean isLoaded() {
        return loaded;
    }
}
