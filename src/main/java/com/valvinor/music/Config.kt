/*
 * Holds the app-wide version, ad, task and event configuration, plus a clock offset used for
 * server-aligned time. On startup, init() restores the ad, task and event sections from shared
 * preferences. update() fetches fresh config from the service, replaces each section the response
 * carries, recomputes the offset from the server timestamp, may schedule an update dialog, and
 * writes the sections back with save(). The two ad SDK set-up methods read adConfig and are queued
 * onto the main thread from update(). currentTimeMillis() adds the offset to elapsedRealtime, so
 * changes to the device clock do not shift it.
 */
package com.valvinor.music

import android.ad.adapter.AdAdapter
import android.os.Bundle
import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.SdkConfig
import com.valvinor.runInMain
import com.valvinor.single
import com.valvinor.music.dialog.update.UpdateDialogFragment
import com.valvinor.music.repo.gson
import com.valvinor.music.repo.pojo.AdConfig
import com.valvinor.music.repo.pojo.EventConfig
import com.valvinor.music.repo.pojo.TaskConfig
import com.valvinor.music.repo.pojo.VersionConfig
import io.reactivex.Single
import org.json.JSONObject

object Config {
    /**
     * Each section starts as a default-constructed object and is replaced only by init() or
     * update(); the private setters make it read-only to other code.
     */
    var versionConfig: VersionConfig = VersionConfig()
        private set
    var adConfig: AdConfig = AdConfig()
        private set
    var taskConfig: TaskConfig = TaskConfig()
        private set
    var eventConfig: EventConfig = EventConfig()
        private set

    // Offset added to elapsedRealtime() to get the (server) wall clock time
    var timeDiff: Long = System.currentTimeMillis() - SystemClock.elapsedRealtime()

    var isKuaiShouInited = false
        private set
    var isAdInited = false
        private set

    /**
     * Synchronized so the check and the init happen as one step across threads; the flag takes the
     * SDK's return value, so a failed init leaves it false and a later call tries again, while a
     * missing id or key skips init quietly.
     */
    @Synchronized
    fun initKuaiShou() {
        if (isKuaiShouInited.not()) {
            val id = adConfig.kuaiShouID
            val key = adConfig.kuaiShouKey
            if (id != null && key != null) {
                isKuaiShouInited = KsAdSDK.init(
                    App.app, SdkConfig.Builder()
                        .appId(id)
                        .appKey(key)
                        .nightThemeStyleAssetsFileName("ks_adsdk_night_styles.xml")
                        .showNotification(true)
                        .debug(false)
                        .build()
                )
            }
        }
    }

    /**
     * The flag is set before AdAdapter.init runs, so any later call is skipped even if that init
     * throws; adConfig is serialized with gson and handed over as a JSONObject.
     */
    fun initAd() {
        if (isAdInited.not() && adConfig.platformIds.isNullOrEmpty().not()) {
            isAdInited = true
            AdAdapter.init(App.app, JSONObject(gson.toJson(adConfig)))
        }
    }

    /**
     * Emits the response's success flag; state is changed and saved only on success.
     */
    fun update(): Single<Boolean> = single<Boolean> { emi ->
        action { tryService { service.config() } }
            .single {
                if (it.isSuccess) {
                    runInMain {
                        initKuaiShou()
                        initAd()
                    }

                    // Example: a timestamp of 1_000_000 with elapsedRealtime at 40_000 gives
                    // timeDiff 960_000, so currentTimeMillis() then returns server time plus the
                    // time elapsed since.
                    timeDiff = it.data.timestamp - SystemClock.elapsedRealtime()

                    // Sections missing from the response keep their current values.
                    it.data.versionConfig?.let { item -> versionConfig = item }

                    it.data.businessConfig?.let { business ->
                        business.adConfig?.let { item -> adConfig = item }
                        business.taskConfig?.let { item -> taskConfig = item }
                        business.eventConfig?.let { item -> eventConfig = item }
                    }

                    // Versions are compared as plain strings, e.g. "1.0.2" > "1.0.1"; a forced
                    // update needs a minVersion above "1.0.1".
                    val must = versionConfig.minVersion != null && versionConfig.minVersion!! > "1.0.1"
                            && versionConfig.currVersion != null
                            && versionConfig.currVersion!! > "1.0.1"
                            && versionConfig.currVersionUrl != null
                    // A forced dialog is shown on every successful update; the optional one is
                    // gated by the daily "update" flag in TodaySP, which showUpdate sets only when
                    // it actually shows a dialog.
                    if (must) {
                        showUpdate(
                            true,
                            versionConfig.currVersionDescription ?: "发现新版本",
                            versionConfig.currVersionUrl!!
                        )
                    } else if (versionConfig.currVersion != null
                        && versionConfig.currVersion!! > "1.0.1"
                        && versionConfig.currVersionUrl != null
                    ) {
                        if (TodaySP.get("update", "false").toBoolean().not())
                            showUpdate(
                                false,
                                versionConfig.currVersionDescription ?: "发现新版本",
                                versionConfig.currVersionUrl!!
                            )
                    }

                    // versionConfig is not persisted, so after a restart it holds defaults until
                    // update() succeeds.
                    save()
                }
                emi.onSuccess(it.isSuccess)
            }
    }

    /**
     * Runs on the next resumed activity; if that is not a FragmentActivity, or is the
     * SplashActivity, it re-registers for the following resume and repeats until a suitable screen
     * appears.
     */
    fun showUpdate(must: Boolean, desc: String, url: String) {
        App.runOnResume {
            if (it is FragmentActivity && (it is SplashActivity).not()) {
                TodaySP.put("update", "true")
                UpdateDialogFragment()
                    .apply {
                        arguments = Bundle().apply {
                            putBoolean("must", must)
                            putString("content", desc)
                            putString("url", url)
                        }
                    }
                    .show(it.supportFragmentManager, "update")
            } else {
                App.runOnNextResume { showUpdate(must, desc, url) }
            }
        }
    }

    fun currentTimeMillis(): Long = SystemClock.elapsedRealtime() + timeDiff

    /**
     * Each key is loaded on its own; a missing key or JSON that fails to parse keeps that
     * section's current value, and the error is only printed.
     */
    fun init() {
        val adConfig = App.sp.getString("adConfig", null)
        if (adConfig != null) {
            try {
                this.adConfig = gson.fromJson(adConfig, AdConfig::class.java)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        val taskConfig = App.sp.getString("taskConfig", null)
        if (taskConfig != null) {
            try {
                this.taskConfig = gson.fromJson(taskConfig, TaskConfig::class.java)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        val eventConfig = App.sp.getString("eventConfig", null)
        if (eventConfig != null) {
            try {
                this.eventConfig = gson.fromJson(eventConfig, EventConfig::class.java)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * apply() writes in the background, so the data may not yet be on disk when this returns.
     */
    fun save() {
        val editor = App.sp.edit()
        editor.putString("adConfig", gson.toJson(adConfig))
        editor.putString("taskConfig", gson.toJson(taskConfig))
        editor.putString("eventConfig", gson.toJson(eventConfig))
        editor.apply()
    }

    /**
     * The channel-specific key is the channel name, an underscore and the slot, e.g. channel "x"
     * with slot "splash" gives "x_splash".
     */
    fun isAdEnable(slot: String): Boolean {
        return Config.adConfig?.enableSlots?.contains(slot) ?: false
                && !(Config.adConfig?.disableChannelSlots?.contains("${App.channel}_$slot") ?: false)
    }
}
