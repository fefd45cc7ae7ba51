/*
 * Exposes device and SIM identity values from the DeviceInfoProvider registered in ServiceLocator
 * as static string getters. Every getter fetches the provider through one shared lazy cache. When
 * no provider is available, each getter returns an empty string instead of throwing, so callers
 * must treat empty as unavailable.
 */
package sdk.bridge;

import com.common.route.deviceinfo.DeviceInfoProvider;

import router.ServiceLocator;

public class DeviceInfoHelper {

    /**
     * Cached provider shared by all getters; it stays null until a lookup succeeds.
     */
    private static DeviceInfoProvider provider;

    public static String getDeviceId(){
        DeviceInfoProvider p = getProvider();
        return p !=null ? p.getDeviceId() : "";
    }

    public static String getAndroidId(){
        DeviceInfoProvider p = getProvider();
        return p !=null ? p.getAndroidId() : "";
    }


    public static String getNetworkOperatorName(){
        DeviceInfoProvider p = getProvider();
        return p !=null ? p.getNetworkOperatorName() : "";
    }
    
    public static String getOsCountryCode(){
        DeviceInfoProvider p = getProvider();
        return p !=null ? p.getOsCountryCode() : "";
    }
    
    public static String getSubscriberId(){
        DeviceInfoProvider p = getProvider();
        return p !=null ? p.getSubscriberId() : "";
    }
    
    public static String getIpAddress(){
        DeviceInfoProvider p = getProvider();
        return p !=null ? p.getIpAddress() : "";
    }
    
    public static String getHardwareSerialNumber(){
        DeviceInfoProvider p = getProvider();
        return p !=null ? p.getHardwareSerialNumber() : "";
    }

    public static String getSimOperatorName(){
        DeviceInfoProvider p = getProvider();
        return p !=null ? p.getSimOperatorName() : "";
    }
    
    public static String getMac(){
        DeviceInfoProvider p = getProvider();
        return p !=null ? p.getMac() : "";
    }
    
    public static String getSimOperator(){
        DeviceInfoProvider p = getProvider();
        return p !=null ? p.getSimOperator() : "";
    }
    
    public static String getSimSerialNumber(){
        DeviceInfoProvider p = getProvider();
        return p !=null ? p.getSimSerialNumber() : "";
    }

    /**
     * Repeats the ServiceLocator lookup on each call while nothing is cached, so a provider
     * registered later is still picked up. Once found, it is kept in the static field and never
     * looked up again.
     */
    private static DeviceInfoProvider getProvider(){
        if(provider ==null){
            provider = ServiceLocator.getInstance()
                    .getService(DeviceInfoProvider.class);
        }
        return provider;
    }
}
