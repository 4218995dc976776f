/*
 * Gson model of an app id and its secret, read from appid and sec.
 */
package com.xy.xyyou.wxapi

import com.google.gson.annotations.SerializedName

data class WXAppInfo(
        @SerializedName("appid")
        var appId: String,
        @SerializedName("sec")
        var secret: String
)
