/*
 * Lets callers pass a SettingKey instead of a raw string. The key's value string is used as the
 * preference name.
 */
package app.auth

import android.content.SharedPreferences
import app.util.booleanPreference
import app.util.stringPreference
import com.nordebex.core.SettingKey

fun SharedPreferences.observeBoolean(key: SettingKey, defaultValue: Boolean) =
    booleanPreference(key.value, defaultValue)

fun SharedPreferences.observeString(key: SettingKey) =
    stringPreference(key.value)
