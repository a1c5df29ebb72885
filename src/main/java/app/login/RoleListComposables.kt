/*
 * Radio list item content that shows each role by its name.
 */
package app.login

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.auth.Role

internal object RoleListComposables {
    val radioItemContent: @Composable (LazyItemScope.(Role) -> Unit) = { StyledText(it.name) }
}
