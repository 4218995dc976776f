/*
 * Callback contract through which the three possible login outcomes are reported.
 */
package com.xy.xyyou.lib

interface XYLoginCallback {

    /**
     * 登录成功
     */
    fun onLoginSuccess(user: XYUserInfo)

    /**
     * 登录失败
     */
    fun onLoginError(msg: String)

    /**
     * 登陆取消
     */
    fun onLoginCancel()

}
