/*
 * Gson model of a WeChat token reply, mapping openid, unionid and access_token fields.
 */
package com.xy.xyyou.wxapi

import com.google.gson.annotations.SerializedName

data class WXAccessToken(
        @SerializedName("openid")
        var openId: String,
        @SerializedName("unionid")
        var unionId: String,
        @SerializedName("access_token")
        var accessToken: String
)
