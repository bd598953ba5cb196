/*
 * Groups the ad, task and event settings. Any of the three may be null when the server omits it.
 */
package com.valvinor.music.repo.pojo

import com.google.gson.annotations.SerializedName

data class BusinessConfig(
        @SerializedName("ad_config") val adConfig: AdConfig?,
        @SerializedName("task_config") val taskConfig: TaskConfig?,
        @SerializedName("event_config") val eventConfig: EventConfig?
)
