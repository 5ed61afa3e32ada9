/*
 * Looks up the running app's own PackageInfo and reads its version name and code. When the context
 * is null or the lookup fails, it returns an empty string or zero instead of throwing.
 */
package com.talvivia.android.mediation.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

public class PackageUtils {

    /**
     * 获取当前应用的包信息
     */
    public static PackageInfo getPackageInfo2(Context context) {
        // Returns null when the context is null or either exception is caught. Flags 0 ask for no
        // extra package data.
        PackageInfo pi = null;
        try {
            if (context != null) {
                String pkgName = context.getPackageName();
                pi = context.getPackageManager().getPackageInfo(pkgName,
                        0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * get versionName of current app
     *
     * @return versionName
     */
    public static String getVersionName(@NonNull Context context) {
        // Checked here as well, despite the annotation, so a null context gives an empty string.
        if (context == null) {
            return "";
        }
        PackageInfo pi = getPackageInfo2(context);
        if (pi != null) {
            return pi.versionName;
        }
        return "";
    }

    /**
     * get versionCode of current app
     *
     * @return versionCode
     */
    public static int getVersionCode(@NonNull Context context) {
        // A null context or a failed lookup gives 0.
        if (context == null) {
            return 0;
        }
        PackageInfo pi = getPackageInfo2(context);
        if (pi != null) {
            return pi.versionCode;
        }
        return 0;
    }
}
