// Stand-in for Fyber (DT Exchange) Marketplace's request errors.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    CONNECTION_ERROR,
    CONNECTION_TIMEOUT,
    NO_FILL
}
