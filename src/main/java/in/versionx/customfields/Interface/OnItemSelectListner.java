/*
 * Declares one callback taking two strings; the autocomplete widget passes an option's field id
 * and option id.
 */
package in.versionx.customfields.Interface;

public interface OnItemSelectListner {
    void onItemClick(String val,String tag);
}
