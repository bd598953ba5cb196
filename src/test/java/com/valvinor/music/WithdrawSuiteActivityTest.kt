/*
 * Robolectric tests of the withdraw screen against TestServer's canned answers. setUp provides two
 * exchange items and a logged-in, WeChat-bound user holding 5000 coins. Each test opens the
 * activity, waits for loading to end, taps list items and the withdraw button, and checks views,
 * toasts, recorded server hits and the next started activity.
 */
package com.valvinor.music

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvinor.music.repo.pojo.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WithdrawSuiteActivityTest {
    @Before
    fun setUp() {
        TestServer.reset()
        TestServer.answers["accounts/exchanges"] = TestServer.ok(
            """[{"exchange_id":1,"gold":3000,"rmb":30,"remain_times":5,"max_times":10},
            {"exchange_id":2,"gold":100000,"rmb":1000,"remain_times":1,"max_times":1}]"""
        )
        TestServer.answers["accounts/self"] = TestServer.ok("""{"coins":2000}""")
        TestServer.answers["users/self"] = TestServer.ok("""{"name":"微信用户","wx_binding":true}""")
        BaseActivity.inited = true
        UserManager.token = "t1"
        UserManager.isTokenChecked = true
        // The screen judges against this local 5000, not accounts/self's 2000, which the binding
        // test expects only after login: item 1 at 3000 gold fits, item 2 at 100000 does not.
        UserManager.coins = 5000
        UserManager.info = UserInfo("小明", null, true)
    }

    /**
     * Polls up to 300 rounds, each sleeping 10 ms of real time so background work progresses and
     * advancing the main looper 20 ms so its posted work runs, then fails with "timed out".
     */
    private fun waitFor(cond: () -> Boolean) {
        repeat(300) {
            if (cond()) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        assertTrue("timed out", cond())
    }

    private fun open(): WithdrawSuiteActivity {
        val act = Robolectric.buildActivity(WithdrawSuiteActivity::class.java).setup().get()
        waitFor { act.findViewById<View>(R.id.loading).visibility == View.GONE }
        return act
    }

    private fun WithdrawSuiteActivity.item(i: Int): View =
        findViewById<RecyclerView>(R.id.rcy_list).findViewHolderForAdapterPosition(i)!!.itemView

    private fun WithdrawSuiteActivity.click(i: Int) {
        item(i).performClick()
        // Advances the main looper 300 ms so work posted by the tap runs before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    private fun View.selected() = findViewById<LinearLayout>(R.id.item_container).isSelected

    @Test
    fun listChooseAndWithdraw() {
        val act = open()
        // rmb 30 is shown as 0.3, and gold 100000 as 10万 in the coins text.
        assertEquals("0.3", act.item(0).findViewById<TextView>(R.id.tv_currency).text)
        assertEquals("需要10万金币", act.item(1).findViewById<TextView>(R.id.tv_coins).text)
        val btn = act.findViewById<Button>(R.id.btn_withdraw)

        act.click(1)
        assertEquals("金币不足", btn.text)
        assertFalse(btn.isEnabled)
        act.click(0)
        assertTrue(act.item(0).selected())
        assertFalse(act.item(1).selected())
        // These texts come from item 1's remain_times 5 and max_times 10.
        assertEquals("当前时段剩余提现次数5次", act.findViewById<TextView>(R.id.txt_cashout_remains).text)
        assertEquals("每日限提10次", act.findViewById<TextView>(R.id.txt_limit).text)
        assertEquals("确认提现", btn.text)

        btn.performClick()
        waitFor { shadowOf(act).peekNextStartedActivity() != null }
        // Exactly one order is expected, for exchange_id 1 with pay_channel 1, followed by a start
        // of the history screen.
        assertEquals(listOf("POST accounts/exchange_orders exchange_id=1&pay_channel=1"), TestServer.hits("accounts/exchange_orders"))
        assertEquals(WithdrawHistoryActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }

    @Test
    fun tooFewCoinsAtClickSendsNothing() {
        val act = open()
        act.click(0)
        // Coins drop after the item is chosen, so the check must happen at the click: a toast and
        // no order.
        UserManager.coins = 100
        act.findViewById<Button>(R.id.btn_withdraw).performClick()
        assertEquals("金币数量不足哦~", ShadowToast.getTextOfLatestToast())
        assertTrue(TestServer.hits("accounts/exchange_orders").isEmpty())
    }

    @Test
    fun notBoundStartsBindingAndBindsTheCode() {
        // wx_binding false sets up the unbound case, so the withdraw tap asks the user to bind
        // WeChat first.
        UserManager.info = UserInfo(null, null, false)
        val act = open()
        act.findViewById<Button>(R.id.btn_withdraw).performClick()
        assertEquals("请先绑定微信", ShadowToast.getTextOfLatestToast())
        assertTrue(TestServer.hits("accounts/exchange_orders").isEmpty())
        // The login answer as WXEntryActivity broadcasts it.
        val answer = Intent("wx_login_result").putExtra("id", "CODE").putExtra("result", true)
        // Without WeChat the SDK sends no request, so no answer is awaited.
        act.sendBroadcast(answer)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(TestServer.hits("wechat/login").isEmpty())

        // WeChat installed, signed as the SDK checks
        val sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        shadowOf(act.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(sign))
        })
        // Tapping the WeChat entry now starts a login, so this time the same broadcast is acted
        // on.
        act.findViewById<TextView>(R.id.tv_wechat).performClick()
        act.sendBroadcast(answer)
        // Binding is done once the refreshed user info has wx_binding true and coins equal
        // accounts/self's 2000.
        waitFor { UserManager.info?.wxBinding == true && UserManager.coins == 2000 }
        assertEquals(listOf("POST wechat/login code=CODE"), TestServer.hits("wechat/login"))
    }
}
