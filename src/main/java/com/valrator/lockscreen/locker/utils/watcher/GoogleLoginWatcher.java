/*
 * Detects Google sign-in screens by comparing the foreground package with two Google packages. It
 * also looks up a Google account on the device and cancels the ACTION_GOOGLELOGIN_RETURN_LOCKER
 * alarm.
 */
package com.valrator.lockscreen.locker.utils.watcher;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valrator.lockscreen.locker.utils.LockerUtils;

import java.util.ArrayList;
import java.util.List;

public class GoogleLoginWatcher {

    public static List<String> googleLoginPackages = new ArrayList<>();

    static {
        googleLoginPackages.add("com.google.android.gsf.login");
        googleLoginPackages.add("com.google.android.gms");
    }

    public static Account getGoogleAccount(Context context) {
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType("com.google");

        // Returns the first com.google account whose name and type are both non-empty. If none
        // qualify it returns the last account looked at, and it returns null only when there are
        // no accounts.
        Account account = null;
        if (accounts != null) {
            for (int i = 0; i < accounts.length; i++) {
                account = accounts[i];
                if (!TextUtils.isEmpty(account.name) && !TextUtils.isEmpty(account.type)) {
                    return account;
                }
            }
        }
        return account;
    }

    private static boolean running = false;

    public static void stopWatch(Context context) {
        running = false;
        Intent intent = new Intent("ACTION_GOOGLELOGIN_RETURN_LOCKER");
        // Rebuilding the intent with request code 0 matches a PendingIntent created the same way,
        // so cancel stops that alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pi);
    }

    public static boolean isGoogleLoginApp(Context context) {
        String packageName = LockerUtils.getTopPackageName(context);
        return googleLoginPackages.contains(packageName);
    }

}
