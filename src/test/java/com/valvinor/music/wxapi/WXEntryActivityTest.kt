/*
 * Robolectric test that a successful WeChat auth answer, errCode 0, is broadcast through the app
 * as wx_login_result with the code under id and result true, and that WXEntryActivity then
 * finishes.
 */
package com.valvinor.music.wxapi

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.valvinor.music.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {
    @Test
    fun authAnswerIsBroadcastThenFinishes() {
        val act = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        act.onResp(SendAuth.Resp().apply { errCode = 0; code = "CODE" })
        val sent = shadowOf(App.app).broadcastIntents.last()
        assertEquals("wx_login_result", sent.action)
        assertEquals("CODE", sent.getStringExtra("id"))
        assertTrue(sent.getBooleanExtra("result", false))
        assertTrue(act.isFinishing)
    }
}
