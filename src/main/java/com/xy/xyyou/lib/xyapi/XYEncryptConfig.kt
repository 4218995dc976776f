/*
 * Gson model of a response with an error number, message and EData result.
 */
package com.xy.xyyou.lib.xyapi

import com.google.gson.annotations.SerializedName

data class XYEncryptConfig(
        @SerializedName("errno")
        var errNo: Int,
        @SerializedName("msg")
        var msg: String,
        @SerializedName("result")
        var encryptData: EData
)
