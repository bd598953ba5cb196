/*
 * Serves as the launch screen: it goes fullscreen, gates startup on a stored privacy-policy
 * acceptance, then runs the startup work and a splash ad before leaving. When acceptance is
 * missing, a PolicyFragment dialog is shown, and its EventPolicy answer reaches onEvent over
 * EventBus. That answer either starts init3rd or closes the screen. init3rd chains RxJava Singles:
 * the device IDs first, then the phone check, the config-then-tasks load and the splash ad, and
 * go() runs only when all of them have completed. go() forwards to a checked "jump" intent from
 * the extras, else to MainActivity, or just closes when the activity was not the task root.
 */
package com.valvinor.music

import android.ad.adapter.AdAdapter
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import cn.shuzilm.core.Listener
import cn.shuzilm.core.Main
import com.valvinor.runInMainDelayed
import com.valvinor.music.event.EventPolicy
import com.valvinor.music.frag.PolicyFragment
import com.valvinor.music.repo.MusicApi
import com.valvinor.single
import com.valvinor.subBy
import com.valvinor.subscribeOnIO
import io.reactivex.Single
import io.reactivex.SingleEmitter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SplashActivity : AppCompatActivity() {
    /**
     * Set to true by go() when it takes the home branch rather than a jump intent.
     */
    var hadGo2Home = false
    /**
     * Cleared in onCreate when this activity is not the root of its task; go() then only finishes
     * instead of starting MainActivity.
     */
    var shouldJump = true
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        if (!isTaskRoot) {
            shouldJump = false
            // A plain launcher start into a task that already has activities finishes at once, so
            // the user returns to the screen already open and startup is not repeated.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent.action) {
                finish()
                return
            }
        }

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        //设置全屏的相关属性，获取重绘View
        val uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        window.decorView.systemUiVisibility = uiOptions
        setContentView(R.layout.activity_splash)
        // A stored true under "accepted" skips the dialog; otherwise the bus is joined before the
        // dialog is shown so that its answer can reach onEvent.
        if (App.sp.getBoolean("accepted", false)) {
            init3rd()
        } else {
            EventBus.getDefault().register(this)
            val dialogFragment = PolicyFragment()
            dialogFragment.show(supportFragmentManager, "policy")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventPolicy) {
        // Unregistering first means only one answer is handled, even if more EventPolicy events
        // are posted.
        EventBus.getDefault().unregister(this)
        if (event.flag) {
            // Acceptance is saved so the next launch skips the dialog; App.app.init3rd() runs
            // before the local init3rd, which then starts the startup chain.
            App.sp.edit().putBoolean("accepted", true).apply()
            App.app.init3rd()
            init3rd()
        } else {
            finish()
        }
    }

    private fun init3rd() {
        // each check gives up after a timeout so the splash never hangs
        val checkPhone = single { emi: SingleEmitter<Boolean> ->
            val future = runInMainDelayed(3000) { emi.onSuccess(false) }
            // Whichever comes first wins. The callback cancels the pending timeout and reports
            // true, while a callback arriving after the timeout sees the future done and does
            // nothing, so the emitter succeeds once.
            OneKeyLoginHelper.checkPhoneNumber(this) {
                if (!future.isDone && !emi.isDisposed) {
                    future.cancel(false)
                    emi.onSuccess(true)
                }
            }
        }.subscribeOnIO()
        val getConfig = single { emi: SingleEmitter<Boolean> ->
            subBy(Config.update()) { emi.onSuccess(true) }
        }.subscribeOnIO()
        val getTask = single { emi: SingleEmitter<Boolean> ->
            TaskManager.refreshTasks { emi.onSuccess(true) }
        }.subscribeOnIO()
        val getOaid = single { emi: SingleEmitter<Boolean> ->
            App.app.fetchOaid { emi.onSuccess(true) }
        }.subscribeOnIO()
        val getShuMengId = single { emi: SingleEmitter<Boolean> ->
            val future = runInMainDelayed(6000) { emi.onSuccess(false) }
            // Same timeout race as the phone check, with a 6000 delay; the received ID is still
            // stored in App.shumengId when it arrives after the timeout.
            Main.getQueryID(App.app, App.channel, "", 1, Listener { s ->
                App.shumengId = s
                logi(MusicApi, "shumengId = ${App.shumengId}")
                if (!future.isDone && !emi.isDisposed) {
                    future.cancel(false)
                    emi.onSuccess(true)
                }
            })
        }.subscribeOnIO()
        // tasks are loaded only after the config
        val getConfigTask = single { emi: SingleEmitter<Boolean> ->
            subBy(getConfig) {
                // getTask is subscribed only inside the config callback, so the task request
                // follows the config update.
                subBy(getTask) { emi.onSuccess(true) }
            }
        }
        // The zipped values are passed through unused; a timed-out check reports false yet still
        // counts as completion, so it does not hold back the splash.
        val lazyInits = Single.zip(listOf(checkPhone, getConfigTask)) {
            it
        }
        val splashAd = single { emi: SingleEmitter<Boolean> ->
            showSplashAd { emi.onSuccess(it) }
        }
        val ids = Single.zip(listOf(getOaid, getShuMengId)) {
            it
        }
        // The final zip is built inside the ids callback, so go() is reached only after both IDs
        // and then all of the zipped work have completed.
        subBy(ids) {
            logi(MusicApi, "ids = smId:${App.shumengId}, oaId:${App.oaid}")
            subBy(Single.zip(listOf(lazyInits, splashAd)) { it }) { go() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaves the bus if the policy dialog was never answered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    internal fun go() {
        // The flag is set before the finishing check, so it is true even when go() returns early.
        BaseActivity.inited = true
        if (isFinishing) {
            return
        }
        // A "jump" extra is used only if isOwnActivity accepts it; otherwise it is treated as
        // absent and the home branch runs.
        val jump = intent.getParcelableExtra<Intent>("jump")?.takeIf { isOwnActivity(it) }
        if (jump != null) {
            logi(this, "jump to $jump")
            startActivity(jump)
            finish()
        } else {
            hadGo2Home = true
            // With shouldJump cleared, MainActivity is not started again; the activity simply
            // finishes with a fade.
            if (shouldJump) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            } else {
                finish()
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            }
        }
    }
    
    private fun isOwnActivity(target: Intent): Boolean {
        // An intent that resolves to no activity, or to one in another package, is rejected.
        val info = target.resolveActivityInfo(packageManager, 0) ?: return false
        if (info.packageName != packageName) return false
        // Pinning the component to the resolved activity makes the later startActivity open that
        // exact class.
        target.component = ComponentName(info.packageName, info.name)
        // Removing the URI grant flags keeps the forwarded intent from passing URI permissions on
        // to the target.
        target.removeFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
        )
        return true
    }

    private fun showSplashAd(callback: (Boolean) -> Unit) {
        // With the ad disabled, failed or timed out, the callback reports false, so go() is not
        // held back.
        if (Config.isAdEnable("splash")) {
            // A successful load maps to true and an error maps to false, so a failed ad still
            // reaches the callback; 6000 is passed as the loadSplash timeout argument.
            subBy(
                AdAdapter.loadSplash(this, "splash", findViewById<FrameLayout>(R.id.ad_container), 6000)
                    .map { true }.onErrorReturnItem(false),
                callback
            )
        } else {
            callback(false)
        }
    }

}
