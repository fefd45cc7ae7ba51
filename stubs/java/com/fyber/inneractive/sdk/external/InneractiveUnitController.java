// Stand-in for Fyber (DT Exchange) Marketplace's unit controller (what renders a spot's ad).
package com.fyber.inneractive.sdk.external;

public abstract class InneractiveUnitController {
    InneractiveAdSpot spot;

    public static class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }
}
