package com.selririo.scheduled_alarms.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import b.c.b.b_2;
import b.c.m;

import com.selririo.scheduled_alarms.model.AlarmInfoFactory;
import com.selririo.scheduled_alarms.scheduling.AlarmCallback;
import com.dramerio.db.Database;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Receives alarms armed by AlarmScheduler and passes the alarm id to every stored callback class.
 */
public class AlarmSchedulerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getExtras() != null) {
            // -1 is both the default for a missing extra and the skip value, so an alarm whose id
            // is -1 never reaches the callbacks.
            final int alarmId = intent.getIntExtra("ALARM_ID_KEY", -1);
            if (Database.getInstance() != null && alarmId != -1) {
                Database.loadAll(AlarmInfoFactory.class).a(new m<List<AlarmInfoFactory>>() {
                    @Override
                    public void a(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void a(List<AlarmInfoFactory> alarmInfoFactories) {
                        try {
                            // Each class is loaded by name and built with its public no-argument
                            // constructor. One failure, such as a missing class, no such
                            // constructor or a throwing callback, ends the loop, so later classes
                            // miss this alarm.
                            for (AlarmInfoFactory alarmInfoFactory : alarmInfoFactories) {
                                Class classWithAlarmCallback = Class.forName(alarmInfoFactory.getClassName());
                                Constructor<AlarmCallback> first = ((Constructor<AlarmCallback>) classWithAlarmCallback.getConstructor());
                                AlarmCallback alarmCallback = first.newInstance();

                                alarmCallback.onAlarmReceived(context.getApplicationContext(), alarmId);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void a(b_2 disposable) {

                    }
                });
            }
        }
    }
}
