/*
 * Adapts tab selection to a plain callback: each call launches a coroutine in the given scope that
 * passes the tab to the session source's selectTab, so its failures surface in that scope.
 */
package app.login

import app.auth.ApplicationTab
import app.auth.SessionStateSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ItemSelectedHandler(
    private val scope: CoroutineScope,
    private val source: SessionStateSource
) : (ApplicationTab) -> Unit {
    private fun handleItemSelected(tab: ApplicationTab) =
        scope.launch { itemSelectedSuspend(source, tab) }

    override fun invoke(tab: ApplicationTab) {
        handleItemSelected(tab)
    }
}
