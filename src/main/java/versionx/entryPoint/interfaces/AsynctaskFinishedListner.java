package versionx.entryPoint.interfaces;

/**
 * Listener for Asynctask completion.
 * 
 */
public interface AsynctaskFinishedListner {
    
    /**
     * Reports the end of the task identified by taskid; success tells whether it completed.
     */
    void asynctaskFinished(int taskid, boolean success);
}
