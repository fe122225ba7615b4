package com.androidkpsg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import stubs.server.SdkServer;

/** Shared by the tests: the stand-in SDK server on kt.properties' port, and waiting on replies. */
public final class TestSupport {
    private static SdkServer server;

    private TestSupport() {
    }

    /** The one stand-in server of this JVM, on the port that kt.properties' serverUrl names. */
    public static synchronized SdkServer server() throws IOException {
        if (server == null) {
            server = SdkServer.start(8086);
        }
        return server;
    }

    /** Runs the main looper until the condition holds; replies come from background threads. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
