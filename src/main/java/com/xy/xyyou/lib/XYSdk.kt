/*
 * Sets up the SDK in a fixed order: the server base URL first, then the login and payment
 * configuration.
 */
package com.xy.xyyou.lib

import android.content.Context

import com.xy.xyyou.lib.network.NetworkConfig

class XYSdk {
    companion object {
        @JvmStatic
        fun init(context: Context, gameId: String) {
            // When the app.server system property is set, it overrides the production URL.
            NetworkConfig.baseUrl = System.getProperty("app.server", NetworkConfig.MAIN_URL)
            XYLoginCenter.initConfig(context)
            XYPayCenter.initConfig(context, gameId)
        }
    }
}
