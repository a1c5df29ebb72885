package com.nordebex.core

import com.zalbetia.notifications.Notifications

/**
 * Passes the permission status on unchanged.
 * @suppress
 */
internal class PermissionStatusCoroutine {
	/**
	 * Never actually suspends; the output is always the input.
	 */
	suspend operator fun invoke(status: Notifications.PermissionStatus): Notifications.PermissionStatus = status
}
