/*
 * Robolectric tests of UIUtils' play-mode display and its fast-click guard. The play-mode test
 * drives PlayManager's shared ExoPlayer and expects the icon, the toast and getPlayMode to agree
 * for each mode; the guard test advances the main looper's clock between reads of isFastClick.
 */
package com.valvinor.music

import android.os.Looper
import android.widget.ImageView
import com.google.android.exoplayer2.Player
import com.pelnolin.musiclake.player.PlayManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UIUtilsTest {
    private val main get() = shadowOf(Looper.getMainLooper())

    @Test
    fun playModesSetIconAndToastTheirName() {
        val app = RuntimeEnvironment.getApplication()
        val view = ImageView(app)
        val player = PlayManager.exoPlayer
        // Repeat all without shuffle is loop, repeat one is single track, and repeat all with
        // shuffle is random.
        listOf(
            Triple(Player.REPEAT_MODE_ALL, false, R.drawable.btn_music_xunhuan to R.string.play_mode_loop),
            Triple(Player.REPEAT_MODE_ONE, false, R.drawable.btn_music_danqu to R.string.play_mode_repeat),
            Triple(Player.REPEAT_MODE_ALL, true, R.drawable.btn_music_suiji to R.string.play_mode_random)
        ).forEach { (repeat, shuffle, expected) ->
            player.repeatMode = repeat
            player.shuffleModeEnabled = shuffle
            UIUtils.updatePlayMode(view, true)
            // Runs what the refresh posted to the main looper before the icon and toast are read.
            main.idle()
            assertEquals(expected.first, shadowOf(view.drawable).createdFromResId)
            assertEquals(app.getString(expected.second), ShadowToast.getTextOfLatestToast())
            assertEquals(app.getString(expected.second), UIUtils.getPlayMode())
        }
        val toasts = ShadowToast.shownToastCount()
        // Without the true flag no toast is expected, so the count must stay the same.
        UIUtils.updatePlayMode(view)
        main.idle()
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    @Test
    fun fastClickWithin500msOfLastAcceptedTap() {
        assertFalse(UIUtils.isFastClick)
        main.idleFor(Duration.ofMillis(400))
        assertTrue(UIUtils.isFastClick)
        main.idleFor(Duration.ofMillis(400))
        // The rejected read at 400 ms does not restart the 500 ms window, so the read 800 ms after
        // the accepted one passes again.
        assertFalse(UIUtils.isFastClick)
    }
}
