/*
 * Keeps a singleton cache of the server's task list, keyed by task_key, and exposes known tasks
 * through named getters. refreshTasks fetches the list through MusicApi and replaces the cache
 * before calling back; the splash screen waits on it during startup. init() joins EventBus and the
 * activity lifecycle callbacks once, and later calls do nothing. A per-day counter of listened
 * seconds is kept in TodaySP as a string.
 */
package com.valvinor.music

import android.app.Activity
import android.os.Bundle
import com.pelnolin.musiclake.event.EventPlayerStatus
import com.valvinor.io2MainSubBy
import com.valvinor.music.frag.DragCoinsCountFragment
import com.valvinor.music.repo.MusicApi
import com.valvinor.music.repo.pojo.Task
import java.util.Timer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object TaskManager : DefaultLifeCallback() {
    var isInited = false
    fun init() {
        if (isInited) {
            return
        }
        isInited = true
        EventBus.getDefault().register(this)
        App.app.registerActivityLifecycleCallbacks(this)
    }

    private var timer: Timer? = null
    /**
     * Adds sec scaled by Constants.TEST_TIME_RATE to today's stored total and returns the new
     * total; for example, a stored "120" with sec 10 and a rate of 1 becomes "130".
     */
    private fun saveSecond(sec: Long): Long {
        val seconds = TodaySP["music_listened_second", "0"].toLong()
        val savedTime = seconds + sec * Constants.TEST_TIME_RATE
        TodaySP.put("music_listened_second", savedTime.toString())
        return savedTime
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun playerEvent(event: EventPlayerStatus) {
    }

    private var lastStatus = false

    private var lastStartTime: Long = 0

    fun doShareTask(flag: Boolean) {
    }

    fun refreshTasks(callback: (List<Task>) -> Unit) {
        // A response with null data returns early, leaving the cache unchanged and the callback
        // uncalled.
        io2MainSubBy(MusicApi.getTasks()) { ret ->
            val list = ret.data ?: return@io2MainSubBy
            // Clearing before refilling drops tasks missing from the new list; if two entries
            // share a task_key, the later one is kept.
            tasks.clear()
            list.forEach { tasks[it.task_key] = it }
            callback(list)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        super.onActivityCreated(activity, savedInstanceState)
    }

    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    private val tasks = HashMap<String, Task>()
    /**
     * Each getter reads the cache live and returns null until a refresh has stored that key.
     */
    val loginTask get() = tasks["new_login"]
    val musicTask get() = tasks["listen_music"]
    val shareTask get() = tasks["share_music"]
    val videoTask get() = tasks["watch_video"]
    val readNewsTask get() = tasks["read_news"]

    var dragCoinFragment: DragCoinsCountFragment? = null
}
