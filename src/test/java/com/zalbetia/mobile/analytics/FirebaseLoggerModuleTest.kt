/*
 * Checks that FirebaseLoggerModule's calls reach Crashlytics' on-disk session files. It
 * initializes Firebase afresh, calls each module method once, then polls the files that
 * Crashlytics writes in the background. The After hook removes the crash handler that Crashlytics
 * installs.
 */
package com.zalbetia.mobile.analytics

import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.google.firebase.FirebaseApp
import java.io.File
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FirebaseLoggerModuleTest {
    private val app = RuntimeEnvironment.getApplication()

    // Crashlytics installs its crash handler, which ends the process under Robolectric.
    @After
    fun restoreDefaultHandler() = Thread.setDefaultUncaughtExceptionHandler(null)

    /** Waits for Crashlytics' background writer to put [text] into the session file [name]. */
    private fun sessionFile(name: String, text: String): Boolean = (1..100).any {
        // Each try walks the whole Crashlytics folder for a file with that name whose ISO-8859-1
        // text contains the text. There are up to 100 tries, 100 ms apart, about 10 s in all.
        val found = File(app.filesDir, ".crashlytics.v3").walkTopDown()
            .any { it.name == name && it.readText(Charsets.ISO_8859_1).contains(text) }
        found || run { Thread.sleep(100); false }
    }

    @Test
    fun methodsReachTheLogger() {
        // Clears any Firebase app left by an earlier test, since initializing a second default app
        // throws.
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(app)
        val module = FirebaseLoggerModule(ReactApplicationContext(app))
        module.initialize()
        module.logLine("opened the scorecard")
        module.setContext(JavaOnlyMap.of("userHash", "u-42", "admin", true))
        module.logEvent("visit", "home")
        module.startNewSession()
        module.logError("Sync failed", "timeout")

        assertTrue(sessionFile("userlog", "opened the scorecard"))
        // Context values are stored as strings, so the boolean admin appears quoted.
        assertTrue(sessionFile("keys", "\"admin\":\"true\""))
        assertTrue(sessionFile("keys", "\"userHash\":\"u-42\""))
        // Message and detail are joined by a newline, which the file holds escaped as \n.
        assertTrue(sessionFile("event0000000000", "Sync failed\\ntimeout"))
    }
}
