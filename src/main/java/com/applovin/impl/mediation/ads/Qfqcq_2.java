/*
 * Declares a static method taking an ad event listener and a MaxError, whose body does nothing.
 */
package com.applovin.impl.mediation.ads;

import com.applovin.mediation.MaxError;

public final class Qfqcq_2 {

    public static void xsUoH(final MaxFullscreenAdImpl.e_2 adEventListener,
                             final MaxError error) {
    }

}
