/*
 * Wraps the AndroidX RequestPermission contract for POST_NOTIFICATIONS and maps its boolean to a
 * Notifications.PermissionStatus. When the permission is already granted, getSynchronousResult
 * answers at once with Enabled and no dialog is shown. Otherwise it returns null, the launcher
 * uses createIntent, and parseResult maps the returned grant flag.
 */
package app.util

import android.Manifest
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult
import androidx.activity.result.contract.ActivityResultContracts
import com.zalbetia.notifications.Notifications

/**
 * Requests the POST_NOTIFICATIONS permission and reports the outcome as a [Notifications.PermissionStatus].
 */
internal class PostNotificationsPermissionContract : ActivityResultContract<Void?, Notifications.PermissionStatus>() {

  private val permissionContract = ActivityResultContracts.RequestPermission()

  /**
   * Anything other than a grant, including a denial or a cancelled dialog, becomes Unauthorized.
   */
  private fun toPermissionStatus(granted: Boolean) =
      if (granted) Notifications.PermissionStatus.Enabled else Notifications.PermissionStatus.Unauthorized

  override fun createIntent(context: Context, input: Void?): Intent =
      permissionContract.createIntent(context, Manifest.permission.POST_NOTIFICATIONS)

  override fun getSynchronousResult(context: Context, input: Void?): SynchronousResult<Notifications.PermissionStatus>? {
    return permissionContract.getSynchronousResult(context, Manifest.permission.POST_NOTIFICATIONS)
        ?.value
        ?.let { toPermissionStatus(it)?.let { SynchronousResult(it) } }
  }

  override fun parseResult(resultCode: Int, intent: Intent?) =
      toPermissionStatus(permissionContract.parseResult(resultCode, intent))
}
