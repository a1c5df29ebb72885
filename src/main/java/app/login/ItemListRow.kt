package app.login

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda

/**
 * ItemListContent's row as the Compose runtime calls a composable lambda: with the composer and its
 * change flags after the arguments.
 */
private val itemListRowContent: @Composable (ItemListContent, LazyItemScope, Int) -> Unit =
    { content, scope, index -> content(scope, index) }

internal fun itemListRow(content: ItemListContent, scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
    (itemListRowContent as ComposableLambda).invoke(content, scope, index, composer, changed)
}
