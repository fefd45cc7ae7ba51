/*
 * Stand-in helper of the Play Billing stand-in: billing answers unpaid. Only test code calls
 * setPaid(true) to see the paid path; the purchases made then are what purchase queries return.
 * setPaid is not public, so a run's `call` line cannot reach it; tests call it by reflection.
 */
package com.android.billingclient.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubBilling {
    static volatile boolean paid;
    static final List<Purchase> owned = new CopyOnWriteArrayList<>();

    private StubBilling() {
    }

    /** Test code only: whether purchase flows end paid. Setting it clears the purchases made. */
    static void setPaid(boolean value) {
        paid = value;
        owned.clear();
    }
}
