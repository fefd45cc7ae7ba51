/*
 * Stand-in for libApmCrash.so, the APM's native crash and ANR library, which cannot be had (its
 * calls are NativeReportAbility's natives; registered for every run in robolectric.properties).
 * Init makes the output folder and succeeds; a test crash writes a native-style crash log into it
 * and hands it to the Java side's crash callback, as the library's signal handler does.
 */
package stub.apm;

import com.common.apm.ability.NativeReportAbility;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

@Implements(NativeReportAbility.class)
public class ShadowNativeReportAbility {
    private static final String[] SIGNALS = {"SIGSEGV", "SIGABRT", "SIGFPE"};
    private static String outputRoot;
    /** Set once the Java side told the library that it crashed. */
    public static volatile boolean javaCrashed;

    @Implementation
    protected static int nativeInit(int sdkInt, String libraryDir, String outputRoot, boolean enableNativeCrash,
                                    boolean enableDumpOnCrash, boolean enableCrashLogging, boolean enableAnr,
                                    boolean enableAnrLogging, boolean enableSignalChaining, boolean enableSignalWatcher) {
        ShadowNativeReportAbility.outputRoot = outputRoot;
        return new File(outputRoot).mkdirs() || new File(outputRoot).isDirectory() ? 0 : -1;
    }

    @Implementation
    protected static void nativeNotifyJavaCrashed() {
        javaCrashed = true;
    }

    @Implementation
    protected static int nativeStartSignalWatcher() {
        return 0;
    }

    @Implementation
    protected static void nativeStopSignalWatcher() {
    }

    @Implementation
    protected static void nativeTestCrash(int type) {
        crash(0, type);
    }

    @Implementation
    protected static void nativeTestCrashWithType(int threadType, int signalType) {
        crash(threadType, signalType);
    }

    private static void crash(int threadType, int signalType) {
        String signal = SIGNALS[Math.max(0, Math.min(signalType, SIGNALS.length - 1))];
        boolean mainThread = threadType == 0;
        String thread = mainThread ? "main" : "apm_test_native";
        String stack = "signal " + signal + "\n#00 pc 0000000000001234  libApmCrash.so (nativeTestCrash+20)";
        File file = new File(outputRoot, UUID.randomUUID() + "_nativecrash.log");
        try (FileWriter out = new FileWriter(file)) {
            out.write("<nativeStack>\n" + stack + "\n</nativeStack>\n\n");
        } catch (IOException e) {
            return;
        }
        ReflectionHelpers.callStaticMethod(NativeReportAbility.class, "crashCallback",
                ClassParameter.from(String.class, file.getAbsolutePath()),
                ClassParameter.from(String.class, stack),
                ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, mainThread),
                ClassParameter.from(String.class, thread),
                ClassParameter.from(int.class, (int) Thread.currentThread().getId()));
    }
}
