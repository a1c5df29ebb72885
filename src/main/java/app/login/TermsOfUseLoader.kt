/*
 * Suspending loader that reads the terms-of-use configuration through readTermsConfig on the held
 * Context.
 */
package app.login

import android.content.Context
import app.bridge.readTermsConfig
import com.nordebex.views.TermsOfUseConfig
import kotlinx.coroutines.CoroutineScope

internal class TermsOfUseLoader(private val context: Context) : suspend (CoroutineScope) -> TermsOfUseConfig {
    override suspend fun invoke(it: CoroutineScope) = context.readTermsConfig()
}
