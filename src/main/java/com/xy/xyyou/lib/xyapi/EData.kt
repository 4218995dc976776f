/*
 * Pairs two strings that Gson reads from and writes to the JSON keys t and o.
 */
package com.xy.xyyou.lib.xyapi

import com.google.gson.annotations.SerializedName

data class EData(@SerializedName("t") var t: String, @SerializedName("o") var o: String)
