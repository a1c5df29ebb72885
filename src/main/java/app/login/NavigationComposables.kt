/*
 * Holds ready-made composable lambdas for navigation UI: labels for two text buttons, an info icon
 * for a badge, and an empty recent-apps section, alone or on a card. Each is a val, so all callers
 * share one lambda instance. The card variant reuses the plain empty-state lambda rather than
 * building its own.
 */
package app.login

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.auth.StringResource
import com.zalbetia.mobile.vf.R
import com.nordebex.views.TypographyStyle

/**
 * Navigation composables (badge, buttons, empty states).
 */
object NavigationComposables {
    /**
     * Both button labels resolve their StringResource during composition through
     * resolveStringComposable and use NavM typography.
     */
    val viewAllButtonContent: @Composable RowScope.() -> Unit = {
        StyledText(
            text = StringResource(R.string.view_all_applications).resolveStringComposable(),
            typography = TypographyStyle.NavM
        )
    }

    val reorderTabsButtonContent: @Composable RowScope.() -> Unit = {
        StyledText(
            text = StringResource(R.string.reorder_tabs).resolveStringComposable(),
            typography = TypographyStyle.NavM
        )
    }

    /**
     * The null contentDescription marks the icon as decorative, so accessibility services skip it.
     */
    val navBadgeContent: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Info,
            contentDescription = null
        )
    }

    /**
     * Passes null, an empty list, a no-op callback and an empty trailing lambda to
     * RecentAppsSection, so the section has nothing to show.
     */
    val emptyStateContent: @Composable () -> Unit = {
        RecentAppsSection(
            null,
            emptyList(),
            {},
            Modifier.padding(vertical = 16.dp).fillMaxWidth()
        ) { }
    }

    /**
     * Places the empty section on a Surface filled with the theme's onPrimary color.
     */
    val emptyStateCardContent: @Composable () -> Unit = {
        Surface(
            color = MaterialTheme.colors.onPrimary,
            content = emptyStateContent
        )
    }
}
