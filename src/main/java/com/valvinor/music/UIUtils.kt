/*
 * Shared UI helpers. One is a debounce check that rejects taps coming too soon after the last
 * accepted one; the others turn PlayManager's loop mode into an icon, a toast or a label.
 */
package com.valvinor.music

import android.widget.ImageView
import com.pelnolin.musiclake.MusicApp
import com.pelnolin.musiclake.player.PlayManager
import com.pelnolin.musiclake.utils.ToastUtils

object UIUtils {

    /**
     * 播放模式
     */
    val playingMode = arrayOf(R.string.play_mode_loop, R.string.play_mode_repeat, R.string.play_mode_random)


    /**
     * Synchronized so that two concurrent reads cannot both pass the check. Only an accepted click
     * updates the stamp: with clicks at 1000, 1300 and 1600, the second is rejected and the third
     * is accepted, since 600 have passed since 1000.
     */
    @get:Synchronized
    val isFastClick: Boolean
        get() {
            val currentTime = Config.currentTimeMillis()
            if (currentTime - lastClickTime < 500) {
                return true
            }
            lastClickTime = currentTime
            return false
        }

    /**
     * 设置当前模式
     *
     * @param imageView
     */
    fun updatePlayMode(imageView: ImageView?, isChange: Boolean = false) {
        if (imageView == null) return
        try {
            // Modes 0, 1 and 2 match the order of playingMode; any other value leaves the image as
            // it is, and any exception is swallowed.
            when (PlayManager.getLoopMode()) {
                0 -> {
                    imageView.setImageResource(R.drawable.btn_music_xunhuan)
                    if (isChange) ToastUtils.show(MusicApp.appContext.resources.getString(R.string.play_mode_loop))
                }
                1 -> {
                    imageView.setImageResource(R.drawable.btn_music_danqu)
                    if (isChange) ToastUtils.show(MusicApp.appContext.resources.getString(R.string.play_mode_repeat))
                }
                2 -> {
                    imageView.setImageResource(R.drawable.btn_music_suiji)
                    if (isChange) ToastUtils.show(MusicApp.appContext.resources.getString(R.string.play_mode_random))
                }
                else -> {
                }
            }

        } catch (e: Throwable) {
        }

    }

    fun getPlayMode(): String {
        // The loop mode is used directly as the index into playingMode, so the array's order must
        // match PlayManager's mode numbers.
        return MusicApp.appContext.getString(playingMode[PlayManager.getLoopMode()])

    }

    private var lastClickTime: Long = 0

}
