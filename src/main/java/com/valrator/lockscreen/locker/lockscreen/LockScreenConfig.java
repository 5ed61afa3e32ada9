package com.valrator.lockscreen.locker.lockscreen;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.ztui.lockscreen.LockScreen;
import com.valrator.lockscreen.locker.ztui.lockscreen.NotificationLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the messages that reached the lock (newest first) and the notification panel that shows
 * them. The panel is a NotificationLayout added over the lock screen by reload() and removed by
 * dismiss(); while it is up, new messages and the music state go straight to it.
 */
public class LockScreenConfig {

    /** Unlock target with no app behind it. */
    public static final String DEFAULT_TARGET = "";
    /** Unlock target used when the panel is closed. */
    public static String lockType = DEFAULT_TARGET;
    /**
     * The stored messages. The panel's list rows stand at the same indexes, so both names refer
     * to one list.
     */
    public static List<LockScreenCallback> messages = new ArrayList<>();
    public static List<LockScreenCallback> notifications = messages;

    private static LockScreenConfig instance;
    private final Context context;
    private NotificationLayout panel;
    private LockScreen panelParent;

    private LockScreenConfig(Context context) {
        this.context = context;
    }

    public static synchronized LockScreenConfig getInstance(Context context) {
        if (instance == null) {
            instance = new LockScreenConfig(context.getApplicationContext());
        }
        return instance;
    }

    public void addMessage(LockScreenCallback message) {
        if (panel != null) {
            panel.addNotification(message);
        } else {
            messages.add(0, message);
        }
    }

    /**
     * Drops the messages whose key or id is the given one, when removed is set.
     */
    public void updateMessage(String key, boolean removed) {
        if (!removed || TextUtils.isEmpty(key)) {
            return;
        }
        if (panel != null) {
            panel.removeNotification(key, true);
            return;
        }
        for (Iterator<LockScreenCallback> it = messages.iterator(); it.hasNext(); ) {
            LockScreenCallback message = it.next();
            if (key.equals(message.getKey()) || key.equals(message.getId())) {
                it.remove();
            }
        }
    }

    /**
     * Builds the panel afresh from the stored messages and shows it over the current lock screen;
     * with no lock screen up nothing is shown.
     */
    public void reload() {
        dismiss();
        LockScreen lockScreen = LockScreenManager.getInstance(context).getLockScreen();
        if (lockScreen == null) {
            return;
        }
        panel = (NotificationLayout) LayoutInflater.from(context).inflate(R.layout.layout_notification, lockScreen, false);
        panel.setLockScreen(lockScreen);
        panelParent = lockScreen;
        lockScreen.addView(panel);
    }

    public void dismiss() {
        if (panel != null) {
            panelParent.removeView(panel);
            panel = null;
            panelParent = null;
        }
    }


    /** A row of the panel was opened: the empty view follows what is left. */
    public void notifyChanged() {
        if (panel != null) {
            panel.setShowNoneView(messages.size());
        }
    }

    public void updateMusic(String track, String artist) {
        if (panel != null) {
            panel.updateMusicInfo(track, artist);
        }
    }

    public void setMusicPlaying(boolean playing) {
        if (panel != null) {
            panel.setPlaying(playing);
        }
    }

    public void onMusicControl() {
        if (panel != null) {
            panel.refreshPlayMode();
        }
    }
}
