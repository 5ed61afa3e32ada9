package com.valrator.lockscreen.locker.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Fingerprint unlock goes through Samsung Pass, which only Samsung devices with a fingerprint
 * sensor offer.
 */
public class FingerprintHelper {

    public static boolean isFingerprintSupported(Context context) {
        return CommonUtils.isSamsung()
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }

    /**
     * True when fingerprints cannot be used on this device.
     */
    public static boolean isFingerprintDisabled(Context context) {
        return !isFingerprintSupported(context);
    }
}
