package app.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import app.auth.ApplicationTab
import app.auth.StringResource
import com.zalbetia.mobile.vf.R

internal object ReorderTabsComposables {
    /**
     * Both labels go through resolveStringComposable at each composition, so they follow the
     * current string resources.
     */
    val cancelButtonContent: @Composable RowScope.() -> Unit = {
        StyledText(resolveStringComposable(StringResource(R.string.cancel)))
    }

    val saveButtonContent: @Composable RowScope.() -> Unit = {
        StyledText(resolveStringComposable(StringResource(R.string.save)))
    }

    val itemRowContent: @Composable (ApplicationTab) -> Unit = { renderTabContent(it) }
}
