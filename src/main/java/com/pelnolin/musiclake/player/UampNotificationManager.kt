/*
 * Shows the playback notification for a Player: a PlayerNotificationManager built on its own
 * channel is bound to the media session, setPlayer attaches or detaches the player, and the
 * adapter fills title, text and tap action from PlayManager's list.
 */
package com.pelnolin.musiclake.player

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.valvinor.music.R

const val NOW_PLAYING_CHANNEL_ID = "com.pelnolin.musiclake.NOW_PLAYING"
/**
 * A fixed id, so each update replaces the same notification.
 */
const val NOW_PLAYING_NOTIFICATION_ID = 0xb339

/**
 * The player's notification on its own channel, naming the current Music.
 */
class UampNotificationManager(
    private val context: Context,
    sessionToken: MediaSessionCompat.Token,
    listener: PlayerNotificationManager.NotificationListener
) {
    private val notificationManager =
        PlayerNotificationManager.Builder(context, NOW_PLAYING_NOTIFICATION_ID, NOW_PLAYING_CHANNEL_ID)
            .setChannelNameResourceId(R.string.app_name)
            .setMediaDescriptionAdapter(DescriptionAdapter())
            .setNotificationListener(listener)
            .setSmallIconResourceId(android.R.drawable.ic_media_play)
            .build()
            .apply { setMediaSessionToken(sessionToken) }

    fun showNotificationForPlayer(player: Player) {
        notificationManager.setPlayer(player)
    }

    fun hideNotification() {
        // Passing null detaches the player, which removes the notification.
        notificationManager.setPlayer(null)
    }

    private inner class DescriptionAdapter : PlayerNotificationManager.MediaDescriptionAdapter {
        /**
         * The playlist is rebuilt from the player's media items on every call, then indexed by the
         * current item.
         */
        private fun music(player: Player) = PlayManager.playList[player.currentMediaItemIndex]

        /**
         * A null name shows as an empty title.
         */
        override fun getCurrentContentTitle(player: Player) = music(player).name.orEmpty()

        override fun getCurrentContentText(player: Player) = music(player).artist

        override fun createCurrentContentIntent(player: Player): PendingIntent? =
            context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                // A tap opens the app's launch activity; without one, no tap action is set.
                PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE)
            }

        /**
         * No large icon is ever supplied.
         */
        override fun getCurrentLargeIcon(
            player: Player,
            callback: PlayerNotificationManager.BitmapCallback
        ): Bitmap? = null
    }
}
