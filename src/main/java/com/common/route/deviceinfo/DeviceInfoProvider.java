/*
 * Device info contract made of fifteen String getters and one boolean roaming check.
 */
package com.common.route.deviceinfo;

/**
 * 设备信息（取不到时为空串）
 */
public interface DeviceInfoProvider {

    /**
     * Each String getter takes no argument, so any caching or permission handling is left to the
     * implementation.
     */
    String getAndroidId();

    String getBasicServiceSetID();

    String getDeviceId();

    String getHardwareSerialNumber();

    String getIpAddress();

    String getLine1Number();

    String getMac();

    String getNetworkOperatorName();

    String getOsCountryCode();

    String getReceivedSignalStrengthIndicator();

    String getServiceSetID();

    String getSimOperator();

    String getSimOperatorName();

    String getSimSerialNumber();

    String getSubscriberId();

    boolean isNetworkRoaming();
}
