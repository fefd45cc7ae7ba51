/*
 * Stand-in for the MSA device-identifier SDK (OAID, an outside SDK): the device's OAID is the one
 * the run gives (system property stub.oaid); without one the device does not support OAID. The
 * answer comes on a worker thread, as the SDK's does.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    /** ErrorCode.INIT_ERROR_RESULT_DELAY: the result comes through the listener */
    public static final int INIT_ERROR_RESULT_DELAY = 1008614;
    /** ErrorCode.INIT_ERROR_DEVICE_NOSUPPORT */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        final String oaid = System.getProperty("stub.oaid", "");
        final boolean supported = isGetOAID && !oaid.isEmpty();
        new Thread(() -> listener.OnSupport(supported, supported ? new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        } : null), "stub-msa").start();
        return supported ? INIT_ERROR_RESULT_DELAY : INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
