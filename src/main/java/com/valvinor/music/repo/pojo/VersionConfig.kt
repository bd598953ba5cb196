/*
 * Maps the version_config section through Gson. Each of the four fields defaults to null, and
 * because every parameter has a default, Kotlin also generates a no-argument constructor.
 */
package com.valvinor.music.repo.pojo

import com.google.gson.annotations.SerializedName

data class VersionConfig(
        @SerializedName("min_version") val minVersion: String? = null,
        @SerializedName("curr_version") val currVersion: String? = null,
        @SerializedName("curr_version_url") val currVersionUrl: String? = null,
        @SerializedName("curr_version_description") val currVersionDescription: String? = null
)
