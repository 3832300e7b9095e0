package com.selteno.launcher;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubserver.StubServer;

/**
 * Starts the stand-in server once, before any test, so that every host the app reads through
 * System.getProperty points at it before the app's classes are loaded (surefire's listener).
 */
public class StubServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.start();
    }
}
