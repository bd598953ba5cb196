/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, so Retrofit builds each request
 * from the method's path, form fields, query parameters and headers. Most methods return an RxJava
 * Single that emits one parsed response or an error. visitor, checkToken and getPlayInfoSync
 * return a Call instead, which the caller executes or enqueues itself.
 */
package com.valvinor.music.repo

import com.pelnolin.musiclake.bean.Music
import com.valvinor.music.Config
import com.valvinor.music.repo.pojo.Catalogue
import com.valvinor.music.repo.pojo.ConfigRet
import com.valvinor.music.repo.pojo.DoTask
import com.valvinor.music.repo.pojo.GoldCoun
import com.valvinor.music.repo.pojo.ListRet
import com.valvinor.music.repo.pojo.OrderList
import com.valvinor.music.repo.pojo.PlayInfo
import com.valvinor.music.repo.pojo.Ret
import com.valvinor.music.repo.pojo.SignInList
import com.valvinor.music.repo.pojo.TaskList
import com.valvinor.music.repo.pojo.Token
import com.valvinor.music.repo.pojo.UserInfo
import com.valvinor.music.repo.pojo.WithDrawList

import io.reactivex.Single

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface IApi {
    @GET("/api/v1/activities/signs")
    fun getSignInList(): Single<SignInList>

    @POST("/api/v1/activities/signs")
    fun signin(): Single<Ret<String>>

    @GET("/api/v1/tasks")
    fun getTasks(): Single<TaskList>

    /**
     * Retrofit leaves out a form field whose value is null, so calling doTask without seconds
     * sends only task_id.
     */
    @FormUrlEncoded
    @POST("/api/v1/task/finish")
    fun doTask(@Field("task_id") task_id: String,
               @Field("seconds") seconds: Long?= null): Single<DoTask>

    /**
     * Unlike doTask, seconds is required here, so the body always carries both fields.
     */
    @FormUrlEncoded
    @POST("/api/v1/task/finish_double")
    fun doTaskDouble(@Field("task_id") task_id: String,
               @Field("seconds") seconds: Long): Single<DoTask>

    @GET("/api/v1/accounts/self")
    fun goldCount(): Single<GoldCoun>

    @GET("/api/v1/accounts/exchanges")
    fun getWithdrawList(): Single<WithDrawList>

    /**
     * channel defaults to 1, so withdraw(5) posts exchange_id=5 and pay_channel=1.
     */
    @FormUrlEncoded
    @POST("/api/v1/accounts/exchange_orders")
    fun withdraw(@Field("exchange_id") id: Int,
                 @Field("pay_channel") channel: Int = 1): Single<Ret<String>>

    @GET("/api/v1/accounts/exchange_orders")
    fun getWithdrawHistory(): Single<OrderList>

    @GET("/api/v1/global/config")
    fun config(): Single<ConfigRet>

    /**
     * Returning a Call lets the caller run this request synchronously with execute(). A null
     * device_id drops that field from the body.
     */
    @FormUrlEncoded
    @POST("/api/v1/visitor/login")
    fun visitor(@Field("device_id") device_id: String?): Call<Token>

    /**
     * The response is parsed into a HashMap keyed by the JSON field names rather than into a typed
     * object, so callers read its values by key.
     */
    @FormUrlEncoded
    @POST("/api/v1/visitor/check_token")
    fun checkToken(@Field("token") token: String): Call<HashMap<String, Any?>>

    @POST("/api/v1/wechat/unbind")
    fun unbindWx(): Single<Ret<String>>

    @FormUrlEncoded
    @POST("/api/v1/mobile/login")
    fun oneKeyLogin(@Field("code") code: String): Single<Token>

    @FormUrlEncoded
    @POST("/api/v1/wechat/login")
    fun bindWxCode(@Field("code") code: String): Single<Ret<String>>

    @FormUrlEncoded
    @POST("/api/v1/mobile/sms_code")
    fun sendSMSCode(@Field("phone") phone: String): Single<Ret<String>>

    @FormUrlEncoded
    @POST("/api/v1/mobile/sms_code_login")
    fun verifySMSCode(@Field("code") code: String, @Field("phone") phone: String): Single<Token>

    /**
     * t defaults to Config.currentTimeMillis(), so each call requests a different URL, such as
     * /api/v1/users/self?t=<that time>.
     */
    @GET("/api/v1/users/self")
    fun userInfo(@Query("t") time: Long = Config.currentTimeMillis()): Single<UserInfo>

    @GET("/api/v1/music/sheets")
    fun tags(@Query("t") time: Long = Config.currentTimeMillis()): Single<ListRet<Catalogue>>

    /**
     * Each page holds 20 items unless size is given.
     */
    @GET("/api/v1/music/sheet_musics")
    fun catalogue(@Query("sheet_id") id: String,
                  @Query("page") page: Int,
                  @Query("page_size") size: Int = 20): Single<ListRet<Music>>

    /**
     * A null type leaves search_filed out of the query. page follows a defaulted parameter, so
     * when type is skipped, page must be passed by name, as in search("x", page = 1).
     */
    @GET("/api/v1/music/search_musics")
    fun search(@Query("keyword") word: String,
               @Query("search_filed") type: String ?= null,
               @Query("page") page: Int,
               @Query("page_size") size: Int = 20): Single<ListRet<Music>>

    @FormUrlEncoded
    @POST("/api/v1/music/collect")
    fun like(@Field("music_id") id: String): Single<Ret<String>>

    /**
     * With the default page_size of 10000, one request for page 1 asks for up to 10000 items.
     */
    @GET("/api/v1/music/collected_musics")
    fun myLikes(@Query("page") page: Int,
                @Query("page_size") size: Int = 10000): Single<ListRet<Music>>

    @FormUrlEncoded
    @POST("/api/v1/music/un_collect")
    fun unlike(@Field("music_id") id: String): Single<Ret<String>>


    @GET("/api/v1/music/recent_played_musics")
    fun myRecents(@Query("page") page: Int,
                @Query("page_size") size: Int = 20): Single<ListRet<Music>>

    /**
     * Uses the same endpoint as playInfo but returns a Call for blocking use. Both methods send
     * the client_id header with the same default value.
     */
    @GET("/api/v1/music/music_hq")
    fun getPlayInfoSync(@Query("music_id") id: String, @Header("client_id") client: String = "jinjiaji"): Call<PlayInfo>

    @GET("/api/v1/music/music_hq")
    fun playInfo(@Query("music_id") id: String, @Header("client_id") client: String = "jinjiaji"): Single<PlayInfo>

    /**
     * Only music_id and duration are required. The format, rate and timestamp fall back to mp3,
     * 320 and Config's current time.
     */
    @FormUrlEncoded
    @POST("/api/v1/music/music_hq_report")
    fun report(@Field("music_id")id: String,
               @Field("duration")duration: Long,
               @Field("audio_format") audio_format: String = "mp3",
               @Field("audio_rate") audio_rate: Int = 320,
               @Field("timestamp") timestamp: Long = Config.currentTimeMillis()): Single<Ret<String>>

    /**
     * The body is sent as given, so the caller chooses its content type and encoding.
     */
    @POST("/api/v1/event/report")
    fun log(@Body body: RequestBody): Single<Ret<String>>
}
