/*
 * Exercises PayServiceImpl and VerifyOrderRetry against StubServer, recording every callback in
 * one shared list. Each entry is "ok" or "failed" followed by its code. Requests are counted from
 * the server's log by path. The main looper clock is moved by hand, so the tests can check that
 * nothing more is sent just before a 6 s retry delay ends and that one more request arrives after
 * it. The stub.pay.down property makes the server answer with a network error, and the After
 * method clears it so the next test sees the server up.
 */
package com.common.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.common.game.FreshUserApp;
import com.common.game.GameRun;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.pay.PayServiceImpl;
import sdk.bridge.Online;
import stub.server.StubRunner;
import stub.server.StubServer;

/** What the pay requests hand their caller for the server's answers, and the order verification's retry. */
@RunWith(StubRunner.class)
@Config(application = FreshUserApp.class)
public class PayServerTest {
    private static final String BASE = "https://pay.gameserver.example:8609";
    private static final String VERIFY = "/PayServer/order/verifyOrder";
    /**
     * A thread-safe list, since callbacks fill it while the wait loops poll it.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @After
    public void serverUp() {
        System.clearProperty("stub.pay.down");
    }

    @Test
    public void theCallerGetsTheServersAnswerAndAnUnverifiedOrderIsNotRetried() throws Exception {
        PayServiceImpl pay = new PayServiceImpl();
        // Only the trailing callback matters here; its answer, code 0, becomes the first entry of
        // results.
        pay.createOrder("coins_100", "Coins", "100 coins", "coins_100", 1, "", "", 0.99f, "A1", "", 0, recorder());
        await(1);
        // Counted after the create call, so only the verification request is measured below.
        int before = requests(VERIFY);
        // GPA.1 was never bought (billing answers unpaid), so the server verifies no purchase of A1
        pay.verifyOrder("coins_100", "com.wordpuzzle.chengyu", "GPA.1", "", 0, "", 0, "A1", verifier());
        await(2);
        // A full 6 s would let any scheduled retry fire; the count check below then shows that
        // none was sent for an unverified order.
        clock(6000);
        // The order is fixed: the create answer comes first, then the verify failure with the
        // server's 1001 code.
        assertEquals(List.of("ok 0", "failed 1001"), results);
        assertEquals(before + 1, requests(VERIFY));
    }

    @Test
    public void verificationRetriesEvery6sOnANetworkErrorThenGivesUp() throws Exception {
        // From here every request fails with a network error until the After method clears the
        // property.
        System.setProperty("stub.pay.down", "true");
        int before = requests(VERIFY);
        new PayServiceImpl().verifyOrder("coins_100", "com.wordpuzzle.chengyu", "GPA.3", "", 0, "", 0, "C1", verifier());
        // online: 10 tries given, retried while more than 7 are left
        for (int sent = 1; sent <= 4; sent++) {
            // Returns once the given number of verify requests has reached the server and the
            // reply has been handled on the main looper.
            awaitRequests(before + sent);
            // Just short of the 6 s delay; the real sleep after it leaves time for a request sent
            // on another thread before the count is checked.
            clock(5900);
            Thread.sleep(300);
            assertEquals(before + sent, requests(VERIFY));
            // The last 100 ms completes the 6 s and fires the next try.
            clock(100);
        }
        // Counting down from 10, the sends made with 10, 9 and 8 tries left are retried and the
        // one made with 7 is not, giving the four requests of the loop before the failure reaches
        // the callback.
        await(1);
        assertEquals(List.of("failed -1"), results);
        // Online, the network error shows no toast; the offline test below expects one.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineVerificationToastsAndRetriesUntilItsTriesAreUsed() throws Exception {
        GameRun.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to code that checks connectivity.
        shadowOf(cm).setActiveNetworkInfo(null);
        System.setProperty("stub.pay.down", "true");
        int before = requests(VERIFY);
        HashMap<String, Object> order = new HashMap<>();
        order.put("orderNo", "D1");
        // Called directly with 2 as the tries argument; the loop below expects three requests in
        // all before the failure reaches the callback.
        VerifyOrderRetry.getInstance().postWithRetry(order, BASE, VERIFY, new TypeToken<PayVerifyOrderNoResponse>() {}.getType(), 2, verifier());
        for (int sent = 1; sent <= 3; sent++) {
            awaitRequests(before + sent);
            Online.idle();
            // Each offline failure shows the pay network-error string as a toast.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.base_pay_network_error), ShadowToast.getTextOfLatestToast());
            clock(6000);
        }
        await(1);
        assertEquals(List.of("failed -1"), results);
        // Checked after the failure arrived, so no extra try may have been sent.
        assertEquals(before + 3, requests(VERIFY));
    }

    /**
     * Records a create result as "ok" with the result's code and a failure as "failed" with its
     * code string, giving entries such as "ok 0" or "failed 1001".
     */
    private PayResultCallback<NetResultBean> recorder() {
        return new PayResultCallback<NetResultBean>() {
            @Override
            public void onSuccess(NetResultBean result) {
                results.add("ok " + result.getCode());
            }

            @Override
            public void onFailed(String code, String msg) {
                results.add("failed " + code);
            }
        };
    }

    /**
     * Records verification results the same way through VerifyCallback's onResult and onMessage.
     */
    private VerifyCallback<PayVerifyOrderNoResponse> verifier() {
        return new VerifyCallback<PayVerifyOrderNoResponse>() {
            @Override
            public void onResult(PayVerifyOrderNoResponse result) {
                results.add("ok " + result.getCode());
            }

            @Override
            public void onMessage(String code, String msg) {
                results.add("failed " + code);
            }
        };
    }

    private void await(int n) throws InterruptedException {
        // Blocks until at least n callbacks have been recorded in results.
        Online.until(() -> results.size() >= n);
    }

    private void awaitRequests(int n) throws InterruptedException {
        // Waits up to five times while fewer than n verify requests have been logged.
        for (int i = 0; i < 5 && requests(VERIFY) < n; i++) {
            Online.until(() -> requests(VERIFY) >= n);
        }
        // the reply (a network error) is handled on the main looper: then a retry waits its 6 s, or the caller has the answer
        Online.until(() -> ReflectionHelpers.<Handler>getField(VerifyOrderRetry.getInstance(), "retryHandler").hasMessages(2748)
                || !results.isEmpty());
    }

    private static int requests(String path) {
        // Counts the logged requests whose path equals the given one.
        return (int) StubServer.start().received.stream().filter(r -> r.path.equals(path)).count();
    }

    private static void clock(long ms) {
        // Only moves the main looper clock, running the tasks that fall due, with no final drain
        // as GameRun.idle does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
