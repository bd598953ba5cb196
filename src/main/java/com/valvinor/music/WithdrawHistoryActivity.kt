/*
 * Loads the orders once in doCreate and adds one text row per order to the list; a failed load
 * shows a toast instead.
 */
package com.valvinor.music

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.valvinor.io2MainSubBy
import com.valvinor.music.repo.MusicApi
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The user's withdraw orders, one row each.
 */
class WithdrawHistoryActivity : BaseActivity() {

    override fun doCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_withdraw_history)
        findViewById<ImageButton>(R.id.btn_close).antiShakeClick { finish() }
        val list = findViewById<LinearLayout>(R.id.list)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        io2MainSubBy(MusicApi.getWithdrawHistory()) { ret ->
            findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
            if (!ret.isSuccess) {
                Toast.makeText(App.app, ret.exception.message.toString(), Toast.LENGTH_LONG).show()
                return@io2MainSubBy
            }
            for (order in ret.data) {
                list.addView(TextView(this).apply {
                    setPadding(0, 24, 0, 24)
                    // rmb is divided by 100, so 150 shows as 1.5元; a null status prints nothing,
                    // and createdAt is read as milliseconds.
                    text = "${order.rmb / 100f}元  ${order.status ?: ""}  ${format.format(Date(order.createdAt))}"
                })
            }
            // The empty note shows only when the server returned no orders.
            findViewById<TextView>(R.id.tv_empty).visibility = if (ret.data.isEmpty()) View.VISIBLE else View.GONE
        }
    }
}
