/*
 * Renders composable content in the language observed from the provider: it copies the current
 * configuration with that locale, builds a matching context, and supplies both, plus the provider
 * itself, to all descendants.
 */
package app.login2

import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import app.auth.CipherKeyProvider
import app.auth.Language
import app.login.defaultResolverLocal
import java.util.Locale

@Composable
fun LocalizedContent(locale: CipherKeyProvider, content: @Composable () -> Unit, ) {
    val currentConfiguration = LocalConfiguration.current
    val currentContext = LocalContext.current
    val currentLocale by locale.observeLanguage().asState()
    val configuration = withLocale(currentConfiguration, currentLocale.toJavaLocale())
    val context: Context = currentContext.createConfigurationContext(configuration)

    CompositionLocalProvider(
        LocalConfiguration provides configuration,
        LocalContext provides context,
        defaultResolverLocal provides locale
    ) {
        content()
    }
}

/**
 * Copies the configuration so the ambient one read from LocalConfiguration is never changed in
 * place.
 */
private fun withLocale(configuration: Configuration, locale: Locale?) =
    Configuration(configuration).also {
        it.setLocale(locale)
    }

/**
 * A null language, tag or locale tag all give a null Locale.
 */
private fun Language?.toJavaLocale(): Locale? = this?.tag?.localeTag?.let(Locale::forLanguageTag)
