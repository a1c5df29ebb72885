/*
 * Answers JavaScript questions about notification permission and about whether Firebase push can
 * be used. isFirebaseAvailable needs an active network first, then Google Play Services, then a
 * POST probe whose endpoint must answer 401. Permission requests share one ActivityResultLauncher
 * and a queue of pending promise callbacks. The launcher is registered at initialize, or lazily on
 * the first request. Only a request that finds the queue empty launches the system dialog, and the
 * result drains the queue, resolving every waiting promise with the same granted flag.
 * onCatalystInstanceDestroy unregisters the launcher.
 */
package com.nordebex.react

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.zalbetia.notifications.Notifications
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import javax.net.ssl.HttpsURLConnection
import notification.PermissionContracts
import timber.log.Timber

internal class MMNotificationsModule(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {

    companion object {
        private const val TAG = "MMNotificationsModule"
        /**
         * The probe target used when the PUSH_ENDPOINT_SETTING system property is unset.
         */
        private const val FCM_ENDPOINT = "https://fcm.googleapis.com/fcm/send"

        /**
         * A system property that points the reachability probe at another endpoint, such as a
         * local test server.
         */
        const val PUSH_ENDPOINT_SETTING = "vf.pushEndpoint"

        /**
         * AUTHORIZED, DENIED and UNKNOWN are the status strings isNotificationsEnabled resolves
         * with.
         */
        const val AUTHORIZED = "AUTHORIZED"
        const val DENIED = "DENIED"
        const val UNKNOWN = "UNKNOWN"
    }

    /**
     * Holds one callback per unanswered requestPermission promise. Whether it is empty decides if
     * a new request launches the dialog or waits for the launch already in flight.
     */
    private val permissionCallbacks: BlockingQueue<(Boolean) -> Unit> = LinkedBlockingQueue()
    /**
     * Stays null until registered from a registry-owning activity, and becomes null again after
     * onCatalystInstanceDestroy.
     */
    private var permissionLauncher: ActivityResultLauncher<Void?>? = null

    override fun getName(): String = "Notifications"

    private fun areGooglePlayServicesInstalled(context: Context): Boolean {
        val result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        // Any result other than SUCCESS, such as services that are missing or need an update,
        // counts as unavailable.
        if (result != ConnectionResult.SUCCESS) {
            Timber.tag(TAG).w("This device does not support Google Play Services. Firebase Push notifications and other Google Services are not supported.")
            return false
        }
        return true
    }

    private fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = ContextCompat.getSystemService(context, ConnectivityManager::class.java)
        val activeNetworkInfo = connectivityManager?.activeNetworkInfo
        Timber.tag(TAG).d("Is network available? %s", if (activeNetworkInfo == null) "no" else "yes")
        // Only the presence of an active network is checked, not whether it is connected or has
        // working internet.
        return activeNetworkInfo != null
    }

    private fun isUrlReachable(fcmEndpoint: String): Boolean {
        val connection = try {
            // The endpoint must be https because of this cast; other schemes end in
            // ClassCastException rather than false. A malformed URL raises MalformedURLException,
            // an IOException, and so returns false here.
            URL(fcmEndpoint).openConnection() as HttpsURLConnection
        } catch (e: IOException) {
            Timber.tag(TAG).e(e, "Error checking whether '%s' is reachable or not", fcmEndpoint)
            return false
        }

        return try {
            // Sends a small JSON body with one registration id and no authorization header.
            connection.requestMethod = "POST"
            connection.setRequestProperty("User-Agent", "X-Zalbetia-Mobile")
            connection.doOutput = true
            connection.connect()

            val writer = connection.outputStream
            writer.write("{\"registration_ids\":[\"abc\"]}".toByteArray())
            writer.flush()
            writer.close()

            // Reading responseCode sends the request and blocks until the status arrives. For
            // example, 401 gives true, while 200, 403 or 500 give false.
            val responseCode = connection.responseCode
            // Only a 401 (unauthorized) answer to this unauthenticated request counts as reachable.
            val reachable = responseCode == HttpURLConnection.HTTP_UNAUTHORIZED
            Timber.tag(TAG).d("Is URL reachable? %s (%s)", if (reachable) "yes" else "no", responseCode)
            reachable
        } catch (e: IOException) {
            Timber.tag(TAG).e(e, "Error checking whether '%s' is reachable or not", fcmEndpoint)
            false
        } finally {
            // Runs on both success and failure once the connection exists, so it is always
            // released.
            connection.disconnect()
        }
    }

    override fun initialize() {
        super.initialize()
        registerPermissionLauncher()
    }

    /**
     * Without an activity that is an ActivityResultRegistryOwner no launcher is registered, so
     * requestPermission tries again with the activity current at its call, and rejects without one.
     */
    private fun registerPermissionLauncher(): ActivityResultLauncher<Void?>? {
        val activityResultRegistryOwner = currentActivity as? ActivityResultRegistryOwner ?: return null

        // The random UUID suffix makes every registration key unique within the registry.
        permissionLauncher = activityResultRegistryOwner.activityResultRegistry.register(
            "${name}_${UUID.randomUUID()}",
            PermissionContracts.requestNotificationPermission()
        ) { result ->
            val granted = result == Notifications.PermissionStatus.Enabled
            val callbacks = mutableSetOf<(Boolean) -> Unit>()
            // drainTo empties the queue into a local set. Requests arriving after this point find
            // the queue empty and launch the dialog again. Each queued lambda is a distinct
            // object, so each callback runs once.
            permissionCallbacks.drainTo(callbacks)
            callbacks.forEach { callback ->
                callback(granted)
            }
        }
        return permissionLauncher
    }

    @ReactMethod
    fun isFirebaseAvailable(promise: Promise) {
        if (isNetworkAvailable(reactApplicationContext)) {
            // && short-circuits, so the blocking network probe runs only when Play Services is
            // available. The system property lets it target another https endpoint.
            val result = areGooglePlayServicesInstalled(reactApplicationContext) && isUrlReachable(System.getProperty(PUSH_ENDPOINT_SETTING) ?: FCM_ENDPOINT)
            promise.resolve(result)
        } else {
            // Without an active network the promise rejects rather than resolving false.
            promise.reject("NOT_CONNECTED", "Device not connected to the Internet")
        }
    }

    @ReactMethod
    fun isNotificationsEnabled(promise: Promise) {
        // Below API 33 disabled notifications are reported as DENIED. From API 33 on, DENIED is
        // only reported when a permission rationale should be shown, otherwise UNKNOWN.
        val permissionStatus = when {
            NotificationManagerCompat.from(reactApplicationContext).areNotificationsEnabled() -> AUTHORIZED
            // On API 33 and above with no current activity, the status falls through to UNKNOWN.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> currentActivity
                ?.takeIf { it.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS) }
                ?.let { DENIED } ?: UNKNOWN
            else -> DENIED
        }
        promise.resolve(permissionStatus)
    }

    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        permissionLauncher?.unregister()
        // Cleared so that a later requestPermission registers afresh instead of reusing an
        // unregistered launcher.
        permissionLauncher = null
    }

    @ReactMethod
    fun requestPermission(promise: Promise) {
        // The fallback registration works only if the activity current at this call is an
        // ActivityResultRegistryOwner.
        val launcher = permissionLauncher ?: registerPermissionLauncher()
        if (launcher == null) {
            promise.reject("notification/cannot-request-permission", "Could not request notifications permission")
            return
        }

        runCatching {
            // The emptiness check comes before put. For example, three quick calls launch the
            // dialog once, and all three promises resolve with the same flag.
            val shouldLaunch = permissionCallbacks.isEmpty()
            // The queue is unbounded, so put never blocks here.
            permissionCallbacks.put { result ->
                promise.resolve(result)
            }

            // The contract takes Void?, so the launch input is null.
            if (shouldLaunch) launcher.launch(null)
        }.onFailure {
            // The callback queued for the failed launch would hold up every later request.
            permissionCallbacks.clear()
            promise.reject("notification/cannot-request-permission", "Could not request notifications permission")
        }
    }
}
