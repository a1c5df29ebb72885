package com.zalbetia.notifications

import android.content.Context
import kotlinx.coroutines.flow.Flow

/**
 * Provider for platform dependent remote notifications.
 *
 * This is used internally by [Notifications] to provide platform specific support for remote
 * notifications.
 */
interface RemoteNotificationsProvider {
  /**
   * Initializes the implementation if not already initialized.
   */
  fun initIfNeeded(context: Context)

  /**
   * The flow of tokens.
   */
  val observableToken: Flow<CloudToken>

  companion object {

    /**
     * Retrieves an implementation.
     */
    fun get(context: Context): RemoteNotificationsProvider {
      // A new instance is returned on every call, and nothing is cached here.
      return DefaultRemoteNotificationsProvider(context)
    }
  }
}
