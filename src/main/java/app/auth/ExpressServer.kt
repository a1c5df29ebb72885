/*
 * Turns a lookup identifier the user typed into a reachable server configuration, and keeps both
 * in encrypted storage. discover first resolves the identifier into a company and a list of
 * candidate HTTPS base URLs. It then sends a HEAD request to each URL at the same time and keeps
 * the first success as discoveryResult. applyLink can set that result directly from a selected
 * company's endpoint instead. discoveryResult is the shared state: discover, applyLink,
 * setSsoEnabled and restore write it, discoveryResultFlow observes it, and toJson serializes it
 * together with lookupIdentifier.
 */
package app.auth

import app.bridge.jsonOf
import app.bridge.selectFirstNonNull
import app.logging.AppLogger
import com.nordebex.core.AESCipherKey
import com.nordebex.core.CompanyServer
import com.nordebex.core.Region
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class ExpressServer(
    lookupIdentifier: String = ""
) : EncryptedPersistable, Networking, AsyncFlagSource {

    /**
     * Only restore replaces this after construction, and persist copies it into PreferenceStore as
     * the latest user input.
     */
    var lookupIdentifier: String = lookupIdentifier
        private set

    private val clientState = LogoutScope.Global(false)

    /**
     * Backs both discoveryResult and discoveryResultFlow, so the two read the same value; it stays
     * null until discover, applyLink or restore sets it.
     */
    private val discoveryStateHolder = StateDelegate.create<ExpressServerConfig?>(null)
    var discoveryResult: ExpressServerConfig? by discoveryStateHolder
        private set

    val discoveryResultFlow: FlowAsState<ExpressServerConfig?> get() = discoveryStateHolder.asFlow()

    override val space: LogoutScope get() = clientState
    override val fileName: String get() = super.fileName

    override fun persist(): Result<Unit> {
        // The identifier is copied into preferences only after the save succeeds, so a failed
        // write or a blank identifier leaves the earlier input in place.
        return saveValue().also { result ->
            if (result.isSuccess && lookupIdentifier.isNotBlank()) {
                PreferenceStore.getSharedInstance().setExpressLookupIdentifierUserInput(lookupIdentifier)
            }
        }
    }

    override fun clearState() {
        super.clearState()
    }

    override val file: File get() = super.file
    override val key: AESCipherKey get() = super.key
    override val httpClient: OkHttpClient get() = super.httpClient
    override suspend fun send(request: Request, attempt: Int): Result<Response> =
        super.send(request, attempt)

    override val encryptedValue: AESCipherResult? get() = super.encryptedValue
    override val valueJson: JSONObject? get() = super.valueJson
    override fun saveValue(): Result<Unit> = super.saveValue()

    // Resolves lookupIdentifier to discovery input, probes the candidate URLs in parallel,
    // stores the first result and returns it.
    suspend fun discover(): ExpressServerConfig? {
        // Empty or unrecognised input returns null here and leaves the previous discoveryResult
        // unchanged.
        val serverDiscoveryInput = resolveServer(lookupIdentifier) ?: return null

        val result = discoverAll(serverDiscoveryInput)

        // A null result, where no candidate answered, still overwrites the previous result and is
        // persisted.
        discoveryResult = result
        persistSafely()
        return discoveryResult
    }

    // Probes every parsed candidate URL in parallel and returns the first non-null result;
    // the remaining requests are cancelled afterwards.
    private suspend fun discoverAll(
        serverDiscoveryInput: ExpressServerDiscoveryInput
    ): ExpressServerConfig? {
        // Strings that OkHttp cannot parse as URLs are dropped, so they never start a probe.
        val parsedUrls = serverDiscoveryInput.urls.mapNotNull { rawUrl ->
            rawUrl.toHttpUrlOrNull()
        }

        return coroutineScope {
            val discoveryTasks: List<Deferred<ExpressServerConfig?>> = parsedUrls.map { url ->
                async {
                    sendDiscoveryRequest(
                        companyIdentifier = serverDiscoveryInput.companyIdentifier,
                        url = url,
                        forced = serverDiscoveryInput.isForcedLogin
                    )
                }
            }

            val result = selectFirstNonNull(discoveryTasks)
            // coroutineScope returns only after all its children finish, so cancelling the
            // remaining probes lets discovery return as soon as one wins rather than waiting for
            // the slowest host.
            coroutineContext.cancelChildren()
            result
        }
    }

    override suspend fun restore(): Boolean {
        return try {
            val json = valueJson ?: return false

            // getString throws when the key is missing, which reaches the catch and returns false;
            // a failure after this line leaves lookupIdentifier already replaced.
            lookupIdentifier = json.getString(LOOKUP_IDENTIFIER_KEY)
            // optJSONObject gives null for an absent entry, so data saved before any discovery
            // restores with a null result.
            val resultJson = json.optJSONObject(DISCOVERY_RESULT_KEY)
            discoveryResult = resultJson?.let { ExpressServerConfig.fromJson(it) }
            true
        } catch (_: Exception) {
            false
        }
    }

    // WHAT: resolveServer maps lookupIdentifier input to discovery inputs.
    // WHY: Multiple input formats (known company, URL, path-based identifier, tenant) are supported.
    // HOW: Try CompanyServer.byIdentifier, then parseDirectUrl for URLs,
    //      buildUrlsFromPath for path-based identifiers and buildUrlsFromTenant for bare tenants.
    private fun resolveServer(rawInput: String): ExpressServerDiscoveryInput? {
        // For example, "acme/sales?x=1" matches no company and does not parse as a URL, so it
        // falls to the path form with company acme, identifier sales and query x=1.
        if (rawInput.isEmpty()) return null
        return CompanyServer.fromIdentifier(rawInput)?.config
            ?: parseDirectUrl(rawInput)
            ?: buildUrlsFromPath(rawInput)
            ?: buildUrlsFromTenant(rawInput)
    }

    private fun parseDirectUrl(rawInput: String): ExpressServerDiscoveryInput? {
        val url = rawInput.toHttpUrlOrNull() ?: return null
        // Plain http URLs stop here; their ':' then fails both regexes, so resolveServer returns
        // null for them.
        if (url.scheme != "https") return null

        val baseUrl = "${url.scheme}://${url.host}"
        val company = url.pathSegments.firstOrNull() ?: return null

        return ExpressServerDiscoveryInput(company, arrayOf(baseUrl), true, url.query ?: "")
    }

    private fun buildUrlsFromTenant(rawInput: String): ExpressServerDiscoveryInput? {
        val maybeTeantRegex = Regex("""^([A-Za-z0-9-]+)[?]*([A-Za-z0-9=&]+)*$""")
        // "acme" gives tenant acme with empty queries, and "acme?a=1&b=2" gives queries a=1&b=2;
        // any character outside the classes, such as '/' or '.', makes the match fail.
        val match = maybeTeantRegex.find(rawInput) ?: return null
        val tenantIdentifier = match.groupValues[1]
        val queries = match.groupValues[2]

        if (tenantIdentifier.isEmpty()) return null

        // Every region is tried for the tenant.
        val urls = Region.values().map { region ->
            "https://$tenantIdentifier.api.zalbetia.${region.domain}"
        }.toTypedArray()

        return ExpressServerDiscoveryInput(tenantIdentifier, urls, true, (queries) ?: "")
    }

    // Multi-region, multi-host fanout for both QA and SBX.
    private fun buildUrlsFromPath(rawInput: String): ExpressServerDiscoveryInput? {
        val maybePathRegex = Regex("""^([A-Za-z0-9-]+)/([A-Za-z0-9-]+)[?]*([A-Za-z0-9=&]+)*$""")
        val match = maybePathRegex.find(rawInput) ?: return null

        val company = match.groupValues[1]
        val lookupIdentifier = match.groupValues[2]
        val query = match.groupValues[3]

        if (company.isEmpty() || lookupIdentifier.isEmpty()) return null

        // A region with hosts [a, b] gives acme.qa.a and acme.qa.b URLs, and a region with no
        // hosts still adds one URL without a host prefix.
        val qaUrls = Region.values().flatMap { region ->
            region.hosts.map { prefix -> "https://$company.qa.$prefix.zalbetia.${region.domain}" }
                .ifEmpty { listOf("https://$company.qa.zalbetia.${region.domain}") }
        }

        // Same pattern as qaUrls, but built from legacyHosts with the sbx label; the QA URLs come
        // first in the combined array.
        val sbxUrls = Region.values().flatMap { region ->
            region.legacyHosts.map { prefix -> "https://$company.sbx.$prefix.zalbetia.${region.domain}" }
                .ifEmpty { listOf("https://$company.sbx.zalbetia.${region.domain}") }
        }

        val urls = (qaUrls + sbxUrls).toTypedArray()

        // Unlike the other forms, the second path part becomes the identifier sent with each
        // probe, not the company.
        return ExpressServerDiscoveryInput(lookupIdentifier, urls, true, query ?: "")
    }

    // applyLink: a selected company seeds discoveryResult directly.
    // Returns true if a full discover() is required, false if discoveryResult is set.
    fun applyLink(company: CompanyInfo?): Boolean {
        // url is non-null only when company and a parsable apiEndpoint both exist, so the !! below
        // cannot throw.
        val url = company?.apiEndpoint?.toHttpUrlOrNull()
        return if (url == null) true else {
            discoveryResult = ExpressServerConfig(company!!.companyId, url, true)
            persistSafely()
            false
        }
    }

    private suspend fun sendDiscoveryRequest(
        companyIdentifier: String,
        url: HttpUrl,
        forced: Boolean
    ): ExpressServerConfig? {
        // A HEAD request checks that the host is reachable without downloading a body.
        val request = Request.Builder().url(url).head().build()
        return send(request).map { response ->
            AppLogger.logDebug("express discovery url: $url, response: ${response.code}")
            if (response.isSuccessful) {
                // response.request is the last request OkHttp sent, so after a redirect the stored
                // URL is the final one, not the probed one.
                ExpressServerConfig(
                    companyIdentifier = companyIdentifier,
                    url = response.request.url,
                    isLoggingEnabled = true,
                    isForcedLogin = forced,
                    isSSOEnabled = false,
                )
            } else {
                null
            }
        }.getOrElse { error ->
            if (error !is CancellationException) {
                // Probes that discoverAll cancels after another URL wins arrive here as
                // CancellationException and are not logged.
                AppLogger.logWarning("exception during discovery for $url")
            }
            null
        }
    }

    // Replaces the current discovery result with a copy carrying the given service flag.
    fun setSsoEnabled(enabled: Boolean) {
        // With no current result this does nothing, and nothing here saves the copy, so storage
        // sees it only at the next persist.
        discoveryResult?.let { current ->
            discoveryResult = ExpressServerConfig(
                companyIdentifier = current.companyIdentifier,
                url = current.url,
                isLoggingEnabled = current.isLoggingEnabled,
                isForcedLogin = current.isForcedLogin,
                isSSOEnabled = enabled
            )
        }
    }

    /**
     * Writes the two entries that restore reads back; a null discoveryResult is passed as null.
     */
    override fun toJson(): JSONObject = jsonOf(
        LOOKUP_IDENTIFIER_KEY to lookupIdentifier,
        DISCOVERY_RESULT_KEY to discoveryResult?.toJson()
    )

    companion object {
        // restore reads these keys. Renaming them makes existing stored data fail to load.
        private const val LOOKUP_IDENTIFIER_KEY = "lookupIdentifier"
        private const val DISCOVERY_RESULT_KEY = "expressServerDiscoveryResult"
    }
}
