// Stand-in for Google Mobile Ads' response of a request: the adapters it went through and the one
// that filled.
package com.google.android.gms.ads;

import java.util.List;

public class ResponseInfo {
    private final String responseId;
    private final List<AdapterResponseInfo> adapterResponses;
    private final AdapterResponseInfo loaded;

    public ResponseInfo(String responseId, List<AdapterResponseInfo> adapterResponses, AdapterResponseInfo loaded) {
        this.responseId = responseId;
        this.adapterResponses = adapterResponses;
        this.loaded = loaded;
    }

    public String getResponseId() {
        return responseId;
    }

    public List<AdapterResponseInfo> getAdapterResponses() {
        return adapterResponses;
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loaded;
    }

    public String getMediationAdapterClassName() {
        return loaded == null ? null : loaded.getAdapterClassName();
    }

    @Override
    public String toString() {
        // Google Mobile Ads prints a ResponseInfo as JSON; this stub prints a short form.
        return "ResponseInfo{" + responseId + ", " + adapterResponses + "}";
    }
}
