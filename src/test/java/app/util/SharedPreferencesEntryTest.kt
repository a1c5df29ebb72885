/*
 * Checks the typed entry wrappers over SharedPreferences: reading with defaults, writing through
 * to the store, and a flow that begins with the current value. Both tests share the preferences
 * file named test.
 */
package app.util

import android.content.Context
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedPreferencesEntryTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE)

    @Test
    fun entriesReadDefaultsAndWriteThrough() {
        val name = prefs.stringPreference("name")
        val mode = prefs.enumPreference("mode") { s -> Thread.State.values().find { it.name == s } ?: Thread.State.NEW }
        // Nothing is stored yet, so the string entry is null and the enum parser finds no matching
        // name and returns NEW.
        assertNull(name.value)
        assertEquals(Thread.State.NEW, mode.value)
        name.value = "ann"
        mode.value = Thread.State.BLOCKED
        assertEquals("ann", prefs.getString("name", null))
        // A fresh entry on the same key reads what the first one wrote, so the value lives in the
        // preferences file, not in the wrapper.
        assertEquals(Thread.State.BLOCKED, prefs.enumPreference("mode") { Thread.State.valueOf(it) }.value)
    }

    @Test
    fun flowGivesTheCurrentValueThenEachChange() = runBlocking {
        val flag = prefs.booleanPreference("flag", true)
        val seen = mutableListOf<Boolean>()
        val job = launch { flag.asFlow().take(3).toList(seen) }
        // lets the collector start and register its listener, then deliver each change
        repeat(3) { yield() }
        flag.value = false
        repeat(3) { yield() }
        flag.value = true
        // If the three values never arrive, the collector is cancelled after 5 s and the assertion
        // then fails on a shorter list instead of hanging.
        withTimeoutOrNull(5000) { job.join() } ?: job.cancel()
        assertEquals(listOf(true, false, true), seen)
    }
}
