/*
 * Shows a Kuaishou content-page video feed and keeps a per-day total of seconds watched. Creation
 * asks for phone and storage permissions, then, whatever the answer, sets the page listeners and
 * swaps the page's fragment into the container. The listener starts a repeating timer when the
 * page enters or resumes, and cancels it on pause or leave. Each tick adds the seconds since
 * startTime to a total kept in TodaySP.
 */
package com.valvinor.music.video

import android.Manifest
import android.os.Bundle
import android.os.SystemClock
import com.pelnolin.musiclake.player.PlayManager
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsContentPage
import com.valvinor.music.BaseActivity
import com.valvinor.music.Config
import com.valvinor.music.Constants
import com.valvinor.music.R
import com.valvinor.music.TodaySP
import com.valvinor.music.frag.DragCoinsCountFragment
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import java.util.Timer
import java.util.TimerTask

class KsVideoActivity : BaseActivity() {


    /**
     * A cancelled Timer cannot be scheduled again, so the old one is cancelled and a new one made;
     * the first tick comes one full period after the call.
     */
    private fun setTaskTimer() {
        timer?.cancel()
        timer = Timer()
        // Both the delay and the period are TASK_TIMER_TIME divided by TEST_TIME_RATE, the same
        // rate that saveSecond multiplies seconds by.
        timer!!.scheduleAtFixedRate(TaskTimerTask(this), Constants.TASK_TIMER_TIME / Constants.TEST_TIME_RATE, Constants.TASK_TIMER_TIME / Constants.TEST_TIME_RATE)
    }

    private fun stopTaskTimer() {
        timer?.cancel()
    }

    /**
     * Runs on the Timer's thread and returns the new total. It adds the whole seconds since
     * startTime, scaled by TEST_TIME_RATE, to the stored string total, then resets startTime. For
     * example, 2.7 s at rate 1 adds 2, and the 0.7 s is not carried over.
     */
    fun saveSecond(): Long {
        val second = (SystemClock.elapsedRealtime() - startTime) / 1000
        startTime = SystemClock.elapsedRealtime()
        var totalTime = TodaySP.get("video_listened_second", "0").toLong()
        totalTime += (second * Constants.TEST_TIME_RATE)
        TodaySP.put("video_listened_second", "$totalTime")
        return totalTime
    }

    private var timer: Timer? = null

    val dragCoinsCountFragment: DragCoinsCountFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.dragCoinsCountFragment) as DragCoinsCountFragment
    }

    val mKsContentPage: KsContentPage by lazy {
        createKsContentPage()
    }
    /**
     * Reset by start() and saveSecond(), so only time since the last page enter, resume or tick is
     * counted.
     */
    var startTime = SystemClock.elapsedRealtime()
    override fun doCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_ks_video)

        show()
    }

    override fun onStart() {
        super.onStart()
        // Pauses background music so it does not play over the videos.
        if (PlayManager.isPlaying()) {
            PlayManager.playPause()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshTaskBar()
    }

    fun refreshTaskBar() {
    }

    private fun show() {
        val rxPermission = RxPermissions(this)
        rxPermission.request(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe(ShowPermissionConsumer(this))
    }


    private fun initContentPage() {
        mKsContentPage.pageListener = ContentPageListener()
        mKsContentPage.shareListener = object : KsContentPage.KsShareListener {
            override fun onClickShareButton(p0: String?) {
                //分享按钮点击回调，不做处理
            }
        }
    }

    private fun showContentPage() {
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, mKsContentPage.fragment)
                .commitAllowingStateLoss()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Reached once, through the lazy mKsContentPage, so Kuaishou is always initialised before the
     * page for the configured channel is loaded.
     */
    private fun createKsContentPage(): KsContentPage {
        Config.initKuaiShou()
        return KsAdSDK.loadContentPage(Config.adConfig.kuaiShouChannelId)
    }

    // 定时保存观看秒数
    class TaskTimerTask(private val activity: KsVideoActivity) : TimerTask() {
        override fun run() {
            activity.saveSecond()
        }
    }

    // 权限请求有结果后（不论是否授权）显示视频页
    class ShowPermissionConsumer(private val activity: KsVideoActivity) : Consumer<Boolean> {
        /**
         * granted is ignored. initContentPage runs first, so the listeners are set before the
         * fragment is attached.
         */
        override fun accept(granted: Boolean) {
            activity.initContentPage()
            activity.showContentPage()
        }
    }

    // 视频页在前台时计时，离开时停止
    inner class ContentPageListener : KsContentPage.PageListener {
        override fun onPageEnter() = start()
        override fun onPageResume() = start()
        override fun onPagePause() = stopTaskTimer()
        override fun onPageLeave() = stopTaskTimer()

        /**
         * startTime is reset before scheduling, so time spent away from the page is not credited.
         */
        private fun start() {
            startTime = SystemClock.elapsedRealtime()
            setTaskTimer()
        }
    }
}
