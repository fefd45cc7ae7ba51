/*
 * Tests for the APM's crash reporting. Apm.init is called before each test with a listener that
 * records each reported event and reads each reported log file into text. The Java crash handler's
 * default handler is replaced, so a crash it passes on is captured and does not reach the real
 * handler. The Java test calls the handler directly and checks the FileEvent fields, the log's
 * sections, that the file is deleted after upload, and the hand-on. The native test polls for a
 * report that arrives later, and the last test writes log entries itself.
 */
package apm;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.common.apm.Apm;
import com.common.apm.bean.EventBean;
import com.common.apm.bean.FileEvent;
import com.common.apm.interfaces.EventDataReportInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import event.EventType2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The APM's Java crash handler and the native crash path write their log file and report it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApmCrashTest {
    /**
     * Static lists that every test shares, so setUp empties them; copy-on-write lists are used
     * because the native test reads them while it waits for a report made elsewhere.
     */
    private static final List<EventBean> events = new CopyOnWriteArrayList<>();
    private static final List<String> logs = new CopyOnWriteArrayList<>();
    /**
     * Set by the replacement default handler installed in setUp; the Java test expects the very
     * throwable it raised.
     */
    private Throwable handedOn;

    @Before
    public void setUp() {
        events.clear();
        logs.clear();
        // Re-initialised before each test, so the listener below always writes into the lists that
        // were just cleared.
        Apm.init(RuntimeEnvironment.getApplication(), option -> option
                .setEventDataReportListener(new EventDataReportInterface() {
                    @Override
                    public void eventDataReport(EventBean eventBean, boolean isSync) {
                        events.add(eventBean);
                    }

                    @Override
                    public boolean eventLogReport(String path, String fileName) {
                        // Returns true only when the log could be read into the list; any read
                        // error returns false.
                        try {
                            logs.add(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
                        } catch (Exception e) {
                            return false;
                        }
                        return true;
                    }

                    @Override
                    public void newEventDataReport(String event, HashMap<String, Object> data) {
                    }
                }));
        // Without this, the handler would pass the crash to the platform's own handler once it
        // finished; here it only records the throwable.
        JavaCrashHandler.instance.defaultHandler = (t, e) -> handedOn = e;
    }

    @Test
    public void javaCrashWritesItsLogReportsItAndHandsOn() {
        IllegalStateException crash = new IllegalStateException("boom", new RuntimeException("root cause"));
        // Called directly on the test thread, so the report is made before the next line runs and
        // needs no waiting.
        JavaCrashHandler.instance.uncaughtException(Thread.currentThread(), crash);

        assertEquals(1, events.size());
        FileEvent event = (FileEvent) events.get(0);
        assertSame(EventType2.CRASH_JAVA, event.eventType);
        // Crash type 0 is what the Java path sets, as opposed to the native one.
        assertEquals(0, event.getCrashType());
        // The stack text includes the cause chain, since "root cause" exists only on the wrapped
        // exception.
        assertTrue(event.getCrashStack().contains("root cause"));
        // For a thread named main with id 1, the field must end in "#main(1)".
        assertTrue("names the crashed thread", ((String) event.uploadFields.get("error_process_thread"))
                .endsWith("#" + Thread.currentThread().getName() + "(" + Thread.currentThread().getId() + ")"));
        // The log lives in an APM folder and is named after the event's messageId, for example
        // "<id>_javacrash.log".
        assertTrue(event.filePath.contains(File.separator + "APM" + File.separator + event.messageId + "_javacrash.log"));
        assertTrue(logs.get(0).contains("<otherThread>\n"));
        assertTrue(logs.get(0).contains("</logcat>\n\n"));
        // The listener returned true after reading the file, and by the time the handler returns
        // the file is gone.
        assertFalse("uploaded log is deleted", new File(event.filePath).exists());
        assertSame(crash, handedOn);
    }

    @Test
    public void nativeCrashFromTheLibraryIsReported() throws Exception {
        Apm.nativeTestCrash();
        // Waits at most 50 × 20 ms = 1 s and stops as soon as a report arrives; if none comes,
        // get(0) below throws and fails the test.
        for (int i = 0; i < 50 && events.isEmpty(); i++) {
            Thread.sleep(20);
        }
        FileEvent event = (FileEvent) events.get(0);
        assertSame(EventType2.CRASH_NATIVE, event.eventType);
        assertTrue(event.getCrashStack().startsWith("signal SIGSEGV"));
    }

    @Test
    public void logEntriesAreTaggedAndAppended() throws Exception {
        // init's re-upload of earlier logs runs on its own thread and deletes what it reports
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Joining that thread first keeps it from deleting the log file this test is about to
            // write and read.
            if (t.getName().equals("apm_upload_fail")) {
                t.join();
            }
        }
        FileEvent event = new FileEvent(EventType2.ANR);
        // Each entry is written as "<tag>\n", then the content, then "</tag>\n\n"; the content
        // gets no newline of its own, and an empty content leaves just the two tag lines.
        event.writeLogEntry(RuntimeEnvironment.getApplication(), "first", "a");
        event.writeLogEntry(RuntimeEnvironment.getApplication(), "second", "");
        // Closed before reading so everything written is on disk.
        event.logFile.close();
        String text = new String(Files.readAllBytes(new File(event.filePath).toPath()), StandardCharsets.UTF_8);
        assertEquals("<first>\na</first>\n\n<second>\n</second>\n\n", text);
        // Building a FileEvent from an existing log path gives back the messageId the log was
        // created with.
        assertEquals(event.messageId, new FileEvent(EventType2.ANR, event.filePath).messageId);
    }
}
