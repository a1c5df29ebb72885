package app.auth

import android.content.Context
import android.net.Uri
import com.nordebex.core.MaxUrl
import com.nordebex.util.SharedItemReceiver
import okhttp3.HttpUrl
import org.json.JSONObject

// The web layer's names for members that stand under other names.


val Session.client: ExpressServer? get() = expressServer
val ExpressServer.discoveryResult2: ExpressServerConfig? get() = discoveryResult

val AppRepository.currentState: ApplicationTab? get() = selectedApplicationTab
val AppRepository.currentGroup: GroupApplication? get() = selectedApplication

val MaxUrl.queryParameters: List<Pair<String, String>> get() = getQueryParameters()

fun JsScripts.setCanGoBackScript(canGoBack: Boolean): String = setCanGoBack(canGoBack)

fun SharedItemReceiver.Companion.createReceiverIntentSender(context: Context, itemName: String) =
    createSender(context, itemName)

internal val Downloader.Companion.instance: Downloader get() = default

internal suspend fun Downloader.downloadAttachment(act: Context, uri: Uri) =
    downloadAttachment(context = act, uri = uri)

internal suspend fun Downloader.downloadExport(act: Context, baseURL: HttpUrl, data: JSONObject) =
    downloadExport(context = act, url = baseURL, props = data)
