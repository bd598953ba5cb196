package com.valvinor.music.repo.pojo

/**
 * A call's answer or its error. A failure keeps data null, so read data only when isSuccess.
 */
class Ret<T>(data: T?, @Transient private val error: Throwable? = null) {
    @Suppress("UNCHECKED_CAST")
    val data: T = data as T
    val isSuccess: Boolean get() = error == null
    val exception: Throwable get() = error ?: IllegalStateException("no error")
}
