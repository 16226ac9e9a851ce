/*
 * Holds only a service and a tag; build throws IllegalStateException when either is unset.
 */
package com.firebase.jobdispatcher;

/** Stand-in for Firebase JobDispatcher's Job (see FirebaseJobDispatcher): a service and a tag. */
public class Job {
    private final Class<? extends JobService> service;
    private final String tag;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
    }

    public Class<? extends JobService> getService() {
        return service;
    }

    public String getTag() {
        return tag;
    }

    public static class Builder {
        private Class<? extends JobService> service;
        private String tag;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> serviceClass) {
            service = serviceClass;
            return this;
        }

        public Builder setTag(String jobTag) {
            tag = jobTag;
            return this;
        }

        public Job build() {
            if (service == null || tag == null)
                throw new IllegalStateException("A job needs a service and a tag");
            return new Job(this);
        }
    }
}
