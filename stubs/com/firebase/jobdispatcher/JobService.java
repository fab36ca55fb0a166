/*
 * Stand-in for Firebase JobDispatcher's JobService (served by no registry here): the service that
 * a driver starts for a job; it runs onStartJob and stops when the job reports no pending work.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean trabajoPendiente = onStartJob(new JobParameters() {
        });
        if (!trabajoPendiente) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
