package app.util

import android.content.SharedPreferences

/**
 * Stored by constant name; parse turns the stored name, or "" when the key is missing, into a
 * constant.
 */
internal class EnumPreference<T : Enum<T>>(sharedPreferences: SharedPreferences, key: String, private val parse: (String) -> T) : SharedPreferenceProperty<T>(sharedPreferences, key) {
  override fun readValue(preferences: SharedPreferences, key: String): T = parse(preferences.getString(key, null).orEmpty())
  override fun writeValue(editor: SharedPreferences.Editor, key: String, value: T): SharedPreferences.Editor = editor.putString(key, value.name)
}
