/*
 * Tests RNMobileMailerModule.mail, which turns a React options map into a mailto SENDTO intent and
 * starts it through a chooser from the current activity. When an installed activity handles mailto
 * SENDTO, the chooser wraps an intent with subject, recipients and body, and the callback gets no
 * value. When none does, the callback gets not_available and nothing starts.
 */
package com.zalbetia

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RNMobileMailerModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = ReactApplicationContext(app)
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * A subject, a single recipient and a body, in the shape the React side passes them.
     */
    private val options = JavaOnlyMap.of(
        "subject", "Report", "recipients", JavaOnlyArray.of("a@corp.example"),
        "body", "See attached",
    )

    @Test
    fun composesTheEmailInTheMailApp() {
        val mailApp = ComponentName("org.mail.example", "org.mail.example.Compose")
        shadowOf(app.packageManager).addActivityIfNotPresent(mailApp)
        // Registers a mail activity that answers SENDTO with the default category and the mailto
        // scheme; without it the module reports not_available, as the second test shows.
        shadowOf(app.packageManager).addIntentFilterForActivity(mailApp, IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })
        // The chooser starts from the resumed activity, so the activity must be current before
        // mail is called.
        context.onHostResume(activity)
        var answer: Any? = null

        // The callback receives an argument list; its first element is the answer, and it stays
        // absent on success.
        RNMobileMailerModule(context).mail(options) { answer = it.firstOrNull() }

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The data is a bare mailto: with no address, because the recipients go in EXTRA_EMAIL.
        assertEquals("mailto:", mail.dataString)
        assertEquals("Report", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertArrayEquals(arrayOf("a@corp.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("See attached", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString())
        assertNull(answer)
    }

    @Test
    fun reportsWhenNoMailAppCanTakeIt() {
        context.onHostResume(activity)
        var answer: Any? = null
        RNMobileMailerModule(context).mail(options) { answer = it.firstOrNull() }
        // With no handler registered, the callback gets not_available and no chooser is started.
        assertEquals("not_available", answer)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
