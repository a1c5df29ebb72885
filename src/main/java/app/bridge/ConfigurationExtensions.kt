/*
 * Reports whether a Configuration is in landscape; any other orientation gives false.
 */
package app.bridge

import android.content.res.Configuration

fun isLandscape(configuration: Configuration): Boolean =
    configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
