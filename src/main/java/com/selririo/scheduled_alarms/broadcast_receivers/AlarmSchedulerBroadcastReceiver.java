/*
 * Handles a fired alarm by handing its id to every registered callback class. The id arrives in
 * the ALARM_ID_KEY extra set by AlarmScheduler; the receiver loads all AlarmInfoFactory rows,
 * builds each named class and calls its onAlarmReceived with the application context.
 */
package com.selririo.scheduled_alarms.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import com.selririo.scheduled_alarms.model.AlarmInfoFactory;
import com.selririo.scheduled_alarms.scheduling.AlarmCallback;
import com.dramerio.db.Database;

import java.lang.reflect.Constructor;
import java.util.List;

public class AlarmSchedulerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getExtras() != null) {
            // -1 marks a missing id, and such broadcasts are ignored, along with any received
            // before the database exists.
            final int alarmId = intent.getIntExtra("ALARM_ID_KEY", -1);
            if (Database.getInstance() != null && alarmId != -1) {
                Database.loadAll(AlarmInfoFactory.class).subscribe(new SingleObserver<List<AlarmInfoFactory>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onSuccess(List<AlarmInfoFactory> alarmInfoFactories) {
                        try {
                            for (AlarmInfoFactory alarmInfoFactory : alarmInfoFactories) {
                                // Each class needs a public no-argument constructor, since
                                // getConstructor() finds only public ones. Every callback receives
                                // every alarm, so each must check the id itself.
                                Class classWithAlarmCallback = Class.forName(alarmInfoFactory.getClassName());
                                Constructor<AlarmCallback> constructor = ((Constructor<AlarmCallback>) classWithAlarmCallback.getConstructor());
                                AlarmCallback alarmCallback = constructor.newInstance();

                                alarmCallback.onAlarmReceived(context.getApplicationContext(), alarmId);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });
            }
        }
    }
}
