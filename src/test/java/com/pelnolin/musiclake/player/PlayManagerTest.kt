/*
 * Checks, under Robolectric, that playing a local file through PlayManager's shared ExoPlayer
 * makes MusicService show a foreground notification titled from the media item's Music tag. It
 * also checks that pausing takes the service out of the foreground while one notification stays
 * posted. The test writes a one-second WAV file, hands it to the player, and toggles playback with
 * playPause. It then polls with runUntil, because the notification appears only after the player
 * reports its state.
 */
package com.pelnolin.musiclake.player

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.google.android.exoplayer2.MediaItem
import com.pelnolin.musiclake.bean.Music
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayManagerTest {

    // 1 s of 16-bit mono PCM silence at 8 kHz
    private fun wav(): ByteArray {
        // n is the size of the data chunk: 8000 samples × 2 bytes = 16000.
        val n = 16000
        // A 44-byte header followed by n zero bytes, all little-endian as WAV requires.
        return ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN).apply {
            // The RIFF size is the file size minus 8: 44 + n − 8 = 36 + n.
            put("RIFF".toByteArray()); putInt(36 + n); put("WAVEfmt ".toByteArray())
            // The fmt chunk has size 16, format 1 (PCM), 1 channel, a rate of 8000 Hz, and a byte
            // rate of 8000 × 2 = 16000.
            putInt(16); putShort(1); putShort(1); putInt(8000); putInt(16000)
            // Block align is 2 bytes and there are 16 bits per sample, followed by the data header
            // with size n.
            putShort(2); putShort(16); put("data".toByteArray()); putInt(n)
        }.array()
    }

    // The player works on its own threads: give them real time, and the main looper fake time.
    private fun runUntil(done: () -> Boolean) {
        // Allows 30 s of wall time before failing.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(5)
            // Each round moves the main looper 10 ms, so that listener calls posted to it are run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    @Test
    fun playingShowsForegroundNotificationAndPauseLeavesForeground() {
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.cacheDir, "a.wav").apply { writeBytes(wav()) }
        val player = PlayManager.exoPlayer
        // The service is only created, so it exists to receive the foreground call without
        // handling a start command.
        val controller = Robolectric.buildService(MusicService::class.java,
            Intent(app, MusicService::class.java)).create()
        val service = controller.get()
        player.setMediaItem(MediaItem.Builder().setUri(Uri.fromFile(file))
            .setTag(Music("晴天", "歌手", "")).build())
        player.prepare()
        // From a prepared, paused player, playPause starts playback.
        PlayManager.playPause()
        // Going into the foreground follows the player's state change, so the test polls instead
        // of checking at once.
        runUntil { shadowOf(service).lastForegroundNotification != null }
        assertTrue(PlayManager.isPlaying())
        val shown = shadowOf(service).lastForegroundNotification
        assertEquals("晴天", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertFalse(shadowOf(service).isForegroundStopped)

        // The second toggle pauses playback.
        PlayManager.playPause()
        runUntil { shadowOf(service).isForegroundStopped }
        assertFalse(PlayManager.isPlaying())
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Leaving the foreground keeps the notification posted, so exactly one remains.
        assertEquals(1, shadowOf(nm).allNotifications.size)
        controller.destroy()
    }
}
