/*
 * Holds reusable composable lambdas for dialogs: a generic error message, next and OK button
 * labels read from string resources, and a company icon drawn with no content description.
 */
package app.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.zalbetia.mobile.vf.R

object DialogButtonContent {
  val genericErrorText: @Composable (() -> Unit) = {
    StyledText(
      text = stringResource(R.string.generic_alert_error),
    )
  }

  /**
   * The RowScope receiver lets this lambda fill a button's row content slot.
   */
  val nextButton: @Composable (RowScope.() -> Unit) = {
    StyledText(text = stringResource(R.string.next))
  }

  val okButton: (@Composable RowScope.() -> Unit) = {
    StyledText(text = stringResource(R.string.ok))
  }

  val companyIcon: @Composable (() -> Unit) = {
    Icon(painter = painterResource(R.drawable.ic_company), contentDescription = null)
  }
}
