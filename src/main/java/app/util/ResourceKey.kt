package app.util

import android.content.Context
import androidx.annotation.StringRes

/**
 * The key that server overrides of a string resource use: the resource's entry name.
 */
fun resourceKey(context: Context, @StringRes resId: Int): String = context.resources.getResourceEntryName(resId)
