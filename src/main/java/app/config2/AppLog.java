/*
 * Holds a set of static string fields, each produced by ByteStringDecoder.decode when the class is
 * first initialized, and two static logging helpers. Both helpers forward to the shared LogHelper
 * instance only while the private logEnabled flag is true, so callers can log without checking the
 * flag themselves.
 */
package app.config2;

import com.common.common.utils.LogHelper;

import codec.ByteStringDecoder;

public class AppLog {
    /**
     * Each field is computed once, in declaration order, during class initialization; the public
     * ones are not final, so other code can reassign them.
     */
    public static String firstText = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    public static String secondText = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    public static String thirdText = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    public static String fourthText = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    public static String fifthText = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    public static String sixthText = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    public static String seventhText = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    public static String eighthText = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    public static String ninthText = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    public static String tenthText = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private static String extraText = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    public static String ONLINE_CONFIG = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    // Logging stays off unless this flag is set.
    private static boolean logEnabled = false;

    /**
     * When the flag is false the message is dropped without calling LogHelper.getInstance() at
     * all.
     */
    public static void logDebug(String message) {
        if (logEnabled) {
            LogHelper.getInstance().debug(message);
        }
    }

    /**
     * Same gating as logDebug, but forwards at warn level.
     */
    public static void logWarn(String message) {
        if (logEnabled) {
            LogHelper.getInstance().warn(message);
        }
    }
}
