package com.brivotor.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import gameserver.GameServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The game-server stand-in on the port of the shipped settings, and waiting for other threads. */
public final class TestSupport {
    private static GameServer server;

    public static synchronized GameServer server() throws Exception {
        if (server == null) {
            server = new GameServer(GameServer.DEFAULT_PORT, 1).start();
        }
        return server;
    }

    /** Stops the stand-in, so that the port is free or nothing answers on it. */
    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper, 50 ms a step, until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
