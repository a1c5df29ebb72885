/*
 * Process-wide singleton that sends role and language changes to an EventSink, and queues them
 * while no sink is attached. push attaches a sink and flush detaches it. Events queued before push
 * are not delivered until flushPendingEvents is called. flushPendingEvents drains the queue in
 * arrival order, and clearPendingEvents discards it.
 */
package com.nordebex.react

import com.facebook.react.bridge.Arguments
import app.auth.Role
import app.auth.StateSink
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue

class AuroraEventDispatcher private constructor() : StateSink<EventSink> {

  companion object {
    private val instance = AuroraEventDispatcher()

    @JvmStatic
    fun getInstance(): AuroraEventDispatcher = instance
  }

  enum class EventName(val value: String) {
    OnRoleChange("onRoleChange"),
    OnLanguageChange("onLanguageChange")
  }

  data class Event(val name: EventName, val body: Any?)

  private var configuration: EventSink? = null
  private val queue: BlockingQueue<Event> = LinkedBlockingQueue()

  private fun dispatch(event: Event) {
    // Reads the field once so that the null check and the emit use the same sink.
    val config = configuration
    if (config != null) {
      config.emit(event.name.value, event.body)
    } else {
      queue.add(event)
    }
  }

  override fun flush() {
    configuration = null
  }

  fun clearPendingEvents() {
    queue.clear()
  }

  override fun push(configuration: EventSink) {
    this.configuration = configuration
  }

  fun flushPendingEvents() {
    // With no sink attached, nothing is drained and queued events stay.
    val config = configuration ?: return
    val events = mutableListOf<Event>()
    queue.drainTo(events)
    events.forEach { event ->
      config.emit(event.name.value, event.body)
    }
  }

  // MARK: - Event Senders

  fun sendLanguageChange(locale: List<String>) {
    val arr = Arguments.makeNativeArray(locale)
    dispatch(Event(EventName.OnLanguageChange, arr))
  }

  fun sendRoleChange(role: Role?) {
    // A null role emits nothing and queues nothing.
    if (role == null) return
    val map = Arguments.makeNativeMap(mapOf("id" to role.id, "name" to role.name))
    dispatch(Event(EventName.OnRoleChange, map))
  }

}
