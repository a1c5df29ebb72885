/*
 * Holds the dragged row's list index and its accumulated drag offset.
 */
package app.login2

internal data class DraggedElementInfo(
    val index: Int,
    val offset: Float
)
