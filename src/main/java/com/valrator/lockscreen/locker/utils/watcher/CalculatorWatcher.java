/*
 * Singleton that, once started, repeatedly broadcasts ACTION_CALCULATOR_RETURN_LOCKER after an
 * initial delay. It also offers helpers to launch an app by package and to broadcast
 * ACTION_OPEN_CALCULATOR. API 21 and above use a background thread and older releases a repeating
 * RTC alarm. stopWatch ends the loop through the running flag and the generation counter, and
 * cancels the alarm.
 */
package com.valrator.lockscreen.locker.utils.watcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class CalculatorWatcher {

    private static CalculatorWatcher instance;
    private static volatile boolean running = false;
    private static volatile int generation = 0;

    public static CalculatorWatcher getInstance() {
        if (instance == null) {
            instance = new CalculatorWatcher();
        }
        return instance;
    }

    private CalculatorWatcher() {
    }

    public void startWatch(final Context context, final int delay) {
        if (Build.VERSION.SDK_INT >= 21) {
            running = true;
            final int startGeneration = generation;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The first wait is delay plus 150 ms and every later one is 150 ms, because
                    // second is reset to 0 after each broadcast. With delay 1000 the sleeps run
                    // 1150, 150, 150 and so on.
                    int second = delay;
                    while (running && generation == startGeneration) {
                        second += 150;
                        try {
                            Thread.sleep(second);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(
                                "ACTION_CALCULATOR_RETURN_LOCKER");
                        context.sendBroadcast(intent);
                        second = 0;
                    }
                }

            }).start();
        } else {
            Intent intent = new Intent("ACTION_CALCULATOR_RETURN_LOCKER");
            PendingIntent senderIntent = PendingIntent.getBroadcast(context, 0,
                    intent, 0);
            AlarmManager am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // Here the first broadcast comes exactly delay ms after the start, without the extra
            // 150 ms that the thread path adds.
            am.setRepeating(AlarmManager.RTC,
                    System.currentTimeMillis() + delay, 150, senderIntent);
        }
    }

    public void stopWatch(Context context) {
        running = false;
        generation++;
        Intent intent = new Intent("ACTION_CALCULATOR_RETURN_LOCKER");
        PendingIntent senderIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        am.cancel(senderIntent);
    }

    public static void launchApp(Context context, String pkg) {
        try {
            // A package with no launch activity yields a null intent. The exception that follows
            // is caught, so the call then does nothing.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * Receivers read the mode and the package from the two extras under these keys.
     */
    public static void sendOpenCalculator(Context context, int mode, String pkgName) {
        Intent intent = new Intent("ACTION_OPEN_CALCULATOR");
        intent.putExtra("EXTRA_OPEN_CALCULATOR", mode);
        intent.putExtra("EXTRA_CALCULATOR_PKGNEMA", pkgName);
        context.sendBroadcast(intent);
    }

}
