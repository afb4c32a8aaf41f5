/* Stand-in for Firebase JobDispatcher's Trigger. */
package com.firebase.jobdispatcher;

public final class Trigger {
    private Trigger() {
    }

    /**
     * The job starts between windowStart and windowEnd seconds after it is scheduled.
     */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        return new JobTrigger(windowStart, windowEnd);
    }
}
