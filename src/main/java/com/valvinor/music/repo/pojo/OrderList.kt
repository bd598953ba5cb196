/*
 * A list of orders; SerializedName maps snake_case keys such as order_id and created_at to the
 * fields.
 */
package com.valvinor.music.repo.pojo

import com.google.gson.annotations.SerializedName

class OrderList : ArrayList<OrderList.Order>() {
    data class Order(
            @SerializedName("order_id") val orderId: Int,
            @SerializedName("rmb") val rmb: Int,
            @SerializedName("gold") val gold: Int,
            @SerializedName("status") val status: String?,
            @SerializedName("created_at") val createdAt: Long
    )
}
