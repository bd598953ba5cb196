package com.valvinor.music

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * String values that last for the current day, by the server's clock.
 */
object TodaySP {
    private val sp by lazy { App.app.getSharedPreferences("today", Context.MODE_PRIVATE) }

    private fun today() = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date(Config.currentTimeMillis()))

    operator fun get(key: String, default: String): String = sp.getString("${today()}_$key", null) ?: default

    fun put(key: String, value: String) {
        sp.edit().putString("${today()}_$key", value).apply()
    }
}
