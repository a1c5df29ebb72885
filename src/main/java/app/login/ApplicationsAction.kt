/*
 * Wraps a NavController as a no-argument callback that navigates to the "Applications" route.
 */
package app.login

import androidx.navigation.NavController

internal class ApplicationsAction(private val navigator: NavController) : () -> Unit {
    private fun openApplications() = navigator.navigate("Applications")

    override fun invoke() {
        openApplications()
    }
}
