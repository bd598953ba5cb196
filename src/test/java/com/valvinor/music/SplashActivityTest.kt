/*
 * Tests SplashActivity's start flow under Robolectric. It covers the policy dialog and both
 * answers, skipping the dialog once the policy is accepted, and finishing when launched over an
 * existing task. It also covers sending an activity opened before init through the splash and on
 * to its target, refusing a jump into another package, and the splash ad. nextStarted waits for
 * the activity started after the splash, because init and the ad load run partly off the main
 * thread.
 */
package com.valvinor.music

import android.ad.adapter.AdAdapter
import android.ad.adapter.Dispatcher
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    @Before
    fun setUp() {
        TestServer.reset()
        // Not inited, so each test goes through the splash's whole init path.
        BaseActivity.inited = false
    }

    private fun nextStarted(): Intent? {
        // Up to 300 rounds of 20 ms, about 6 s, for background work to finish and start the next
        // activity.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity removes the intent it returns, so each start is seen once.
            shadowOf(App.app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun answerPolicy(splash: SplashActivity, button: Int) {
        // The policy dialog is a DialogFragment tagged policy that wraps an AlertDialog.
        val dialog = splash.supportFragmentManager.findFragmentByTag("policy") as DialogFragment
        (dialog.dialog as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun splash(intent: Intent): ActivityController<SplashActivity> =
        Robolectric.buildActivity(SplashActivity::class.java, intent)

    @Test
    fun acceptingThePolicyInitsAndOpensMain() {
        val splash = splash(launcher).setup().get()
        // Accepting saves the flag, runs init with its config and tasks requests, and then starts
        // MainActivity.
        answerPolicy(splash, DialogInterface.BUTTON_POSITIVE)

        assertTrue(App.sp.getBoolean("accepted", false))
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(TaskManager.isInited && BaseActivity.inited && splash.isFinishing)
        assertTrue(TestServer.hits("global/config").isNotEmpty() && TestServer.hits("tasks").isNotEmpty())
    }

    @Test
    fun decliningThePolicyFinishes() {
        val splash = splash(launcher).setup().get()
        answerPolicy(splash, DialogInterface.BUTTON_NEGATIVE)
        assertTrue(splash.isFinishing)
        // Declining saves nothing, so the getBoolean default of false is read back.
        assertEquals(false, App.sp.getBoolean("accepted", false))
    }

    @Test
    fun laterStartSkipsTheDialog() {
        App.sp.edit().putBoolean("accepted", true).commit()
        val splash = splash(launcher).setup().get()
        // With the policy already accepted, no policy fragment is added at all.
        assertNull(splash.supportFragmentManager.findFragmentByTag("policy"))
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun launcherIntentOverARunningTaskFinishesAtOnce() {
        val controller = splash(launcher)
        // Not the task root, as when the launcher reaches an app that already has a task. This
        // must be set before create.
        shadowOf(controller.get()).setIsTaskRoot(false)
        // create alone is enough to finish the splash.
        controller.create()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun activityOpenedBeforeInitPassesThroughSplash() {
        // An activity created before init starts the splash instead.
        Robolectric.buildActivity(WithdrawSuiteActivity::class.java).create()
        val toSplash = shadowOf(App.app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, toSplash.component?.className)

        // With the policy accepted, the splash started from that intent goes on to
        // WithdrawSuiteActivity.
        App.sp.edit().putBoolean("accepted", true).commit()
        splash(toSplash).setup()
        assertEquals(WithdrawSuiteActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun jumpToAnotherPackageIsRefused() {
        // A jump intent aimed at a component in another package.
        val jump = Intent().setComponent(ComponentName("com.other", "com.other.Evil"))
        // go is called directly after create. MainActivity is expected instead of the jump target.
        splash(Intent().putExtra("jump", jump)).create().get().go()
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
    }

    private fun startWithSplashAd(slotId: String): SplashActivity {
        // The policy is accepted and the splash slot is enabled in the ad config, so the splash
        // tries to load an ad.
        App.sp.edit().putBoolean("accepted", true).putString("adConfig", """{"enable_slots":["splash"]}""").commit()
        Config.init()
        // Resets Dispatcher's shared platforms and single-platform mode before a fresh init.
        Dispatcher.platforms.clear()
        AdAdapter.setSinglePlatformMode(null)
        // gdt is the only platform, with slotId as its splash id.
        AdAdapter.init(App.app, JSONObject("""{"platform_ids":{"gdt_id":"1"},"slot_ids":{"gdt":{"splash":["$slotId"]}}}"""))
        return splash(launcher).setup().get()
    }

    @Test
    fun splashAdShowsInItsContainerThenMainOpens() {
        val splash = startWithSplashAd("s1")
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
        // The ad view stays in the container after MainActivity has been started.
        assertEquals(1, splash.findViewById<FrameLayout>(R.id.ad_container).childCount)
    }

    @Test
    fun failedSplashAdStillLeavesTheSplash() {
        val splash = startWithSplashAd("")
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
        // The failed load adds nothing to the container, yet the splash still moves on to
        // MainActivity.
        assertEquals(0, splash.findViewById<FrameLayout>(R.id.ad_container).childCount)
    }
}
