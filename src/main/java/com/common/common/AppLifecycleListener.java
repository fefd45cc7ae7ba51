/*
 * A callback for the app moving to the background and back to the foreground.
 */
package com.common.common;

public interface AppLifecycleListener {

	public void onAppEnterBackground();

	public void onAppEnterForeground();
}
