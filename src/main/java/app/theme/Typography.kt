package app.theme

import com.zalbetia.mobile.vf.R
import com.nordebex.theme.Typographies
import com.nordebex.theme.TypographyConfig
import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

private val NunitoFontFamily = FontFamily(
    Font(
        R.font.nunito_regular,
        FontWeight.Normal
    ),
    Font(
        R.font.nunito_bold,
        FontWeight.Bold
    )
)

/**
 * Unknown or misspelled weight names quietly become Regular instead of failing.
 */
private fun fontWeightFromString(weight: String): FontWeight =
    when (weight) {
        "Regular" -> FontWeight.Normal
        "Bold" -> FontWeight.Bold
        else -> FontWeight.Normal
    }

/**
 * Arguments are positional, so this order must match Typography's parameter order exactly.
 */
fun Typographies.toTypography(): Typography = Typography(
    NunitoFontFamily,
    headerM.toTextStyle(),
    headerS.toTextStyle(),
    headerXS.toTextStyle(),
    bodyS.toTextStyle(),
    bulletM.toTextStyle(),
    displayM.toTextStyle(),
    bodyL.toTextStyle(),
    bodyM.toTextStyle(),
    displayS.toTextStyle(),
    dataS.toTextStyle(),
    navM.toTextStyle(),
    headerL.toTextStyle(),
    labelMeta.toTextStyle()
)

/**
 * Every style uses NunitoFontFamily regardless of the config. fontSize is a whole number of sp,
 * while the other two sizes are fractional.
 */
fun TypographyConfig.toTextStyle(): TextStyle = TextStyle(
    fontSize = fontSize.sp,
    lineHeight = lineHeight.sp,
    letterSpacing = letterSpacing.sp,
    fontWeight = fontWeightFromString(fontWeightName),
    fontFamily = NunitoFontFamily
)
