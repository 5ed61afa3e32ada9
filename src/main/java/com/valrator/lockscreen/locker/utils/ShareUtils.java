/*
 * Launches intents for sharing text or an image with one installed app, opening a web page, and
 * sending feedback. Text and image shares build an ACTION_SEND intent, which startShareIntent aims
 * at the matching activity of the requested package. attachShareContent decides whether an image
 * stream or only text is attached. The feedback method picks one of two in-app activities, a mail
 * path from AppActions, or a plain mailto intent, depending on installed packages and locale. Most
 * public entry points catch all exceptions, so a failed launch produces no visible error.
 */
package com.valrator.lockscreen.locker.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.tracking.AppActions;
import com.valrator.lockscreen.locker.activity.LineFeedbackActivity;
import com.valrator.lockscreen.locker.activity.WechatFeedbackActivity;

import java.io.File;
import java.util.List;

public class ShareUtils {

    /**
     * open facebook
     */
    public static void openFacebook(Context context, int shareType) {
        // shareType 1 shares the store link as text, and 0 and 3 share the locker photo. Any other
        // value, or the package being absent, opens the web page in a viewer instead.
        String pkgName = "com.facebook.katana";
        if (SystemUtils.isPackageInstalled(context, pkgName)) {
            try {
                if (1 == shareType) {
                    String downloadUrl = "https://play.google.com/store/apps/details?id=com.valrator.lockscreen.locker";
                    shareTextToApp(context, pkgName, downloadUrl);
                } else if (3 == shareType) {
                    String filePath = LockerUtils.getTattooLockerPhotoPath(context);
                    shareImageToApp(context, pkgName, filePath);
                } else if (shareType == 0) {
                    String filePath = LockerUtils.getTattooLockerPhotoPath(context);
                    ShareUtils.shareImageToApp(context, pkgName, filePath);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.facebook.com/examplepage"));
                    // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
            }

        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.facebook.com/examplepage"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } catch (Exception e) {

            }
        }
    }

    /**
     * share text to app
     */
    public static void shareTextToApp(Context context, String pkgName, String text) {
        try {
            // The subject is the app name and the body is the given text.
            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.setType("text/plain");

            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, text);

            startShareIntent(context, pkgName, intent);
        } catch (Exception e) {

        }
    }

    /**
     * share image to app
     */
    public static void shareImageToApp(Context context, String pkgName, String imgPath) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);

            // The MIME type is set inside attachShareContent, so it must run before the intent is
            // resolved.
            attachShareContent(context, intent, imgPath);

            startShareIntent(context, pkgName, intent);
        } catch (Exception e) {

        }
    }

    /**
     * start share
     */
    private static void startShareIntent(Context context, String pkgName, Intent intent) {
        // Resolves every activity that accepts the intent and takes the first one from pkgName. It
        // then sets that activity as the explicit component, so no chooser appears.
        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> resolveList = pm.queryIntentActivities(intent, 0);
        ResolveInfo info = null;
        for (ResolveInfo resolveInfo : resolveList) {
            if (pkgName.equals(resolveInfo.activityInfo.packageName)) {
                info = resolveInfo;
                break;
            }
        }
        ActivityInfo actInfo = info.activityInfo;
        ComponentName cn = new ComponentName(actInfo.applicationInfo.packageName, actInfo.name);
        intent.setComponent(cn);

        context.startActivity(intent);
    }

    /**
     * attach share content
     */
    public static void attachShareContent(Context context, Intent intent, String fileUrl) {
        // A file stream is attached only below API 23, with external storage mounted and the file
        // present. Every other case falls back to text/plain.
        if (!TextUtils.isEmpty(fileUrl) && SystemUtils.isExternalStorageMounted() && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            File file = new File(fileUrl);
            if (file.exists()) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                intent.setType("image/*");
            } else {
                intent.setType("text/plain");
            }
        } else {
            intent.setType("text/plain");
        }

        // The body is the share title, a comma, then the share content formatted with the download
        // link. This text is added whether or not an image is attached.
        String shareText = context.getString(R.string.share_message_title) + ","
                + context.getString(R.string.share_message_content, "http://link.example/download");

        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
    }

    /**
     * open wechat timeline
     */
    public static void shareToWechatTimeline(Context context, String fileUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);

            // The target class is named directly without resolving it first. If the package or
            // class is absent, startActivity throws and the catch swallows it.
            intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");

            attachShareContent(context, intent, fileUrl);

            context.startActivity(intent);
        } catch (Exception e) {

        }

    }

    /**
     * feed back email
     */
    public static void openFeedback(Context context) {
        // The checks run in order and the first match wins: the first package with a matching
        // locale, then the second package with a matching locale, then the mail package through
        // AppActions, and otherwise a plain mailto intent.
        if (LockerUtils.hasPackage(context, "jp.naver.line.android")
                && SystemUtils.isChineseLocale(context)) {
            Intent intent = new Intent(context, LineFeedbackActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (LockerUtils.hasPackage(context, "com.tencent.mm")
                && SystemUtils.isEnglishLocale(context)) {
            Intent intent = new Intent(context, WechatFeedbackActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (LockerUtils.hasPackage(context, "com.google.android.gm")) {
            AppActions.getInstance(context).sendGmailFeedback(context);
        } else {

            try {
                // ACTION_SENDTO with a bare mailto: URI restricts the handlers to email apps. The
                // subject carries the app version, and the body carries the device model and
                // Android release.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                String content = context.getString(R.string.feedback_message, Build.MODEL, Build.VERSION.RELEASE);

                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject,
                        SystemUtils.getVersionName(context)));

                intent.putExtra(Intent.EXTRA_TEXT, content);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});

                context.startActivity(intent);
            } catch (Exception ex) {
            }
        }
    }

}
