/*
 * Receiver for a named event with an optional payload.
 */
package com.nordebex.react

interface EventSink {
  fun emit(name: String, body: Any?)
}
