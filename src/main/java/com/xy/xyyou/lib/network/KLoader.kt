package com.xy.xyyou.lib.network

import com.google.gson.Gson

import java.net.URL

class KLoader {

    /**
     * Reads the content of the URL as UTF-8 text and parses the JSON into the given class
     */
    fun <T> requestUrl(url: String, clazz: Class<T>): T {
        // Blocking read of the whole body; on Android this must run off the main thread.
        val text = URL(url).readBytes().toString(Charsets.UTF_8)
        return Gson().fromJson(text, clazz)
    }
}
