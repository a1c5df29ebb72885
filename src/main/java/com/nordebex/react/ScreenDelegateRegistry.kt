/*
 * Caches one ReactDelegate per Screen for an activity and creates each one on its first request.
 * unmountAll unmounts every cached delegate and empties the cache.
 */
package com.nordebex.react

import android.app.Activity
import android.os.Bundle
import com.facebook.react.ReactDelegate

class ScreenDelegateRegistry(private val activity : Activity) {

  private val delegates = mutableMapOf<Screen, ReactDelegate>()

  fun hasDelegate(screen : Screen) : Boolean {
    return delegates.containsKey(screen)
  }

  fun unmountAll() {
    delegates.values.forEach(ReactDelegate::unmountDelegate)
    delegates.clear()
  }

  /**
   * initialProps are used only when the delegate is created. Later calls return the cached
   * delegate and ignore them.
   */
  fun getOrCreateDelegate(screen: Screen, initialProps: Bundle) = delegates.getOrPut(screen) {
    createReactDelegate(activity, createScreenProps(screen, initialProps))
  }
}
