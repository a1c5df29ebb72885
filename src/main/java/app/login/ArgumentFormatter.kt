/*
 * Names one destination for getArgumentsString: its route, or its numeric id when there is no
 * route, followed by its braced children if it is a graph.
 */
package app.login

import androidx.navigation.NavDestination
import androidx.navigation.NavGraph

internal object ArgumentFormatter : (NavDestination) -> CharSequence {
    override fun invoke(element: NavDestination): CharSequence {
        val name = element.route ?: element.id.toString()
        return if (element is NavGraph) name + ": " + getArgumentsString(element) else name
    }
}
