package com.evdedor;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Surefire's listener: the database helpers a test's screens leave open are collected after it, so their SQLite files don't pile up over the run. */
public class ReleaseConnectionsListener extends RunListener {
    @Override
    public void testFinished(Description description) {
        System.gc();
        System.runFinalization();
    }
}
