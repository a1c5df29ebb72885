package app.util

import android.content.Context
import androidx.annotation.StringRes

/** The key under which a string resource is overridden: its entry name, e.g. "pin_incorrect". */
fun resourceKey(context: Context, @StringRes resId: Int): String =
    context.resources.getResourceEntryName(resId)
