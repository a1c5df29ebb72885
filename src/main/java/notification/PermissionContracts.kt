/*
 * Picks the notification-permission contract for the device's API level.
 */
package notification

import android.os.Build
import androidx.activity.result.contract.ActivityResultContract
import app.util.NotificationPermissionRequest
import app.util.PostNotificationsPermissionContract
import com.zalbetia.notifications.Notifications

/**
 * Each call builds a new contract: API 33 and above get the runtime permission contract, and older
 * levels get the in-app request.
 */
object PermissionContracts {
    /**
     * From Android 13 the runtime POST_NOTIFICATIONS permission; before it, the in-app setting.
     */
    fun requestNotificationPermission(): ActivityResultContract<Void?, Notifications.PermissionStatus> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) PostNotificationsPermissionContract() else NotificationPermissionRequest()
}
