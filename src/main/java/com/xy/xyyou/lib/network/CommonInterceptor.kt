/*
 * Adds a fixed set of headers to every OkHttp request. The headers are collected in a Builder,
 * whose map instance is handed to the interceptor at build time. intercept then applies them to a
 * copy of each request before passing it down the chain.
 */
package com.xy.xyyou.lib.network

import android.util.Log

import kotlin.jvm.JvmField

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor for common header params
 *
 * Used to wrap the common header param in the request.
 *
 * class [Builder] to set the common header param key:value
 */
class CommonInterceptor() : Interceptor {

    /**
     * Stays empty when the public no-argument constructor is used, so such an interceptor adds no
     * headers.
     */
    private var headerParamsMap: Map<String, String> = mutableMapOf<String, String>()

    private constructor(builder: Builder) : this() {
        this.headerParamsMap = builder.headerParamsMap
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        Log.d(TAG, "Add common header params")
        val request = chain.request()
        val finalRequestBuilder = request.newBuilder().method(request.method(), request.body())

        // header() replaces any existing value for the same name rather than appending one, so
        // these values override headers the caller already set.
        headerParamsMap.forEach { (key, value) ->
            finalRequestBuilder.header(key, value)
        }

        val finalRequest = finalRequestBuilder.build()

        return chain.proceed(finalRequest)
    }

    class Builder {
        val headerParamsMap: MutableMap<String, String> = mutableMapOf<String, String>()

        /**
         * Returns the value previously stored under the name, or null if there was none.
         */
        fun addParams(name: String, value: Any): String? {
            return headerParamsMap.put(name, value.toString())
        }

        fun build(): CommonInterceptor {
            return CommonInterceptor(this)
        }
    }

    companion object {

        @JvmField
        val TAG: String = CommonInterceptor::class.java.simpleName

        fun build(block: Builder.() -> Unit) = Builder().apply { block() }.build()
    }
}
