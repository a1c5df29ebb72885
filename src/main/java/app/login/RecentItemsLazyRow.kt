/*
 * Fills a LazyRow with one item per tab, keying each by its id through RecentItemsProvider and
 * drawing each with one shared RecentItemRowContent.
 */
package app.login

import androidx.compose.foundation.lazy.LazyListScope
import app.auth.AppSession
import app.auth.ApplicationTab
import app.auth.UserFlows

/** Content of the tabs LazyRow, keyed by tab id **/
internal class RecentItemsLazyRow(
    private val list: List<ApplicationTab>,
    private val appSession: AppSession,
    private val userFlows: UserFlows,
    private val onTabClick:(ApplicationTab)->Unit) : (LazyListScope) -> Unit {
    override fun invoke(row: LazyListScope) {
        val rowContent = RecentItemRowContent(list, appSession, userFlows, onTabClick)
        // Id keys keep each item's state with its tab when the list is reordered; duplicate ids
        // would make the lazy list throw.
        row.items(
            count = list.size,
            key = RecentItemsProvider(IdSelector, list)
        ) {
            rowContent.run {
                drawRecentItemRow(it)
            }
        }
    }
}
