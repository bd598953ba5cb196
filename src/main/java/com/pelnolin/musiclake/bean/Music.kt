package com.pelnolin.musiclake.bean

// coverUri defaults to "" since MusicService parses it as a Uri.
data class Music(
    val name: String? = null,
    val artist: String? = null,
    val coverUri: String? = ""
)
