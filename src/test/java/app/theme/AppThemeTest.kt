/*
 * Checks the theme that AppTheme gives to composed content and the parsing rules behind it. The
 * first test renders AppTheme inside a ComposeHost and copies the config, the primary colour and
 * the h1 weight out of the composition into local variables. It then waits for the composition to
 * run and compares those values with the config's own. The second test checks weight names and hex
 * colours directly.
 */
package app.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import app.login.ComposeHost
import com.nordebex.theme.ThemeConfig
import com.nordebex.theme.TypographyConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppThemeTest {

    @Test
    fun appThemeProvidesTheShippedThemeJsonToTheScreens() {
        var config: ThemeConfig? = null
        var primary = Color.Unspecified
        var body = FontWeight.Normal
        val host = ComposeHost {
            AppTheme {
                config = LocalThemeConfig.current
                primary = MaterialTheme.colors.primary
                body = MaterialTheme.typography.h1.fontWeight!!
            }
        }
        // The content lambda runs on composition, not when the host is built, so the locals are
        // filled only once config is non-null.
        host.waitUntil { config != null }
        val theme = config!!
        assertEquals(theme.colors.branding.base.toColor(), primary)
        assertEquals(FontWeight.Bold, body)
        assertEquals(16, theme.spacing.M)
        // The palette the screens read names the colours of the theme's categories.
        assertEquals(theme.colors.structural.typeBody, theme.palette.text.primary)
        assertEquals(theme.colors.branding.highlight, theme.palette.brand.accent)
    }

    @Test
    fun weightsAndColoursFollowTheirRules() {
        // A bold style asks for the same weight that the bold font is registered with.
        assertEquals(FontWeight.Bold, TypographyConfig("Bold", fontSize = 16, lineHeight = 20.0, letterSpacing = 0.0).toTextStyle().fontWeight)
        // A weight name other than Bold, such as Heavy, falls back to Normal rather than failing.
        assertEquals(FontWeight.Normal, TypographyConfig("Heavy", fontSize = 16, lineHeight = 20.0, letterSpacing = 0.0).toTextStyle().fontWeight)
        assertEquals(Color(0xFF1F5FBF), "#1F5FBF".toColor())
        // Text that is not a hex colour throws IllegalArgumentException instead of giving a
        // default.
        assertThrows(IllegalArgumentException::class.java) { "blue-ish".toColor() }
    }
}
