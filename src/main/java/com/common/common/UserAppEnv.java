/*
 * Static methods pass straight through to the same-named methods of com.common.UserAppEnv. The
 * native methods have their bodies in native code. Each helper calls this object's native method
 * when ShowModeManager reports the SDK app type, and otherwise calls the instance returned by
 * com.common.UserAppEnv.getAppEnv().
 */
package com.common.common;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.Keep;

@Keep
public class UserAppEnv {
	public static final String TAG="COM-UserAppEnv";

	/** 应用程序本身的Jni，唯一实例 **/
	static UserAppEnv appJni = null;
	public static Context appContext = null;

	/**
	 * 获取程序本身的Jni对象
	 */
	public static synchronized com.common.UserAppEnv getAppEnv() {
		// Returns the com.common.UserAppEnv instance, not an instance of this class.
		return com.common.UserAppEnv.getAppEnv();
	}

	public static void initStaticLibrary(Context context) {
		com.common.UserAppEnv.initStaticLibrary(context);
	}

	/**
	 * APP应用主程序入口
	 */

	public static Context getAppMain() {
		return com.common.UserAppEnv.getAppMain();
	}

	public static AssetManager getAssetManager() {
		return com.common.UserAppEnv.getAssetManager();
	}

	/**
	 * Native methods have no Java body and need their native library loaded before they are
	 * called.
	 */
	public native String sendAndRecvByClient(String path, String data, String deviceID, int timeout);
	public native boolean sendDataByClient(String path, String data, String deviceID, int timeout);
	public native Object jniCall(String appId, Object msg);
	public Object jniCallHelper(String appId, Object msg){
		// The app type is read again on every call, so a change to it takes effect on the next
		// call.
		if (AppType.SDK.equals(ShowModeManager.getAppTypeName())) {
			return this.jniCall(appId, msg);
		} else {
			return com.common.UserAppEnv.getAppEnv().jniCall(appId, msg);
		}
	}

	public Object sendAndRecvByClientHelper(String path, String data, String deviceID, int timeout){
		if (AppType.SDK.equals(ShowModeManager.getAppTypeName())) {
			return this.sendAndRecvByClient(path, data, deviceID, timeout);
		} else {
			return com.common.UserAppEnv.getAppEnv().sendAndRecvByClient(path, data, deviceID, timeout);
		}
	}

	/**
	 * The native boolean result is returned boxed as an Object.
	 */
	public Object sendDataByClientHelper(String path, String data, String deviceID, int timeout){
		if (AppType.SDK.equals(ShowModeManager.getAppTypeName())) {
			return this.sendDataByClient(path, data, deviceID, timeout);
		} else {
			return com.common.UserAppEnv.getAppEnv().sendDataByClient(path, data, deviceID, timeout);
		}
	}



}
