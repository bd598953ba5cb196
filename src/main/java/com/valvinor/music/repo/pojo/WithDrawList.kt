/*
 * A list of exchange items as Gson reads them. Each Item holds its id, its gold and rmb amounts,
 * and its remaining times against its maximum times.
 */
package com.valvinor.music.repo.pojo

import com.google.gson.annotations.SerializedName

class WithDrawList : ArrayList<WithDrawList.Item>() {
    data class Item(
            @SerializedName("exchange_id") val exchangeId: Int,
            @SerializedName("gold") val gold: Int,
            @SerializedName("rmb") val rmb: Int,
            @SerializedName("remain_times") val remainTimes: Int,
            @SerializedName("max_times") val maxTimes: Int
    )
}
