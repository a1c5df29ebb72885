package app.browser

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.util.launchCustomTab

/** Opens a link in the browser: a custom tab where one is available, else any app that views it. */
object BrowserLauncher {
    fun launch(context: Context, url: String) {
        // A context that is no activity's (LocalizedContent's) starts the browser in a task of its own.
        val starter = context as? Activity ?: object : ContextWrapper(context) {
            override fun startActivity(intent: Intent) = startActivity(intent, null)
            override fun startActivity(intent: Intent, options: Bundle?) =
                super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), options)
        }
        starter.launchCustomTab(Uri.parse(url))
    }
}
