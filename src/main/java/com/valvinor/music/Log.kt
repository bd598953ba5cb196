/*
 * logi prints only while BuildConfig.DEBUG is set, loge always does; a tag that is not a String
 * logs under its class name.
 */
package com.valvinor.music

import android.util.Log

private fun tagOf(tag: Any): String = tag as? String ?: tag.javaClass.simpleName

fun logi(tag: Any, msg: String) {
    if (BuildConfig.DEBUG) Log.i(tagOf(tag), msg)
}

fun loge(tag: Any, msg: String) {
    Log.e(tagOf(tag), msg)
}
