/*
 * Describes a downloaded file by its name, its Uri and an optional media type.
 */
package app.auth

import android.net.Uri
import okhttp3.MediaType

data class DownloadedFileMetadata(
	val filename: String,
	val fileUri: Uri,
	val mimeType: MediaType? = null
)
