/*
 * Tracks the device audio mode and, while started, keeps broadcasting ACTION_AUDIO_RETURN_LOCKER
 * until stopped. On API 21 and above a background thread sends it roughly every 150 ms. On older
 * releases a repeating RTC alarm sends it, first 500 ms after the start. stopWatch ends both paths
 * at once: it clears the running flag, bumps the generation counter and cancels the alarm.
 */
package com.valrator.lockscreen.locker.utils.watcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

public class AudioWatcher {

    private Context context;
    private static AudioWatcher instance;
    private static volatile boolean running = false;
    /**
     * Each thread copies this value when it starts, and stopWatch increments it. A loop from
     * before a stop therefore exits at its next check, even if a later startWatch has already set
     * running back to true.
     */
    private static volatile int generation = 0;
    private static boolean active;

    public static AudioWatcher getInstance(Context context) {
        if (instance == null) {
            instance = new AudioWatcher(context);
        }
        return instance;
    }

    private AudioWatcher(Context context) {
        this.context = context;
        this.active = false;
    }

    public static boolean isModeOne(int mode) {
        return mode == AudioManager.MODE_RINGTONE;
    }

    /**
     * True for every mode except in-call, in-communication and ringtone, e.g. MODE_NORMAL.
     */
    public static boolean isModeOther(int mode) {
        return mode != AudioManager.MODE_IN_CALL
                && mode != AudioManager.MODE_IN_COMMUNICATION
                && mode != AudioManager.MODE_RINGTONE;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Only a voice call or VoIP mode sets the flag; ringtone or normal mode clears it.
     */
    public void setActive(int mode) {
        AudioWatcher.active = mode == AudioManager.MODE_IN_COMMUNICATION
                || mode == AudioManager.MODE_IN_CALL;
    }


    public void startWatch() {
        if (Build.VERSION.SDK_INT >= 21) {
            running = true;
            final int startGeneration = generation;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    while (running && generation == startGeneration) {

                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(
                                "ACTION_AUDIO_RETURN_LOCKER");
                        context.sendBroadcast(intent);
                    }
                }

            }).start();
        } else {
            Intent intent = new Intent("ACTION_AUDIO_RETURN_LOCKER");
            // stopWatch builds an equal intent with request code 0, and that is what lets its
            // cancel find this alarm.
            PendingIntent senderIntent = PendingIntent.getBroadcast(
                    context, 0, intent, 0);
            AlarmManager am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 500, 150,
                    senderIntent);
        }

    }

    public void stopWatch() {
        running = false;
        generation++;
        Intent intent = new Intent("ACTION_AUDIO_RETURN_LOCKER");
        PendingIntent senderIntent = PendingIntent.getBroadcast(
                context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        am.cancel(senderIntent);
    }
}
