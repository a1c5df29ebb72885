/*
 * Builds a ReactDelegate for the "nordebex" component from the application's ReactNativeHost,
 * nests screen props under "soloScreen", and unmounts a delegate's root view.
 */
package com.nordebex.react

import android.app.Activity
import android.os.Bundle
import androidx.core.os.bundleOf
import com.facebook.react.ReactApplication
import com.facebook.react.ReactDelegate

fun createReactDelegate(activity: Activity, initialProps: Bundle): ReactDelegate {
  // The cast fails with ClassCastException if the application does not implement ReactApplication.
  val reactNativeHost = (activity.application as ReactApplication).reactNativeHost
  return ReactDelegate(
    activity,
    reactNativeHost,
    "nordebex",
    initialProps
  )
}

/**
 * Screen.Scorecards with props {id=1} gives soloScreen={name="scorecards", id=1}. Because putAll
 * runs last, a caller key "name" replaces the screen value.
 */
fun createScreenProps(screen: Screen, screenProps: Bundle) =
  bundleOf("soloScreen" to bundleOf("name" to screen.value).apply {
    putAll(screenProps)
  })

fun ReactDelegate.unmountDelegate() {
  reactRootView?.unmountReactApplication()
}
