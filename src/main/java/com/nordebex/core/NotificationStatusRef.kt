/*
 * Wraps DefaultAppState.onUserNotificationStatusChanged in a suspend invoke operator so
 * notification permission statuses reach it.
 */
package com.nordebex.core

import com.zalbetia.notifications.Notifications

/**
 * @suppress
 */
internal class NotificationStatusRef(private val receiver: DefaultAppState) {
	suspend operator fun invoke(status: Notifications.PermissionStatus) {
		receiver.onUserNotificationStatusChanged(status)
	}
}
