// Stand-in for Fyber (DT Exchange) Marketplace's names of the mediation that requests.
package com.fyber.inneractive.sdk.external;

public enum InneractiveMediationName {
    OTHER
}
