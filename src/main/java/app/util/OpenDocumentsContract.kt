/*
 * One contract serves both single and multiple document picking. createIntent chooses the AndroidX
 * contract from Input.multiple, while parseResult always goes through the multiple-document
 * contract, so callers get a list in either mode.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Opens one or several documents of the given MIME types, depending on [Input.multiple].
 */
object OpenDocumentsContract : ActivityResultContract<OpenDocumentsContract.Input, List<Uri>>() {

  private val singleContract = ActivityResultContracts.OpenDocument()
  private val multipleContract = ActivityResultContracts.OpenMultipleDocuments()

  override fun createIntent(context: Context, input: Input): Intent {
    val multiple = input.multiple
    val types = input.types
    val contract = if (multiple) multipleContract else singleContract
    // The picker contracts take an array of MIME types, so the collection is copied into one.
    return contract.createIntent(context, types.toTypedArray())
  }

  override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> {
    // OpenMultipleDocuments also reads a single data URI, which lets this one parser handle both
    // modes. A cancelled or empty result gives an empty list.
    return multipleContract.parseResult(resultCode, intent)
  }

  data class Input(
    val multiple: Boolean,
    val types: Collection<String>
  )
}
