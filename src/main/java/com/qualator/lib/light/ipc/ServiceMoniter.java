/*
 * Measures how long the light process stays alive each day and reports the total once a new day
 * starts. start loads the last check time and the running total from preferences, registers a
 * receiver, records a first check and sets a ten-minute alarm; each alarm broadcast records
 * another check and sets the next alarm. Every check saves both values back, so the total survives
 * process restarts within the same day.
 */
package com.qualator.lib.light.ipc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.qualator.lib.light.ReportManager;
import com.qualator.lib.light.utils.LightUtils;

import java.util.Calendar;

class ServiceMoniter {
    private static final String ThreadName = "serviceMoniter";
    private static final String LAST_MONITE = "last_monite";
    private static final String ALIVE_DURATION = "alive_duration";
    private Context mContext;
    private long lastMoniteTime = 0;
    /**
     * Milliseconds counted so far today; only gaps between two checks made while the process is
     * running are added.
     */
    private long aliveDuration = 0;
    private PendingIntent mMonitorIntent;
    private MoniterReceiver mMonitorReceiver;

    public ServiceMoniter(Context context) {
        mContext = context;
    }

    public void start() {
        lastMoniteTime = LightUtils.getPreferenceEntry(mContext).getLong(LAST_MONITE);
        aliveDuration = LightUtils.getPreferenceEntry(mContext).getLong(ALIVE_DURATION);
        initReceiver();
        handle(true);
        nextMonite();

    }

    private void initReceiver() {
        if (mMonitorReceiver == null) {
            mMonitorReceiver = new MoniterReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(getServiceMonitorBroadcastAction(mContext));
            if (Build.VERSION.SDK_INT >= 33) {
                mContext.registerReceiver(mMonitorReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mMonitorReceiver, filter);
            }
        }
        if (mMonitorIntent == null) {
            // The action contains the package name, so the alarm broadcast matches only this app's
            // receiver.
            Intent it = new Intent(getServiceMonitorBroadcastAction(mContext));
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 23) {
                // Android 12 and later require a mutability flag, and FLAG_IMMUTABLE exists from
                // API 23; FLAG_UPDATE_CURRENT reuses the one PendingIntent for request code 0.
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            mMonitorIntent = PendingIntent
                    .getBroadcast(mContext, 0, it, flags);
        }
    }

    private void nextMonite() {
        try {
            AlarmManager am = (AlarmManager) mContext
                    .getSystemService(Context.ALARM_SERVICE);
            long interval = 10 * 60 * 1000; //10分钟

            long nextTime = System.currentTimeMillis() + interval;
            // From API 19 set may be delayed and batched, so setExact keeps the ten-minute
            // spacing; RTC does not wake a sleeping device, so the alarm can still fire late.
            if (Build.VERSION.SDK_INT >= 19) {
                am.setExact(AlarmManager.RTC, nextTime, mMonitorIntent);
            } else {
                am.set(AlarmManager.RTC, nextTime, mMonitorIntent);
            }
        } catch (Exception e) {
            LightUtils.getDefaultLogger().e("service monitor error:", e);
        }
    }

    class MoniterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // false marks a timed check, whose gap since the last check is counted.
            handle(false);
            nextMonite();
        }

    }

    private void handle(boolean isStart) {
        long now = System.currentTimeMillis();
        // No stored check time means a first run, so the total starts at zero without a report.
        if (lastMoniteTime == 0) {
            aliveDuration = 0;
        } else if (isSameDay(lastMoniteTime, now)) {
            // After a restart the gap since the last saved check is not counted, since the process
            // may have been dead during it. Example: last check 10:00, restart at 10:30 adds
            // nothing, an alarm at 10:40 adds 600000 ms.
            if (!isStart) {
                aliveDuration += now - lastMoniteTime;
            }
        } else {
            // The first check on a new day reports the previous day's total and starts again from
            // zero; the gap that crosses midnight counts toward neither day.
            report();
            aliveDuration = 0;
        }
        lastMoniteTime = now;
        LightUtils.getPreferenceEntry(mContext).putLong(LAST_MONITE, lastMoniteTime);
        LightUtils.getPreferenceEntry(mContext).putLong(ALIVE_DURATION, aliveDuration);
    }

    private void report() {
        ReportManager.serviceMoniter(mContext, aliveDuration);
    }

    private boolean isSameDay(long last, long now) {
        Calendar calLast = Calendar.getInstance();
        Calendar calNow = Calendar.getInstance();
        calLast.setTimeInMillis(last);
        calNow.setTimeInMillis(now);
        // Days are compared in the default time zone by year and day of year.
        return calLast.get(Calendar.YEAR) == calNow.get(Calendar.YEAR)
                && calLast.get(Calendar.DAY_OF_YEAR) == calNow.get(Calendar.DAY_OF_YEAR);
    }

    private static String getServiceMonitorBroadcastAction(Context context) {
        return "com.qualator.service.monitor." + getBroadcastSuffix(context);
    }

    private static String getBroadcastSuffix(Context context) {
        return "package." + context.getPackageName();
    }
}
