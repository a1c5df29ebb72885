/*
 * Holds six boolean mobile configuration switches; each defaults to false except
 * isMobileHybridEnabled, which defaults to true.
 */
package app.auth

data class MobileConfigValues(
    val isMM3Enabled: Boolean = false,
    val isVoices2Enabled: Boolean = false,
    val isSSOEnabled: Boolean = false,
    val isMobileHybridEnabled: Boolean = true,
    val isExternalLinksDisabled: Boolean = false,
    val isTextSelectionEnabled: Boolean = false,
)
