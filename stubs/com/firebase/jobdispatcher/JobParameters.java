/*
 * Stand-in for Firebase JobDispatcher's JobParameters (served by no registry here): what a running
 * job is handed; the app reads nothing of it.
 */
package com.firebase.jobdispatcher;

public interface JobParameters {
}
