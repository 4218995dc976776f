/*
 * Receives the WeChat SDK's reply to a login request and turns it into an app login through a
 * chain of three network calls. handleIntent sends the reply to onResp, which on success stores
 * the auth code and swaps it for an access token. That token is used to fetch the WeChat profile,
 * and the profile goes with device values to the app's own login request. Every outcome (success,
 * cancel, denial or any failed call) is reported to XYLoginCenter and ends with finish(), so the
 * activity lives for a single reply.
 */
package com.xy.caryzcatch.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.xy.xyyou.lib.XYLoginCenter
import com.xy.xyyou.lib.XYPayCenter
import com.xy.xyyou.lib.XYUserInfo
import com.xy.xyyou.lib.network.NetworkCenter
import com.xy.xyyou.lib.network.asyncNetworkSubscribe
import com.xy.xyyou.lib.util.MetaUtils
import com.xy.xyyou.lib.util.PreferenceUtils
import com.xy.xyyou.lib.xyapi.XYResp
import com.xy.xyyou.wxapi.WXAccessToken
import com.xy.xyyou.wxapi.WXService
import com.xy.xyyou.wxapi.WXUserInfo

import rx.Subscriber

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    /**
     * Service built by NetworkCenter and shared by all three requests in the chain.
     */
    private val wxService = NetworkCenter.createService(WXService::class.java)

    /**
     * Auth code from the last successful reply; requestAccessToken reads it, so it must be set
     * before that call.
     */
    private var code = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // wxApi is created by XYLoginCenter.realWXLogin; while it is null, nothing reaches onResp.
        XYLoginCenter.wxApi?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Handle the newly delivered intent rather than the one that started the activity
        setIntent(intent)
        XYLoginCenter.wxApi?.handleIntent(this.intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        Log.d("WXEntryActivity", "resp errCode:${resp?.errCode}, errStr:${resp?.errStr}")

        // A null resp gives a null errCode, which falls to the else branch and is reported as an
        // error.
        when (resp?.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                // The success reply is read as a SendAuth.Resp, whose code is then exchanged for a
                // token.
                code = (resp as SendAuth.Resp).code
                // The secret comes from the config that XYLoginCenter.wxLogin may have loaded
                // before the request was sent.
                requestAccessToken(XYPayCenter.config?.secret)
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> cancel()
            BaseResp.ErrCode.ERR_AUTH_DENIED -> error("拒绝登录")
            else -> error("不支持的微信消息")
        }
    }

    override fun onReq(req: BaseReq?) {
    }

    private fun cancel() {
        XYLoginCenter.loginCancel()

        finish()
    }

    private fun error(msg: String) {
        XYLoginCenter.loginError(msg)

        finish()
    }

    private fun requestAccessToken(secret: String?) {
        // Null and empty are both rejected here, so the elvis below only satisfies the non-null
        // parameter type.
        if (secret.isNullOrEmpty()) {
            error("尚未获取登录配置")
            return
        }

        asyncNetworkSubscribe(wxService
                .getAccessToken(XYLoginCenter.wxAppId,
                        secret ?: "",
                        code), object : Subscriber<WXAccessToken>() {

            override fun onNext(t: WXAccessToken) {
                // The profile call needs the token and openId; the final login needs all three
                // values.
                requestUserInfo(t.accessToken, t.openId, t.unionId)
            }

            override fun onError(e: Throwable) {
                Log.d("getAccessToken", e.toString());
                error("获取微信Token失败")
            }

            override fun onCompleted() {
            }

        })
    }

    private fun requestUserInfo(accessToken: String, openId: String, unionId: String) {
        asyncNetworkSubscribe(wxService.getWXUserInfo(accessToken, openId), object : Subscriber<WXUserInfo>() {

            override fun onNext(t: WXUserInfo) {
                // Profile fields are joined with the ids and token carried over from the token
                // step.
                requestWXLogin(
                        t.nickname,
                        t.sex,
                        t.headImgUrl,
                        openId, unionId, accessToken
                )
            }

            override fun onCompleted() {

            }

            override fun onError(e: Throwable) {
                Log.d("getWXUserInfo", e.toString());
                error("获取微信用户信息失败")
            }

        })
    }

    private fun requestWXLogin(nickname: String,
                               sex: String,
                               headImgUrl: String,
                               openId: String,
                               unionId: String,
                               token: String) {

        // Install and device values read through MetaUtils and PreferenceUtils are sent along with
        // the WeChat profile.
        val aId: String = MetaUtils.getSource(this);
        val appId: String = PreferenceUtils.getAppid(this);
        val imei: String = PreferenceUtils.getIMEI(this);
        asyncNetworkSubscribe(wxService.requestWXLogin(
                nickname,
                sex,
                headImgUrl,
                openId,
                unionId,
                aId,
                appId,
                imei,
                token), object : Subscriber<XYResp<XYUserInfo>>() {
            override fun onError(e: Throwable) {
                Log.d("requestWXLogin", e.toString());
                error("XY登录失败")
            }

            override fun onCompleted() {
            }

            override fun onNext(t: XYResp<XYUserInfo>) {
                // A delivered reply can still report failure, and that case is handled like a
                // network error.
                if (!t.isSuccess()) {
                    error("XY登录失败")
                    return
                }

                Log.d("requestWXLogin", t.data.id);

                // The WeChat access token is put on the returned user, so saveUserInfo stores it
                // as the user's token.
                t.data.token = token

                // loginSuccess saves the user and notifies the callback before finish closes the
                // activity.
                XYLoginCenter.loginSuccess(t.data)

                finish()
            }

        })
    }
}
