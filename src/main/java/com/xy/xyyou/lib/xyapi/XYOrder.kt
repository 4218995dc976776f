/*
 * Gson model of an order: a wp_pid identifier and its callback URL.
 */
package com.xy.xyyou.lib.xyapi

import com.google.gson.annotations.SerializedName

data class XYOrder(
        @SerializedName("wp_pid")
        var wpPid: String,
        @SerializedName("callbackurl")
        var callbackUrl: String
)
