/*
 * A process-wide scheduler that arms AlarmManager broadcasts for stored AlarmInfo records and
 * keeps the list of callback classes that receive them. init creates both tables; once a count
 * query succeeds, it marks the database ready and saves the classes that register queued earlier.
 * schedule and cancel build the same PendingIntent from an alarm id, so a later call replaces or
 * removes what an earlier one set; schedule saves the AlarmInfo and cancel deletes it.
 * restoreAlarms re-arms saved alarms that are still due.
 */
package com.selririo.scheduled_alarms.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import com.selririo.scheduled_alarms.broadcast_receivers.AlarmSchedulerBroadcastReceiver;
import com.selririo.scheduled_alarms.model.AlarmInfo;
import com.selririo.scheduled_alarms.model.AlarmInfoFactory;
import com.dramerio.db.Database;

import java.util.ArrayList;
import java.util.List;

public class AlarmScheduler {

    private static AlarmScheduler instance;
    /**
     * Fetched on first use by initAlarmManager, which schedule, cancel and restoreAlarms each call
     * before touching it.
     */
    private AlarmManager alarmManager;

    // Callback classes registered before the database is ready; saved once it is.
    private List<Class<? extends AlarmCallback>> pendingClasses = new ArrayList<>();
    /**
     * Set only in init's count callback; until then, register queues classes into pendingClasses.
     */
    private boolean ready = false;

    private AlarmScheduler() {

    }

    public static AlarmScheduler getInstance() {
        if (instance == null) {
            instance = new AlarmScheduler();
        }

        return instance;
    }

    public AlarmScheduler init(Context context) {
        final Context applicationContext = context.getApplicationContext();

        List<Class> tableClasses = new ArrayList<>();
        tableClasses.add(AlarmInfo.class);
        tableClasses.add(AlarmInfoFactory.class);

        Database.createTables(tableClasses);

        Database.count(AlarmInfoFactory.class).subscribe(new SingleObserver<Long>() {
            @Override
            public void onSuccess(Long aLong) {
                // ready must be set before the loop, or each register call would add the class
                // back to pendingClasses while the list is being iterated.
                ready = true;

                for (Class<? extends AlarmCallback> classWithAlarmCallback : pendingClasses) {
                    register(applicationContext, classWithAlarmCallback);
                }
                pendingClasses.clear();
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }
        });

        return this;
    }

    public AlarmScheduler register(Context context, Class<? extends AlarmCallback> classWithAlarmCallback) {
        if (ready) {
            String className = classWithAlarmCallback.getName();

            AlarmInfoFactory alarmInfoFactory = new AlarmInfoFactory();
            alarmInfoFactory.setClassName(className);
            // Keyed by the class name, so registering the same class on every start replaces its
            // row instead of adding one that would receive each alarm once more.
            alarmInfoFactory._id = (long) className.hashCode();
            Database.save(alarmInfoFactory).subscribe();
        } else {
            this.pendingClasses.add(classWithAlarmCallback);
        }

        return this;
    }

    private void initAlarmManager(Context context) {
        if (this.alarmManager == null) {
            this.alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        }
    }

    public void schedule(Context context, AlarmInfo alarmInfo) {
        Context applicationContext = context.getApplicationContext();

        this.initAlarmManager(applicationContext);

        // Cancelling the intent built from the same id clears any alarm already set for it, so
        // rescheduling an id never leaves two alarms.
        final PendingIntent pendingIntent = this.createPendingIntent(applicationContext, alarmInfo.alarmId);
        this.cancelIntent(pendingIntent);
        this.scheduleIntent(pendingIntent,
                alarmInfo.triggerAtMillis,
                alarmInfo.intervalMillis);

        // Using alarmId as the row id makes a repeat schedule of the same alarm overwrite its row.
        alarmInfo._id = alarmInfo.alarmId;
        Database.save(alarmInfo).subscribe();
    }

    /**
     * Rebuilds the PendingIntent with the same request code and target as schedule, which
     * AlarmManager matches to remove the alarm, then deletes the stored row.
     */
    public void cancel(Context context, int alarmId) {
        Context applicationContext = context.getApplicationContext();

        this.initAlarmManager(applicationContext);
        PendingIntent pendingIntent = this.createPendingIntent(applicationContext, alarmId);
        this.cancelIntent(pendingIntent);

        Database.delete(AlarmInfo.class, alarmId);
    }

    /**
     * Re-arms saved alarms through schedule, which also saves each one again. A one-shot alarm
     * (interval -1) due 1,000 ms ago is skipped, while a repeating one with the same past trigger
     * time is re-armed.
     */
    public void restoreAlarms(final Context context) {
        final Context applicationContext = context.getApplicationContext();

        this.initAlarmManager(applicationContext);

        Database.loadAll(AlarmInfo.class).subscribe(new SingleObserver<List<AlarmInfo>>() {
            @Override
            public void onSuccess(List<AlarmInfo> alarmInfos) {
                for (AlarmInfo alarmInfo : alarmInfos) {
                    // a one-shot alarm whose time has passed has already fired
                    if (alarmInfo.intervalMillis == -1 && alarmInfo.triggerAtMillis < System.currentTimeMillis()) continue;
                    schedule(applicationContext, alarmInfo);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }
        });
    }

    private PendingIntent createPendingIntent(Context context, int alarmId) {
        Context applicationContext = context.getApplicationContext();
        Intent intent = new Intent(applicationContext, AlarmSchedulerBroadcastReceiver.class);
        intent.putExtra("ALARM_ID_KEY", alarmId);

        // alarmId is the request code, so each id gets its own PendingIntent; the extra carries it
        // to AlarmSchedulerBroadcastReceiver.
        return PendingIntent.getBroadcast(applicationContext, alarmId, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private void scheduleIntent(PendingIntent intent, long triggerAtMillis, long intervalMillis) {
        // -1 means one-shot. RTC does not wake the device, so a due alarm is delivered once the
        // device is next awake. Repeating alarms are inexact: a trigger at now + 60,000 with
        // interval 3,600,000 fires about a minute later and then roughly hourly.
        if (intervalMillis == -1) {
            this.alarmManager.set(
                    AlarmManager.RTC,
                    triggerAtMillis,
                    intent
            );
        } else {
            this.alarmManager.setInexactRepeating(
                    AlarmManager.RTC,
                    triggerAtMillis,
                    intervalMillis,
                    intent
            );
        }
    }

    private void cancelIntent(PendingIntent intent) {
        this.alarmManager.cancel(intent);
    }
}
