/*
 * Wraps openUrl in a function object so it can serve as a click handler.
 */
package app.login

import android.content.Context

object OpenUrl: (Context, String) -> Unit {
    override fun invoke(ctx: Context, url: String) {
        open(ctx, url)
    }

    fun open(ctx: Context, url: String) {
        openUrl(ctx, url)
    }
}
