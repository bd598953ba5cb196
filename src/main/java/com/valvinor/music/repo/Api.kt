/*
 * Builds the shared Gson and OkHttp objects and the Retrofit IApi that every server call goes
 * through. Each request first passes through one interceptor, which obtains the device ids and a
 * token and then adds identity headers. It then unwraps the server's code/msg/data envelope so
 * Retrofit's Gson converter sees only the payload. Failures and a non-200 envelope code reach the
 * caller as IOException, and every call except event reports is timed into Statistics. Token
 * checks and visitor logins call MusicApi themselves, so they pass through the same interceptor
 * again on the same thread.
 */
package com.valvinor.music.repo

import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import cn.shuzilm.core.Main
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.valvinor.music.App
import com.valvinor.music.BuildConfig
import com.valvinor.music.UserManager
import com.valvinor.music.frag.LoginErrorDialogFragment
import com.valvinor.music.Config
import com.valvinor.music.StatEvent
import com.valvinor.music.Statistics
import com.valvinor.music.loge
import com.valvinor.music.logi
import com.valvinor.uiThread
import com.valvinor.subBy
import java.io.IOException
import java.nio.charset.Charset
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Plain Gson with default settings, shared by the Retrofit converter below.
 */
val gson: Gson by lazy {
    GsonBuilder()
        .create()
}
/**
 * Base client with 60-second limits on connect, read, write and the whole call; MusicApi derives
 * from it with newBuilder, so it shares these settings and the debug logger.
 */
val okHttpClient: OkHttpClient by lazy {
    OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .callTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .let {
            // BASIC logs only the request and response lines, and only in debug builds.
            if (BuildConfig.DEBUG) {
                // 日志
                val logging = HttpLoggingInterceptor()
                logging.setLevel(HttpLoggingInterceptor.Level.BASIC)
                it.addInterceptor(logging)
            }
            it
        }
        .build()
}
/**
 * Built once, on first use, from the OS release, brand, model, build id and App.channel; sent as
 * the user-agent header on every request.
 */
val UA by lazy {
    "Mozilla/5.0 (Linux; Android ${Build.VERSION.RELEASE}; ${Build.BRAND}-${Build.MODEL} Build/${Build.ID}; ${App.channel}/1.0.1;)"
}

/**
 * Counts thrown failures for the whole process and is never reset, so after the third one, each
 * later failure throws at once instead of retrying.
 */
private var shumengErrorTime = 0

/**
 * Once App.shumengId is set, the loop is skipped, so every later request pays only the lock.
 */
@Synchronized
private fun initShuMengID() {
    // A null result gives up for this request, so the device id falls back to oaid or uuid; only
    // thrown errors are retried and counted.
    while (App.shumengId == null) {
        try {
            // 有可能会是 null
            App.shumengId = Main.getQueryID(App.app, App.channel, "")
            if (App.shumengId == null) {
                loge(MusicApi, "initShuMengID: cant load shumengId")
                return
            } else {
                logi(MusicApi, "shumengId = ${App.shumengId}")
            }
        } catch (ex: Throwable) {
            shumengErrorTime++
            ex.printStackTrace()
            // The IOException leaves the interceptor, so the request fails before it is sent.
            if (shumengErrorTime >= 3) {
                throw IOException("cant load shumengId")
            }
        }
    }
}

/**
 * Set once by initDeviceId and sent as the visitor login argument; reading it earlier throws.
 */
lateinit var device_id: String
var hasDeviceId = false

// 设备ID优先使用 smid, 其次 oaid, 最后使用本地保存的 uuid
@Synchronized
private fun initDeviceId() {
    // Computed once per process, so a shumengId that arrives after an oaid or uuid id does not
    // change device_id.
    if (hasDeviceId) {
        return
    }
    device_id = App.shumengId?.takeIf { it.isNotBlank() }?.let {
        "smid_${App.shumengId}"
    } ?: run {
        App.oaid?.takeIf { it.isNotBlank() }?.let {
            "oaid_${App.oaid}"
        } ?: run {
            (App.sp.getString("uuid", null) ?: run {
                // A new id is the UUID without dashes, for example uuid_ followed by 32 hex
                // characters. commit writes it synchronously, so the same id is read back after a
                // restart.
                UUID.randomUUID().toString().replace("-", "").apply {
                    App.sp.edit().putString("uuid", this).commit()
                }
            }).let {
                "uuid_$it"
            }
        }
    }
    hasDeviceId = true
}


// 校验token有效性
@Synchronized
private fun checkToken(request: Request) {
    // MusicApi.checkToken runs this interceptor again on the same thread; the lock is reentrant,
    // and the check_token path test stops the nested call from checking again.
    if (UserManager.token != null && !UserManager.isTokenChecked && !request.url().toString()
            .contains("/api/v1/visitor/check_token")
    ) {
        // An empty body or available=false clears the saved login. A call that fails on the network
        // leaves it, and the next request checks again.
        try {
            val token = UserManager.token!!
            val response = try {
                MusicApi.checkToken(token).execute()
            } catch (ex: IOException) {
                loge(MusicApi, "token: check failed")
                return
            }
            val body = response.body()!!
            // A missing or non-Boolean available value throws here and is handled like an invalid
            // token.
            if (body["available"] as Boolean) {
                UserManager.isTokenChecked = true
                logi(MusicApi, "token: is valid")
            } else {
                throw IOException("token: is invalid")
            }
        } catch (ex: Throwable) {
            loge(MusicApi, "token: is invalid")
            // The dialog is shown only if a user profile was saved; a visitor token is cleared
            // silently.
            if (UserManager.info != null) {
                uiThread {
                    addResumeLoginTips()
                }
            }

            UserManager.token = null
            UserManager.info = null
            UserManager.save()
        }
    }
    // A missing token is replaced by a visitor token before this request goes out, except on the
    // login path itself, which would otherwise recurse.
    if (UserManager.token == null && !request.url().toString().contains("/api/v1/visitor/login")) {
        loadToken()
    }
}

/**
 * Built lazily on first use; the interceptor refers back to MusicApi, which is valid because it
 * only runs after creation.
 */
val MusicApi: IApi by lazy {
    Retrofit.Builder()
        // The system property api.url points the app at another server, e.g. one on this machine
        .baseUrl(System.getProperty("api.url") ?: "https://api.example")
        .client(
            okHttpClient
                .newBuilder()
                .addInterceptor { chain ->
                    val request = chain.request()

                    // Order matters: the device id may use shumengId, and loadToken inside
                    // checkToken needs device_id.
                    initShuMengID()
                    initDeviceId()
                    checkToken(request)

                    // Missing ids and token are sent as empty strings rather than omitting the
                    // header.
                    val newRequest = request.newBuilder()
                        .addHeader("user-agent", UA)
                        .addHeader("app_version", "1.0.1")
                        .addHeader("channel", App.channel)
                        .addHeader("smid", App.shumengId ?: "")
                        .addHeader("oaid", App.oaid ?: "")
                        .addHeader("token", UserManager.token ?: "")
                        .build()
                    val startTime = System.currentTimeMillis()
                    // These stay at -1 and null when proceed throws, so the statistic then shows
                    // no HTTP status.
                    var code = -1
                    var message: String? = null
                    try {
                        val response = chain.proceed(newRequest)
                        code = response.code()
                        message = response.message()
                        if (response.isSuccessful) {
                            // The body is read fully here, so the original response can be closed
                            // once the rewritten one is built.
                            var body = response.body()!!.bytes().toString(Charset.defaultCharset())
                            var json = JSONObject(body)
                            var errorCode = json.optInt("code", -1)
                            // A missing code counts as -1, so any body without code 200 fails, for
                            // example code 500 with msg busy becomes IOException "500: busy".
                            if (errorCode != 200) {
                                throw IOException("$errorCode: ${json.optString("msg", "null")}")
                            } else {
                                // For {"code":200,"data":{"id":1}} the caller receives {"id":1};
                                // without a data key it receives the whole body unchanged.
                                val data = if (json.has("data")) {
                                    json.opt("data")
                                } else {
                                    body
                                }
                                return@addInterceptor response.newBuilder()
                                    .body(
                                        ResponseBody.create(
                                            MediaType.parse("application/json;charset=UTF-8"),
                                            data.toString()
                                        )
                                    )
                                    .build().also {
                                        // 提前关闭旧的response
                                        try {
                                            response.close()
                                        } catch (ex: Throwable) {
                                            ex.printStackTrace()
                                        }
                                    }
                            }
                        } else {
                            // 401 drops the saved login and fetches a visitor token at once, but
                            // still fails this request.
                            if (response.code() == 401) {
                                response.close()
                                loge(MusicApi, "token: is invalid")
                                if (UserManager.info != null) {
                                    uiThread {
                                        addResumeLoginTips()
                                    }
                                }

                                UserManager.token = null
                                UserManager.info = null
                                UserManager.save()
                                loadToken()

                                throw IOException("用户登录状态异常")
                            } else if (response.code() == 402) {
                                // 402 starts a config refresh in the background and fails this
                                // request.
                                response.close()
                                Config.update().subBy { }
                                throw IOException("客户端时间异常")
                            }
                            // Other non-2xx responses go to Retrofit untouched, with status and
                            // body as received.
                            return@addInterceptor response
                        }
                    } finally {
                        // Runs on success and on every exception; calls to the event report path
                        // are never timed.
                        if (!newRequest.url().encodedPath()
                                .contains("/api/v1/event/report")
                        ) {
                            val useTime = System.currentTimeMillis() - startTime
                            Statistics.event(
                                StatEvent.HTTP, mapOf(
                                    "path" to newRequest.url().encodedPath(),
                                    "useTime" to useTime,
                                    "code" to code,
                                    "msg" to (message ?: "null")
                                )
                            )
                        }
                    }
                }
                .build()
        )
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(IApi::class.java)
}

/**
 * Not synchronized itself; called from checkToken under its lock or from the 401 branch inside the
 * interceptor.
 */
private fun loadToken() {
    initDeviceId()
    // A null body becomes IOException, and the interceptor that called this fails the current
    // request.
    val token = MusicApi.visitor(device_id).execute().body()
        ?: throw IOException("cant get visitor token")
    // The new visitor token is marked checked, so checkToken does not validate it again.
    UserManager.isTokenChecked = true
    UserManager.token = token.token
    UserManager.save()
    logi(MusicApi, "visitor token loaded")
}

/**
 * Shows the login error dialog on the current activity if it is an AppCompatActivity.
 */
private fun addResumeLoginTips() {
    App.currentActivity?.takeIf { it is AppCompatActivity }?.let {
        LoginErrorDialogFragment().show((it as AppCompatActivity).supportFragmentManager, "login_error")
    } ?: run {
        // Otherwise the attempt waits for the next resume and repeats until an AppCompatActivity
        // is current.
        App.runOnNextResume {
            addResumeLoginTips()
        }
    }
}
