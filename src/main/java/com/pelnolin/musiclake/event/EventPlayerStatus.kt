/*
 * Posted by PlayManager each time the player starts or stops playing.
 */
package com.pelnolin.musiclake.event

data class EventPlayerStatus(val isPlaying: Boolean)
