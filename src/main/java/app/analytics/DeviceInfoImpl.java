/*
 * Supplies device, SIM, network and Wi-Fi identifiers through DeviceInfoProvider. Each getter
 * reads a system service, setting, build field or network interface, and turns exceptions into an
 * empty or default result. Most telephony and serial getters first ask AdIdGate and return "" when
 * it refuses. Below Android 10, three telephony identifiers are cached in static fields for the
 * life of the process. The MAC address source is chosen by SDK level: interface scans, a shell
 * command, or a shared-preference value filled by a background task, with a fixed address as the
 * final result.
 */
package app.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.utils.DebugFlags;
import com.common.pay.R;
import com.common.route.deviceinfo.DeviceInfoProvider;

import f.ExceptionLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import m.AdIdGate;

public class DeviceInfoImpl implements DeviceInfoProvider {



    /**
     * Any failure reading the secure setting, or a null value, yields "" so callers never receive
     * null.
     */
    @Override
    public String getAndroidId() {
        String androidID = "";
        try {
            androidID = Settings.Secure.getString(UserAppHelper.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        if (androidID == null) {
            androidID = "";
        }
        return androidID;
    }

    /**
     * Reads the BSSID of the current Wi-Fi connection; any exception is logged and "" is returned.
     */
    @Override
    public String getBasicServiceSetID() {
        String bssid;
        try {
            WifiManager mWifiManager = (WifiManager) UserAppHelper.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            bssid = mWifiManager.getConnectionInfo().getBSSID();
        } catch (Exception e) {
            ExceptionLogger.logException(e);
            bssid = "";
        }
        return bssid;
    }

    // 进程内缓存的电话标识
        private static String deviceIdCache;
        private static String subscriberIdCache;
        private static String simSerialCache;

    @Override
    public String getDeviceId() {
        // Android 10 及以上不获取
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !AdIdGate.isDeviceInfoAllowed()) {
                // Returning here does not touch deviceIdCache, so a later call on an allowed
                // device still performs the lookup.
                return "";
            }
        // The first allowed call fills the cache and every later call returns it unchanged. When
        // AdIdGate reports the ID as restricted, "" is cached, and that result holds for the rest
        // of the process even if the restriction lifts.
        if (deviceIdCache == null) {
            String deviceId = "";
            if (!AdIdGate.isDeviceIdRestricted()) {
                try {
                    TelephonyManager tm = (TelephonyManager) UserAppHelper.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                    deviceId = tm.getDeviceId();
                } catch (Exception e) {
                    ExceptionLogger.logException(e);
                    deviceId = "";
                }
                if (deviceId == null) {
                    deviceId = "";
                }
            }
            deviceIdCache = deviceId;
        }
        return deviceIdCache;
    }

    /**
     * Build.SERIAL is read only when AdIdGate allows device info; a null value or the literal
     * "unknown" in any letter case becomes "".
     */
    @Override
    public String getHardwareSerialNumber() {
        if (!AdIdGate.isDeviceInfoAllowed()) {
            return "";
        }
        String serialNo = "";
        try {
            serialNo = Build.SERIAL;
        } catch (Exception e) {
        }
        if (serialNo == null || serialNo.equalsIgnoreCase("unknown")) {
            serialNo = "";
        }
        return serialNo;
    }

    /**
     * Chooses the address source by the active network type. Wi-Fi uses the integer from WifiInfo,
     * mobile data scans interfaces, and no network or any other type yields "".
     */
    @Override
    public String getIpAddress() {
        String ipAddress = "";
        ConnectivityManager cManager = (ConnectivityManager) UserAppHelper.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        if (info == null) {
            return ipAddress;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            // 获取wifi服务
            WifiManager wifiManager = (WifiManager) UserAppHelper.getApplication().getApplicationContext().getSystemService
                    (Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ipAddress = formatIpAddress(wifiInfo.getIpAddress());
            DebugFlags.logInfo("wifi_ip地址为------" + ipAddress);
            return ipAddress;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Unlike the Wi-Fi branch, this address comes from scanning all interfaces, so it may
            // be IPv6 and may belong to an interface other than the cellular one.
            ipAddress = getNonLoopbackHostAddress();//获取移动数据的IP地址， TYPE_MOBILE表示手机网络状态
            DebugFlags.logInfo("本地ip-----" + ipAddress);
        }
        return ipAddress;
    }




    /**
     * 获取电话号码
     *
     * @return phone number in line
     */
    @Override
    public String getLine1Number() {
        // Unlike the gated getters, this one has no AdIdGate check; on exception it logs and
        // returns "".
        String number;
        try {
            TelephonyManager tm = (TelephonyManager) UserAppHelper.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            number = tm.getLine1Number();
        } catch (Exception e) {
            ExceptionLogger.logException(e);
            number = "";
        }
        return number;
    }


    @Override
    public String getMac() {
        String macAddress;
        // A value longer than 17 characters (the length of six colon-separated hex pairs such as
        // "AA:BB:CC:DD:EE:FF") is cut down to that length; null passes through untouched.
        macAddress = getMacAddressInternal();
        if (macAddress != null && macAddress.length() > 17) {
            macAddress = macAddress.substring(0, 17);
        }

        return macAddress;
    }



    /**
     * 获取当前网络运营商名称
     *
     * @return network operator name
     */
    @Override
    public String getNetworkOperatorName() {
        // The carrier name comes straight from TelephonyManager; on exception it is logged and ""
        // is returned.
        String name;
        try {
            TelephonyManager tm = (TelephonyManager) UserAppHelper.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            name = tm.getNetworkOperatorName();
        } catch (Exception e) {
            ExceptionLogger.logException(e);
            name = "";
        }
        return name;
    }

    /**
     * Return the SIM card's current country code in lower case. If there is no SIM card then
     * return the locale's current country code in lower case
     *
     * @return SIM in localeCountry.
     */
    @Override
    public String getOsCountryCode() {
        // Sources are tried in order: SIM country ISO, then either the CDMA property lookup or the
        // network country ISO, then the configured locale. Each telephony value is accepted only
        // if it is exactly two characters, and it is lower-cased. For example, an empty SIM value
        // on a GSM phone with network ISO "DE" returns "de".
        if (!AdIdGate.isDeviceInfoAllowed()) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) UserAppHelper.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            if (null != tm) {
                String sc = tm.getSimCountryIso();
                if (sc != null && sc.length() == 2) {
                    return sc.toLowerCase();
                }
                // CDMA phones skip getNetworkCountryIso and use the home operator system property
                // instead.
                if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    String mcc = getCountryCodeFromProperty();
                    if (mcc != null && mcc.length() == 2) {
                        return mcc.toLowerCase();
                    }
                } else {
                    String mcc = tm.getNetworkCountryIso();
                    if (mcc != null && mcc.length() == 2) {
                        return mcc.toLowerCase();
                    }
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
        // Reached when telephony gives no two-character code or throws. From Android N the first
        // locale of the locale list is used, and earlier versions use the single configuration
        // locale.
        String countryCode = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            countryCode = UserAppHelper.getApplication().getResources().getConfiguration()
                    .getLocales().get(0).getCountry();
        } else {
            countryCode = UserAppHelper.getApplication().getResources().getConfiguration().locale.getCountry();
        }
        // Both branches return the lower-cased locale country, so a code of any length, including
        // "", is returned as is.
        if (countryCode.length() == 2) {
            return countryCode.toLowerCase();
        }
        return countryCode.toLowerCase();
    }


    @Override
    public String getReceivedSignalStrengthIndicator() {
        String rssi = "";
        try {
            WifiManager mWifiManager = (WifiManager) UserAppHelper.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The integer RSSI is turned into text by string concatenation, for example -55
            // becomes "-55"; on exception the initial "" is kept.
            rssi = "" + mWifiManager.getConnectionInfo().getRssi();
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
        return rssi;
    }

    @Override
    public String getServiceSetID() {
        // Returns the SSID as WifiInfo reports it; only an exception is replaced by "".
        String name;
        try {
            WifiManager mWifiManager = (WifiManager) UserAppHelper.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            name = mWifiManager.getConnectionInfo().getSSID();
        } catch (Exception e) {
            ExceptionLogger.logException(e);
            name = "";
        }
        return name;
    }

    @Override
    public String getSimOperator() {
        // Returns the numeric operator code of the SIM when AdIdGate allows it; exceptions are
        // logged and leave "".
        if (!AdIdGate.isDeviceInfoAllowed()) {
            return "";
        }
        String operator = "";

        try {
            TelephonyManager tm = (TelephonyManager) UserAppHelper.getApplication().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            operator = tm.getSimOperator();
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }

        return operator;
    }

    @Override
    public String getSimOperatorName() {
        // Same gate and failure handling as getSimOperator, but returns the operator's display
        // name.
        if (!AdIdGate.isDeviceInfoAllowed()) {
            return "";
        }
        String operatorName = "";

        try {
            TelephonyManager tm = (TelephonyManager) UserAppHelper.getApplication().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            operatorName = tm.getSimOperatorName();
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
        return operatorName;
    }

    @Override
    public String getSimSerialNumber() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !AdIdGate.isDeviceInfoAllowed()) {
            return "";
        }
        // Values longer than 20 characters are cut to the first 20 before caching. If
        // TelephonyManager returns null, the cache stays null and the next call queries again. An
        // exception leaves "" cached.
        if (simSerialCache == null) {
            String sim = "";
            if (!AdIdGate.isDeviceIdRestricted()) {
                try {
                    TelephonyManager tm = (TelephonyManager) UserAppHelper.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                    sim = tm.getSimSerialNumber();
                    if (sim != null && sim.length() > 20) {
                        sim = sim.substring(0, 20);
                    }
                } catch (Exception e) {
                    ExceptionLogger.logException(e);
                }
            }
            simSerialCache = sim;
        }
        return simSerialCache;
    }

    /**
     * Follows the same version gate, restriction check and process-wide caching as getDeviceId,
     * with null normalized to "".
     */
    @Override
    public String getSubscriberId() {
        // Android 10 及以上不获取
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !AdIdGate.isDeviceInfoAllowed()) {
                return "";
            }
        if (subscriberIdCache == null) {
            String id = "";
            if (!AdIdGate.isDeviceIdRestricted()) {
                try {
                    TelephonyManager tm = (TelephonyManager) UserAppHelper.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                    id = tm.getSubscriberId();
                } catch (Exception e) {
                    ExceptionLogger.logException(e);
                    id = "";
                }
                if (id == null) {
                    id = "";
                }
            }
            subscriberIdCache = id;
        }
        return subscriberIdCache;
    }

    /**
     * 是否在漫游中
     *
     * @return roaming
     */
    @Override
    public boolean isNetworkRoaming() {
        // Any exception reading the roaming flag is logged and reported as not roaming.
        boolean roaming;
        try {
            TelephonyManager tm = (TelephonyManager) UserAppHelper.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            roaming = tm.isNetworkRoaming();
        } catch (Exception e) {
            ExceptionLogger.logException(e);
            roaming = false;
        }
        return roaming;
    }


    /**
     * Walks the interfaces in enumeration order and returns the first non-loopback address whose
     * text has no colon, that is, the first IPv4 address. It returns null when none is found or
     * the interface list cannot be read.
     */
    private static InetAddress getLocalInetAddress() {
        InetAddress address = null;
        // 扫描网络接口的所有地址信息
        Enumeration<NetworkInterface> nis;
        try {
            nis = NetworkInterface.getNetworkInterfaces();
            for (; nis.hasMoreElements(); ) {
                NetworkInterface ni = nis.nextElement();
                // 获取地址信息
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                for (; ias.hasMoreElements(); ) {
                    InetAddress ia = ias.nextElement();
                    // 获取 IPv4 可达的地址
                    if (!ia.isLoopbackAddress() && ia.getHostAddress().indexOf(":") == -1) {
                        address = ia;
                        break;
                    }
                }
                // 如果获得，停止扫描
                if (address != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
            address = null;
        }
        // 返回地址信息
        return address;
    }


    /**
     * Finds the interface that owns the first local IPv4 address and prints its hardware bytes as
     * colon-separated upper-case hex. With no such address, or on any exception, the result stays
     * null.
     */
    private static String getMacFromInetInterface() {
        String mac = null;
        try {
            byte[] macs = NetworkInterface.getByInetAddress(getLocalInetAddress()).getHardwareAddress();
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < macs.length; i++) {
                if (i != 0) {
                    buf.append(':');
                }
                // Masking with 0xFF stops negative bytes from sign-extending. A single-digit
                // result is padded by concatenating 0 with the string, so 0x0A gives "a", then
                // "0a", and after upper-casing "0A".
                String s = Integer.toHexString(macs[i] & 0xFF);
                buf.append(s.length() == 1 ? 0 + s : s);
            }
            mac = buf.toString();
            mac = mac.toUpperCase();
        } catch (Exception e) {
            // ignore
        }
        return mac;
    }




    private static String formatIpAddress(int ipAddress) {
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }

    /**
     * Package-private entry point to readFile, used by the background MAC task.
     */
    static String readFileText(String path) throws Exception {
        return readFile(path);
    }

    /**
     * Appends 4096-character chunks until read returns -1; an empty source yields "".
     */
    private static String readAll(Reader input) throws Exception {
        StringBuilder out = new StringBuilder();
        char[] buffer = new char[4096];
        for (int bytesRead = input.read(buffer);
             bytesRead >= 0;
             bytesRead = input.read(buffer)) {
            out.append(buffer, 0, bytesRead);
        }
        return out.toString();
    }


    /**
     * When execAndFindLine returns null, because the command ran but no line contained "HWaddr",
     * the result is the localized net_error string. That text is non-empty, so
     * getMacAddressInternal returns it instead of reaching its fixed address.
     */
    private static String getMacFromBusybox() {
        String ret = execAndFindLine("busybox ifconfig", "HWaddr");
        if (null == ret) {
            ret = UserAppHelper.getApplication().getString(R.string.net_error);
        } else if (ret.length() > 0 && ret.contains("HWaddr")) {
            // Adding 6 skips the length of "HWaddr" itself.
            int index = ret.indexOf("HWaddr") + 6;
            // Keeps the text after the marker, excluding the line's final character, then trims
            // surrounding spaces.
            ret = ret.substring(index, ret.length() - 1).trim();
        }
        return ret;
    }

    private static String readFile(String file) throws Exception {
        Reader reader = new FileReader(file);
        String ret = readAll(reader);
        reader.close();
        return ret;
    }

    /**
     * Returns the address cached in preferences under "MacAddress" if one exists. Otherwise it
     * starts a background read and returns "" right away, so the first call on a device always
     * returns "" and only later calls can see the stored value.
     */
    private static String getMacFromWlan0() {
        final String saveAddress = "MacAddress";
        String ret = UserAppHelper.getPrefString(saveAddress, "");
        if (!TextUtils.isEmpty(ret)) {
            return ret;
        }
        UserAppHelper.getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                InputStreamReader ir = null;
                LineNumberReader input = null;
                Process process = null;
                String result = "";
                try {
                    process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
                    ir = new InputStreamReader(process.getInputStream());
                    input = new LineNumberReader(ir);
                    String line = "";
                    // Reads the command output to the end; each non-null line overwrites result,
                    // so the last line wins.
                    while (line != null) {
                        line = input.readLine();
                        if (line != null) {
                            result = line.trim();
                        }
                    }
                    if (TextUtils.isEmpty(result)) {
                        // When wlan0 produced no text, the eth0 address file is read, upper-cased
                        // and cut to 17 characters. A shorter file makes substring throw, and then
                        // nothing is saved.
                        result = readFileText("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
                    }
                    // Only reached without an exception, so a failed read leaves the preference
                    // empty and the next call schedules another attempt.
                    UserAppHelper.putPrefString(saveAddress, result);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != input) {
                        try {
                            input.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (null != ir) {
                        try {
                            ir.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (null != process) {
                        process.destroy();
                    }
                }
            }
        });

        return "";
    }

    /**
     * Below Android N only the preference-backed wlan0 value is used, even when it is "". From N
     * through Q (API 29), three sources are tried in order and the first non-empty one wins. On
     * newer versions, or when all three are empty, the fixed address below is returned.
     */
    private static String getMacAddressInternal() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            UserAppHelper.logDebug("MacAddress" ,"6.0以上7.0以下");
            return getMacFromWlan0();
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q){
            UserAppHelper.logDebug("MacAddress" ,"7.0以上");
            String mac = getMacFromInetInterface();
            if (!TextUtils.isEmpty(mac)) {
                UserAppHelper.logDebug("MacAddress" ,"7.0以上1");
                return mac;
            }

            mac = getMacFromInterfaces();
            if (!TextUtils.isEmpty(mac)) {
                UserAppHelper.logDebug("MacAddress" ,"7.0以上2");
                return mac;
            }
            mac = getMacFromBusybox();
            if (!TextUtils.isEmpty(mac)) {
                UserAppHelper.logDebug("MacAddress" ,"7.0以上3");
                return mac;
            }
        }
        // Returned for versions above Q and whenever every N-to-Q source came back empty.
        return "02:00:00:00:00:00";
    }

    /**
     * Runs the command and returns the first output line containing pattern, or null if the output
     * ends with no match. If an exception is thrown, the result is "" or the non-matching lines
     * read so far joined without separators.
     */
    private static String execAndFindLine(String cmd, String pattern) {
        Process process = null;
        BufferedReader reader = null;
        String ret = "";
        String line;
        try {
            process = Runtime.getRuntime().exec(cmd);
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            reader = new BufferedReader(ir);
            for (; ; ) {
                line = reader.readLine();
                if (line == null) {
                    ret = null;
                    break;
                }
                if (line.contains(pattern)) {
                    return line;
                }
                ret = ret + line;
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return ret;
    }

    /**
     * Formats each byte as two upper-case hex digits plus a colon and then drops the trailing
     * colon, so {0x0A, 0x1B} becomes "0A:1B". A null or empty array yields null, which lets the
     * caller skip interfaces without hardware addresses.
     */
    private static String formatHardwareAddress(byte[] hardwareAddress) {
        if (hardwareAddress == null || hardwareAddress.length == 0) {
            return null;
        }
        final StringBuilder buf = new StringBuilder();
        for (byte b : hardwareAddress) {
            buf.append(String.format(Locale.ENGLISH, "%02X:", b));
        }
        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }
        return buf.toString();
    }

    /**
     * Returns the formatted address of the first interface in enumeration order that has a
     * non-empty hardware address. An interface that throws is skipped, and null is returned when
     * no interface qualifies or the list cannot be read.
     */
    private static String getMacFromInterfaces() {
        String mac = null;
        Collection<NetworkInterface> all;
        Enumeration<NetworkInterface> nets;

        try {
            nets = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
            nets = null;
        }
        if (nets == null) return null;
        all = Collections.list(nets);
        for (NetworkInterface networkInterface : all) {
            try {
                byte[] macBytes = networkInterface.getHardwareAddress();
                mac = formatHardwareAddress(macBytes);
                if (mac != null) {
                    break;
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return mac;
    }

    /**
     * Reads the CDMA home operator property through reflection on the platform's SystemProperties
     * class.
     */
    @SuppressLint("PrivateApi")
    private static String getCountryCodeFromProperty() {
        String mcc = null;
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            String mccString = (String) get.invoke(systemProperties, "ro.cdma.home.operator.numeric");
            // Only the first three digits are kept and parsed; for example, a value starting "460"
            // selects "CN". A shorter or non-numeric value throws into the catch, and null is
            // returned.
            mccString = mccString.substring(0, 3);
            int mccInt = Integer.parseInt(mccString);
            switch (mccInt) {
                case 310:
                case 311:
                case 312:
                case 316:
                    mcc = "US";
                    break;
                case 450:
                    mcc = "KR";
                    break;
                case 460:
                    mcc = "CN";
                    break;
                case 455:
                    mcc = "MO";
                    break;
                case 434:
                    mcc = "UZ";
                    break;
                case 619:
                    mcc = "SL";
                    break;
                case 232:
                    mcc = "AT";
                    break;
                case 414:
                    mcc = "MM";
                    break;
                case 255:
                    mcc = "UA";
                    break;
                case 204:
                    mcc = "NL";
                    break;
                case 262:
                    mcc = "DE";
                    break;
                case 634:
                    mcc = "SD";
                    break;
                case 330:
                    mcc = "PR";
                    break;
                case 283:
                    mcc = "AM";
                    break;
                case 247:
                    mcc = "LV";
                    break;
                // Codes not listed here give null, and the caller then falls back to the locale.
                default:
                    mcc = null;
            }
        } catch (Exception e) {
            //ignore
        }
        return mcc;
    }

    /**
     * Returns the host address of the first address, in interface order, that is neither loopback
     * nor link-local. There is no IPv4 filter, so an IPv6 address can be returned. It returns ""
     * when nothing qualifies or the interfaces cannot be read.
     */
    private  static String getNonLoopbackHostAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        if (!addr.isLinkLocalAddress()) {
                            return addr.getHostAddress();
                        }
                    }
                }
            }
        } catch (java.net.SocketException e) {
            e.printStackTrace();
        }
        return "";
    }


}
