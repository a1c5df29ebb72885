/*
 * Downloads attachments and dashboard exports to files under a downloads directory and returns a
 * share URI for each file from the app's FileProvider. An attachment whose file already exists
 * locally is returned at once. Otherwise a HEAD request finds the final URL and a file name, and
 * then downloadFile does a GET into that file. Exports are fetched with a GET built from JSON
 * props and saved as PNG files in the temp folder. Every request gets headers from
 * setDefaultHeaders, and the companion's push must succeed before default is read.
 */
package app.auth

import android.content.Context
import android.net.Uri
import android.webkit.URLUtil
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.FileProvider
import app.bridge.addQueryParams
import app.bridge.setCallTimeout
import app.logging.AppLogger
import com.zalbetia.mobile.vf.R
import com.nordebex.core.DownloadFailureException
import com.nordebex.util.DeviceInfo
import java.io.File
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink
import org.json.JSONObject

/**
 * Downloads attachments and dashboard exports into the app's external downloads directory
 * and exposes them through the share file provider.
 */
internal class Downloader(
    private val downloadsDirectory: File,
    private val coroutineContext: CoroutineContext = Dispatchers.IO,
) : Networking {
    /**
     * Each read builds a new client from the inherited one, with a one-minute limit on the whole
     * call.
     */
    override val httpClient: OkHttpClient
        get() = super.httpClient
            .newBuilder()
            .setCallTimeout(1.minutes)
            .build()

    private val attachmentsDir: File get() = downloadsDirectory.resolve("attachments")

    /**
     * Returns null when the attachments folder is missing or has no entry named fileId; otherwise
     * takes the last file listed inside that entry, and File.listFiles gives no fixed order.
     */
    private fun findAttachment(fileId: String) = attachmentsDir.listFiles()?.find {
        it.name == fileId
    }?.listFiles()?.last()

    private val tempDir: File get() = downloadsDirectory.resolve("temp")

    /**
     * Canonical paths resolve ".." and symlinks before the prefix check. For example, base
     * /d/attachments with name "../x" gives /d/x, which is outside the base, so the result is
     * null; a name that resolves to the base itself is also rejected.
     */
    private fun resolveWithin(base: File, name: String): File? {
        val baseFile = base.canonicalFile
        val file = baseFile.resolve(name).canonicalFile
        return file.takeIf { it != baseFile && it.toPath().startsWith(baseFile.toPath()) }
    }

    private fun getShareUri(file: File, context: Context) =
        FileProvider.getUriForFile(context, "com.zalbetia.mobile.vf.shareFileProvider", file)

    suspend fun downloadAttachment(context: Context, uri: Uri): Result<DownloadedFileMetadata> = withContext(coroutineContext) {
        val fileId = uri.pathSegments.last()

        findAttachment(fileId)?.let {
            return@withContext Result.success(
                DownloadedFileMetadata(
                    filename = it.name,
                    fileUri = getShareUri(it, context),
                )
            )
        }

        val headRequest = Request.Builder().head().url(uri.toString()).setDefaultHeaders().build()

        val response = send(headRequest).getOrElse {
            return@withContext Result.failure(DownloadFailureException("Failed to acquire attachment metadata", it))
        }

        // OkHttp reports the URL of the last request after redirects, so the GET goes straight to
        // the final location.
        val url = response.request.url

        val contentDisposition = response.header("content-disposition")
        val mimeType = response.header("mime-type")

        // The file name is guessed from the content-disposition header, the mime-type header and
        // the URL.
        val filename = URLUtil.guessFileName(url.toString(), contentDisposition, mimeType)

        val targetFile = resolveWithin(attachmentsDir, filename)
            ?: return@withContext Result.failure(DownloadFailureException("Invalid attachment filename"))

        toast(
            context,
            R.string.attachment_download_started,
            arrayOf(filename)
        )

        downloadFile(context, url, targetFile)
    }

    /**
     * A missing prop becomes an empty string through optString. For example, postUrl "/jobs/7"
     * becomes the path segments jobs/7 after the base URL, and each of the four query keys is sent
     * even when empty.
     */
    suspend fun downloadExport(context: Context, url: HttpUrl, props: JSONObject): Result<DownloadedFileMetadata> =
        withContext(coroutineContext) {
            val exportJobId = props.optString("postUrl")
            val query = arrayOf(
                "serializedSessionStorage",
                "source",
                "u",
                "waitForSelector",
            ).associateWith { entry -> props.optString(entry) }

            val urlWithQuery = url.newBuilder().addPathSegments(exportJobId.removePrefix("/")).addQueryParams(query).build()
            val headers = mapOf(
                "origin" to url.toString(),
                "x-zalbetia-reporting-ngr-override" to "enable-ngr"
            )

            val filename = props.optString("filename", "export")
            // With no filename prop, the target is temp/export.png; an existing file of that name
            // is overwritten.
            val targetFile = resolveWithin(tempDir, "$filename.png")
                ?: return@withContext Result.failure(DownloadFailureException("Invalid export filename"))

            toast(context, R.string.dashboard_export_started, arrayOf(filename))

            downloadFile(context, urlWithQuery, targetFile, headers)
        }

    private suspend fun downloadFile(
        context: Context,
        url: HttpUrl,
        file: File,
        headers: Map<String, String> = mapOf(),
    ): Result<DownloadedFileMetadata> {
        val request =
            Request.Builder().url(url).setDefaultHeaders(headers = headers).build()

        val response = send(request).getOrElse {
            return Result.failure(it)
        }
        // Any exception while writing the body, including an IO error, becomes a failed Result
        // rather than being thrown.
        return runCatching {
            (response.body ?: throw DownloadFailureException("Empty response"))
                .use { body ->
                    file.parentFile?.mkdirs()
                    file.createNewFile()

                    file.sink().buffer().use { it.writeAll(body.source()) }

                    DownloadedFileMetadata(
                        filename = file.name,
                        fileUri = getShareUri(file, context),
                        mimeType = body.contentType()
                    )
                }
        }
    }

    /**
     * Request.Builder.header replaces any earlier value of the same name, so the extra headers,
     * applied last, override the defaults.
     */
    private suspend fun Request.Builder.setDefaultHeaders(withAuth: Boolean = true, headers: Map<String,String> = mapOf()) = apply {
        header("accept-encoding", "gzip, deflate, br")
        header("x-zalbetia-app-id", "${AppConfig.shared.storage.appInfo.name}-${DeviceInfo.shared.versionName}")
        header(
            "x-zalbetia-rpc-request-id",
            UUID.randomUUID().toString()
        )

        if (withAuth) {
            // This waits for the first token emitted, and adds the Authorization header only when
            // that token is non-null and not blank.
            AppStateProvider.appState.session.getAccessToken().first()?.takeIf(String::isNotBlank)?.let { token ->
                header("Authorization", "Bearer $token")
            }
        }

        headers.forEach { (name, value) ->
            header(name, value)
        }

    }

    private suspend fun toast(context: Context, @StringRes message: Int, formatArgs: Array<Any>, length: Int = Toast.LENGTH_SHORT) {
        // Toast is shown on the main dispatcher because Android requires UI calls on the main
        // thread.
        withContext(Dispatchers.Main) {
            Toast.makeText(context, context.getString(message, *formatArgs), length).show()
        }
    }

    suspend fun deleteAll() = withContext(coroutineContext) {
        // Deletes the directory's contents, not the directory itself
        downloadsDirectory.listFiles()?.forEach { it.deleteRecursively() }
    }

    suspend fun deleteTemp() = withContext(coroutineContext) {
        // Deletes the directory's contents, not the directory itself
        tempDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    companion object : StateSink<Context> {
        /**
         * Reading default before a successful push throws UninitializedPropertyAccessException.
         */
        lateinit var default: Downloader
            private set

        /**
         * Configures the [default] [Downloader].
         *
         * Must be called before [default] is accessed.
         */
        override fun push(configuration: Context) {
            // getExternalFilesDir returns null when shared storage is unavailable; in that case a
            // warning is logged and default is left as it was.
            val downloadsDirectory = configuration.getExternalFilesDir(null)?.resolve("downloads")
            if (downloadsDirectory == null) {
                AppLogger.logWarning("Downloader >>> configure>> external storage unavailable")
                return
            }
            default = Downloader(downloadsDirectory)
        }
    }
}
