/*
 * Robolectric tests of MusicApi's token handling and envelope unwrapping against TestServer. Each
 * test starts with no stored token or user info. TestServer hands out visitor token t1 and records
 * hits, and the tests check the token kept in UserManager, the headers and event reports sent, and
 * the error messages the calls end with.
 */
package com.valvinor.music.repo

import android.app.Activity
import android.os.Looper
import android.provider.Settings
import com.valvinor.music.App
import com.valvinor.music.BaseActivity
import com.valvinor.music.MainActivity
import com.valvinor.music.TestServer
import com.valvinor.music.UserManager
import com.valvinor.music.repo.pojo.UserInfo
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MusicApiTest {
    @Before
    fun setUp() {
        TestServer.reset()
        UserManager.token = null
        UserManager.info = null
    }

    /**
     * Returns null when call succeeds, else the failure's message; blockingGet may wrap the
     * failure, so the cause's message is used when there is a cause.
     */
    private fun error(call: () -> Any): String? = try {
        call(); null
    } catch (e: Throwable) {
        (e.cause ?: e).message
    }

    private fun waitFor(cond: () -> Boolean) {
        // Polls for at most 100 × 20 ms = 2 s and does not fail on timeout; callers assert
        // afterwards.
        repeat(100) { if (cond()) return; Thread.sleep(20) }
    }

    @Test
    fun visitorTokenIsFetchedAndSentAndTheEnvelopeUnwrapped() {
        TestServer.answers["accounts/self"] = TestServer.ok("""{"coins":42}""")
        // With no token stored, the call first gets visitor token t1, then sends it in the token
        // header and unwraps coins 42 from the envelope.
        assertEquals(42, MusicApi.goldCount().blockingGet().coins)
        assertEquals("t1", UserManager.token)
        assertEquals("t1", TestServer.requests.last { it.path!!.endsWith("accounts/self") }.getHeader("token"))
        waitFor { TestServer.hits("event/report").any { "accounts/self" in it } }
        assertTrue(TestServer.hits("event/report").any { "accounts/self" in it && "HTTP" in it })
        // The report about accounts/self must mention HTTP, and no report may be about
        // event/report itself.
        assertTrue(TestServer.hits("event/report").none { "event/report" in it.substringAfter("report ") })

        // The raw body replaces the wrapped answer, so the failure comes from envelope code 403
        // and reads code, colon, message.
        TestServer.answers["accounts/self"] = TestServer.ok("").setBody("""{"code":403,"msg":"denied"}""")
        assertEquals("403: denied", error { MusicApi.goldCount().blockingGet() })
    }

    @Test
    fun invalidStoredTokenIsClearedAndTheUserTold() {
        UserManager.token = "old"
        UserManager.isTokenChecked = false
        UserManager.info = UserInfo("me", null, true)
        TestServer.answers["visitor/check_token"] = TestServer.ok("""{"available":false}""")
        BaseActivity.inited = true
        // A plain activity in front can't hold the dialog: it waits for the next one.
        Robolectric.buildActivity(Activity::class.java).setup()

        // Stored token old is checked once, found unavailable and replaced by a fresh visitor
        // token.
        MusicApi.goldCount().blockingGet()
        assertEquals("t1", UserManager.token)
        assertEquals(1, TestServer.hits("visitor/check_token").size)
        shadowOf(Looper.getMainLooper()).idle()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(main.supportFragmentManager.findFragmentByTag("login_error"))
    }

    @Test
    fun requestGoesOutWithNoSmidAndKeepsTheLoginWhenTheTokenCheckCannotConnect() {
        // Without ANDROID_ID the device-id service has no id to give.
        Settings.Secure.putString(App.app.contentResolver, Settings.Secure.ANDROID_ID, null)
        App.shumengId = null
        UserManager.token = "old"
        UserManager.isTokenChecked = false
        UserManager.info = UserInfo("me", null, true)
        TestServer.answers["visitor/check_token"] = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)

        // Runs on the io scheduler with a 10 s timeout, so a hung token check fails the test
        // instead of blocking it.
        MusicApi.goldCount().subscribeOn(Schedulers.io()).timeout(10, TimeUnit.SECONDS).blockingGet()
        assertNull(App.shumengId)
        // A token check that cannot connect leaves the stored token and user info as they were.
        assertEquals("old", UserManager.token)
        assertNotNull(UserManager.info)
        // Once the server answers again, a later request checks the token.
        TestServer.answers.remove("visitor/check_token")
        waitFor { UserManager.isTokenChecked }
        assertTrue(UserManager.isTokenChecked)
    }

    @Test
    fun unauthorizedDropsTheLoginAndClockErrorRefreshesConfig() {
        UserManager.token = "t0"
        UserManager.isTokenChecked = true
        TestServer.answers["accounts/self"] = MockResponse().setResponseCode(401)
        // HTTP 401 fails with the login-state message and replaces token t0 with a new visitor
        // token.
        assertEquals("用户登录状态异常", error { MusicApi.goldCount().blockingGet() })
        assertEquals("t1", UserManager.token)

        TestServer.answers["users/self"] = MockResponse().setResponseCode(402)
        // HTTP 402 fails with the client-time message and is expected to trigger a global/config
        // request.
        assertEquals("客户端时间异常", error { MusicApi.userInfo().blockingGet() })
        waitFor { TestServer.hits("global/config").isNotEmpty() }
        assertTrue(TestServer.hits("global/config").isNotEmpty())
    }
}
