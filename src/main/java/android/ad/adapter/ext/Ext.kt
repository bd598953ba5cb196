/*
 * Small helpers for a debug-flag check, posting to the main looper, and converting pixels to dp.
 */
package android.ad.adapter.ext

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Handler
import android.os.Looper

fun Context.isDebug() = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

// Posts to the main looper, also when called on it
fun runInMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

fun runInMainDelayed(ms: Long, block: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(block, ms)
}

/**
 * Divides by screen density; 300 px at density 2.0 gives 150f.
 */
fun Context.px2dp(px: Int): Float = px / resources.displayMetrics.density
