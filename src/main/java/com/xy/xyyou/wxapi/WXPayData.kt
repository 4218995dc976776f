/*
 * Gson model holding a payment token_id and order_id from JSON.
 */
package com.xy.xyyou.wxapi

import com.google.gson.annotations.SerializedName

data class WXPayData(
        @SerializedName("token_id")
        var tokenId: String,
        @SerializedName("order_id")
        var orderId: String
)
