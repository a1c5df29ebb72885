/*
 * Turns ConnectivityManager callbacks into Availability values sent to a producer channel:
 * Available on connect, Unavailable on loss or failure, and capability changes decided by the
 * internet capability.
 */
package app.util

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.nordebex.util.Availability
import kotlinx.coroutines.channels.ProducerScope

class NetworkStateCallback(private val producer: ProducerScope<Availability>) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        // trySend does not suspend, and it drops the value if the channel cannot take it.
        producer.trySend(Availability.Available)
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        // A network can be connected but lack internet, so this can send Unavailable right after
        // onAvailable sent Available.
        producer.trySend(
            if (networkCapabilities.hasInternetCapability()) Availability.Available
            else Availability.Unavailable
        )
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        producer.trySend(Availability.Unavailable)
    }

    override fun onUnavailable() {
        super.onUnavailable()
        producer.trySend(Availability.Unavailable)
    }
}
