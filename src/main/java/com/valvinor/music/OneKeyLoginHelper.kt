package com.valvinor.music

import android.app.Activity
import android.content.Context
import android.telephony.TelephonyManager

/**
 * One-key phone login needs a ready SIM; the sign-in service itself is not part of this app.
 */
object OneKeyLoginHelper {
    fun checkPhoneNumber(activity: Activity, callback: (Boolean) -> Unit) {
        val tm = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        callback(tm.simState == TelephonyManager.SIM_STATE_READY)
    }
}
