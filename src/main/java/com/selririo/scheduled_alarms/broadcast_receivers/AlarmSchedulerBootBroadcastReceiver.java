package com.selririo.scheduled_alarms.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import b.c.b.b_2;
import b.c.m;

import com.selririo.scheduled_alarms.model.AlarmInfo;
import com.selririo.scheduled_alarms.scheduling.AlarmScheduler;
import com.dramerio.db.Database;

import java.util.List;

/**
 * Re-arms every stored AlarmInfo through AlarmScheduler.schedule, which also saves each one again.
 * Does nothing when Database.getInstance() is null, so the database must already be initialised
 * when this receiver runs.
 */
public class AlarmSchedulerBootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (Database.getInstance() != null) {
            Database.loadAll(AlarmInfo.class).a(new m<List<AlarmInfo>>() {
                @Override
                public void a(Throwable throwable) {

                }

                @Override
                public void a(List<AlarmInfo> alarmInfos) {
                    for (AlarmInfo alarmInfo : alarmInfos) {
                        AlarmScheduler
                                .getInstance()
                                .schedule(
                                        context,
                                        alarmInfo
                                );
                    }
                }

                @Override
                public void a(b_2 disposable) {

                }
            });
        }
    }
}
