/*
 * Getters for a React Native ReadableMap that return null for a missing key instead of calling the
 * typed getter.
 */
package app.bridge

import com.facebook.react.bridge.ReadableMap

fun ReadableMap.getBooleanOrNull(name: String): Boolean? = if (hasKey(name)) getBoolean(name) else null

fun ReadableMap.getDoubleOrNull(name: String): Double? = if (hasKey(name)) getDouble(name) else null

fun ReadableMap.getIntOrNull(name: String): Int? = if (hasKey(name)) getInt(name) else null
