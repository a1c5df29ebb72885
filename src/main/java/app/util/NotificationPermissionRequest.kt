/*
 * Permission request contract that works only synchronously: getSynchronousResult always returns
 * the status from Notifications.requestPermission, so the launcher never needs an intent.
 * createIntent and parseResult throw if they are ever reached.
 */
package app.util

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult
import com.zalbetia.notifications.Notifications

internal class NotificationPermissionRequest : ActivityResultContract<Void?, Notifications.PermissionStatus>() {

  override fun createIntent(context: Context, input: Void?): Nothing {
    throw IllegalStateException("Should only use synchronous result")
  }

  /**
   * The application context is passed rather than the caller's context.
   */
  override fun getSynchronousResult(context: Context, input: Void?): SynchronousResult<Notifications.PermissionStatus> =
      SynchronousResult(Notifications(context.applicationContext).requestPermission())

  override fun parseResult(resultCode: Int, intent: Intent?): Nothing {
    throw IllegalStateException("Should only use synchronous result")
  }
}
