/*
 * Top-level response of the global config endpoint, pairing a timestamp with version settings and
 * optional business settings.
 */
package com.valvinor.music.repo.pojo

import com.google.gson.annotations.SerializedName

data class ConfigRet(
        @SerializedName("timestamp") val timestamp: Long,
        @SerializedName("version_config") val versionConfig: VersionConfig,
        @SerializedName("business_config") val businessConfig: BusinessConfig?
)
