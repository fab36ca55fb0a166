/*
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver (served by no registry here). Google Play
 * services, which run the job on the device, are a host that these machines lack: this driver
 * starts the job's service at once, and the service then runs onStartJob.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver implements Driver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    @Override
    public int schedule(Job job) {
        return context.startService(new Intent(context, job.getService())) != null
                ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS
                : FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR;
    }
}
