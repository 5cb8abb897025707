package com.valratro.aqa;

import com.parse.ParseTestHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;
import stubserver.StubServer;

/**
 * Base of the app's tests: one server stand-in per sandbox (Const reads its address once), the
 * app's own injector, and Parse's static state reset after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static: one server for every test in the sandbox.
     */
    protected static StubServer server;

    @Before
    public void startServer() {
        // Started only once: Const has read the address of the first server, so a second would
        // never be called.
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("aqa.server", server.getBaseUrl());
        }
    }

    @After
    public void resetParse() {
        // Parse keeps static state; it is reset after each test so none carries into the next.
        ParseTestHelper.reset();
    }

    /** An instance from the app's injector, as the program itself wires it. */
    protected static <T> T inject(Class<T> type) {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(type);
    }
}
