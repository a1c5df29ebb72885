/*
 * Lets a share chooser report which app was picked. createSender wraps a broadcast to this
 * receiver tagged with an item name, and onReceive logs a share-export screen event with that name
 * and the chosen app's package.
 */
package com.nordebex.util

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Build
import app.logging.AppLogger
import app.logging.ScreenName

class SharedItemReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SHARED_ITEM_INTENT_ACTION) {
            return
        }

        // A missing name becomes an empty string; a missing component is logged as null inside the
        // label.
        val item = intent.getStringExtra(SHARED_ITEM_NAME_EXTRA).orEmpty()
        val target = intent.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)

        AppLogger.trackScreen(ScreenName.SHARE_EXPORT, "[$item] [${target?.packageName}]")
    }

    companion object {
        fun createSender(context: Context, itemName: String): IntentSender? {
            // From Android 12 the PendingIntent is marked mutable so the system can add
            // EXTRA_CHOSEN_COMPONENT to it.
            val flags = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                else -> PendingIntent.FLAG_UPDATE_CURRENT
            }

            return PendingIntent
                .getBroadcast(
                    context, itemName.hashCode(), Intent(context, SharedItemReceiver::class.java).apply {
                        action = SHARED_ITEM_INTENT_ACTION
                        putExtra(SHARED_ITEM_NAME_EXTRA, itemName)
                    },
                    flags
                )
                ?.intentSender
        }

        private const val SHARED_ITEM_INTENT_ACTION =
            "com.zalbetia.shared_item"

        private const val SHARED_ITEM_NAME_EXTRA =
            "shared_item.name"
    }
}
