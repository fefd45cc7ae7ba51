/*
 * Robolectric runner that starts the stand-in server before the app is created, and shares the
 * server's classes between the runner and the test so that both see one server.
 */
package stub.server;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class StubRunner extends RobolectricTestRunner {
    public StubRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // the start command prints the requests from the app's creation on; tests stay quiet
        StubServer.start().setPrintRequests(testClass.getName().equals("stub.host.GameHost"));
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(org.junit.runners.model.FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stub.server")
                // the package rule is not part of a sandbox's identity; this class rule is, so these
                // tests never share a sandbox (with its own copy of the server) made for other tests
                .doNotAcquireClass("stub.server.StubServer")
                .build();
    }
}
