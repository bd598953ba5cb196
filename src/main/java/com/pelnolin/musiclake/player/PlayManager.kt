package com.pelnolin.musiclake.player

import android.content.Intent
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.pelnolin.musiclake.MusicApp
import com.pelnolin.musiclake.bean.Music
import com.pelnolin.musiclake.event.EventPlayerStatus
import org.greenrobot.eventbus.EventBus

object PlayManager {
    /**
     * Built on first use, looping all (mode 0); that also starts MusicService. Each start and
     * stop posts EventPlayerStatus.
     */
    val exoPlayer: ExoPlayer by lazy {
        val context = MusicApp.appContext
        ExoPlayer.Builder(context).build().apply {
            repeatMode = Player.REPEAT_MODE_ALL
            addListener(object : Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    EventBus.getDefault().post(EventPlayerStatus(isPlaying))
                }
            })
            context.startService(Intent(context, MusicService::class.java))
        }
    }

    /** The Music tagged on the player's media items, in the player's order. */
    val playList: List<Music>
        get() = (0 until exoPlayer.mediaItemCount).map {
            exoPlayer.getMediaItemAt(it).localConfiguration!!.tag as Music
        }

    fun isPlaying() = exoPlayer.isPlaying

    fun playPause() {
        if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play()
    }

    /** 0 loop all, 1 repeat one, 2 shuffle. */
    fun getLoopMode() = when {
        exoPlayer.shuffleModeEnabled -> 2
        exoPlayer.repeatMode == Player.REPEAT_MODE_ONE -> 1
        else -> 0
    }
}
