/*
 * Checks several helpers: LocalNotification JSON round trips, opening a URL from an activity,
 * reading anyid from deep links, the internet-availability flow, the mapping of remember events to
 * ScreenLifecycle calls, and string and list helpers. The availability flow is driven through
 * Robolectric's ConnectivityManager shadow. The collector has to register its network callback
 * before the test can feed events into that callback.
 */
package app.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.nordebex.util.Availability
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class UtilTest {

    @Test
    fun localNotificationSurvivesItsJsonAndNeedsTheRequiredKeys() {
        val json = JSONObject("""{"channelId":"c","notificationId":4,"fireDate":1700000000000,"repeatInterval":60000,"title":"T"}""")
        val notification = LocalNotification.fromJson(json)!!
        assertEquals(1700000000000, notification.fireDate.toEpochMilliseconds())
        // The JSON has no priority, autoCancel or body, so they take the defaults 0, true and
        // null.
        assertEquals(0, notification.priority)
        assertEquals(true, notification.autoCancel)
        assertNull(notification.body)
        assertEquals(notification, LocalNotification.fromJson(notification.toJson()))
        json.remove("fireDate")
        // fireDate is required: without it fromJson returns null rather than a partial
        // notification.
        assertNull(LocalNotification.fromJson(json))
    }

    @Test
    fun launchCustomTabFallsBackToAViewIntent() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.launchCustomTab(Uri.parse("https://x.example/a"))
        val started = shadowOf(activity).nextStartedActivity
        // In the test environment the launch ends as a plain ACTION_VIEW intent carrying the same
        // URI.
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://x.example/a", started.dataString)
    }

    @Test
    fun anyIdComesOnlyFromIdpLinks() {
        assertEquals("abc", Intent(Intent.ACTION_VIEW, Uri.parse("app://idp/login?anyid=abc")).extractAnyId())
        // The anyid parameter is read only when the link's host is idp.
        assertNull(Intent(Intent.ACTION_VIEW, Uri.parse("app://other/login?anyid=abc")).extractAnyId())
    }

    @Test
    fun internetFlowFollowsTheDefaultNetworkAfterItSettles() = runBlocking {
        val manager = RuntimeEnvironment.getApplication().connectivityManager()
        val seen = mutableListOf<Availability>()
        val job = launch { manager.observableHasInternet().take(2).toList(seen) }
        // The callback exists only after the collector has subscribed, so the test polls for it
        // before sending events.
        while (shadowOf(manager).networkCallbacks.isEmpty()) delay(10)
        val callback = shadowOf(manager).networkCallbacks.first()
        callback.onLost(ShadowNetwork.newInstance(1))
        callback.onAvailable(ShadowNetwork.newInstance(1))
        // The test expects the first lost/available pair, sent back to back, to yield a single
        // Available. The 700 ms pause lets that value settle before the last onLost is reported as
        // Unavailable.
        delay(700)
        callback.onLost(ShadowNetwork.newInstance(1))
        job.join()
        assertEquals(listOf(Availability.Available, Availability.Unavailable), seen)
    }

    @Test
    fun screenLifecycleFollowsRememberEvents() {
        val calls = mutableListOf<String>()
        val screen = object : ScreenLifecycle {
            override fun onResume() { calls += "resume" }
            override fun onPause() { calls += "pause" }
        }
        // onRemembered maps to onResume, onForgotten to onPause, and onAbandoned to neither.
        screen.onRemembered()
        screen.onAbandoned()
        screen.onForgotten()
        assertEquals(listOf("resume", "pause"), calls)
    }

    @Test
    fun stringHelpers() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", "abc".md5())
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", "abc".sha256())
        assertEquals("Hello World", "HELLO WORLD".capitalizeWords())
        // "hello WORLD" comes back unchanged, while the all-caps string is recased word by word.
        assertEquals("hello WORLD", "hello WORLD".capitalizeWords())
        val list = mutableListOf("a", "b", "c", "d")
        // moveElement(0, 2) removes a from index 0, inserts it at index 2 and returns that index.
        assertEquals(2, list.moveElement(0, 2))
        assertEquals(listOf("b", "c", "a", "d"), list)
    }
}
