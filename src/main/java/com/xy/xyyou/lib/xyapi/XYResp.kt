/*
 * Generic Gson response wrapper; isSuccess is true only when the error field equals "success".
 */
package com.xy.xyyou.lib.xyapi

import com.google.gson.annotations.SerializedName

class XYResp<T>(
        @SerializedName("error")
        var status: String,
        @SerializedName("message")
        var data: T) {

    fun isSuccess(): Boolean = status == "success"
}
