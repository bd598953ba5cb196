/*
 * Tests Config against TestServer. It checks how update merges a global/config answer into the ad,
 * task and version settings and saves them, and how version_config leads to a forced or an
 * optional update dialog. It also checks how isAdEnable reads the enabled and channel-disabled
 * slots. config builds the server answer, and updateDialog starts MainActivity to see whether it
 * shows the dialog tagged update.
 */
package com.valvinor.music

import android.os.Looper
import com.valvinor.music.dialog.update.UpdateDialogFragment
import com.valvinor.music.repo.gson
import com.valvinor.music.repo.pojo.AdConfig
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ConfigTest {
    /**
     * One hour in ms. The server's timestamp is set this far ahead so that the clock offset can be
     * seen.
     */
    private val hour = 3_600_000L

    @Before
    fun setUp() {
        TestServer.reset()
        // Marked as inited so that MainActivity opens directly. SplashActivityTest shows that an
        // activity opened before init is sent to the splash.
        BaseActivity.inited = true
    }

    // version null leaves version_config out of the answer
    private fun config(version: String? = "{}", business: String = "{}") {
        // The timestamp is now plus one hour, and Config's clock must follow it after update.
        TestServer.answers["global/config"] = TestServer.ok(
            """{"timestamp":${System.currentTimeMillis() + hour},${version?.let { "\"version_config\":$it," } ?: ""}"business_config":$business}"""
        )
    }

    private fun updateDialog(): UpdateDialogFragment? {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the posted main-thread work, so that a dialog shown during start is attached before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.findFragmentByTag("update") as UpdateDialogFragment?
    }

    @Test
    fun updateReplacesPresentSectionsAndKeepsAbsentOnes() {
        // A saved task setting that none of the answers below mention, to show that it survives
        // update.
        App.sp.edit().putString("taskConfig", """{"video":"30"}""").commit()
        Config.init()
        config()
        // A first update, so that there is a previous version_config to keep.
        Config.update().blockingGet() // an empty version_config offers no update
        // An answer without version_config keeps the previous one and is applied and saved.
        config(null, """{"ad_config":{"enable_slots":["splash"]}}""")

        // true means the answer was applied. The timeout turns a hung call into a failure instead
        // of a blocked test.
        assertTrue(Config.update().timeout(10, TimeUnit.SECONDS).blockingGet())
        assertEquals(listOf("splash"), Config.adConfig.enableSlots)
        assertEquals("30", Config.taskConfig["video"])
        // Config's clock now follows the server: the offset is at least one hour minus a minute of
        // slack.
        assertTrue(Config.currentTimeMillis() - System.currentTimeMillis() > hour - 60_000)
        // The merged ad settings were saved to preferences as JSON that Gson reads back equal.
        assertEquals(Config.adConfig, gson.fromJson(App.sp.getString("adConfig", null), AdConfig::class.java))

        // An HTTP 200 with code 500 in the envelope: update reports false and keeps the current ad
        // settings.
        TestServer.answers["global/config"] = TestServer.ok("").setBody("""{"code":500,"msg":"busy"}""")
        assertFalse(Config.update().blockingGet())
        assertEquals(listOf("splash"), Config.adConfig.enableSlots)
    }

    @Test
    fun forcedUpdateWaitsForAnActivityAndCantBeDismissed() {
        // With min_version 1.0.2 the test expects a forced update. The next test expects an
        // optional one with 1.0.0.
        config("""{"min_version":"1.0.2","curr_version":"1.0.2","curr_version_url":"https://x/app.apk"}""")
        assertTrue(Config.update().blockingGet())
        val dialog = updateDialog()!!
        assertFalse(dialog.isCancelable)
        // The positive button starts an activity for curr_version_url, and the forced dialog stays
        // showing afterwards.
        dialog.dialog!!.findViewById<android.widget.Button>(android.R.id.button1).performClick()
        assertEquals("https://x/app.apk", shadowOf(App.app).nextStartedActivity.dataString)
        assertTrue(dialog.dialog!!.isShowing)
    }

    @Test
    fun optionalUpdateShowsOnceADay() {
        config("""{"min_version":"1.0.0","curr_version":"1.0.2","curr_version_url":"https://x/app.apk"}""")
        Config.update().blockingGet()
        assertTrue(updateDialog()!!.isCancelable)
        // A second update on the same day shows no dialog on the next start.
        Config.update().blockingGet()
        assertNull(updateDialog())
    }

    @Test
    fun adSlotIsEnabledWhenListedAndNotDisabledForTheChannel() {
        // Each disable_channel_slots entry joins the channel and the slot with an underscore, so
        // banner is off for this build's channel.
        App.sp.edit().putString("adConfig",
            """{"enable_slots":["splash","banner"],"disable_channel_slots":["${App.channel}_banner"]}""").commit()
        Config.init()
        assertTrue(Config.isAdEnable("splash"))
        assertFalse(Config.isAdEnable("banner"))
        // reward is not listed in enable_slots, so it is off.
        assertFalse(Config.isAdEnable("reward"))
    }
}
