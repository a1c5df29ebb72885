/*
 * Holds composable lambdas for showing HTTP errors: a generic error header in HeaderM typography,
 * a plain error message, and a bold "!" badge.
 */
package app.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.zalbetia.mobile.vf.R
import com.nordebex.views.TypographyStyle

object HttpErrorContent {
  val httpErrorText: @Composable (() -> Unit) = {}

  val genericErrorText: @Composable (() -> Unit) = {
    StyledText(
      text = stringResource(R.string.generic_alert_error),
      typography = TypographyStyle.HeaderM
    )
  }

  val errorMessageText: @Composable (() -> Unit) = {
    StyledText(text = stringResource(R.string.error_message))
  }

  /**
   * The "!" is drawn in the theme's onError color, which Material pairs with error-colored
   * backgrounds.
   */
  val badgeContent: (@Composable RowScope.() -> Unit) = {
    StyledText(
      text = "!",
      typography = TypographyStyle.BodyM,
      fontWeight = FontWeight.Bold,
      color = MaterialTheme.colors.onError
    )
  }
}
