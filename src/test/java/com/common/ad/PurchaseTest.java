/*
 * Runs a purchase the game starts through PayManagerTemplate and reads the outcome from what the
 * game prints as callback 32. purchase() sends System.out to a buffer, starts the payment, waits
 * until a line with type 3 or 4 appears, then restores the stream. The unpaid test expects a new
 * order (type=2) and then a failure (type=4) with the same order id, plus pay_fail and failed
 * in_app_purchase events at NdsHandler. The PaidBilling test expects type=3 for the same id with
 * the product in its payload.
 */
package com.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PaidBilling;
import com.common.game.FreshUserApp;
import com.common.game.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sdk.bridge.Online;
import stub.server.NdsHandler;
import stub.server.StubRunner;

/** A purchase the game starts, through the billing stand-in (or the tests' PaidBilling), back to the game as callback 32. */
@RunWith(StubRunner.class)
@Config(application = FreshUserApp.class)
public class PurchaseTest {
    /**
     * Group 1 captures the order id, in word characters, from the type=2 callback that opens an
     * order.
     */
    private static final Pattern NEW_ORDER = Pattern.compile("\\[game] callback 32 \\{type=2, orderID=(\\w+)");

    @Test
    public void purchaseEndsUnpaidAndTheGameGetsTheFailure() throws Exception {
        GameRun.start();
        String printed = purchase("coins_100");
        Matcher m = NEW_ORDER.matcher(printed);
        assertTrue(printed, m.find());
        // The failure must carry the same order id the new-order line gave.
        assertTrue(printed, printed.contains("[game] callback 32 {errorCode=1, type=4, orderID=" + m.group(1) + ", errorMsg=not paid}"));
        // These events arrive on their own schedule, so the test waits for pay_fail before
        // asserting.
        Online.until(() -> NdsHandler.EVENTS.stream().anyMatch(e -> e.contains("\"pay_fail\"")));
        assertTrue(NdsHandler.EVENTS.toString(), NdsHandler.EVENTS.stream().anyMatch(e -> e.contains("\"pay_fail\"")));
        assertTrue(NdsHandler.EVENTS.toString(), NdsHandler.EVENTS.stream().anyMatch(
                e -> e.contains("\"in_app_purchase\"") && e.contains("\"result\":\"failed\"")));
        // An unknown product also ends the purchase, with the error "product not found".
        printed = purchase("no_such_product");
        assertTrue(printed, printed.contains("errorMsg=product not found}"));
    }

    @Test
    @Config(shadows = PaidBilling.class)
    public void paidPurchaseIsVerifiedByThePayServerAndReachesTheGame() throws Exception {
        GameRun.start();
        String printed = purchase("coins_500");
        Matcher m = NEW_ORDER.matcher(printed);
        assertTrue(printed, m.find());
        // Group 2 takes the brace-enclosed payload that the paid callback carries in errorMsg.
        Matcher done = Pattern.compile("\\[game] callback 32 \\{type=3, orderID=(\\w+), errorMsg=(\\{.*})}").matcher(printed);
        assertTrue(printed, done.find());
        assertEquals(m.group(1), done.group(1));
        assertTrue(printed, done.group(2).contains("\"productId\":\"coins_500\""));
    }

    /** The game's purchase, until the game hears its end; what was printed meanwhile. */
    private static String purchase(String productId) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Autoflush and UTF-8 make everything printed readable from the buffer; finally restores
        // System.out even if pay or the wait throws.
        System.setOut(new PrintStream(seen, true, "UTF-8"));
        try {
            PayManagerTemplate.getInstance().pay(productId);
            // (?s) lets the dot cross line breaks, so the whole buffer is searched for type=3
            // (paid) or type=4 (failed).
            Online.until(() -> seen.toString().matches("(?s).*type=[34],.*"));
        } finally {
            System.setOut(out);
        }
        return seen.toString("UTF-8");
    }
}
