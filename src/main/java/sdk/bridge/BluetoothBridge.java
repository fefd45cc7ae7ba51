/*
 * Exposes Bluetooth setup, scanning, connection, messaging and device queries by forwarding each
 * call to the Bluetooth provider, which ServiceLocator looks up anew every time. When no provider
 * is registered, commands are ignored. Queries then fall back to false, an empty string or an
 * empty byte array rather than null.
 */
package sdk.bridge;

import com.common.route.bluetooth.BlueToothProvider;

import router.ServiceLocator;

public class BluetoothBridge {
    /**
     * 创建链接
     */
    public static void createConnection() {
        BlueToothProvider provider = ServiceLocator.getInstance().getProvider(BlueToothProvider.class);
        if (provider != null) {
            provider.createBluetoothConnect();
        }
    }

    /**
     * 进行连接
     */
    public static boolean connectDevice(int num) {
        // The num argument is passed through unchanged, and its meaning is left to the provider.
        BlueToothProvider provider = ServiceLocator.getInstance().getProvider(BlueToothProvider.class);
        if (provider != null) {
            return provider.connectBluetooth(num);
        }
        // A false result means either that there is no provider or that the connection failed, and
        // callers cannot tell which.
        return false;
    }

    /**
     * 扫描设备
     */
    public static void startScan() {
        BlueToothProvider provider = ServiceLocator.getInstance().getProvider(BlueToothProvider.class);
        if (provider != null) {
            provider.scanDevices();
        }
    }

    /**
     * 断开链接
     */
    public static void disconnect() {
        BlueToothProvider provider = ServiceLocator.getInstance().getProvider(BlueToothProvider.class);
        if (provider != null) {
            provider.disconnect();
        }
    }

    /**
     * 停止扫描
     */
    public static void stopScan() {
        BlueToothProvider provider = ServiceLocator.getInstance().getProvider(BlueToothProvider.class);
        if (provider != null) {
            provider.scanDevicesCancle();
        }
    }

    /**
     * 获取连接的设备
     */
    public static String getConnectedDevices() {
        BlueToothProvider provider = ServiceLocator.getInstance().getProvider(BlueToothProvider.class);
        if (provider != null) {
            return provider.getConnectionDevices();
        }
        // Returns an empty string when no provider is registered.
        return "";
    }

    /**
     * 获取蓝牙设备名称
     */
    public static String getBluetoothName() {
        BlueToothProvider provider = ServiceLocator.getInstance().getProvider(BlueToothProvider.class);
        if (provider != null) {
            return provider.getBluetoothName();
        }
        return "";
    }

    /**
     * 读取设备消息
     */
    public static byte[] readMessage(int num) {
        BlueToothProvider provider = ServiceLocator.getInstance().getProvider(BlueToothProvider.class);
        if (provider != null) {
            return provider.getMessage(num);
        }
        // Returns a fresh zero-length array when no provider exists, so callers can read its
        // length without a null check.
        return new byte[]{};
    }

    /**
     * 发送消息
     */
    public static boolean sendMessage(byte[] data) {
        BlueToothProvider provider = ServiceLocator.getInstance().getProvider(BlueToothProvider.class);
        if (provider != null) {
            return provider.sendMessage(data);
        }
        // Returns false when no provider is registered, in which case the data was not sent.
        return false;
    }

}
