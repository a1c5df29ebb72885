package app.login2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import app.auth.AppSession
import app.auth.AppStateProvider
import app.auth.GroupApplication
import app.auth.AuthenticatedHost
import app.auth.CipherKeyProvider
import app.locals.LocalWebViewStates
import app.login.MaxWebViewState

/** The web-view data (filters) the web tabs open with; null outside a configured app state. */
val LocalTabViewOptions = staticCompositionLocalOf<AuthenticatedHost?> { null }

/**
 * What the tab views of one application read: the app state's web-view data and the web tabs'
 * states, kept while the application, the role and the language stay the same.
 */
@Composable
fun ProvideApplicationContext(
    user: AppSession,
    locale: CipherKeyProvider,
    application: GroupApplication,
    content: @Composable () -> Unit,
) {
    val webViewStates = remember(application.id, user.currentRole, locale.language?.id) { mutableMapOf<String, MaxWebViewState>() }
    CompositionLocalProvider(
        LocalTabViewOptions provides AppStateProvider.sharedFlow.asState().value?.webViewData,
        LocalWebViewStates provides webViewStates,
        content = content,
    )
}
