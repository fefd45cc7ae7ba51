/*
 * Declares one callback that reports a change in connected state.
 */
package awac;

public interface StateListener {

    void onStateChanged(boolean connected);
}
