/*
 * Reads UserManager's cached info once in doCreate, showing a fallback label when there is none;
 * the close button finishes the activity.
 */
package com.valvinor.music

import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView

/**
 * Shows the bound WeChat account.
 */
class SettingsActivity : BaseActivity() {

    override fun doCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_settings)
        findViewById<ImageButton>(R.id.btn_close).antiShakeClick { finish() }
        findViewById<TextView>(R.id.tv_name).text = "微信：${UserManager.info?.name ?: "未绑定"}"
    }
}
