/*
 * Renders a contact-support screen as a titled, scrolling list of help entries separated by
 * dividers. Each HelpItem passes its data to HelpItemCard. Tapping an entry records its screen
 * name with AppLogger, then runs the supplied handler or gives the raw URL to BrowserLauncher.
 * openUrl is one such handler: it adds logger context to the URL as query parameters.
 */
package app.login

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import app.auth.StringResource
import app.browser.BrowserLauncher
import app.logging.AppLogger
import app.logging.ScreenName
import app.theme.toColor
import app.theme.LocalThemeConfig
import com.zalbetia.mobile.vf.R
import okhttp3.HttpUrl.Companion.toHttpUrl

@Composable
fun ContactSupportScreen() {
    TitledScreen(title = StringResource(R.string.contact_support), content = {
        HelpList {
            // The second format argument fills a placeholder in the description string resource.
            HelpItem(
                stringResource(id = R.string.general_help),
                stringResource(id = R.string.general_help_description, "Acme Survey"),
                ScreenName.GENERAL_HELP_LINK,
                "https://mobilesupport.vendor.example"
            )
            Divider()
            HelpItem(
                stringResource(id = R.string.notification_help),
                stringResource(id = R.string.notification_help_description),
                ScreenName.NOTIFICATIONS_HELP_LINK,
                "https://mobilesupport.vendor.example/s/topic/0TO0z0000009XHCGA2/notifications?tabset-3385d=2"
            )
            Divider()
            // Only this entry passes OpenUrl, so only its link carries the logger context
            // parameters.
            HelpItem(
                stringResource(id = R.string.report_issue),
                stringResource(id = R.string.report_issue_description),
                ScreenName.REPORT_ISSUE_LINK,
                "https://mobilesupport.vendor.example/s/contactsupport",
                OpenUrl
            )
        }
    })
}

/**
 * A null func means the URL opens through BrowserLauncher unchanged.
 */
@Composable
fun HelpItem(
    title: String,
    description: String,
    name: ScreenName,
    url: String,
    func: ((Context, String) -> Unit)? = null,
) {
    HelpItemCard(title, description, name, url, func)
}

@Composable
fun HelpList(content: @Composable ColumnScope.() -> Unit){
    HelpListLayout(content)
}

@Composable
private fun HelpItemCard(
    title: String,
    description: String,
    name: ScreenName,
    url: String,
    func: ((Context, String) -> Unit)? = null
) {
    // Read during composition, because the click lambda is not composable and cannot read
    // LocalContext.
    val ctx = LocalContext.current

    // Modifier order matters here. Clickable comes before padding, so the padded margin is
    // tappable too. Background comes after padding, so it covers only the inner area.
    Column(
        modifier = Modifier
            .clickable {
                // Logging runs first, so the tap is recorded whichever handler follows.
                AppLogger.trackScreen(name)
                if (null != func) {
                    func.invoke(ctx, url)
                } else {
                    BrowserLauncher.launch(ctx, url)
                }
            }
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .background(MaterialTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = title, fontFamily = FontFamily.Default)
        Text(text = description)
    }
}

@Composable
private fun HelpListLayout(
    content: @Composable ColumnScope.() -> Unit
) {
    // With CenterStart, a list shorter than the screen sits vertically centered on the page color.
    Box(
        modifier = Modifier
            .background(LocalThemeConfig.current.palette.background.page.base.toColor())
            .fillMaxSize(),
        contentAlignment = Alignment.CenterStart
    ) {
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .background(MaterialTheme.colors.background),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            content()
        }
    }
}

/**
 * toHttpUrl throws IllegalArgumentException for a string that is not an http or https URL, and the
 * exception reaches the caller.
 */
fun openUrl(
    ctx: Context,
    url: String
) {
    val uri = url.toHttpUrl()
    val builder = uri.newBuilder()
    // Logger context goes along as sorted query parameters, without the user hash
    AppLogger.context.filterNot { it.key == "userHash" }.toSortedMap().forEach { (k, v) ->
        builder.addQueryParameter(k, v)
    }
    BrowserLauncher.launch(ctx, builder.build().toString())
}
