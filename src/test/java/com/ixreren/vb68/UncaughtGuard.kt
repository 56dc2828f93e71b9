/*
 * Registered as a JUnit run listener, it installs a process-wide uncaught-exception handler once,
 * before any test runs.
 */
package com.ixreren.vb68

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

// Firebase Sessions' service binding fails in the background under Robolectric, and Crashlytics' handler would
// then System.exit the test JVM: a default handler set before any app starts only prints the error.
class UncaughtGuard : RunListener() {
    /**
     * Replaces any earlier default handler. Errors are printed with the thread's name and the run
     * continues.
     */
    override fun testRunStarted(description: Description?) =
        Thread.setDefaultUncaughtExceptionHandler { t, e -> System.err.println("Uncaught in ${t.name}: $e") }
}
