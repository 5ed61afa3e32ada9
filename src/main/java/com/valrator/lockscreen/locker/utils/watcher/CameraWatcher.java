/*
 * Recognises camera apps and starts the camera from the lock screen. Camera packages are found
 * once by asking PackageManager which activities handle the still-image camera intents, normal and
 * secure. The list is cached in a static field for later calls. startCamera prefers the secure
 * camera action when asked and available, and records a preference flag when launching fails.
 * stopWatch cancels the repeating ACTION_CAMERA_RETURN_LOCKER alarm.
 */
package com.valrator.lockscreen.locker.utils.watcher;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.MediaStore;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.utils.LockerUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraWatcher {

    private String lastPackage;

    private static CameraWatcher instance;
    private static boolean running = false;

    private CameraWatcher() {
    }

    public static CameraWatcher getInstance(Context context) {
        if (instance == null) {
            instance = new CameraWatcher();
        }

        return instance;
    }

    /* camera packages */
    private static List<String> cameraPackages = new ArrayList<String>();

    public boolean isCameraApp(Context context, String pkg) {
        boolean flag = getCameraPackages(context).contains(pkg);
        if (flag) {
            // Below API 21 a match also requires the top activity to be the same as at the
            // previous call. The first call, with nothing recorded yet, keeps the match, and each
            // call records the current top activity for the next one.
            if (Build.VERSION.SDK_INT < 21) {
                String topActivity = LockerUtils.getTopActivityClassName(context);
                if (this.lastPackage != null) {
                    flag = (topActivity != null) && (topActivity.equals(this.lastPackage));
                }
                this.lastPackage = topActivity;
            }
        }

        return flag;
    }

    public static List<String> getCameraPackages(Context context) {
        // Only a non-empty list counts as cached, so if both queries found nothing they run again
        // on the next call.
        if (cameraPackages != null && cameraPackages.size() > 0) {
            return cameraPackages;
        }
        // Any exception stops the scan, and the packages gathered so far are returned and kept.
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> cameras = pm.queryIntentActivities(
                    new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA), 0);
            for (ResolveInfo resolveInfo : cameras) {
                String pkg = resolveInfo.activityInfo.packageName;
                // An app handling both the normal and the secure intent is added twice; contains
                // is unaffected.
                cameraPackages.add(pkg);
            }
            cameras.clear();
            List<ResolveInfo> securecameras = pm.queryIntentActivities(new Intent(
                    MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE), 0);
            for (ResolveInfo resolveInfo : securecameras) {
                String pkg = resolveInfo.activityInfo.packageName;
                cameraPackages.add(pkg);
            }
            securecameras.clear();
        } catch (Exception e) {
        }
        return cameraPackages;
    }

    public void stopWatch(Context context) {
        running = false;
        Intent intent = new Intent("ACTION_CAMERA_RETURN_LOCKER");
        PendingIntent senderIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        am.cancel(senderIntent);
    }

    @SuppressLint("InlinedApi")
    public static boolean startCamera(Context context, boolean report) {
        try {
            Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            // report true selects the secure camera action, but only when some activity handles
            // it; otherwise the normal action is used.
            if (report && isSecureCameraSupported(context)) {
                intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // If the camera cannot be started, NOT_SHOW_CAMERA is stored as true and the method
            // returns false.
            new BasedPrefs(LockerApplication.getInstance()).putBoolean("NOT_SHOW_CAMERA", true);
        }
        return false;
    }

    @SuppressLint("InlinedApi")
    public static boolean isSecureCameraSupported(Context context) {
        // Below API 17 the secure intent is not queried, so the answer is always false.
        if (Build.VERSION.SDK_INT >= 17) {
            Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                    PackageManager.GET_ACTIVITIES);
            if (list != null && list.size() > 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * The type goes in an extra whose key is the same string as the action.
     */
    public static void sendOpenCamera(Context context, int type) {
        Intent intent = new Intent("ACTION_OPEN_CAMERA");
        intent.putExtra("ACTION_OPEN_CAMERA", type);
        context.sendBroadcast(intent);
    }
}
