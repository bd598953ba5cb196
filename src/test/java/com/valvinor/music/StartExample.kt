package com.valvinor.music

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start example that stubs/run runs against the API stand-in (api.url): a fresh start from the
 * launcher with the policy accepted, then a later start; each screen reached is printed with its texts.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    // Keeps OkHttp's request log out of the printout (the stand-in's log lists the calls).
    private val httpLog = Logger.getLogger("okhttp3.OkHttpClient").apply { level = Level.WARNING }
    private val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    // Lets background IO run while the main looper's clock moves on with it.
    private fun run(seconds: Int, until: () -> Boolean) {
        repeat(seconds * 10) {
            if (until()) return
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        }
    }

    private fun texts(root: View): String {
        val list = mutableListOf<String>()
        (root as? ViewGroup)?.traverseChildViews { v ->
            if (v is TextView && v.isShown && v.text.isNotBlank()) list += v.text.toString()
        }
        return list.joinToString(" | ")
    }

    private fun texts(activity: Activity) = texts(activity.findViewById<View>(android.R.id.content))

    private fun print(activity: Activity) = println("screen ${activity.javaClass.simpleName}: ${texts(activity)}")

    // Runs until the splash is left, then opens and prints each activity started after it.
    private fun follow(splash: Activity) {
        run(20) { splash.isFinishing }
        println("left the splash: ${splash.isFinishing}")
        val app = shadowOf(splash.application)
        var next = app.nextStartedActivity
        while (next != null) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(next.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(cls, next).setup().get()
            run(5) { false }
            print(activity)
            next = app.nextStartedActivity
        }
    }

    @Test
    fun start() {
        println("-- first start")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        print(splash)
        val dialog = (splash.supportFragmentManager.findFragmentByTag("policy") as DialogFragment).dialog as AlertDialog
        println("dialog: ${texts(dialog.window!!.decorView)}")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        println("policy accepted")
        follow(splash)

        println("-- later start")
        val again = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        run(10) { texts(again).isNotEmpty() || again.isFinishing }
        print(again)
        follow(again)
    }
}
