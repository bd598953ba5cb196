/*
 * Shows short toasts from any thread by posting to the main looper with the app context.
 */
package com.pelnolin.musiclake.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.pelnolin.musiclake.MusicApp

object ToastUtils {
    private val handler = Handler(Looper.getMainLooper())

    fun show(msg: String) {
        handler.post { Toast.makeText(MusicApp.appContext, msg, Toast.LENGTH_SHORT).show() }
    }
}
