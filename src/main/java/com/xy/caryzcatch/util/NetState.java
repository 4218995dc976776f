/*
 * Classifies the current connection into one of three codes by asking ConnectivityManager for the
 * WiFi and mobile NetworkInfo.
 */
package com.xy.caryzcatch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetState {

    public static final int NETWORK_MOBILE = 999;//移动网络
    public static final int NETWORK_WIFI = 998;//WiFi网络
    public static final int NETWORK_NONE = 997;//无网络连接

    // 检测手机当前联网方式
    public static int getNetWorkState(Context context) {
        // This starting value is always overwritten by one of the branches below.
        int stateCode = NETWORK_MOBILE;
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取网络连接管理的对象
        NetworkInfo wifi_info = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo dataNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);


        // A connected WiFi network wins over mobile data; mobile is reported only when WiFi is
        // absent or not connected and mobile data is connected; every other case, including both
        // infos being null, gives NETWORK_NONE. For example, WiFi disconnected with mobile
        // connected returns 999.
        if (wifi_info == null) {
            if (dataNetworkInfo != null && dataNetworkInfo.isConnected()) {
                stateCode = NETWORK_MOBILE;
            } else {
                stateCode = NETWORK_NONE;
            }
        } else {
            if (wifi_info.isConnected()) {
                stateCode = NETWORK_WIFI;
            } else if (dataNetworkInfo != null
                    && dataNetworkInfo.isConnected()) {
                if (dataNetworkInfo.isConnected()) {
                    stateCode = NETWORK_MOBILE;
                } else {
                    stateCode = NETWORK_NONE;
                }
            } else {
                stateCode = NETWORK_NONE;
            }
        }
        return stateCode;
    }
}
