/*
 * Holds the ad settings that Gson parses from the server config. Every parameter has a default, so
 * Kotlin gives the class a no-argument constructor, and Gson keeps those defaults for keys missing
 * from the JSON. A key that is present with a null value still overrides its default.
 */
package com.valvinor.music.repo.pojo

import com.google.gson.annotations.SerializedName

data class AdConfig(
        @SerializedName("kuaishou_id") val kuaiShouID: String? = "YOUR_KUAISHOU_APP_ID",
        @SerializedName("kuaishou_key") val kuaiShouKey: String? = "YOUR_KUAISHOU_APP_KEY",
        @SerializedName("kuaishou_channel_id") val kuaiShouChannelId: Long = 90009005,
        @SerializedName("enable_slots") val enableSlots: List<String>? = null,
        @SerializedName("disable_channel_slots") val disableChannelSlots: List<String>? = null,
        @SerializedName("activity_ad_rewarded")val activityAdRewarded: Map<String, Boolean>? = null,
        @SerializedName("platform_ids")val platformIds: Map<String, String>? = null,
        @SerializedName("platform_weight") val  platformWeight:  Map<String, Int>? = null,
        @SerializedName("slot_ids")val slotIds: Map<String, Map<String, List<String>>>? = null,
        @SerializedName("cache_expire_mins")val cacheExpire: Long = 60L
)
