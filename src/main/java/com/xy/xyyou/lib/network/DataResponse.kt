package com.xy.xyyou.lib.network

/**
 * 通用的数据请求响应
 */
open class DataResponse<T>(
        var status: String? = null,
        var message: String? = null,
        var data: T? = null)
