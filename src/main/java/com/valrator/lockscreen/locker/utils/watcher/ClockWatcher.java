/*
 * Detects known clock and alarm apps by package name and, while started, keeps broadcasting
 * ACTION_CLOCK_RETURN_LOCKER. All state is static, so the class is used without an instance. On
 * API 21 and above a background thread sends the broadcast about every 150 ms. Older releases use
 * a repeating RTC alarm that first fires 500 ms after the start. stopWatch clears the running
 * flag, increments stopCount and cancels the alarm, which ends both paths.
 */
package com.valrator.lockscreen.locker.utils.watcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class ClockWatcher {

    /* known clock / alarm app packages */
    private static final List<String> clockPackages = new ArrayList<String>();

    static {
        // Matching is by exact package name, so each variant, such as a free edition, needs its
        // own entry.
        clockPackages.add("com.android.alarmclock");
        clockPackages.add("com.android.deskclock");
        clockPackages.add("com.google.android.deskclock");
        clockPackages.add("com.alarmclock.xtreme");
        clockPackages.add("com.alarmclock.xtreme.free");
        clockPackages.add("com.dianxinos.clock");
        clockPackages.add("com.zdworks.android.zdclock");
        clockPackages.add("com.zdworks.android.pad.zdclock");
        clockPackages.add("com.caynax.alarmclock");
        clockPackages.add("com.andronicus.ledclock");
        clockPackages.add("com.elinasoft.alarmclock");
        clockPackages.add("com.malangstudio.alarmmon");
        clockPackages.add("com.augmentedminds.waveAlarm");
        clockPackages.add("com.macropinch.axe");
        clockPackages.add("com.alarming.alarmclock");
        clockPackages.add("com.apalon.myclockfree");
        clockPackages.add("com.clocktalent");
        clockPackages.add("com.jianjian.clock.activity");
        clockPackages.add("cn.menue.alarmalert");
        clockPackages.add("org.woodroid.alarmlady");
        clockPackages.add("com.htc.android.worldclock");
        clockPackages.add("com.sec.android.app.clockpackage");
        clockPackages.add("com.lge.clock");
        clockPackages.add("com.oppo.alarmclock");
        clockPackages.add("com.smartisan.clock");
        clockPackages.add("com.lenovomobile.deskclock");
        clockPackages.add("zte.com.cn.alarmclock");
        clockPackages.add("com.sonyericsson.organizer");
        clockPackages.add("com.asus.deskclock");
        clockPackages.add("com.android.BBKClock");
        clockPackages.add("cn.nubia.deskclock.preset");

        clockPackages.add("com.apalon.myclockfree");
        clockPackages.add("com.nldoy.alarmclock");

    }

    private static volatile boolean running = false;

    /* bumped by stopWatch so threads started before a stop end even if a new start follows */
    private static volatile int stopCount = 0;

    public static void startWatch(final Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            running = true;
            final int stops = stopCount;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The sleep comes before the broadcast, so the first broadcast goes out about
                    // 150 ms after the start. A stop during a sleep still lets one last broadcast
                    // through before the check ends the loop.
                    while (running && stops == stopCount) {
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(
                                "ACTION_CLOCK_RETURN_LOCKER");
                        context.sendBroadcast(intent);
                    }
                }

            }).start();
        } else {
            Intent intent = new Intent("ACTION_CLOCK_RETURN_LOCKER");
            // stopWatch rebuilds an equal intent with request code 0 so that its cancel matches
            // this alarm.
            PendingIntent senderIntent = PendingIntent.getBroadcast(context, 0,
                    intent, 0);
            AlarmManager am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // Unlike the thread path, the first broadcast here is delayed by 500 ms.
            am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 500, 150,
                    senderIntent);
        }
    }

    public static void stopWatch(Context context) {
        running = false;
        stopCount++;
        Intent intent = new Intent("ACTION_CLOCK_RETURN_LOCKER");
        PendingIntent senderIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        am.cancel(senderIntent);
    }

    public static boolean isClockApp(String pkg) {
        // A null or unlisted name returns false.
        return clockPackages.contains(pkg);
    }

}
