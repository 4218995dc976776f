/*
 * Maps an order reply through Gson; fid comes from JSON key f_id, and data may be null.
 */
package com.xy.xyyou.lib.xyapi

import com.google.gson.annotations.SerializedName
import com.xy.xyyou.wxapi.WXPayData

data class OrderInfo(var code: Int, var ret: Int, var msg: String, @SerializedName("f_id") var fid: String, @SerializedName("data") var data: WXPayData?)
