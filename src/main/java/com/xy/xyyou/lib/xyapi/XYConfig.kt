/*
 * Maps a configuration object read by Gson, where Kotlin names differ from the JSON keys, such as
 * sec read into secret.
 */
package com.xy.xyyou.lib.xyapi

import com.google.gson.annotations.SerializedName

data class XYConfig(@SerializedName("pay") var payType: String,
                    @SerializedName("alipay") var alipayType: String,
                    @SerializedName("weixin") var wxpayType: String,
                    @SerializedName("h5") var payUrl: String,
                    @SerializedName("resource_id") var resourceId: String,
                    @SerializedName("appid") var appId: String,
                    @SerializedName("sec") var secret: String) {

    /**
     * Only the exact lowercase value h5 in the pay field counts; "H5" or any other value returns
     * false.
     */
    fun isH5Pay(): Boolean {
        return "h5" == payType
    }

}
