/*
 * Builds the list of related apps to promote, keeping only those not yet installed on the device.
 * Titles and descriptions come from string resources and images from mipmap resources of the
 * application context. The result keeps a fixed order (launcher, security, battery) and may be
 * empty.
 */
package com.valrator.lockscreen.locker.family.provider;

import android.content.Context;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.family.model.FamilyAppInfo;
import com.valrator.lockscreen.locker.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class FamilyAppProvider {

    /**
     * Returns a new list on every call, checking installation each time, so the result follows
     * apps installed or removed since the last call.
     */
    public List<FamilyAppInfo> getApps() {
        List<FamilyAppInfo> list = new ArrayList<>();
        Context context = LockerApplication.getInstance();
        // The launcher entry uses the top-developer label and icon; the other two use the
        // new-product label and icon.
        FamilyAppInfo launcherInfo = new FamilyAppInfo(
                context.getString(R.string.family_item_launcher_title),
                context.getString(R.string.family_item_top_developer_title),
                "home.solo.launcher.free",
                R.mipmap.family_solo_launcher_bg,
                R.mipmap.launcher_icon,
                R.mipmap.family_top_developer_icon,
                context.getString(R.string.family_item_launcher_description));
        FamilyAppInfo securityInfo = new FamilyAppInfo(
                context.getString(R.string.family_item_security_title),
                context.getString(R.string.family_item_new_product_title),
                "com.talvivia.android.solo.security.free",
                R.mipmap.family_solo_security_bg,
                R.mipmap.security_icon,
                R.mipmap.family_new_project_icon,
                context.getString(R.string.family_item_security_description));
        FamilyAppInfo batteryInfo = new FamilyAppInfo(context.getString(R.string.family_item_battery_title),
                context.getString(R.string.family_item_new_product_title),
                "com.talvivia.android.solo.batteryapp", R.mipmap.family_solo_battery_bg,
                R.mipmap.battery_icon, R.mipmap.family_new_project_icon,
                context.getString(R.string.family_item_battery_description));
        // Each entry is added only if its package name is not installed; for example, with only
        // the battery app installed the list holds launcher and security.
        if (!AppUtils.isAppInstalled(context, launcherInfo.getPackageName())) {
            list.add(launcherInfo);
        }
        if (!AppUtils.isAppInstalled(context, securityInfo.getPackageName())) {
            list.add(securityInfo);
        }
        if (!AppUtils.isAppInstalled(context, batteryInfo.getPackageName())) {
            list.add(batteryInfo);
        }

        return list;
    }
}
