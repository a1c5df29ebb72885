/*
 * Reads the terms of use's settings and page by running each loader in a scope that waits for its
 * child coroutines.
 */
package app.login

import android.content.Context
import com.nordebex.views.TermsOfUseConfig
import kotlinx.coroutines.coroutineScope

suspend fun readTermsOfUseConfig(context: Context): TermsOfUseConfig = coroutineScope { TermsOfUseLoader(context)(this) }

suspend fun readTermsOfUseHtml(context: Context): String? = coroutineScope { HtmlStateLoader(context)(this) }
