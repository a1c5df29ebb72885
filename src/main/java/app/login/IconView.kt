/*
 * Draws an icon from either a vector resource or a drawable looked up by name at runtime. drawIcon
 * hands the painter chosen by iconPainter to Material Icon. By default it tints with the current
 * content color at the current content alpha.
 */
package app.login

import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import app.logging.AppLogger
import util.drawableResourceId
import com.zalbetia.mobile.vf.R
import app.auth.AlchemyId
import app.auth.IconSource
import app.auth.VectorIconSource

@Composable
fun drawIcon(
    icon: IconSource,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current)
) {
    Icon(
        painter = iconPainter(icon),
        contentDescription = contentDescription,
        modifier = modifier,
        tint = tint,
    )
}

@Composable
private fun iconPainter(icon: IconSource) = painterResource(
    when (icon) {
        is VectorIconSource -> icon.resId
        is AlchemyId -> {
            val context = LocalContext.current
            val drawableId = drawableResourceId(context, icon.value)

            // A lookup result of 0 counts as not found. It is logged as a warning, and the fixed
            // logo drawable is used instead, so painterResource is never given 0.
            if (drawableId == 0) {
                AppLogger.logWarning("Tried to render drawable with ID 0: ${icon.value}")
                //Default
                R.drawable.alchemy_alchemylogo
            } else {
                drawableId
            }
        }
    }
)
