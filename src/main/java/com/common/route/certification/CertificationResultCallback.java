package com.common.route.certification;

public interface CertificationResultCallback {
    /**
     * @param success 认证流程是否通过
     * @param adult   是否成年
     */
    void onResult(boolean success, boolean adult);
}
