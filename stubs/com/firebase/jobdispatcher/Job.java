/*
 * Stand-in for Firebase JobDispatcher's Job (served by no registry here): the service to run; its
 * tag names the job and is not kept.
 */
package com.firebase.jobdispatcher;

public class Job {
    private final Class<? extends JobService> service;

    private Job(Builder builder) {
        service = builder.service;
    }

    public Class<? extends JobService> getService() {
        return service;
    }

    public static class Builder {
        private Class<? extends JobService> service;

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
