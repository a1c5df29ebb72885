/*
 * State-change check that allows every pending drawer value except Open.
 */
package app.login

import androidx.compose.material.DrawerValue

internal object DrawerOpenPredicate : (DrawerValue) -> Boolean {
    override fun invoke(drawerValue: DrawerValue): Boolean {
        return drawerValue != DrawerValue.Open
    }
}
