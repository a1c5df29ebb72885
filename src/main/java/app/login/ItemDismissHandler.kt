/*
 * Each invocation launches a coroutine in the supplied scope that closes the drawer, so a plain
 * callback can trigger the suspending close.
 */
package app.login

import androidx.compose.material.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ItemDismissHandler(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {
    private fun handleItemDismissed() = scope.launch { itemDismissSuspend(drawerState) }

    override fun invoke() {
        handleItemDismissed()
    }
}
