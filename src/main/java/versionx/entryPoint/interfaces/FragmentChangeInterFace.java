/*
 * Declares one callback, fragmentBecameVisible, taking no arguments and returning nothing.
 */
package versionx.entryPoint.interfaces;

public interface FragmentChangeInterFace {
    void fragmentBecameVisible();
}
