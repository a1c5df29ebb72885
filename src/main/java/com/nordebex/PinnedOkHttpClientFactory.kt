/*
 * Builds OkHttp clients whose certificate pinner, when enabled, pins the feedback host patterns to
 * the public keys of the issuers in a password-protected bundled truststore. The companion keeps a
 * shared default client that push rebuilds with the shared HTTP configuration and
 * CookieJarSecondary. The factory method gives React Native's networking a fresh pinned client
 * that uses the React cookie jar.
 */
package com.nordebex

import android.content.Context
import app.auth.HttpClientConfiguration
import app.auth.StateSink
import app.bridge.applyConfiguration
import app.bridge.decodeWithKey
import com.facebook.react.modules.network.OkHttpClientFactory
import com.zalbetia.mobile.vf.R
import com.facebook.react.modules.network.ReactCookieJarContainer
import cookies.CookieJarSecondary
import java.security.KeyStore
import java.util.Properties
import java.util.concurrent.TimeUnit
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import app.logging.AppLogger
import okhttp3.CertificatePinner
import okhttp3.CertificatePinner.Companion.sha256Hash
import okhttp3.OkHttpClient

class PinnedOkHttpClientFactory(private val context: Context) : OkHttpClientFactory {
    /**
     * Acts as a StateSink that takes a Context and a flag saying whether pinning is enabled.
     */
    companion object : StateSink<Pair<Context, Boolean>> {
        /**
         * Holds the client from the last push; reading it before any push throws, since it is
         * lateinit.
         */
        private lateinit var default: OkHttpClient
        /**
         * Filled on the first pinned build and reused by every later pinned build, whatever
         * context is passed.
         */
        private lateinit var pinnedCertSHAs: Array<String>

        // A timeout of 0 means no timeout.
        private fun buildClientBuilder(context: Context, pinningEnabled: Boolean): OkHttpClient.Builder {
            return OkHttpClient.Builder()
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS)
                .certificatePinner(buildCertificatePinner(pinningEnabled, context))
        }

        // Pins are taken once from the issuers of the bundled truststore.
        private fun buildCertificatePinner(pinningEnabled: Boolean, context: Context) =
            if (pinningEnabled) {
                if (!::pinnedCertSHAs.isInitialized) {
                    val trustManagerFactory = getTrustManagerFactory(context)
                    // Each accepted issuer becomes an OkHttp pin, the base64 SHA-256 of its public
                    // key info, so a chain passes if any certificate in it carries one of these
                    // keys.
                    val pins = getX509TrustManager(trustManagerFactory).acceptedIssuers.map {
                        val hash = it.sha256Hash().base64()
                        "sha256/$hash"
                    }
                    pinnedCertSHAs = pins.toTypedArray()
                }
                // Every host pattern gets the same pin set; the leading ** matches the domain
                // itself and subdomains at any depth.
                CertificatePinner.Builder()
                    .add("**.feedback.ca.example", *pinnedCertSHAs)
                    .add("**.feedback.com.example", *pinnedCertSHAs)
                    .add("**.feedback.com.au.example", *pinnedCertSHAs)
                    .add("**.feedback.eu.example", *pinnedCertSHAs)
                    .build()
            } else {
                // The default pinner holds no pins, so only normal certificate validation applies.
                CertificatePinner.DEFAULT
            }

        private fun getX509TrustManager(trustManagerFactory: TrustManagerFactory): X509TrustManager {
            val trustManagers = trustManagerFactory.trustManagers
            // Takes the first X509 trust manager; if the factory has none, first() throws
            // NoSuchElementException.
            return trustManagers.asSequence()
                .filter { t -> t is X509TrustManager }
                .first() as X509TrustManager
        }

        private fun getTrustManagerFactory(context: Context): TrustManagerFactory {
            val resources = context.resources
            val properties = Properties()
            resources.assets.open("config/cert.properties")
                .use(properties::load)
            val encodedKey: String =
                properties.getProperty("keystore")
            // The property holds an encoded value that decodeWithKey turns into the password; a
            // missing property fails here, because a null getProperty result is assigned to a
            // non-null String.
            val truststorePassword: String = encodedKey.decodeWithKey(0)

            // The raw truststore must be in the BKS format, or it cannot be loaded.
            val trustStore = KeyStore.getInstance("BKS")
            resources.openRawResource(R.raw.truststore).use { stream ->
                trustStore.load(stream, truststorePassword.toCharArray())
            }
            // The factory is initialised only from the bundled store, so its trust managers list
            // only those issuers and not the system ones.
            return TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                .also { it.init(trustStore) }
        }

        /**
         * Installs the default client with pinning enabled.
         */
        fun configureDefault(context: Context) {
            push(context to true)
        }

        fun getDefaultClient(): OkHttpClient = default

        /**
         * Each push builds a new client and replaces the shared one, which uses CookieJarSecondary
         * rather than React Native's cookie jar.
         */
        override fun push(configuration: Pair<Context, Boolean>) {
            default = buildClientBuilder(configuration.first, configuration.second)
                .applyConfiguration(HttpClientConfiguration.Default)
                .cookieJar(CookieJarSecondary())
                .build()
        }
    }

    /**
     * Builds a pinned client without the shared HTTP configuration; any failure, such as a missing
     * asset or a wrong password, is logged and yields null instead of an exception.
     */
    override fun createNewNetworkModuleClient(): OkHttpClient? {
        return try {
            buildClientBuilder(context, true)
                .cookieJar(ReactCookieJarContainer())
                .build()
        } catch (e: Exception) {
            AppLogger.logError("Failed to create OkHttpClient", e)
            null
        }
    }
}
