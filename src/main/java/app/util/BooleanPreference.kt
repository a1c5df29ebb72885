/*
 * A preference property for a Boolean: it reads one key with getBoolean and writes it with
 * putBoolean.
 */
package app.util

import android.content.SharedPreferences

/**
 * A missing key reads as defaultValue.
 */
internal class BooleanPreference(sharedPreferences: SharedPreferences, key: String, private val defaultValue: Boolean) : SharedPreferenceProperty<Boolean>(sharedPreferences, key) {
  override fun readValue(preferences: SharedPreferences, key: String): Boolean = preferences.getBoolean(key, defaultValue)
  /**
   * Returns the editor without committing it, so applying the change is left to the caller.
   */
  override fun writeValue(editor: SharedPreferences.Editor, key: String, value: Boolean): SharedPreferences.Editor = editor.putBoolean(key, value)
}
