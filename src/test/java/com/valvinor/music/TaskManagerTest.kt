/*
 * Tests TaskManager.refreshTasks against TestServer. Each task is kept under its task_key and the
 * callback receives the list, while a null data field keeps the earlier tasks and skips the
 * callback. RxJava's IO scheduler is replaced by one thread, so refresh can wait for the request
 * and then run the main looper to deliver the result.
 */
package com.valvinor.music

import android.os.Looper
import com.valvinor.music.repo.pojo.Task
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskManagerTest {
    // One IO thread, so a task queued after the call runs once the call is done
    private val io = Executors.newSingleThreadExecutor()

    @Before
    fun setUp() {
        TestServer.reset()
        // Every IO scheduler that RxJava hands out now runs on io.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(io) }
    }

    @After
    fun tearDown() {
        // Restores the default schedulers and stops the thread.
        RxJavaPlugins.reset()
        io.shutdown()
    }

    private fun refresh(data: String): List<Task>? {
        TestServer.answers["tasks"] = TestServer.ok(data)
        var got: List<Task>? = null
        TaskManager.refreshTasks { got = it }
        // Waiting on an empty task returns only after the refresh work queued ahead of it has
        // finished.
        io.submit {}.get()
        // The main looper then delivers the result posted to it.
        shadowOf(Looper.getMainLooper()).idle()
        return got
    }

    private fun task(id: String, key: String) = """{"task_id":"$id","task_key":"$key","coins":10}"""

    @Test
    fun refreshKeysTasksAndCallsBack() {
        // The watch_video and new_login keys fill videoTask and loginTask.
        val list = refresh("[${task("1", "watch_video")},${task("2", "new_login")}]")
        assertEquals(listOf("1", "2"), list!!.map { it.task_id })
        assertEquals("1", TaskManager.videoTask!!.task_id)
        assertEquals("2", TaskManager.loginTask!!.task_id)
    }

    @Test
    fun nullDataKeepsTasksWithoutCallback() {
        refresh("[${task("3", "share_music")}]")!!
        // With null data no callback runs, so got stays null, and shareTask from the previous
        // refresh remains.
        assertNull(refresh("null"))
        assertEquals("3", TaskManager.shareTask!!.task_id)
    }
}
