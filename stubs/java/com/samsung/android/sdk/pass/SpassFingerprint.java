package com.samsung.android.sdk.pass;

import android.content.Context;

/**
 * Stand-in for Samsung Pass fingerprint (a device service that cannot be had here): this device
 * has no fingerprint sensor, so no finger is registered, identifying cannot start and a
 * registration ends at once with nothing registered.
 */
public class SpassFingerprint {

    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();
    }

    public interface RegisterListener {
        void onFinished();
    }

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        return false;
    }

    public void startIdentify(IdentifyListener listener) {
        throw new SpassInvalidStateException("No fingerprint sensor", 0);
    }

    public void cancelIdentify() {
    }

    public int getIdentifiedFingerprintIndex() {
        throw new IllegalStateException("No fingerprint identified");
    }

    public void registerFinger(Context context, RegisterListener listener) {
        listener.onFinished();
    }
}
