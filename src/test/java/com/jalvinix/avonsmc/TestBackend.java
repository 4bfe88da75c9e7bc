package com.jalvinix.avonsmc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * Starts the backend stand-in on a free port and points the app's endpoint settings at it;
 * waits on the main looper for asynchronous results.
 */
public final class TestBackend {

    private static BackendStub backend;

    public static void start() throws IOException {
        backend = new BackendStub(0, BackendStub.DEFAULT_SEED);
        System.setProperty("avonsmc.cms.endpoint", backend.endpoint());
        System.setProperty("avonsmc.login.endpoint", backend.endpoint());
    }

    public static void stop() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    private TestBackend() {
    }
}
