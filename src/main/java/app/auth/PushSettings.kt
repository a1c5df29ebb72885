/*
 * Adds a mutable enabled flag and optional notifier token to NotifierContract.
 */
package app.auth

import com.zalbetia.notifications.NotifierToken

interface PushSettings : NotifierContract {
    var isEnabled: Boolean
    var token: NotifierToken?
}
