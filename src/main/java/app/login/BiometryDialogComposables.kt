/*
 * Supplies ready-made composable lambdas for a biometry dialog's title, description and button
 * slots, each showing one localized string through StyledText. The RowScope receiver lets the
 * button lambdas be passed straight in as button content.
 */
package app.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zalbetia.mobile.vf.R

object BiometryDialogComposables {
    val yesButtonContent: @Composable RowScope.() -> Unit = {
        StyledText(stringResource(R.string.yes))
    }

    val noButtonContent: @Composable RowScope.() -> Unit = {
        StyledText(stringResource(R.string.no))
    }

    /**
     * The fingerprint string is passed as a format argument, so the title resource needs a
     * placeholder for it.
     */
    val enableBiometryTitleContent: @Composable () -> Unit = {
        StyledText(
            stringResource(R.string.enable_biometry_title, stringResource(R.string.fingerprint))
        )
    }

    val enableBiometryDescriptionContent: @Composable () -> Unit = {
        StyledText(
            stringResource(
                R.string.enable_biometry_description,
                stringResource(R.string.fingerprint),
                stringResource(R.string.app_name)
            )
        )
    }

    /**
     * Only delete and cancel are tinted with the theme's primary color; yes and no keep
     * StyledText's default color.
     */
    val deleteButtonContent: @Composable RowScope.() -> Unit = {
        StyledText(stringResource(R.string.delete), color = MaterialTheme.colors.primary)
    }

    val cancelButtonContent: @Composable RowScope.() -> Unit = {
        StyledText(stringResource(R.string.cancel), color = MaterialTheme.colors.primary)
    }

    val unlabeledButtonContent: @Composable RowScope.() -> Unit = {}
}
