/*
 * Reports whether the device has any connected network by scanning every network the connectivity
 * service reports.
 */
package com.xy.xyyou.lib.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class NetworkUtil {
    companion object {
        @JvmField
        var TAG = "Network"

        /**
         * Checks whether any network is connected
         */
        @JvmStatic
        fun isNetworkAvailable(context: Context) : Boolean {
            // The as? cast turns a missing or unexpected service into null, so the method returns
            // false instead of throwing.
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (connectivityManager == null) {
                Log.w(TAG, "couldn't get connectivity manager")
            } else {
                val info = connectivityManager.allNetworkInfo
                if (info != null) {
                    for (networkInfo in info) {
                        // Returns on the first connected network; networks that are connecting or
                        // disconnected count as unavailable.
                        if (networkInfo.state == NetworkInfo.State.CONNECTED) {
                            return true
                        }
                    }
                }
            }
            return false
        }
    }
}
