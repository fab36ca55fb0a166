/*
 * Stand-in for Firebase JobDispatcher (served by no registry here): what runs the jobs that
 * FirebaseJobDispatcher schedules.
 */
package com.firebase.jobdispatcher;

public interface Driver {
    int schedule(Job job);
}
