/*
 * Extends PersistableState with a LogoutScope exposed as space.
 */
package app.auth

interface SpaceProvider: PersistableState {
    val space: LogoutScope
}
