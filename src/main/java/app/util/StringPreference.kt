/*
 * Nullable string preference: a missing key reads as null, and writing null through putString
 * removes the key.
 */
package app.util

import android.content.SharedPreferences

internal class StringPreference(sharedPreferences: SharedPreferences, key: String) : SharedPreferenceProperty<String?>(sharedPreferences, key) {
  override fun readValue(preferences: SharedPreferences, key: String): String? = preferences.getString(key, null)
  override fun writeValue(editor: SharedPreferences.Editor, key: String, value: String?): SharedPreferences.Editor = editor.putString(key, value)
}
