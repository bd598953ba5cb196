/*
 * Runs a bound service that connects the shared PlayManager player to a media session and a player
 * notification. onCreate builds the session, attaches the player with a fixed set of transport
 * actions and creates the notification manager. After that, EventBus status events show the
 * notification while playing or drop foreground status otherwise. The notification listener
 * promotes the service to foreground the first time an ongoing notification is posted. Clients
 * reach the service only through the Messenger binder, and onDestroy detaches the player, releases
 * the session and ends the subscription.
 */
package com.pelnolin.musiclake.player

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Messenger
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.content.ContextCompat

import com.pelnolin.musiclake.event.EventPlayerStatus
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.ui.PlayerNotificationManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MusicService : Service() {
    private val TAG = MusicService::class.java.simpleName
    val handler = Handler(Looper.getMainLooper())
    /**
     * The Messenger delivers bound clients' messages onto the main-looper handler.
     */
    private val messenger = Messenger(handler)
    /**
     * Guards promotion, so an ongoing notification starts foreground only once until cancellation
     * or a not-playing event resets it.
     */
    private var isForegroundService = false
    private lateinit var notificationManager: UampNotificationManager

    protected lateinit var mediaSession: MediaSessionCompat
    protected lateinit var mediaSessionConnector: MediaSessionConnector

    override fun onBind(intent: Intent?): IBinder? {
        return messenger.binder
    }

    override fun onCreate() {
        super.onCreate()
        // Null when the package has no launch intent, in which case the session has no activity to
        // open; FLAG_IMMUTABLE keeps the intent from being altered by whoever fires it.
        val sessionActivityPendingIntent =
            packageManager?.getLaunchIntentForPackage(packageName)?.let {
                PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE)
            }

        this.mediaSession = MediaSessionCompat(this, "MusicService").apply {
            setSessionActivity(sessionActivityPendingIntent)
            isActive = true
        }

        mediaSessionConnector = MediaSessionConnector(mediaSession)
        // Only these actions are offered to media controllers; queue skipping comes from the
        // navigator set next.
        mediaSessionConnector.setEnabledPlaybackActions(
            PlaybackStateCompat.ACTION_PLAY_PAUSE
                    or PlaybackStateCompat.ACTION_PLAY
                    or PlaybackStateCompat.ACTION_PAUSE
                    or PlaybackStateCompat.ACTION_SEEK_TO
                    or PlaybackStateCompat.ACTION_STOP
        )
        // The navigator supplies the title, artist and cover shown for each queue item.
        mediaSessionConnector.setQueueNavigator(UampQueueNavigator(mediaSession))
        mediaSessionConnector.setPlayer(PlayManager.exoPlayer)

        val playerNotificationListener = PlayerNotificationListener()

        notificationManager =
            UampNotificationManager(this, mediaSession.sessionToken, playerNotificationListener)
        EventBus.getDefault().register(this)
    }

    private inner class PlayerNotificationListener :
        PlayerNotificationManager.NotificationListener {
        override fun onNotificationPosted(
            notificationId: Int,
            notification: Notification,
            ongoing: Boolean
        ) {
            // Promotion needs an ongoing notification and a service not yet in foreground.
            // startForegroundService first makes it a started service, so it can outlive unbinding
            // clients, and startForeground must then follow promptly.
            if (ongoing && !isForegroundService) {
                ContextCompat.startForegroundService(
                    applicationContext,
                    Intent(applicationContext, this@MusicService.javaClass)
                )
                startForeground(notificationId, notification)
                isForegroundService = true
            }
        }

        override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
            // Passing true also removes the notification along with foreground status.
            stopForeground(true)
            isForegroundService = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStatusChange(event: EventPlayerStatus) {
        // Playing re-shows the notification, which can lead to promotion through the listener;
        // otherwise stopForeground(false) keeps the notification but leaves foreground, so a later
        // ongoing post promotes again.
        if (event.isPlaying) {
            notificationManager.showNotificationForPlayer(PlayManager.exoPlayer)
        } else {
            stopForeground(false)
            isForegroundService = false
        }
    }

    private inner class UampQueueNavigator(mediaSession: MediaSessionCompat) :
        TimelineQueueNavigator(mediaSession) {
        override fun getMediaDescription(player: Player, windowIndex: Int): MediaDescriptionCompat {
            // windowIndex indexes PlayManager.playList directly, so the playlist must stay in the
            // same order and length as the player's timeline.
            val music = PlayManager.playList[windowIndex]
            return MediaDescriptionCompat.Builder()
                .setTitle(music.name)
                .setSubtitle(music.artist)
                .setDescription(music.name)
                .setIconUri(
                    Uri.parse(music.coverUri)
                        ?: Uri.EMPTY
                )
                .setMediaUri(
                    player.getMediaItemAt(windowIndex).localConfiguration?.uri
                )
                .build()
        }
    }

    override fun onDestroy() {
        // The shared player outlives the service: the notification and the session let go of it.
        notificationManager.hideNotification()
        mediaSessionConnector.setPlayer(null)
        mediaSession.run {
            isActive = false
            release()
        }
        // Pairs with the register at the end of onCreate, so no status events reach the destroyed
        // service.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
