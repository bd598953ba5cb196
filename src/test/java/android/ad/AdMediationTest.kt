/*
 * Tests AdAdapter and Dispatcher under Robolectric. It covers weighted platform choice, fallback
 * when a platform fails, reuse of ads whose load was dropped, cache expiry, load timeouts with
 * late results, and the shown, click, close and reward callbacks of each ad kind. Each test builds
 * its config through init and moves the main looper with idle. Callbacks are recorded as strings
 * in events, and the tests compare them in firing order.
 */
package android.ad

import android.ad.adapter.AdAdapter
import android.ad.adapter.Dispatcher
import android.ad.adapter.cfg.AdType
import android.ad.adapter.setLogable
import android.ad.gdt.GDTInterstitialView
import android.ad.gdt.GDTSplash
import android.ad.tt.TTInterstitialView
import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import android.widget.FrameLayout
import com.valvinor.music.repo.gson
import com.valvinor.music.repo.pojo.AdConfig
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AdMediationTest {
    private lateinit var ctrl: ActivityController<Activity>
    private lateinit var act: Activity
    private lateinit var root: FrameLayout
    /**
     * Callback records such as "banner2 click", appended by hook or by onClose and onReward
     * handlers, and compared as one joined string.
     */
    private val events = ArrayList<String>()

    @Before
    fun setUp() {
        // Dispatcher keeps its platforms, caches and random generator in shared state that
        // outlives a test, so each test clears it. Seed 7 makes the weighted draws repeat from run
        // to run.
        Dispatcher.platforms.clear()
        Dispatcher.adCaches.clear()
        Dispatcher.random.setSeed(7)
        // Null turns single-platform mode off, in case an earlier test left it on.
        AdAdapter.setSinglePlatformMode(null)
        // setup takes the activity to resumed, so loads get a live activity and root becomes its
        // content view.
        ctrl = Robolectric.buildActivity(Activity::class.java).setup()
        act = ctrl.get()
        root = FrameLayout(act)
        act.setContentView(root)
    }

    // As Config.initAd: the app's ad config, through Gson, to AdAdapter.init
    private fun init(
        slots: Map<String, Map<String, List<String>>>, weight: Map<String, Int>? = null, expireMins: Long = 60,
        more: (JSONObject) -> Unit = {}
    ) = AdAdapter.init(act.application, JSONObject(gson.toJson(AdConfig(platformIds = mapOf("gdt_id" to "g", "tt_id" to "t"),
        platformWeight = weight, slotIds = slots, cacheExpire = expireMins))).also(more))

    /**
     * Runs the main-looper work that falls due within ms of fake time. This is how timeouts and
     * expiries are reached without real waiting.
     */
    private fun idle(ms: Long = 0) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /**
     * Sets onShown and onClick to log events tagged with kind. onClose and onReward are left for
     * the caller to set.
     */
    private fun <T : IAD> T.hook(kind: String) = apply {
        onShown = { events += "$kind shown" }
        onClick = { events += "$kind click" }
    }

    @Test
    fun pickFollowsUnitWeightThenPlatformWeightAmongPlatformsWithSlots() {
        // Slots a and b are configured on both platforms, and slot c only on tt.
        val both = mapOf("a" to listOf("1"), "b" to listOf("1"))
        // gdt gets platform weight 3. The 3000-of-4000 expectation below means tt, which is absent
        // from the map, counts as weight 1.
        init(mapOf("gdt" to both, "tt" to both + ("c" to listOf("1"))), mapOf("gdt" to 3)) {
            // A per-slot weight of 0 for gdt on slot b, so gdt is never chosen for b.
            it.put("ad_adunit_weight", JSONObject("""{"b":{"gdt":0}}"""))
        }
        // Counts how many of 4000 draws pick gdt for the slot.
        fun picks(slot: String) = (1..4000).count { Dispatcher.selectPlatform(slot, AdType.BANNER)?.name == "gdt" }
        // Expected share: 3 / (3 + 1) × 4000 = 3000, with 150 of slack for the random draws.
        assertEquals(3000f, picks("a").toFloat(), 150f)
        assertEquals(0, picks("b"))
        // Slot c has no gdt entry, so only tt is a candidate.
        assertEquals(0, picks("c"))
        // Single-platform mode overrides even the zero unit weight on slot b, so all 4000 draws
        // pick gdt.
        AdAdapter.setSinglePlatformMode("gdt")
        assertEquals(4000, picks("b"))
    }

    @Test
    fun failedPlatformFallsBackToTheNextAndFailsWhenNoneIsLeft() {
        // gdt has weight 1000, so it is chosen first for both slots. The assertions below show gdt
        // failing on both slots, tt serving slot a, and tt failing on slot b.
        init(mapOf("gdt" to mapOf("a" to listOf(""), "b" to listOf("")), "tt" to mapOf("a" to listOf("1"), "b" to listOf(" "))),
            mapOf("gdt" to 1000))
        // Turns logging on so that Dispatcher's fallback trace reaches ShadowLog.
        setLogable(true)
        // test() subscribes and records the outcome. The single idle call below lets both loads
        // run to their end.
        val ok = AdAdapter.loadInterstitial(act, "a").test()
        val failed = AdAdapter.loadInterstitial(act, "b").test()
        idle()
        ok.assertValue { it is TTInterstitialView }
        // The log names the slot, the platform chosen first, and then the fallback. The regex
        // allows any number of spaces before tt.
        assertTrue(ShadowLog.getLogsForTag("Dispatcher").any { it.msg.matches(Regex("a selected gdt -> +tt")) })
        // Once every candidate has failed, the load errors with this message.
        failed.assertErrorMessage("no success platform")
    }

    @Test
    fun declinedAdsAreServedOldestFirstAndReleased() {
        init(mapOf("tt" to mapOf("i" to listOf("1"))))
        // Each load is disposed before its ad arrives. All three finished ads therefore have no
        // subscriber and are kept in the slot's cache.
        repeat(3) { AdAdapter.loadInterstitial(act, "i").subscribe().dispose() }
        idle()
        // Cached ads are the keys of the slot's map. The test reads them in the order they were
        // cached.
        val cached = Dispatcher.adCaches["i"]!!.keys.toList()
        assertEquals(3, cached.size)
        // A new load takes the oldest cached ad and completes with it at once, without idle. The
        // next load gets the second-oldest.
        assertSame(cached[0], AdAdapter.loadInterstitial(act, "i").test().values().single())
        assertSame(cached[1], AdAdapter.loadInterstitial(act, "i").test().values().single())
        // releaseCache empties every slot and releases the ads left over, which clears the third
        // ad's nativeExpressAd to null.
        AdAdapter.releaseCache()
        assertFalse(AdAdapter.isAdCached("i"))
        assertNull((cached[2] as TTInterstitialView).nativeExpressAd)
    }

    @Test
    fun cachedAdExpiresAfterCacheExpireMins() {
        // expireMins of 1 means 60 000 ms of looper time.
        init(mapOf("tt" to mapOf("i" to listOf("1"))), expireMins = 1)
        AdAdapter.loadInterstitial(act, "i").subscribe().dispose()
        // At 59 s the ad is still inside its minute.
        idle(59_000)
        assertTrue(AdAdapter.isAdCached("i"))
        // Two more seconds, 61 s in all, pass the minute and drop the ad.
        idle(2_000)
        assertFalse(AdAdapter.isAdCached("i"))
    }

    @Test
    fun slowLoadFailsASecondAfterItsTimeoutAndItsLateAdIsCachedUnlessASplash() {
        // The config names the silent platform; the Silent instance itself is added to
        // Dispatcher.platforms after init.
        init(mapOf("silent" to mapOf("i" to listOf("1"))))
        val silent = Silent()
        Dispatcher.platforms.add(silent)
        // A 2000 ms timeout. The checks below show that the error comes one second later, between
        // 2.9 s and 3.1 s.
        val first = AdAdapter.loadInterstitial(act, "i", 2000).test()
        idle(2_900)
        // At 2.9 s there is no value and no error yet.
        first.assertNotComplete().assertNoErrors()
        idle(200)
        // By 3.1 s the load has failed with "time out".
        first.assertErrorMessage("time out")
        val late = GDTInterstitialView()
        // The ad delivered after the timeout has no waiting subscriber. It is cached, and the next
        // load returns it at once.
        silent.pending!!.onLoaded(late)
        AdAdapter.loadInterstitial(act, "i").test().assertValue(late)

        // A splash can't be cached: its late ad is dropped.
        AdAdapter.loadSplash(act, "i", root, 3000).test()
        // 4 s passes the 3000 ms splash timeout plus the extra second, so the splash load has
        // already failed when its ad arrives.
        idle(4_000)
        silent.pendingSplash!!.onLoaded(GDTSplash(act))
        // Unlike the late interstitial above, the late splash leaves the slot's cache empty.
        assertFalse(AdAdapter.isAdCached("i"))
    }

    @Test
    fun gdtReportsToTheBannerThatShowsItsAdAndASplashClickedAwayClosesOnReturn() {
        // One banner id and one splash id, both on gdt only.
        init(mapOf("gdt" to mapOf("banner" to listOf("n"), "splash" to listOf("s"))))
        // The second banner is served from the first one's batch.
        val banners = (1..2).map { n ->
            var banner: Banner? = null
            // hook tags each banner with its index, so the events show which banner reported.
            AdAdapter.loadBanner(act, "banner", ADSize.BIG).subscribe { b -> banner = b.hook("banner$n"); root.addView(b) }
            idle()
            banner!!
        }
        // Clicks the ad view inside banner2. The event must name banner2, the banner showing the
        // ad, even though banner1's load fetched the batch.
        banners[1].getChildAt(0).performClick()
        val box = FrameLayout(act).also { root.addView(it) }
        AdAdapter.loadSplash(act, "splash", box).subscribe { ad -> ad.hook("splash").onClose = { events += "splash close" } }
        idle()
        // A pause and resume before any click must not close the splash, as the single close in
        // the expected events shows.
        ctrl.pause().resume()
        // The tap takes the user away; the splash ends meanwhile and closes on return.
        box.getChildAt(0).performClick()
        // Leaving on the click: the 6 s idle while paused lets the splash run out, and close fires
        // only on the next resume. The second pause and resume add no further close.
        ctrl.pause()
        idle(6_000)
        ctrl.resume().pause().resume()
        assertEquals("banner1 shown, banner2 shown, banner2 click, splash shown, splash click, splash close",
            events.joinToString())
    }

    @Test
    fun eachKindLoadsAndShowsThroughEachPlatform() {
        // Both platforms use the same slot names, so single-platform mode alone decides which
        // platform serves each load.
        val slots = mapOf("splash" to listOf("s"), "banner" to listOf("b"), "inter" to listOf("i"), "reward" to listOf("r"))
        init(mapOf("gdt" to slots, "tt" to slots))
        for (plat in listOf("gdt", "tt")) {
            // Sends every load in this pass to plat.
            AdAdapter.setSinglePlatformMode(plat)
            events.clear()
            val box = FrameLayout(act).also { root.addView(it) }
            AdAdapter.loadSplash(act, "splash", box).subscribe { ad -> ad.hook("splash").onClose = { events += "splash close" } }
            idle()
            // The splash's first child is the ad view. The click and then 6 s of looper time take
            // it through shown, click and close.
            box.getChildAt(0).performClick()
            idle(6_000)
            var banner: Banner? = null
            AdAdapter.loadBanner(act, "banner", ADSize.BIG).subscribe { b -> banner = b.hook("banner"); root.addView(b) }
            idle()
            banner!!.getChildAt(0).performClick()
            // show opens a dialog. The first child of the dialog's content is the ad view to
            // click, and dismissing the dialog fires close.
            AdAdapter.loadInterstitial(act, "inter").subscribe { ad ->
                ad.hook("inter").onClose = { events += "inter close" }
                ad.show()
            }
            idle()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
            dialog.dismiss()
            // After 4 s of looper time the reward video is expected to report shown, then onReward
            // with true.
            AdAdapter.loadRewardVideo(act, "reward").subscribe { ad ->
                ad.hook("reward").onReward = { events += "reward $it" }
                ad.show()
            }
            idle(4_000)
            // plat is the message, so a failure names the platform. The events must match this
            // exact order.
            assertEquals(plat, listOf("splash shown", "splash click", "splash close", "banner shown", "banner click",
                "inter shown", "inter click", "inter close", "reward shown", "reward true").joinToString(), events.joinToString())
        }
    }

    // Never answers, as a platform slower than any timeout
    private class Silent : IPlatform {
        override val name = "silent"
        /**
         * Keep the callbacks so that the test can deliver a result after the timeout has passed.
         */
        var pending: Callback<IInterstitial>? = null
        var pendingSplash: Callback<ISplash>? = null
        /**
         * Reports init success synchronously.
         */
        override fun init(app: Application, params: HashMap<String, String>, callback: (Boolean) -> Unit) = callback(true)
        override fun loadSplash(act: Activity, id: String, container: ViewGroup, timeOut: Long, callback: Callback<ISplash>) {
            pendingSplash = callback
        }
        /**
         * Banner and reward loads are never answered, and their callbacks are not kept.
         */
        override fun loadBanner(act: Activity, id: String, adSize: ADSize, callback: Callback<Banner>) {}
        override fun loadInterstitial(act: Activity, id: String, callback: Callback<IInterstitial>) {
            pending = callback
        }
        override fun loadRewardVideo(act: Activity, id: String, callback: Callback<IRewardedVideo>) {}
    }
}
