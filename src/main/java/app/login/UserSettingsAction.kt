/*
 * Wraps a NavController as a no-argument callback that navigates to the "UserSettings" route on
 * each invoke.
 */
package app.login

import androidx.navigation.NavController

internal class UserSettingsAction(private val navigator: NavController) : () -> Unit {
    private fun openUserSettings() = navigator.navigate("UserSettings")

    override fun invoke() {
        openUserSettings()
    }
}
