/*
 * Bluetooth contract: connect by int, scan, cancel, disconnect, and exchange raw byte arrays.
 * Connecting and sending report success as booleans.
 */
package com.common.route.bluetooth;

public interface BlueToothProvider {
    void createBluetoothConnect();

    boolean connectBluetooth(int num);

    void scanDevices();

    void disconnect();

    void scanDevicesCancle();

    String getConnectionDevices();

    String getBluetoothName();

    byte[] getMessage(int num);

    boolean sendMessage(byte[] data);
}
