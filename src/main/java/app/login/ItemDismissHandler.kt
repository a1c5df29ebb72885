package app.login

import androidx.compose.material.DrawerState as f_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ItemDismissHandler(
    private val scope: CoroutineScope,
    private val viewModel: f_2
) : () -> Unit {
    /**
     * Returns at once; cancelling scope also cancels a pending dismiss.
     */
    private fun handleItemDismissed() = scope.launch { itemDismissSuspend(viewModel) }

    override fun invoke() {
        handleItemDismissed()
    }
}
