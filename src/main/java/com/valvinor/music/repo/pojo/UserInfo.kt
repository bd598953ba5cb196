/*
 * Maps the user JSON through Gson names. name and head_url may be null, and wx_binding is a
 * non-null Boolean.
 */
package com.valvinor.music.repo.pojo

import com.google.gson.annotations.SerializedName

data class UserInfo(
        @SerializedName("name") val name: String?,
        @SerializedName("head_url") val headUrl: String?,
        @SerializedName("wx_binding") val wxBinding: Boolean
)
