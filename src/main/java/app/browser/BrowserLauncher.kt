package app.browser

import android.content.Context
import android.net.Uri
import app.util.launchCustomTab

/** Opens a link in the browser: a custom tab where one is available, else any app that views it. */
object BrowserLauncher {
    fun launch(context: Context, url: String) {
        context.launchCustomTab(Uri.parse(url))
    }
}
