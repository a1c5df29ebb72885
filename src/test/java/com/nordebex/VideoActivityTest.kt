/*
 * Checks the fullscreen video path from start to exit. BridgeModule.showFullscreen starts
 * VideoActivity from the resumed React activity, and the activity loads the URL with its headers
 * into a VideoView. Its buttons, seek bar and exit then report back through the React context as
 * events. Robolectric's ShadowVideoView records play state and seek position, and a MediaPlayer
 * subclass reports a fixed position. The second test checks how BridgeModule.sendEvent turns a
 * Bundle into an event body.
 */
package com.nordebex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.media.MediaPlayer
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.VideoView
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.zalbetia.mobile.vf.R
import host.ReactTestApp
import host.TestReactContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(application = ReactTestApp::class)
class VideoActivityTest {
    @Test
    fun fullscreenPlayerIsStartedControlledAndReportsItsExit() {
        val app = RuntimeEnvironment.getApplication() as ReactTestApp
        val react = TestReactContext(app)
        // onHostResume gives the context a current activity, which showFullscreen needs in order
        // to start the player.
        app.setCurrentReactContext(react)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        react.onHostResume(caller)

        // The last argument is a start position in seconds: 30 becomes 30_000 ms once the player
        // is prepared.
        BridgeModule(react).showFullscreen("https://media.example/v.mp4", JavaOnlyMap.of("Authorization", "Bearer t"), 30)

        val intent = shadowOf(caller).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, intent.component!!.className)
        assertEquals("https://media.example/v.mp4", intent.getStringExtra("VIDEO_URL"))
        assertEquals(mapOf("Authorization" to "Bearer t"), intent.getSerializableExtra("VIDEO_HEADERS"))

        val activity = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()
        val view = activity.requireViewById<VideoView>(R.id.videoView)
        val video = shadowOf(view)
        // VideoView keeps the URI and headers in private fields, so they are read by reflection.
        assertEquals("https://media.example/v.mp4", ReflectionHelpers.getField<Any>(view, "mUri").toString())
        assertEquals(mapOf("Authorization" to "Bearer t"), ReflectionHelpers.getField<Any>(view, "mHeaders"))
        // The player stands at 42 s.
        val player = object : MediaPlayer() {
            override fun getCurrentPosition() = 42_000
            override fun isPlaying() = false
        }
        // Preparing the player seeks to the start position and starts playback.
        video.onPreparedListener.onPrepared(player)
        assertEquals("starts at the given position", 30_000, view.currentPosition)
        assertEquals(ShadowVideoView.START, video.currentVideoState)

        activity.requireViewById<ImageButton>(R.id.playPauseButton).performClick()
        assertEquals(ShadowVideoView.PAUSE, video.currentVideoState)
        activity.requireViewById<ImageButton>(R.id.playPauseButton).performClick()
        assertEquals(ShadowVideoView.START, video.currentVideoState)

        val volume = activity.requireViewById<ImageButton>(R.id.volumeToggleButton)
        volume.performClick()
        // The volume button records its state in its tag.
        assertEquals("volumeOff", volume.tag)

        val bar = activity.requireViewById<SeekBar>(R.id.progressBar)
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 5_000, true)
        // A user change of the bar seeks the video to the bar's value in milliseconds.
        assertEquals(5_000, view.currentPosition)
        // Back from the background the player is prepared anew and goes on where the bar stands.
        bar.max = 60_000
        bar.progress = 12_000
        video.onPreparedListener.onPrepared(player)
        // A new prepare seeks to the bar's progress, 12_000, instead of the initial 30 s.
        assertEquals(12_000, view.currentPosition)

        // Paused, the exit reports where the player stands.
        activity.requireViewById<ImageButton>(R.id.playPauseButton).performClick()
        activity.requireViewById<ImageButton>(R.id.exitFullScreenButton).performClick()
        assertTrue(activity.isFinishing)
        val (name, body) = react.events.single()
        assertEquals("onExitFullScreen", name)
        // END_POSITION is the player's 42_000 ms in seconds, 42.0, and PLAYBACK_STATE is false
        // because the player reports that it is not playing.
        assertEquals(mapOf("END_POSITION" to 42.0, "PLAYBACK_STATE" to false), (body as ReadableMap).toHashMap())
    }

    @Test
    fun eventsThatCantBeConvertedReachJsAsAnErrorAndNoneWithoutAnInstance() {
        val react = TestReactContext(RuntimeEnvironment.getApplication())
        BridgeModule.sendEvent(react, "onShare", Bundle().apply { putParcelable("intent", Intent()) })
        BridgeModule.sendEvent(react, "onReady", null)
        assertEquals(listOf("onShare", "onReady"), react.events.map { it.first })
        // A Parcelable value cannot go into a bridge map, so the event body carries an error
        // string and the send still goes ahead.
        assertTrue((react.events[0].second as ReadableMap).getString("error")!!.startsWith("Unsupported type"))
        // A null Bundle becomes an empty map.
        assertEquals(emptyMap<String, Any>(), (react.events[1].second as ReadableMap).toHashMap())

        // A context without a React instance must drop the event without throwing.
        BridgeModule.sendEvent(ReactApplicationContext(RuntimeEnvironment.getApplication()), "onReady", null)
    }
}
