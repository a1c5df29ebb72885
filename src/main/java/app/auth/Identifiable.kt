/*
 * Declares a typed id property for objects that can be identified.
 */
package app.auth

import androidx.compose.runtime.Stable

/**
 * Identification
 */
@Stable
interface Identifiable<ID> {
    val id: ID
}
