/*
 * Declares one callback that takes an integer id and a boolean flag.
 */
package in.versionx.customfields.Interface;

public interface AsynctaskFinishedListner {
     void asynctaskFinished(int id,boolean flag);
}
