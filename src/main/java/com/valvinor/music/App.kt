package com.valvinor.music

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import cn.shuzilm.core.Listener
import cn.shuzilm.core.Main
import com.pelnolin.musiclake.MusicApp
import com.valvinor.uiThread

class App : MusicApp() {

    override fun onCreate() {
        super.onCreate()
        app = this
        sp = getSharedPreferences("app", Context.MODE_PRIVATE)
        registerActivityLifecycleCallbacks(object : DefaultLifeCallback() {
            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
                // Actions queued for the next resume run once, on this activity
                val actions = ArrayList(pendingResume)
                pendingResume.clear()
                actions.forEach { it(activity) }
            }

            override fun onActivityPaused(activity: Activity) {
                if (currentActivity == activity) currentActivity = null
            }
        })
        Config.init()
        // The SDKs wait for the policy to be accepted once; SplashActivity calls init3rd then.
        if (sp.getBoolean("accepted", false)) {
            init3rd()
        }
    }

    fun init3rd() {
        TaskManager.init()
        Config.initKuaiShou()
        Config.initAd()
    }

    /**
     * Sets oaid from the device-id service, then calls back off the main thread.
     */
    fun fetchOaid(callback: () -> Unit) {
        Main.getQueryID(this, channel, "oaid", 1, Listener { id ->
            oaid = id
            callback()
        })
    }

    companion object {
        lateinit var app: App
        lateinit var sp: SharedPreferences
        val channel = "official"
        var oaid: String? = null
        var shumengId: String? = null
        var currentActivity: Activity? = null
            private set
        private val pendingResume = ArrayList<(Activity) -> Unit>()

        /**
         * Runs on the main thread: now on the resumed activity, else at the next resume.
         */
        fun runOnResume(action: (Activity) -> Unit) = uiThread {
            currentActivity?.let { action(it) } ?: pendingResume.add(action)
        }

        fun runOnNextResume(action: (Activity) -> Unit) = uiThread {
            pendingResume.add(action)
        }
    }
}
