/*
 * Exposes the default network's internet availability as a Flow. A callback pushes states into a
 * callbackFlow that unregisters it on cancellation, waits until values settle for 500 ms and drops
 * repeats.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.nordebex.util.Availability
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged

fun Context.connectivityManager() = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

fun NetworkCapabilities.hasInternetCapability() =
    hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)

/**
 * Registration happens on collection, so each collector gets its own callback.
 */
fun ConnectivityManager.observableHasInternet(): Flow<Availability> = callbackFlow<Availability> {
    val callback = NetworkStateCallback(this)
    registerDefaultNetworkCallback(callback)
    awaitClose { unregisterNetworkCallback(callback) }
}.debounce(500).distinctUntilChanged()
