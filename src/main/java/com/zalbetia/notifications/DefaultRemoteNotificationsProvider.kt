/*
 * Shares one token stream between the provider and the messaging service through the companion's
 * tokens flow. initIfNeeded makes sure a Firebase app exists and then fetches the current token.
 * onNewToken pushes later tokens into the same flow, and observableToken tags each one with "FCM".
 */
package com.zalbetia.notifications

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map

/**
 * Firebase Cloud Messaging tokens: the current one once Firebase is set up, then each new one that
 * the messaging service hands to [PushMessagingService.onNewToken].
 */
internal class DefaultRemoteNotificationsProvider(context: Context) : RemoteNotificationsProvider {

  override fun initIfNeeded(context: Context) {
    // No token is requested when no Firebase app exists and initializeApp cannot create one.
    if (FirebaseApp.getApps(context).isEmpty() && FirebaseApp.initializeApp(context) == null) return
    FirebaseMessaging.getInstance().token.addOnSuccessListener { tokens.tryEmit(it) }
  }

  override val observableToken: Flow<CloudToken>
    get() = tokens.map { CloudToken(PROVIDER, it) }

  companion object {
    const val PROVIDER = "FCM"
    /**
     * replay = 1 hands the latest token to a collector that arrives late. tryEmit never suspends;
     * with two buffer slots it fails, dropping that token, only when a slow collector has left two
     * tokens uncollected.
     */
    internal val tokens = MutableSharedFlow<String>(replay = 1, extraBufferCapacity = 1)
  }
}

class PushMessagingService : FirebaseMessagingService() {
  override fun onNewToken(token: String) {
    DefaultRemoteNotificationsProvider.tokens.tryEmit(token)
  }
}
