/*
 * Wraps single preference keys as StateDelegate values and exposes preference changes as a flow.
 */
package app.util

import android.content.SharedPreferences
import app.auth.StateDelegate
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun SharedPreferences.stringPreference(key: String): StateDelegate<String?> =
    StringPreference(this, key)

fun SharedPreferences.booleanPreference(key: String, defaultValue: Boolean): StateDelegate<Boolean> =
    BooleanPreference(this, key, defaultValue)

fun <T : Enum<T>> SharedPreferences.enumPreference(key: String, parse: (String) -> T): StateDelegate<T> =
    EnumPreference(this, key, parse)

/**
 * Each collector registers its own listener and emits the changed key; cancelling collection
 * reaches awaitClose, which unregisters it. On newer Android versions, clear() reports a null key.
 */
fun SharedPreferences.keyFlow(): Flow<String?> = callbackFlow {
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> trySend(key) }
    this@keyFlow.registerOnSharedPreferenceChangeListener(listener)

    awaitClose { unregisterOnSharedPreferenceChangeListener(listener) }
}
