/*
 * Draws one row of a lazy list of AppSelection entries. The Composer-taking invoke passes this
 * object to itemListRow. drawRow shows the indexed item as an ActionCard whose click handler
 * carries onClick and that item.
 */
package app.login

import androidx.compose.runtime.Composable
import app.auth.AppSelection
import androidx.compose.runtime.Composer
import androidx.compose.foundation.lazy.LazyItemScope

internal class ItemListContent(
    private val list: List<AppSelection>,
    private val onClick: (AppSelection) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @JvmName("drawRow")
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // An index outside the list throws.
        val item = list[index]
        ActionCard(
            item.group,
            item.app,
            null,
            RecentItemClickHandler(onClick, item)
        )
    }

    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        itemListRow(this, scope, index, composer, changed)
    }
}
