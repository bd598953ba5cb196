/*
 * doCreate wires the two buttons to their screens; each resume shows the cached user at once, then
 * again after UserManager.refresh finishes.
 */
package com.valvinor.music

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.valvinor.music.video.KsVideoActivity

/**
 * The home screen: the user's name and coins, and the ways to the withdraw and video screens.
 */
class MainActivity : BaseActivity() {
    override fun doCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_main)
        findViewById<Button>(R.id.btn_withdraw).antiShakeClick {
            startActivity(Intent(this, WithdrawSuiteActivity::class.java))
        }
        findViewById<Button>(R.id.btn_video).antiShakeClick {
            startActivity(Intent(this, KsVideoActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        showUser()
        // The callback runs on the main thread even when a call fails, so the cached values are
        // simply shown again.
        UserManager.refresh { showUser() }
    }

    private fun showUser() {
        findViewById<TextView>(R.id.tv_name).text = UserManager.info?.name ?: "游客"
        // Coins read 0 until a refresh has set them.
        findViewById<TextView>(R.id.tv_coins).text = "金币：${UserManager.coins}"
    }
}
