/*
 * Routes navigation checks and messages from an embedded WebView to Android actions: opening or
 * downloading URIs, going back, selecting the notification list, forwarding by mail, sharing
 * exported reports, and opening external links or modal static pages. The hosting code attaches an
 * Activity and keeps the current URL up to date through setCurrentUrl. Several actions do nothing,
 * or only log, while no Activity is attached. shouldOverrideUri checks a URI against two path
 * regexes and compares its host and first normalized path segment with the current URL. Downloads
 * and some state changes run in the supplied coroutine scope, and their results are opened or
 * shared through Intents on the attached Activity.
 */
package app.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.core.app.ShareCompat
import app.bridge.evaluateScript
import app.logging.AppLogger
import app.login.navigateToForwardByEmail
import app.login2.navigateToModal
import androidx.navigation.NavController
import app.util.launchCustomTab
import app.util.openUri
import com.nordebex.core.HrefPayload
import com.nordebex.core.NavigatePayload
import com.nordebex.core.MaxUrl
import com.nordebex.core.NotificationSection
import com.nordebex.core.ScreenPayload
import com.nordebex.util.SharedItemReceiver
import com.nordebex.views.WebNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject

class WebViewCoordinator(
    private val coroutineScope: CoroutineScope,
    private val navigator: WebNavigator,
    private val navController: NavController,
) : WebNavigationHandler {

    /**
     * Compared against by isDifferentLocation; while null, that check reports false, so any URI
     * matching an app path is overridden.
     */
    private var currentUrl: HttpUrl? = null

    /**
     * Needed to open URIs, downloads, shares and custom tabs; null until attachActivity is called.
     */
    private var activity: Activity? = null

    companion object {
        /**
         * Everything after "applications" is optional, so any path containing that word matches,
         * case-insensitively, e.g. "/Applications/a1/reports/r2/".
         */
        private val APP_PATH_REGEX = Regex(
            "applications(/[^/?]+)?/?(pages|reports|views|static)?(/[^/]+)?/?",
            RegexOption.IGNORE_CASE
        )
        /**
         * The keyword must follow a non-word character, so "/pages/x" matches but "/subpages/x"
         * does not.
         */
        private val PAGE_PATH_REGEX =
            Regex("\\W(pages|reports|views|static)(/[^/]+)?/?", RegexOption.IGNORE_CASE)
    }

    /**
     * Builds a reports URL on the SSO base from the "u" field of the export data, returning null
     * when "u" is absent, unparseable, or lacks a role or report ID.
     */
    private fun buildDashboardUrl(client: ExpressServerConfig, data: JSONObject): HttpUrl? {
        return data.takeIf { it.has("u") }?.getString("u")?.let { u ->
            val ref = when {
                // A value starting with "http" is used as is; any other value is appended to the
                // SSO base URL text, so "/x" becomes that URL string followed by "/x".
                u.startsWith("http") -> u
                else -> client.buildSsoUrl().toString() + u
            }

            MaxUrl.parse(ref)?.let { url ->
                if (url.roleId == null) {
                    return null
                }

                // Find the report ID to add to the path.
                val reportId = url.pageId?.let { id ->
                    // map the page ID, to its label text representation
                    AppStateProvider.appState.applicationGroupCollection.selectedApplicationTab
                        ?.findPage(id)?.let { page ->
                            page.labelText
                        }
                } ?: url.reportId

                if (reportId == null) {
                    return null
                }

                // Example: role "r1" and report "Sales" give the SSO base with path segment
                // reports/Sales and query roleId=r1.
                val builder = client.buildSsoUrl()
                    .addPathSegment("reports")
                    .addPathSegment(reportId)
                    .setQueryParameter("roleId", url.roleId)

                // Only parameters with the fi., f. or m. prefix are copied; isolatedId is passed as v.targetModuleId
                url.getQueryParameters().forEach { (key, value) ->
                    if (key.startsWith("fi.") || key.startsWith("f.") || key.startsWith("m.")) {
                        builder.setQueryParameter(key, value)
                    } else if (key == "isolatedId") {
                        // setQueryParameter replaces existing values, so a repeated key keeps only
                        // the last value written.
                        builder.setQueryParameter("v.targetModuleId", value)
                    }
                }

                builder.build()
            }
        }
    }

    /**
     * Removes each listed fragment wherever it occurs, trims slashes and keeps the first segment;
     * "/sso/pages/abc/def" gives "abc". Split always yields at least one element, so an empty path
     * gives an empty string.
     */
    private fun normalizePath(path: String): String? {
        return path.replace("/api-comp", "")
            .replace("/reporting", "")
            .replace("/landing", "")
            .replace("/pages", "")
            .replace("/sso", "")
            .trim('/')
            .split("/")
            .firstOrNull()
    }

    /**
     * Whether the URL differs from the current one in host or in its first normalized path segment.
     * Returns false while no current URL is set.
     */
    private fun isDifferentLocation(url: HttpUrl): Boolean {
        return currentUrl?.let { current ->
            val sameHost = current.host.equals(url.host, ignoreCase = true)
            val samePath =
                normalizePath(current.encodedPath).equals(normalizePath(url.encodedPath), true)
            return@let !sameHost || !samePath
        } ?: false
    }

    /**
     * True when either regex finds a match anywhere in the encoded path.
     */
    private fun matchesAppPath(url: HttpUrl): Boolean {
        return APP_PATH_REGEX.containsMatchIn(url.encodedPath) ||
            PAGE_PATH_REGEX.containsMatchIn(url.encodedPath)
    }

    /**
     * The reference is kept until replaced by another call.
     */
    fun attachActivity(activityToAttach: Activity) {
        this.activity = activityToAttach
    }

    fun attachBridge(bridgeToAttach: WebViewBridge) {
        // no-op
    }

    /**
     * Downloads URIs with a "downloads" path segment and opens all others.
     */
    override fun onUriOpened(uri: Uri) {
        // With no attached Activity the URI is ignored.
        activity?.let {
            // Matches only a whole path segment named "downloads", not a substring of another
            // segment.
            if (uri.pathSegments.contains("downloads")) {
                downloadAttachment(uri)
            } else {
                it.openUri(uri)
            }
        }
    }

    private fun downloadAttachment(uri: Uri) {
        activity?.let {
            // mapCatching also catches exceptions thrown while starting the viewer; those and any
            // failed download Result are only logged.
            coroutineScope.launch {
                Downloader.default.downloadAttachment(context = it, uri)
                    .mapCatching { result ->
                        val fname = result.filename
                        val fileUri = result.fileUri
                        val fileMediaType = result.mimeType
                        AppLogger.logInfo("downloadAttachment>> OPEN FILE [$fname] URI [$fileUri] MIME [$fileMediaType]")

                        it.startActivity(
                            Intent(Intent.ACTION_VIEW).apply {
                                setDataAndType(fileUri, fileMediaType?.toString())
                                // Lets the app handling the view Intent read the downloaded file
                                // URI.
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            }
                        )
                    }
                    .exceptionOrNull()
                    ?.let { e -> AppLogger.logError("Failed to download attachment", e) }
            }
        }
    }

    /**
     * Whether the URI is an app page path that is not at a different location than the current URL.
     */
    override fun shouldOverrideUri(uri: Uri): Boolean {
        // toHttpUrlOrNull returns null for anything other than an http or https URL, so such URIs
        // are never overridden.
        uri.toString().toHttpUrlOrNull()?.let { url ->
            return matchesAppPath(url) && !isDifferentLocation(url)
        }
        return false
    }

    /**
     * Handles messages sent from the WebView.
     */
    override fun handleWebView(view: WebView?, message: WebViewMessage) {
        // Messages matching no branch are ignored.
        when (message) {
            NoOpLocaleHook -> {
                // WebView methods must be called on its own thread, so the back-history check is
                // posted there; a null view skips it.
                view?.post {
                    postCanGoBack(view)
                }
            }

            is BackMessage -> {
                navigator.goBack()
            }

            is ScreenPayload -> {
                when (message.screen) {
                    ScreenPayload.ScreenType.WATCHLIST -> {
                        // The notification list selection is launched in coroutineScope rather
                        // than done inline.
                        coroutineScope.launch {
                            AppStateProvider.appState.applicationGroupCollection.selectMenuItem(
                                MenuItem.NotificationsMenuItem(NotificationSection.List)
                            )
                        }
                    }

                    ScreenPayload.ScreenType.FORWARD_BY_MAIL -> {
                        // getJSONObject throws if "data" is missing or not an object.
                        val data = message.payload.getJSONObject("data")
                        // Navigation is posted to the WebView's thread; with a null view nothing
                        // is forwarded.
                        view?.post {
                            forwardByMail(this, data)
                        }
                    }
                    ScreenPayload.ScreenType.EXPORT_ACTION -> {
                        // Requires both an attached Activity and a discovery result for the
                        // current express server; otherwise the message is dropped silently.
                        activity?.let {
                            AppStateProvider.appState.session.expressServer?.discoveryResult?.let { client ->
                                val baseURL = client.url
                                val data = message.payload.getJSONObject("data")
                                // optString returns an empty string for a missing key, so the
                                // blank check also covers an absent filename.
                                val fname = data.optString("filename")
                                if (fname.isBlank()) {
                                    AppLogger.logWarning("exportAction>> cannot download - missing data/filename")
                                    // This return leaves handleWebView itself, not only the
                                    // enclosing let block.
                                    return
                                }
                                // The dashboard URL only becomes the share text; the download uses
                                // the server base URL and the raw data as props.
                                val url = buildDashboardUrl(client, data)
                                if (url == null) {
                                    AppLogger.logWarning("exportAction>> could not resolve dashboard URL: $data")
                                    return
                                }

                                AppLogger.logInfo("exportAction>> fname[$fname] dashURL [$url]")
                                coroutineScope.launch {
                                    Downloader.default.downloadExport(
                                        context = it,
                                        url = baseURL,
                                        props = data
                                    ).mapCatching { result ->
                                        val fileName = result.filename
                                        val fileUri = result.fileUri
                                        val fileMediaType = result.mimeType
                                        AppLogger.logInfo("exportAction>> SHARE FILE [$fileName] URI [$fileUri] MIME [$fileMediaType]")

                                        // The share carries the downloaded file as a stream with
                                        // its MIME type, the file name as subject and chooser
                                        // title, and the dashboard URL as text.
                                        val share = ShareCompat.IntentBuilder(it)
                                            .setSubject(fname)
                                            .setText(url.toString())
                                            .setChooserTitle(fname)
                                            .setStream(fileUri)
                                            .setType(fileMediaType.toString()).intent

                                        // Passed to the chooser, which notifies this IntentSender
                                        // when the user picks a target.
                                        val sender =
                                            SharedItemReceiver.createSender(
                                                it,
                                                fname
                                            )

                                        it.startActivity(Intent.createChooser(share, fname, sender))
                                    }.exceptionOrNull()?.let { e ->
                                        AppLogger.logError("Failed to download export", e)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            is HrefPayload -> {
                val url = Uri.parse(message.href)
                val act = activity
                // Without an Activity the link is only logged.
                if (act == null) {
                    AppLogger.logWarning("activity not attached, could not handle navigateExternal ${message.href}")
                } else url.scheme?.let {
                    // Both http and https links open in a custom tab; other schemes go through
                    // onUriOpened, which downloads or opens them, and a link with no scheme is
                    // only logged.
                    if (it.startsWith("http")) {
                        act.launchCustomTab(url)
                    } else {
                        AppLogger.logInfo("unsupported href in navigateExternal ${message.href}")
                        onUriOpened(url)
                    }
                }
                    ?: AppLogger.logInfo("url.scheme not found in navigateExternal ${message.href}")
            }

            is NavigatePayload -> {
                // Hrefs MaxUrl cannot parse are logged as unsupported; parsed ones open their
                // static page as a modal only while an application is selected, and nothing opens
                // if there is no static page.
                MaxUrl.parse(message.href)?.let { payload ->
                    if (AppStateProvider.appState.applicationGroupCollection.selectedApplication == null) {
                        AppLogger.logInfo("cannot navigate to static page $this as application is null")
                    } else {
                        coroutineScope.launch {
                            payload.staticPage?.let {
                                navigateToModal(
                                    it,
                                    AppStateProvider.appState.applicationGroupCollection
                                )
                            }
                        }
                    }
                } ?: AppLogger.logInfo("unsupported href in navigate ${message.href}")
            }
        }
    }

    /**
     * Takes the coordinator explicitly to reach its NavController, and is called from the block
     * posted to the WebView.
     */
    private fun forwardByMail(it: WebViewCoordinator, data: JSONObject) {
        navigateToForwardByEmail(
            controller = it.navController,
            data = data
        )
    }

    /**
     * Runs on the WebView's thread through the post in handleWebView, and pushes the back-history
     * flag into the page as a script.
     */
    private fun postCanGoBack(webView: WebView) {
        val canGoBack = webView.canGoBack()
        webView.evaluateScript(
            script = JsScripts.setCanGoBack(canGoBack)
        )
    }

    /**
     * shouldOverrideUri compares against the value set here; setting null lets every URI matching
     * an app path be overridden.
     */
    fun setCurrentUrl(url: HttpUrl?) {
        currentUrl = url
    }
}
