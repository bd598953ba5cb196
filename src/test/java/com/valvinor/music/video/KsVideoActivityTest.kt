/*
 * Robolectric test of KsVideoActivity's watched-time count. With the needed permissions granted,
 * the content page fragment shows at once. Running TaskTimerTask by hand stores today's watched
 * seconds, which must grow only while the activity is in front.
 */
package com.valvinor.music.video

import android.Manifest
import android.os.Looper
import com.valvinor.music.BaseActivity
import com.valvinor.music.R
import com.valvinor.music.TodaySP
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KsVideoActivityTest {
    private val main get() = shadowOf(Looper.getMainLooper())

    @Test
    fun pageShownOnPermissionAnswerAndCountsOnlyInFront() {
        BaseActivity.inited = true
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        val controller = Robolectric.buildActivity(KsVideoActivity::class.java).setup()
        val activity = controller.get()
        val page = activity.supportFragmentManager.findFragmentById(R.id.container)
        // The fragment in R.id.container must be mKsContentPage's own and already resumed.
        assertSame(activity.mKsContentPage.fragment, page)
        assertTrue(page!!.isResumed)

        main.idleFor(Duration.ofSeconds(30))
        // The task is run directly instead of waiting for its schedule.
        KsVideoActivity.TaskTimerTask(activity).run()
        assertEquals("30", TodaySP["video_listened_second", "0"])

        // 60 s away from the page do not count
        controller.pause().stop()
        main.idleFor(Duration.ofSeconds(60))
        controller.start().resume()
        main.idleFor(Duration.ofSeconds(10))
        KsVideoActivity.TaskTimerTask(activity).run()
        // 30 s before the pause plus 10 s after the resume give 40; the 60 s while stopped add
        // nothing.
        assertEquals("40", TodaySP["video_listened_second", "0"])
        controller.pause().stop().destroy()
    }
}
