/*
 * Bridges web page file inputs to an activity result launcher. onShowFileChooser keeps the page's
 * callback and launches a picker with a multiple flag and MIME types. onFilesChosen must then be
 * called with the picked Uris, which answers that callback once and clears it.
 */
package app.auth

import android.net.Uri
import android.webkit.MimeTypeMap
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.result.ActivityResultLauncher
import app.login.BrowserChromeClient
import app.logging.AppLogger
import app.util.OpenDocumentsContract.Input

class FileChooserChromeClient(
	private val launcher: ActivityResultLauncher<Input>
) : BrowserChromeClient() {
	private var pendingCallback: ValueCallback<Array<Uri>>? = null

	private val mimeTypeMap = MimeTypeMap.getSingleton()

	private fun toMimeType(
		extension: String
	): String? {
		// Entries starting with a dot are extensions, so ".pdf" looks up "pdf". Other entries pass
		// through as MIME types, and unknown extensions give null and are dropped.
		return if (extension.startsWith(".")) {
			mimeTypeMap.getMimeTypeFromExtension(extension.substringAfterLast('.'))
		} else {
			extension
		}
	}

	fun onFilesChosen(files: List<Uri>) {
		AppLogger.logInfo("onFilesSelected files=[${files.joinToString(", ")}]")
		pendingCallback?.onReceiveValue(files.takeIf(List<Uri>::isNotEmpty)?.toTypedArray())
		pendingCallback = null
	}

	override fun onShowFileChooser(
		webView: WebView,
		filePathCallback: ValueCallback<Array<Uri>>,
		fileChooserParams: WebChromeClient.FileChooserParams
	): Boolean {
		val multiple = when(fileChooserParams.mode) {
			WebChromeClient.FileChooserParams.MODE_OPEN -> false
			WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE -> true
			else -> return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
		}
		val types = fileChooserParams.acceptTypes.mapNotNullTo(mutableListOf(), this::toMimeType)
		AppLogger.logInfo("onShowFileChooser multiple=$multiple, types=[${types.joinToString(", ")}]")
		// An earlier unanswered request gets null before it is replaced, so no callback stays
		// pending.
		pendingCallback?.onReceiveValue(null)
		pendingCallback = filePathCallback
		launcher.launch(Input(multiple, types))
		return true
	}
}
