/*
 * Shows an application tab's web page in a WebView with authorization headers and keeps the page's
 * filter query parameters in step with an AuthenticatedHost. MAXWebView builds the tab URL once.
 * MAXWebViewContent derives the headers from the access token, wires a coordinator, bridge and
 * controller, and keeps one MaxWebViewState per tab key in the shared map, or remembers one
 * locally when no map is given. Side effects push tokens to the bridge, hand picked files to the
 * chrome client, follow the session's client URL and report loaded URLs. A main-frame failure
 * shows an error view that reloads when connectivity returns.
 */
package app.login

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import app.auth.GroupApplication
import app.auth.ApplicationTab
import app.auth.AuthenticatedHost
import app.auth.WebViewStateProvider
import app.auth.Session
import app.auth.SessionStateSource
import app.auth.AppConfig
import app.auth.UserFlows
import app.auth.UserSession
import app.auth.WebAppController
import app.auth.WebViewBridge
import app.auth.WebViewCoordinator
import app.auth.reportActivity
import app.login2.LocalActivity
import app.locals.LocalWebViewStates
import app.util.OpenDocumentsContract
import app.bridge.WebViewRequest
import app.web.queryParameterPairs
import com.zalbetia.mobile.vf.R
import com.nordebex.core.ReleaseChannel
import com.nordebex.util.Availability
import com.nordebex.views.SpacerSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Because of the ^ anchor, containsMatchIn matches only names that start with "f." or "cf.". For
 * example "cf.region" and "f.a" match, while "xf.a" and "f" do not.
 */
val filterRegex = """^c?f\.""".toRegex()

/**
 * Builds the tab's URL once and shows it in [MAXWebViewContent].
 */
@Composable
fun MAXWebView(
    application: GroupApplication,
    tab: ApplicationTab,
    session: Session,
    user: UserSession,
    applicationGroupCollection: SessionStateSource,
    mobileConfig: WebViewStateProvider,
    debugSettings: UserFlows,
    navController: NavController,
    coroutineScope: CoroutineScope,
    filters: AuthenticatedHost?
) {
    // There are no remember keys, so the URL is built on first composition only; later changes to
    // the session, role or filters do not rebuild it.
    val tabUrl = remember {
        buildTabUrl(application, tab, session, user, filters?.filters)
    }
    // tab.id becomes the key into the LocalWebViewStates map, which holds the cached page state
    // for each tab.
    MAXWebViewContent(tab.id, tabUrl, session, user, applicationGroupCollection, mobileConfig, debugSettings, navController, LocalWebViewStates.current, coroutineScope, filters)
}

/**
 * Shows the tab's web content, or a message when the tab has no URL.
 */
@Composable
fun MAXWebViewContent(
    key: String,
    url: String?,
    session: Session,
    user: UserSession,
    applicationGroupCollection: SessionStateSource,
    mobileConfig: WebViewStateProvider,
    debugSettings: UserFlows,
    navController: NavController,
    filters: MutableMap<String, MaxWebViewState>? = null,
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    authHost: AuthenticatedHost? = null
) {
    // This stays null until the first token arrives; while it is null the headers are null and
    // nothing is rendered.
    val accessToken by session.rememberAccessToken()
    val context = LocalContext.current

    val textSelectionEnabled = mobileConfig.stateFlow().asState().value.isTextSelectionEnabled
    val reportingVersion by debugSettings.getCompositionServiceVersionFlow().asState()

    // The headers are recomputed when the token, the text-selection flag or the reporting version
    // changes. For example, a non-Store build with version "2" gets three headers, while a Store
    // build or a blank version gets two.
    val headers = remember(accessToken, textSelectionEnabled, reportingVersion) {
        val baseHeaders = mapOf(
            "authorization" to "Bearer $accessToken",
            "x-zalbetia-text-selection-enabled" to textSelectionEnabled.toString()
        )
        if (accessToken == null) {
            null
        } else if (AppConfig.shared.storage.env.buildEnv != ReleaseChannel.Store && !reportingVersion.isBlank()) {
            baseHeaders + ("x-zalbetia-reporting-application-version" to reportingVersion)
        } else {
            baseHeaders
        }
    }

    // ============ FILE UPLOAD STATE ============
    var fileUris by remember { mutableStateOf<List<Uri>?>(null) }
    // The picked URIs land in fileUris, which the effect keyed on fileUris delivers and then
    // clears.
    val launcher = rememberLauncherForActivityResult(OpenDocumentsContract) { result -> fileUris = result }
    val navigator = rememberWebViewNavigator(coroutineScope)
    // The coordinator is remembered without keys, so it keeps the scope, navigator and
    // NavController from the first composition.
    val coordinator = remember { WebViewCoordinator(coroutineScope, navigator, navController) }

    // ============ BRIDGE & CONTROLLER ============
    val bridge = remember { WebViewBridge(coordinator) }
    val controller = remember { WebAppController(coordinator, bridge, session, coroutineScope, launcher) }

    // ============ SIDE EFFECTS ============
    // Follow the session's client and pass each of its URLs to the coordinator
    LaunchedEffect(Unit) {
        // flatMapLatest drops the previous client's identifier flow when the client changes, and
        // distinctUntilChanged stops the same client or identifier from being handled twice.
        session.getClientFlow()
            .distinctUntilChanged()
            .flatMapLatest { it.getIdentifierFlow() }
            .distinctUntilChanged()
            .map { it.buildSsoUrl().build() }
            .filterNotNull()
            .onEach { coordinator.setCurrentUrl(it) }
            .collect()
    }

    val activity = LocalActivity.current
    // This is null without an authHost, and then the filter sync effect returns at once.
    val currentFilters = authHost?.observeFilters()?.asState()

    // Hand the selected files to the chrome client
    LaunchedEffect(fileUris) {
        val chromeClient = controller.getChromeClient()
        // Clearing fileUris after delivery stops the same selection from being handed over again
        // and lets the next pick change the effect key.
        val uris = fileUris ?: return@LaunchedEffect
        chromeClient.onFilesChosen(uris)
        fileUris = null
    }

    // Push the current access token to the bridge
    LaunchedEffect(accessToken) {
        // Null tokens are skipped, so the bridge keeps the last token it was given.
        accessToken?.let { bridge.setAuthToken(it) }
    }

    // Cleanup on dispose
    DisposableEffect(Unit) {
        onDispose { bridge.detach() }
    }

    if (url != null) {
        // Without a token the function returns before any UI, including the error view, is
        // emitted.
        if (headers == null) return
        val request = WebViewRequest(url, headers)
        // On the first composition for a key, the state is stored with the host's current filters;
        // after that the cached state is returned for that key.
        val cachedSettings = filters?.getOrPut(key) {
            MaxWebViewState(WebViewState(WebContentSource.UrlContent(url, headers)), currentFilters?.value)
        }
        // Without a shared map the state is remembered per URL and headers, so a new token yields
        // a fresh WebViewState.
        val webViewSettings = cachedSettings ?: remember(url, headers) {
            MaxWebViewState(WebViewState(WebContentSource.UrlContent(url, headers)), null)
        }
        val appliedFilters = currentFilters?.value
        // The loaded URL is read so that the sync effect below runs again after each navigation.
        val loadedUrl = webViewSettings.webViewState.webContent.resolveUrl()

        // Reapply the host's filters to the page, or report the filters found in the page URL back to the host
        LaunchedEffect(appliedFilters, loadedUrl) {
            val hostFilters = currentFilters?.value ?: return@LaunchedEffect
            val pageUrl = webViewSettings.webViewState.webContent.resolveUrl()?.toHttpUrlOrNull() ?: return@LaunchedEffect
            // The host's filters win over the page's. For example, host {(f.a,1)} against stored
            // {(f.a,2)} on "?x=1&f.a=2" navigates to "?x=1&f.a=1" and stores the host set.
            if (hostFilters.isNotEmpty() && hostFilters != webViewSettings.filters) {
                val filteredUrl = pageUrl.replaceFilterParams(hostFilters)
                filters?.put(key, webViewSettings.copy(filters = hostFilters))
                bridge.navigate(filteredUrl)
                return@LaunchedEffect
            }
            // This is reached when the host has no filters or they match the stored ones;
            // non-empty filters found in the page URL that differ from the stored set are saved
            // and sent to the host.
            val urlFilters = pageUrl.extractFilterParams()
            if (urlFilters.isNotEmpty() && urlFilters != webViewSettings.filters) {
                filters?.put(key, webViewSettings.copy(filters = urlFilters))
                authHost?.updateFilters(urlFilters)
            }
        }

        // Connection errors count only after loading has stopped. HTTP errors count as soon as
        // they arrive. Both count only for the main frame, so failed subresources never show the
        // error view. They are read from the current state, a new one after a new token.
        val showError by remember(webViewSettings) {
            // The value is recomputed only when the loading flag or error lists it reads change,
            // and remember is keyed on the state object.
            derivedStateOf {
                (!webViewSettings.webViewState.isLoading && webViewSettings.webViewState.errors.any { it.request.isForMainFrame }) ||
                    webViewSettings.webViewState.httpErrors.any { it.request.isForMainFrame }
            }
        }
        // Connectivity is collected outside the error branch, so its value is already current when
        // the error view appears.
        val connectivity by session.getConnectivityFlow().asState()

        Box {
            WebViewContainer(
                request,
                state = webViewSettings.webViewState,
                navigator = navigator,
                onCreated = { controller.onWebViewCreated(activity, it) },
                client = controller.getClient(),
                chromeClient = controller.getChromeClient()
            )
            if (showError) {
                // The value starts at the connectivity seen when the error appeared, so an
                // automatic reload needs a change from Unavailable to Available. An error raised
                // while already Available is not reloaded automatically.
                var lastConnectivity by remember { mutableStateOf(connectivity) }
                LaunchedEffect(connectivity) {
                    // Reload once the connection comes back
                    if (connectivity == Availability.Available && lastConnectivity == Availability.Unavailable) {
                        navigator.reload()
                    }
                    lastConnectivity = connectivity
                }
                ErrorView(
                    R.drawable.alchemy_connectionerroricon,
                    R.string.internet_unavailable_title,
                    if (lastConnectivity == Availability.Unavailable) R.string.internet_unavailable_description else R.string.generic_error
                ) {
                    TestTaggedButton(
                        stringResource(R.string.refresh),
                        "button:refresh",
                        Modifier.width(300.dp).paddingEdges(top = SpacerSize.XXL),
                        connectivity != Availability.Unavailable,
                        navigator::reload
                    )
                }
            }
        }

        // Each change of the last loaded URL reports one activity, and a null URL is skipped.
        LaunchedEffect(webViewSettings.webViewState.lastLoadedUrl) {
            val lastLoadedUrl = webViewSettings.webViewState.lastLoadedUrl ?: return@LaunchedEffect
            reportActivity(user, applicationGroupCollection, lastLoadedUrl, context)
        }
    } else {
        // The URL is null when the session has no discovery result or the tab has no path.
        Text("Tab unsupported by MAX")
    }
}

/**
 * Latest access token of the session, refreshed while the lifecycle is resumed.
 */
@Composable
fun Session.rememberAccessToken(): State<String?> {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Starts as null. repeatOnLifecycle cancels collection below RESUMED and restarts it on
    // resume, emitting a freshly fetched token before the later updates.
    return produceState<String?>(initialValue = null) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            getAccessTokenUpdates()
                .onStart { emit(fetchToken()) }
                .collect { value = it }
        }
    }
}

/**
 * Builds the URL of the given application tab
 */
private fun buildTabUrl(
    application: GroupApplication,
    tab: ApplicationTab,
    session: Session,
    user: UserSession,
    filters: Set<Pair<String, String>>?
): String? {
    val identifier = session.expressServer?.discoveryResult
    val path = tab.url
    // Both the discovery result and the tab path are required; without them the tab shows the
    // unsupported text.
    if (identifier != null && path != null) {
        val builder = identifier.buildSsoUrl()
            .addPathSegments(path)
            .addMobileQueryParams(application, user.currentRole.id)
        // Filters are appended after the mobile parameters as already-encoded values, so OkHttp
        // does not encode them again.
        filters?.forEach { pair ->
            builder.addEncodedQueryParameter(pair.first, pair.second)
        }
        return builder.build().toString()
    }
    return null
}

/**
 * Adds the mobile query parameters to the URL
 */
fun HttpUrl.Builder.addMobileQueryParams(
    application: GroupApplication,
    roleId: String?
): HttpUrl.Builder {
    // addQueryParameter encodes its values, and a null roleId adds the name with no value.
    return addQueryParameter("mobileHybrid", "true")
        .addQueryParameter("applicationId", application.id)
        .addQueryParameter("mobileAppType", AppConfig.shared.storage.appInfo.name)
        .addQueryParameter("roleId", roleId)
}

fun HttpUrl.extractFilterParams(): Set<Pair<String, String>> {
    // Returning a Set drops identical name/value pairs and makes comparisons ignore order.
    return queryParameterPairs()
        .filter { (name, _) -> filterRegex.containsMatchIn(name) }
        .toSet()
}

fun HttpUrl.replaceFilterParams(
    filters: Set<Pair<String, String>>
): String {
    // The names are read from the original URL before editing, and removeAllQueryParameters clears
    // every value of each name before the new pairs are added.
    val names = queryParameterNames.filter { filterRegex.containsMatchIn(it) }
    val builder = newBuilder()
    names.forEach { builder.removeAllQueryParameters(it) }
    filters.forEach { (name, value) -> builder.addEncodedQueryParameter(name, value) }
    return builder.build().toString()
}

/** The WebView client, chrome client and attach of [WebAppController] as the tab names them. */
private fun WebAppController.getClient() = navigator
private fun WebAppController.getChromeClient() = launcher
/**
 * WebViewContainer's onCreated calls this with the composition's LocalActivity and the new
 * WebView.
 */
private fun WebAppController.onWebViewCreated(activity: Activity, webView: WebView) = attach(activity, webView)
