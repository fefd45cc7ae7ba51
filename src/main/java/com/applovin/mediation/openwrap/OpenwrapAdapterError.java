package com.applovin.mediation.openwrap;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.pubmatic.sdk.common.POBError;

/**
 * Turns an OpenWrap error into the MAX adapter error the bridges hand to MAX: no ads maps to MAX's
 * no-fill code, an ad not ready to MAX's not-ready code, anything else to unspecified. The OpenWrap
 * message is kept.
 */
public final class OpenwrapAdapterError {
    /** OpenWrap's code for a request that got no ad. */
    static final int NO_ADS_AVAILABLE = 1001;
    /** OpenWrap's code for a show of an ad that is not loaded. */
    static final int AD_NOT_READY = 2002;

    private OpenwrapAdapterError() {
    }

    public static MaxAdapterError toMaxAdapterError(POBError error) {
        int code;
        switch (error.getErrorCode()) {
            case NO_ADS_AVAILABLE:
                code = MaxAdapterError.NO_FILL.getErrorCode();
                break;
            case AD_NOT_READY:
                code = MaxAdapterError.AD_NOT_READY.getErrorCode();
                break;
            default:
                code = MaxAdapterError.UNSPECIFIED.getErrorCode();
                break;
        }
        return new MaxAdapterError(code, error.getErrorMessage());
    }
}
