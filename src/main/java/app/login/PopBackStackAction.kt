/*
 * Callback that pops the top entry off the given navController's back stack.
 */
package app.login

import androidx.navigation.NavController

internal class PopBackStackAction(private val navController: NavController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
