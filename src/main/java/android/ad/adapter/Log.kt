/*
 * Logcat wrappers that print only after setLogable(true); logging starts off.
 */
package android.ad.adapter

import android.util.Log

private var logable = false

fun setLogable(on: Boolean) {
    logable = on
}

fun isLogable() = logable

fun logi(tag: String, msg: String) {
    if (logable) Log.i(tag, msg)
}

fun logw(tag: String, msg: String) {
    if (logable) Log.w(tag, msg)
}

fun loge(tag: String, msg: String) {
    if (logable) Log.e(tag, msg)
}
