/*
 * Holds a logged-in user's profile and access token; SerializedName tells Gson which JSON keys map
 * onto the properties whose names differ.
 */
package com.xy.xyyou.lib

import com.google.gson.annotations.SerializedName

data class XYUserInfo(var id: String,
                      @SerializedName("nickname") var nickName: String,
                      var sex: String,
                      @SerializedName("headimgurl") var headImgUrl: String,
                      @SerializedName("login_time") var loginTime: String,
                      @SerializedName("access_token") var token: String
)
