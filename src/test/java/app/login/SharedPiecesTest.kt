/*
 * Composes ScaffoldScreen, ErrorView and a TestTaggedButton inside AppTheme, with a string
 * resolver provided that overrides a single resource. It checks that bundled strings still show,
 * that the retry label shows the override's text, and that a tap on the tagged button runs its
 * callback exactly once.
 */
package app.login

import androidx.compose.runtime.CompositionLocalProvider
import app.auth.SearchSuggestions
import app.auth.StringResource
import app.theme.AppTheme
import com.zalbetia.mobile.vf.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedPiecesTest {

    @Test
    fun scaffoldErrorViewAndTaggedButtonShowTheirLabelsAndTakeTaps() {
        // Bumped by the button's callback; a single click must leave it at 1.
        var retries = 0
        // Overrides are looked up by the resource's name; a null answer keeps the bundled text.
        val overrides = object : SearchSuggestions {
            // Every other key gets null, so "try again" replaces only the retry label.
            override fun observeStaticTranslation(previewStyle: String): Flow<String?> =
                flowOf(if (previewStyle == "error_action_retry") "try again" else null)
        }
        val host = ComposeHost {
            AppTheme {
                // resolveStringComposable below reads its overrides from this provider.
                CompositionLocalProvider(defaultResolverLocal provides overrides) {
                    ScaffoldScreen(title = StringResource(R.string.pin_incorrect)) {
                        ErrorView(
                            R.drawable.alchemy_connectionerroricon,
                            R.string.internet_unavailable_title,
                            R.string.internet_unavailable_description,
                        ) {
                            TestTaggedButton(
                                StringResource(R.string.error_action_retry).resolveStringComposable(),
                                "button:retry",
                            ) { retries++ }
                        }
                    }
                }
            }
        }
        // Waiting for the override's text makes sure the flow has emitted before the texts are
        // read.
        host.waitUntil { "try again" in host.texts() }
        val texts = host.texts()
        // The failure message lists what was on screen.
        assertTrue(texts.toString(), texts.containsAll(listOf("Incorrect PIN", "No internet connection", "Check your connection and try again.")))
        // Finds the button by its test tag, not by its label.
        host.click("button:retry")
        assertEquals(1, retries)
    }
}
