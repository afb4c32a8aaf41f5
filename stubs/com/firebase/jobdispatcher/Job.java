/* Stand-in for Firebase JobDispatcher's Job and Job.Builder. */
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * A job to hand to FirebaseJobDispatcher.mustSchedule: which JobService to start, under which
 * tag, when, with which extras, and whether it replaces a pending job of the same tag.
 */
public class Job {
    final Class<? extends JobService> service;
    final String tag;
    final JobTrigger trigger;
    final boolean replaceCurrent;
    final Bundle extras;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        trigger = builder.trigger;
        replaceCurrent = builder.replaceCurrent;
        extras = builder.extras != null ? builder.extras : new Bundle();
    }

    public static class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private JobTrigger trigger = Trigger.executionWindow(0, 30);
        private boolean replaceCurrent;
        private Bundle extras;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
