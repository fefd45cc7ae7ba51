/*
 * Names of the tracking chains for the main ad flow, initialization, crashes and ANRs, plus a
 * request-flow tracking endpoint.
 */
package com.alsatro.sdk.config;

public class AdChainNames {
    public static final String MAIN_CHAIN = "ad_chain_main";
    public static final String INIT_CHAIN = "ad_chain_init";
    public static final String CRASH_CHAIN = "ad_chain_crash";
    public static final String ANR_CHAIN = "ad_chain_anr";

    public static final String REQUEST_FLOW_URL = "https://tracking.example/track/request_flow";
}
