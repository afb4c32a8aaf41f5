/*
 * Declares callbacks for a move between two int positions and for a back press.
 */
package in.versionx.customfields.Interface;

public interface OnScreenChange {

    void setOnScreenChange(int prev,int next);
    void setOnBackPressed(int prev);
}
