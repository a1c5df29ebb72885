package app.theme

import com.zalbetia.mobile.vf.R
import com.nordebex.theme.Typographies
import com.nordebex.theme.TypographyConfig
import f0.r2_2
import f2.s_2
import t1.a0_2
import x1.f_2
import x1.g_2
import x1.l_2

private val NunitoFontFamily = f_2.a(
    g_2.b(
        R.font.nunito_regular,
        l_2.b.d()
    ),
    g_2.b(
        R.font.nunito_bold,
        l_2.b.c()
    )
)

/**
 * Unknown or misspelled weight names quietly become Regular instead of failing.
 */
private fun fontWeightFromString(weight: String): l_2 =
    when (weight) {
        "Regular" -> l_2.b.d()
        "Bold" -> l_2.b.a()
        else -> l_2.b.d()
    }

/**
 * Arguments are positional, so this order must match r2_2's parameter order exactly.
 */
fun Typographies.toTypography(): r2_2 = r2_2(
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
 * Every style uses NunitoFontFamily regardless of the config. fontSize goes through s_2.d, while
 * the other two sizes use s_2.c.
 */
fun TypographyConfig.toTextStyle(): a0_2 = a0_2(
    fontSize = s_2.d(fontSize),
    lineHeight = s_2.c(lineHeight),
    letterSpacing = s_2.c(letterSpacing),
    fontWeight = fontWeightFromString(fontWeightName),
    fontFamily = NunitoFontFamily
)
