/*
 * SettingKey exposes one string value, so other implementations can supply keys. DefaultSettingKey
 * holds the built-in keys, each value equal to its constant name with a lowercase first letter.
 */
package com.nordebex.core

interface SettingKey {
    val value: String

    enum class DefaultSettingKey(override val value: String) : SettingKey {
        PlatformNativeDebugSetting("platformNativeDebugSetting"),
        PlatformNativeEnabled("platformNativeEnabled"),
        LastUserDirectory("lastUserDirectory"),
        ExpressLookupIdentifierUserInput("expressLookupIdentifierUserInput"),
        TermsOfUseAgreed("termsOfUseAgreed")
    }
}
