/*
 * Runs JavaScript in a WebView and discards its result.
 */
package app.bridge

import android.webkit.WebView

fun WebView.evaluateScript(script: String) {
    evaluateJavascript(script, null)
}
