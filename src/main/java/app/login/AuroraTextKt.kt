/*
 * Turns a Label into display text and draws text in a theme typography preset. A constant label
 * yields its stored value. Inside composition, a resource label first tries a translation flow
 * from the resolver in defaultResolverLocal and otherwise reads the string resource. The
 * Context-based resolveString reads the resource directly and never consults that resolver.
 * StyledText hands its arguments to Material Text and takes its base style from
 * resolveTypographyStyle, which reads the preset from LocalThemeConfig.
 */
package app.login

import android.content.Context
import app.auth.ConstantLocalizableString
import app.auth.Label
import app.auth.SearchSuggestions
import app.auth.StringResource
import app.theme.LocalThemeConfig
import app.theme.toTextStyle
import app.util.resourceKey
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.nordebex.views.TypographyStyle

/** Resolver for string overrides; null unless one is provided. */
val defaultResolverLocal = staticCompositionLocalOf<SearchSuggestions?> { null }

/**
 * Composable variant of resolveString that automatically collects the flow
 * inside a Composable context.
 */
@Composable
fun Label.resolveStringComposable(): String {
    // The when has no else branch, so as an expression it compiles only while it covers every
    // Label subtype; a new subtype must be added here and in resolveString.
    return when (this) {
        is ConstantLocalizableString -> value
        is StringResource -> {
            val context = LocalContext.current
            val key = resourceKey(context, resId)
            // Defaults to null, so without a provider the safe-call chain below short-circuits and
            // the resource string is used.
            val resolver = defaultResolverLocal.current
            // The collected state starts at null, so the first frames show the resource string and
            // switch to the translation once the flow emits. Collection pauses while the lifecycle
            // is below STARTED, the default minimum state.
            val resolved = resolver?.observeStaticTranslation(key)
                ?.collectAsStateWithLifecycle(initialValue = null)
                ?.value
            // A null from either a missing resolver or the flow falls back to the packaged
            // resource.
            resolved ?: stringResource(resId)
        }
    }
}

/**
 * Maps a typography preset to its text style from the theme's
 * [LocalThemeConfig], falling back to [LocalTextStyle].
 */
@Composable
private fun resolveTypographyStyle(typography: TypographyStyle?): TextStyle {
    val config = LocalThemeConfig.current
    // A null preset maps to null here, which routes to the fallback on the return line.
    val typographyConfig = when (typography) {
        TypographyStyle.DisplayL -> config.typography.displayL
        TypographyStyle.DisplayM -> config.typography.displayM
        TypographyStyle.DisplayS -> config.typography.displayS
        TypographyStyle.HeaderL -> config.typography.headerL
        TypographyStyle.HeaderM -> config.typography.headerM
        TypographyStyle.HeaderS -> config.typography.headerS
        TypographyStyle.HeaderXL -> config.typography.headerXL
        TypographyStyle.HeaderXS -> config.typography.headerXS
        TypographyStyle.BodyL -> config.typography.bodyL
        TypographyStyle.BodyM -> config.typography.bodyM
        TypographyStyle.BodyS -> config.typography.bodyS
        TypographyStyle.ActionM -> config.typography.actionM
        TypographyStyle.NavL -> config.typography.navL
        TypographyStyle.NavM -> config.typography.navM
        TypographyStyle.Tab -> config.typography.tab
        TypographyStyle.BulletM -> config.typography.bulletM
        TypographyStyle.LabelActive -> config.typography.labelActive
        TypographyStyle.LabelInactive -> config.typography.labelInactive
        TypographyStyle.CaptionM -> config.typography.captionM
        null -> null
    }
    // For example, typography = null yields the ambient LocalTextStyle, so the text inherits
    // whatever style encloses it.
    return typographyConfig?.toTextStyle() ?: LocalTextStyle.current
}

/**
 * Resolves a [Label] to a display string without requiring a Composable.
 * Suitable for use inside [remember] blocks or plain functions.
 */
fun Label.resolveString(context: Context): String = when (this) {
    is ConstantLocalizableString -> value
    is StringResource -> context.getString(resId)
}

/**
 * Defaults to the BodyM preset. Explicit arguments such as color or fontSize, when not Unspecified
 * or null, take precedence inside Text over the matching fields of the resolved style.
 */
@Composable
fun StyledText(
    text: String,
    modifier: Modifier = Modifier,
    typography: TypographyStyle? = TypographyStyle.BodyM,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    onTextLayout: (TextLayoutResult) -> Unit = {},
) {
    // The style is looked up on each composition, so a change to LocalThemeConfig restyles the
    // text.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontStyle = fontStyle,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
        letterSpacing = letterSpacing,
        textDecoration = textDecoration,
        textAlign = textAlign,
        lineHeight = lineHeight,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        onTextLayout = onTextLayout,
        style = resolveTypographyStyle(typography),
    )
}
