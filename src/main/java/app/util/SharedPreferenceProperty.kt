/*
 * Base for a preference entry that exposes one SharedPreferences key as a StateDelegate value.
 * Subclasses supply only how to read and write the typed value. Reads go straight to the
 * preferences each time, and flow() re-reads whenever the key changes.
 */
package app.util

import android.content.SharedPreferences
import app.auth.FlowAsState
import app.auth.StateDelegate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

abstract class SharedPreferenceProperty<T>(
  private val sharedPrefs: SharedPreferences,
  private val key: String
) : StateDelegate<T> {

  protected abstract fun readValue(preferences: SharedPreferences, key: String): T
  protected abstract fun writeValue(editor: SharedPreferences.Editor, key: String, value: T): SharedPreferences.Editor

  override var value: T
    get() {
      return readValue(sharedPrefs, key)
    }
    set(value) = sharedPrefs.edit().also {
      writeValue(it, key, value)
    }.apply()

  override fun asFlow(): FlowAsState<T> = EntryFlowAdapter(this)

  /**
   * The onStart string is only a trigger, never a key, so the current value is emitted first. A
   * null key also passes the filter, and distinctUntilChanged drops changes that leave the value
   * the same.
   */
  fun flow() = sharedPrefs.keyFlow()
      .filter { it == null || it == key }
      .onStart { emit("Initial value") }
      .map { value }
      .distinctUntilChanged()
}
