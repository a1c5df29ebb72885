package resources

import android.content.Context
import util.drawableResourceId

/** Finds the app's drawables by name. */
object ResourceLookup {
    fun findDrawableId(context: Context, name: String): Int = drawableResourceId(context, name)
}
