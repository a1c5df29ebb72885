/*
 * Checks that AuroraEventDispatcher queues role and language changes while the React side has no
 * listeners. Once CrossRuntimeEventEmitterModule has listeners and pulls the queue, the queued
 * events are delivered. While listened to, events go out at once; once every listener is removed,
 * they queue again. The dispatcher is a shared singleton, so its queue outlives each test.
 */
package com.nordebex.react

import app.auth.Role
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import host.TestReactContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CrossRuntimeEventEmitterModuleTest {
    private val dispatcher = AuroraEventDispatcher.getInstance()

    @After
    fun reset() {
        // Flushing and clearing the singleton's queue keeps events from this test out of the next
        // one.
        dispatcher.flush()
        dispatcher.clearPendingEvents()
    }

    @Test
    fun eventsWaitForTheReactSideAndThenArrive() {
        val react = TestReactContext(RuntimeEnvironment.getApplication())
        val module = CrossRuntimeEventEmitterModule(react)
        dispatcher.sendRoleChange(Role("r1", "Manager"))
        // Only two events arrive below, and the role one carries r1, so this null role change
        // yields no delivered event.
        dispatcher.sendRoleChange(null)
        dispatcher.sendLanguageChange(listOf("de", "en"))

        module.addListener("onRoleChange")
        module.addListener("onLanguageChange")
        // Adding listeners alone delivers nothing; only receiveEnqueuedEvents drains the queue.
        assertEquals(emptyList<Any>(), react.events)
        module.receiveEnqueuedEvents()
        assertEquals(listOf("onRoleChange", "onLanguageChange"), react.events.map { it.first })
        // The role arrives as a map of id and name, and the languages as an array in the order
        // they were sent.
        assertEquals(mapOf("id" to "r1", "name" to "Manager"), (react.events[0].second as ReadableMap).toHashMap())
        assertEquals(listOf("de", "en"), (react.events[1].second as ReadableArray).toArrayList())

        dispatcher.sendLanguageChange(listOf("fr"))
        assertEquals("delivered at once while listened to", 3, react.events.size)

        // removeListeners counts down from the two added: after removing one, events still go out,
        // and after removing the second they queue.
        module.removeListeners(1)
        dispatcher.sendLanguageChange(listOf("it"))
        assertEquals("one listener left", 4, react.events.size)
        module.removeListeners(1)
        dispatcher.sendLanguageChange(listOf("es"))
        assertEquals("queued again once nobody listens", 4, react.events.size)
    }
}
