/*
 * Suspending loader returning the terms HTML read through the held Context, or null when
 * readTermsHtml yields none.
 */
package app.login

import android.content.Context
import app.bridge.readTermsHtml
import kotlinx.coroutines.CoroutineScope

internal class HtmlStateLoader(private val context: Context) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(it: CoroutineScope) = context.readTermsHtml()
}
