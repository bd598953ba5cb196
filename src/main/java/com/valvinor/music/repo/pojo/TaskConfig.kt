package com.valvinor.music.repo.pojo

/**
 * The task settings as the server sends them, kept whole.
 */
class TaskConfig : HashMap<String, Any>()
