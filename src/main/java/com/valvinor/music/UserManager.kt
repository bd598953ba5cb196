/*
 * Holds the login token, the user info and the coin count; token and info are loaded from App.sp
 * and saved back, info as JSON, while coins stay in memory.
 */
package com.valvinor.music

import com.valvinor.io2MainSubBy
import com.valvinor.music.repo.MusicApi
import com.valvinor.music.repo.gson
import com.valvinor.music.repo.pojo.UserInfo

object UserManager {
    /**
     * Read when the object is first used, so App.sp must be set by then.
     */
    var token: String? = App.sp.getString("token", null)
    var isTokenChecked = false
    var info: UserInfo? = App.sp.getString("userInfo", null)?.let { gson.fromJson(it, UserInfo::class.java) }
    var coins: Int = 0

    fun save() {
        App.sp.edit()
            .putString("token", token)
            .putString("userInfo", info?.let { gson.toJson(it) })
            .apply()
    }

    /**
     * Reloads the user's info, then the coins; calls back on the main thread even when a call fails.
     */
    fun refresh(callback: () -> Unit = {}) {
        io2MainSubBy(MusicApi.userInfo()) { ret ->
            if (ret.isSuccess) {
                info = ret.data
                save()
            }
            // Coins are fetched only after the info call returns, whatever its result.
            io2MainSubBy(MusicApi.goldCount()) {
                if (it.isSuccess) coins = it.data.coins
                callback()
            }
        }
    }
}
