/*
 * Keeps one shared composable, returned by getContent, that reads AppStateProvider's shared flow
 * and renders the app state only when it is non-null.
 */
package com.nordebex

import androidx.compose.runtime.Composable
import app.login.renderAppState
import app.auth.AppStateProvider

class ComposableContentHolder {

  companion object {
    val instance = ComposableContentHolder()
    var content: @Composable () -> Unit = {
      val state = AppStateProvider.sharedFlow.asState().value
      if (state != null) {
        renderAppState(state)
      }
    }
  }

  fun getContent(): @Composable () -> Unit {
    return content
  }
}
