/*
 * Adds a nested-scroll connection that, before the child scrolls, either lets the scroll through
 * or swallows it, depending on the flag.
 */
package app.login

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll

fun Modifier.applyNestedScrollFling(useNestedScrollFling: Boolean): Modifier {

    return this.nestedScroll(object : NestedScrollConnection {

        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {

            // The returned offset is what this parent consumes: with false a drag of (0, 40) is
            // fully taken, leaving (0, 0), so the child never scrolls.
            return if (useNestedScrollFling) {

                // not consume the scroll
                Offset.Zero

            } else {

                // consume all the scroll
                available
            }
        }
    })
}
