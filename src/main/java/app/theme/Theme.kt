/*
 * Loads theme.json from the app assets and decodes it into a ThemeConfig. The config is exposed
 * through a composition local, and its colors and typography are converted to feed MaterialTheme
 * around the caller's content.
 */
package app.theme

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.produceState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext
import com.nordebex.theme.ThemeConfig
import androidx.compose.material.MaterialTheme
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * A static local that throws when read anywhere outside the provider set up by AppTheme.
 */
@get:JvmName("themeConfigLocal")
val LocalThemeConfig =
    staticCompositionLocalOf<ThemeConfig> { throw IllegalStateException("Theme not initialized") }

@Composable
fun AppTheme(content: @Composable () -> Unit) {

    val context = LocalContext.current

    // The theme is loaded off the main thread; nothing is shown until it is available
    val themeConfig = produceState<ThemeConfig?>(initialValue = null) {
        // Asset reading is blocking I/O, so it runs on the IO dispatcher. Decoding then resumes in
        // the producer's own context.
        val themeJson = withContext(Dispatchers.IO) {
            context.readThemeJson()
        }
        // ignoreUnknownKeys lets theme.json carry fields that ThemeConfig lacks. Malformed JSON or
        // a missing required field throws inside the producer.
        value = Json { ignoreUnknownKeys = true }.decodeFromString(ThemeConfig.serializer(), themeJson)
    }.value

    if (themeConfig != null) {
        CompositionLocalProvider(LocalThemeConfig provides themeConfig) {
            MaterialTheme(
                themeConfig.colors.toColorScheme(),
                themeConfig.typography.toTypography(),
            ) {
                content()
            }
        }
    }
}

fun Context.readThemeJson(): String {
    val input = assets.open("theme.json")
    // use closes the reader, and closing the reader also closes the asset stream, even when
    // readText throws.
    return BufferedReader(InputStreamReader(input, Charsets.UTF_8)).use { it.readText() }
}
