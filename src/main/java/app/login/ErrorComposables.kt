/*
 * Holds fixed composable lambdas for login error states: an empty column body and two ErrorView
 * screens, one for missing connectivity and one generic, each picking its icon, title and message
 * by resource id.
 */
package app.login

import androidx.compose.runtime.Composable
import com.zalbetia.mobile.vf.R
import androidx.compose.foundation.layout.ColumnScope

internal object ErrorComposables {
    /**
     * Emits nothing; a no-op column body.
     */
    val scaffoldContent: @Composable ColumnScope.() -> Unit = {}

    val internetErrorContent: @Composable () -> Unit = {
        ErrorView(
            iconId = R.drawable.alchemy_connectionerroricon,
            titleId = R.string.internet_unavailable_title,
            messageId = R.string.internet_unavailable_description
        )
    }

    /**
     * Differs from internetErrorContent only in icon and strings; both use the same default
     * content.
     */
    val genericErrorContent: @Composable () -> Unit = {
        ErrorView(
            iconId = R.drawable.alchemy_erroricon,
            titleId = R.string.somethings_wrong,
            messageId = R.string.generic_error_msg
        )
    }
}
