/* Stand-in for Firebase JobDispatcher's JobTrigger: when a job may run. */
package com.firebase.jobdispatcher;

/**
 * A window, in seconds from scheduling, in which the job is to start.
 */
public class JobTrigger {
    final int windowStart;
    final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }
}
