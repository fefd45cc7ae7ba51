/*
 * Checks that game callbacks reach the running game. printedWhile starts the game, sends
 * System.out into a buffer, makes the calls and lets the game's looper run what they queued. The
 * game prints each callback it receives as "[game] callback <id> <data>", and the tests look for
 * those lines.
 */
package app.callback;

import static org.junit.Assert.assertTrue;

import com.common.game.FreshUserApp;
import com.common.game.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import stub.server.StubRunner;

/** A callback reaches the running game through the engine's thread. */
@RunWith(StubRunner.class)
@Config(application = FreshUserApp.class)
public class GameCallbackTest {

    @Test
    public void callbacksReachTheGame() throws Exception {
        String printed = printedWhile(() -> {
            // Callback 106 carries the string given here as value=cfg.
            GameCallbackHelper.getInstance().onUatt("cfg");
            // A payment message arrives as callback 23, with the order id placed in a map.
            new PaymentCallbackDispatcher().handleMessage("order-1");
        });
        assertTrue(printed, printed.contains("[game] callback 106 ") && printed.contains("value=cfg"));
        assertTrue(printed, printed.contains("[game] callback 23 {orderId=order-1}"));
    }

    @Test
    public void adValueCallbackCarriesTheGameParameters() throws Exception {
        String printed = printedWhile(() -> {
            HashMap<String, Object> gameParam = new HashMap<>();
            gameParam.put("mode_level", 3);
            // Callback 68 passes the gameParam map through as it is given.
            GameCallbackHelper.getInstance().onAdValue("INTERSTITAL", 0.001, gameParam);
        });
        assertTrue(printed, printed.contains("[game] callback 68 ") && printed.contains("gameParam={mode_level=3}"));
    }

    /** What the host prints while the calls run in the started game and its main looper idles. */
    private static String printedWhile(Runnable calls) throws Exception {
        // The game is started before the output is redirected; anything it prints at start is not
        // captured.
        GameRun.start();
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // The captured text is written and later read back as UTF-8, so the assertions compare it
        // without any change of encoding.
        System.setOut(new PrintStream(seen, true, "UTF-8"));
        try {
            calls.run();
            // The calls only queue their callbacks; idling the game's looper runs them, which
            // produces the printing.
            GameRun.idle(0);
        } finally {
            // Restored in finally, so a failing call does not leave System.out redirected for
            // later tests.
            System.setOut(out);
        }
        return seen.toString("UTF-8");
    }
}
