/*
 * Checks that the IntentSender from SharedItemReceiver.createSender, fired with the component
 * picked in a share chooser, logs a single VISIT event. The event is for the share export screen,
 * labelled with the file name and the chosen package. A proxy LogWriter captures the event.
 */
package com.nordebex.util

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import app.logging.AppLogger
import app.logging.LogWriter
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SharedItemReceiverTest {
    @Test
    fun recordsTheChosenShareTarget() {
        val app = RuntimeEnvironment.getApplication()
        val events = mutableListOf<String>()
        // A dynamic proxy of LogWriter records only logEvent's first argument and returns null for
        // every call, so no real writer runs.
        val writer = Proxy.newProxyInstance(LogWriter::class.java.classLoader, arrayOf(LogWriter::class.java)) { _, method, args ->
            if (method.name == "logEvent") events += args[0].toString()
            null
        }
        AppLogger.push(app)
        // AppLogger's private writer list is replaced by reflection after push, so events reach
        // only the proxy.
        ReflectionHelpers.setStaticField(AppLogger::class.java, "allLogWriters", listOf(writer))

        val sender = SharedItemReceiver.createSender(app, "report.pdf")!!
        val chosen = Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("org.mail.example", "org.mail.example.Compose"))
        // Fires the sender the way a chooser would, with EXTRA_CHOSEN_COMPONENT set; idling the
        // main looper then lets the receiver run.
        sender.sendIntent(app, 0, chosen, null, null)
        shadowOf(Looper.getMainLooper()).idle()

        // The label holds the file name and then the chosen component's package, each in square
        // brackets.
        assertEquals(listOf("LogEvent(name=VISIT, screen=SHARE_EXPORT, label=[report.pdf] [org.mail.example])"), events)
    }
}
