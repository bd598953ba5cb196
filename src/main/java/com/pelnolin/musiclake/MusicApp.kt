/*
 * Exposes the application as appContext, usable once onCreate has run.
 */
package com.pelnolin.musiclake

import android.app.Application
import android.content.Context

open class MusicApp : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = this
    }

    companion object {
        lateinit var appContext: Context
    }
}
