package util

import android.content.Context

/**
 * The id of the app's drawable with this name, or 0 when there is none.
 */
fun drawableResourceId(context: Context, name: String): Int =
    context.resources.getIdentifier(name, "drawable", context.packageName)
