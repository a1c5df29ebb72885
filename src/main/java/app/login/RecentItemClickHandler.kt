/*
 * Binds a fixed selection to a click callback, so a no-argument invoke calls onClick with it.
 */
package app.login

import app.auth.AppSelection

internal class RecentItemClickHandler(
    private val onClick: (AppSelection) -> Unit,
    private val selection: AppSelection
) : () -> Unit {
    private fun performClick() = onClick(selection)

    override fun invoke() {
        performClick()
    }
}
