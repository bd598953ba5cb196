package com.valvinor.music.repo.pojo

/**
 * The event settings as the server sends them, kept whole.
 */
class EventConfig : HashMap<String, Any>()
