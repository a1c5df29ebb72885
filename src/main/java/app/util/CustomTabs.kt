/*
 * Opens web links in a Custom Tab when an installed browser supports Custom Tabs, and otherwise
 * through a plain VIEW intent. Support is found by listing the activities that handle an http VIEW
 * intent and asking CustomTabsClient whether any of their packages provides Custom Tabs.
 * launchCustomTab runs that check through supportCheck before choosing the path.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Default builder action that leaves the builder untouched, so the tab gets default styling.
 */
private object NoOpBuilderAction : (CustomTabsIntent.Builder) -> Unit {
    override fun invoke(builder: CustomTabsIntent.Builder) {

    }
}

private fun buildCustomTabsIntent(builderAction: (CustomTabsIntent.Builder) -> Unit): CustomTabsIntent =
    CustomTabsIntent.Builder().also(builderAction).build()

internal object CustomTabsSupportedCheck : (Context) -> Boolean {
    override fun invoke(context: Context): Boolean = checkCustomTabsSupport(context)
}

private val supportCheck = CachedPredicate(CustomTabsSupportedCheck)

private fun checkCustomTabsSupport(context: Context): Boolean {
    val activityIntent =
        Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
    val pm = context.packageManager
    val resolvedActivityList =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the flags are passed as ResolveInfoFlags; older versions take a plain
            // int.
            pm.queryIntentActivities(activityIntent, PackageManager.ResolveInfoFlags.of(0))
        } else {
            pm.queryIntentActivities(activityIntent, 0)
        }

    val packageNames = mutableListOf<String>()
    for (info in resolvedActivityList) {
        packageNames.add(info.activityInfo.packageName ?: continue)
    }

    // Passing true ignores the default handler's preference, so any supporting package counts;
    // null means no provider.
    return CustomTabsClient.getPackageName(context, packageNames, true) != null
}

fun Intent.extractAnyId() = if (data?.host == "idp") data.toString().replace(".*?:/.*?anyid=".toRegex(), "") else null

fun Context.launchCustomTab(
    uri: Uri,
    intentBuilder: (CustomTabsIntent.Builder) -> Unit = NoOpBuilderAction
) {
    if (supportCheck(this)) buildCustomTabsIntent(intentBuilder).launchUrl(this, uri)
    else openUri(uri)
}

private fun viewIntent(uri: Uri) = Intent(Intent.ACTION_VIEW, uri)

fun Context.openUri(uri: Uri) {
    startActivity(viewIntent(uri))
}

fun Context.openLink(link: String) {
    startActivity(linkIntent(link))
}

/**
 * Parses the string as an intent URI; Intent.parseUri throws URISyntaxException on a malformed
 * link.
 */
private fun linkIntent(link: String) = Intent.parseUri(link, 0)
