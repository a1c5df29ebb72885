/*
 * Maps an index to the selector's value for the tab there, for use as a lazy-list key.
 */
package app.login

import app.auth.ApplicationTab

internal class RecentItemsProvider(
    private val selector:(ApplicationTab)->Any,
    private val list: List<ApplicationTab>)
    : (Int) -> Any {

    fun getItem(index: Int): Any = selector(list[index])

    override fun invoke(index: Int): Any = getItem(index)
}
