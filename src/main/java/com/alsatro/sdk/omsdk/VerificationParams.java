/*
 * Mutable holder for the verification script URL, vendor key and parameters that AdSessionUtil
 * reads. Each field is public and starts as "", so an unset value counts as empty under
 * TextUtils.isEmpty. The setters also accept null.
 */
package com.alsatro.sdk.omsdk;

public class VerificationParams {
    /**
     * verificationScriptUrl
     */
    public String verifyUrl = "";
    /**
     * vendorKey
     */
    public String vendorKey = "";
    /**
     * verificationParameters
     */
    public String verifyParams = "";

    public String getVendorKey() {
        return vendorKey;
    }

    public String getVerifyParams() {
        return verifyParams;
    }

    public String getVerifyUrl() {
        return verifyUrl;
    }

    public void setVendorKey(String vendorKey) {
        this.vendorKey = vendorKey;
    }

    public void setVerifyParams(String verifyParams) {
        this.verifyParams = verifyParams;
    }

    public void setVerifyUrl(String verifyUrl) {
        this.verifyUrl = verifyUrl;
    }

    @Override
    public String toString() {
        // Example output: {verifyUrl='u', vendorKey='k', verifyParams=''}.
        return "{" +
                "verifyUrl='" + verifyUrl + '\'' +
                ", vendorKey='" + vendorKey + '\'' +
                ", verifyParams='" + verifyParams + '\'' +
                '}';
    }
}
