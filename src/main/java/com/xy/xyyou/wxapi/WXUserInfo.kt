/*
 * Gson fills these profile fields from WeChat's user-info reply, mapping headimgurl onto
 * headImgUrl.
 */
package com.xy.xyyou.wxapi

import com.google.gson.annotations.SerializedName

data class WXUserInfo(
    var nickname: String,
    var sex: String,
    @SerializedName("headimgurl") var headImgUrl: String //用户头像
)
