/*
 * Holds reusable composable lambdas for reordering tabs: localized Cancel and Save button labels
 * and a row that renders one tab.
 */
package app.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import app.auth.ApplicationTab
import app.auth.StringResource
import com.zalbetia.mobile.vf.R

internal object ReorderTabsComposables {
    val cancelButtonContent: @Composable RowScope.() -> Unit = {
        StyledText(StringResource(R.string.cancel).resolveStringComposable())
    }

    val saveButtonContent: @Composable RowScope.() -> Unit = {
        StyledText(StringResource(R.string.save).resolveStringComposable())
    }

    /**
     * Each row passes its tab straight to renderTabContent.
     */
    val itemRowContent: @Composable (ApplicationTab) -> Unit = { renderTabContent(it) }
}
