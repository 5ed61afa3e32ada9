package com.valrator.lockscreen.locker.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.utils.GooglePlayOpener;
import com.valrator.lockscreen.locker.utils.SystemUtils;

/**
 * App-level actions of the menus: rating, feedback mail, and the usage session of the lock
 * screen, which is only logged (see Analytics2).
 */
public class AppActions {

    private static AppActions instance;

    public static synchronized AppActions getInstance(Context context) {
        if (instance == null) {
            instance = new AppActions();
        }
        return instance;
    }

    /**
     * Opens the app's store page, in the Play Store app when there is one.
     */
    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!SystemUtils.isPackageInstalled(context, "com.android.vending")) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        }
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the store page of the update the server names ("update_link", this app by default).
     */
    public void checkUpdate(Activity activity) {
        String pkg = new BasedPrefs(activity).getString("update_link", activity.getPackageName());
        GooglePlayOpener.launchUri(activity, GooglePlayOpener.buildMarketUrl(pkg));
    }

    /**
     * Records which app an update notice was shown for.
     */
    public static void reportAppId(Context context, String appId) {
        Analytics2.logEvent(context, "update_notice", "app_id", appId);
    }

    public void onActivityResume(Activity activity) {
        Analytics2.logEvent(activity, "session", "resume", activity.getClass().getSimpleName());
    }

    public void onActivityPause(Activity activity) {
        Analytics2.logEvent(activity, "session", "pause", activity.getClass().getSimpleName());
    }

    /**
     * Writes the feedback mail in Gmail, with the device model and Android release filled in.
     */
    public void sendGmailFeedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"));
        intent.setPackage("com.google.android.gm");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject,
                SystemUtils.getVersionName(context)));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.feedback_message, Build.MODEL, Build.VERSION.RELEASE));
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
