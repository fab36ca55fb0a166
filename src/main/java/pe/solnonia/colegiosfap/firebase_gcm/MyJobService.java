package pe.solnonia.colegiosfap.firebase_gcm;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * The job that MyFirebaseMessagingService schedules for each data message. No message brings
 * long-running work, so it does none and reports no pending work.
 */
public class MyJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
