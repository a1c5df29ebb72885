/*
 * Checks how notification launch intents become launch options. parseGoogleMessageIntent reads
 * push extras and parseExtraIntent reads one JSON extra, and each returns null when no link can be
 * built.
 */
package app.util

import android.content.Intent
import app.login2.LaunchKind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationLinksTest {

    @Test
    fun pushExtrasBecomeALaunchLinkWithTheTab() {
        val intent = Intent()
            .putExtra("google.message_id", "m1")
            .putExtra("url", "https://x.example/r?fi.targetModuleId=5&a=1&a=2")
            .putExtra("notificationType", "SOCIALIZATION_COMMENT")
        val options = intent.parseGoogleMessageIntent()!!
        // The fi. prefix of targetModuleId becomes v., the repeated a parameters keep their order,
        // and SOCIALIZATION_COMMENT appends v.tab=comments.
        assertEquals("https://x.example/r?v.targetModuleId=5&a=1&a=2&v.tab=comments", options.url)
        assertEquals(LaunchKind.Notification("SOCIALIZATION_COMMENT"), options.kind)
        // Without google.message_id the intent is not read as a push, so the result is null.
        assertNull(Intent().putExtra("url", "https://x.example/").parseGoogleMessageIntent())
    }

    @Test
    fun exportAndTopicTypesOpenTheNotificationsTabWithTheRawUrl() {
        val intent = Intent().putExtra("extra", """{"url":"https://x.example/e?fi.targetModuleId=1","notificationType":"EXPORT_READY_FOR_DOWNLOAD"}""")
        val options = intent.parseExtraIntent()!!
        assertEquals("https://x.example/e?fi.targetModuleId=1", options.url)
        assertEquals(LaunchKind.Notification("NOTIFICATIONS"), options.kind)
        // A JSON extra with no url gives null even for a known notification type.
        assertNull(Intent().putExtra("extra", """{"notificationType":"EXPORT_FAILURE"}""").parseExtraIntent())
    }
}
