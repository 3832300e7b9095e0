package com.selririo.scheduled_alarms.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import com.selririo.scheduled_alarms.model.AlarmInfo;
import com.selririo.scheduled_alarms.scheduling.AlarmScheduler;
import com.dramerio.db.Database;

import java.util.List;

/**
 * Re-arms every stored AlarmInfo still due (repeating, or one-shot in the future) through
 * AlarmScheduler.schedule, which also saves each one again.
 * Does nothing when Database.getInstance() is null, so the database must already be initialised
 * when this receiver runs.
 */
public class AlarmSchedulerBootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (Database.getInstance() != null) {
            Database.loadAll(AlarmInfo.class).subscribe(new SingleObserver<List<AlarmInfo>>() {
                @Override
                public void onError(Throwable throwable) {

                }

                @Override
                public void onSuccess(List<AlarmInfo> alarmInfos) {
                    for (AlarmInfo alarmInfo : alarmInfos) {
                        // a one-shot alarm whose time has passed has already fired
                        if (alarmInfo.intervalMillis == -1 && alarmInfo.triggerAtMillis < System.currentTimeMillis()) continue;
                        AlarmScheduler
                                .getInstance()
                                .schedule(
                                        context,
                                        alarmInfo
                                );
                    }
                }

                @Override
                public void onSubscribe(Disposable disposable) {

                }
            });
        }
    }
}
