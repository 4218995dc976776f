/*
 * Holds the shared timeouts and server addresses; baseUrl starts empty and is set by XYSdk.init.
 */
package com.xy.xyyou.lib.network

/**
 * 网络配置
 */
object NetworkConfig {
    // 默认超时时间，单位为秒
    val DEFAULT_TIME_OUT = 5L
    val DEFAULT_READ_WRITE_TIME_OUT = 10L


    val MAIN_URL = "https://www.gameplatform.example"                // 线上地址
    val TEST_URL = "http://interface.gameplatform.example"            // 测试地址


    // 服务器地址
    var baseUrl = ""
}
