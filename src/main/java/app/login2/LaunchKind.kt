/*
 * Closed set of launch origins; only notifications carry a type string.
 */
package app.login2

internal sealed interface LaunchKind {

    data class Notification(val type: String) : LaunchKind

    object External : LaunchKind

    object Internal : LaunchKind
}
