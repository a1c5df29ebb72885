package app.util

import android.content.Intent

/** The push-notification intent parsers under the name DeepLinking calls them by. */
internal object NotificationLinks {
    fun parseGoogleMessageIntent(intent: Intent) = intent.parseGoogleMessageIntent()

    fun parseExtraIntent(intent: Intent) = intent.parseExtraIntent()
}
