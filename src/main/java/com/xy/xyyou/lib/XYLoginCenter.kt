/*
 * Holds the process-wide login state and drives WeChat login from the request to the stored user.
 * initConfig must run first, because the preference helpers and isLogined read the lateinit
 * context. wxLogin makes sure a WeChat app id is known, fetching an encrypted config from the
 * server if needed, and then realWXLogin sends the auth request. WXEntryActivity reports back
 * through loginSuccess, loginError or loginCancel, which pass the result to the callback that
 * wxLogin saved. The user is kept both in memory and in preferences, and a non-empty stored uid
 * means logged in.
 */
package com.xy.xyyou.lib

import android.content.Context
import android.util.Log
import android.widget.Toast

import com.google.gson.Gson
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xy.xyyou.lib.network.NetworkCenter
import com.xy.xyyou.lib.network.asyncNetworkSubscribe
import com.xy.xyyou.lib.util.AESUtil
import com.xy.xyyou.lib.util.MetaUtils
import com.xy.xyyou.lib.util.PreferenceUtils
import com.xy.xyyou.lib.xyapi.XYConfig
import com.xy.xyyou.lib.xyapi.XYEncryptConfig
import com.xy.xyyou.wxapi.WXService

import java.net.URLEncoder
import java.util.UUID

import kotlin.jvm.JvmField

import rx.Subscriber

object XYLoginCenter {
    private val wxService = NetworkCenter.createService(WXService::class.java)

    @JvmField
    var wxApi: IWXAPI? = null

    /**
     * Replaced on each wxLogin call; the outcome methods do nothing while it is null.
     */
    private var callback: XYLoginCallback? = null
    private var user: XYUserInfo? = null

    /**
     * Empty until a config with an app id is found; once set, wxLogin skips the config lookup.
     */
    internal var wxAppId = ""
    /**
     * A fresh random value for each auth request, sent as the request's state.
     */
    private var uuid = ""

    private lateinit var context: Context

    internal fun initConfig(context: Context) {
        this.context = context

        // The in-memory user is restored only when a uid is stored, so getLoginUser stays null
        // until a login succeeds.
        if (isLogined()) {
            user = loadUserInfo()
        }
    }

    /**
     * 微信登录
     */
    fun wxLogin(context: Context,
                callback: XYLoginCallback) {

        // An existing login returns silently, and the callback is neither stored nor called.
        if (isLogined()) return

        try {
            // Blocks the calling thread until XYPayCenter's latch, if present, is released; an
            // interrupt is only printed and login continues.
            XYPayCenter.countDownLatch?.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        XYLoginCenter.callback = callback

        // The app id is taken first from the value cached here, then from XYPayCenter's config,
        // and otherwise from a server request.
        if (wxAppId.isNotEmpty()) {
            realWXLogin(context)
        } else {
            if (XYPayCenter.config?.appId?.isNotEmpty() == true) {
                this.wxAppId = XYPayCenter.config!!.appId

                realWXLogin(context)
            } else {
                val aId = MetaUtils.getSource(context);
                val appId = MetaUtils.getAppID(context);
                val gameId = XYPayCenter.gameId
                val uid = PreferenceUtils.getUid(context);
                val imei = PreferenceUtils.getIMEI(context);
                val etype = "android";

                // Unix time in seconds; for example, 1000000000500 ms becomes "1000000000".
                val time = (System.currentTimeMillis() / 1000).toString()
                // Kotlin's vararg append joins the parts into
                // uid=…&aid=…&appid=…&equip=…&etype=android&gameid=…, with no trailing ampersand.
                val data = StringBuilder()
                        .append("uid", "=", uid, "&")
                        .append("aid", "=", aId, "&")
                        .append("appid", "=", appId, "&")
                        .append("equip", "=", imei, "&")
                        .append("etype", "=", etype, "&")
                        .append("gameid", "=", gameId)
                        .toString()

                val encrypt = XYPayCenter.getEncrypt(data, time)

                val opService = XYPayCenter.opService

                // The encrypted text is URL-encoded so that reserved characters survive as a
                // request value.
                asyncNetworkSubscribe(opService.getConfig(time, URLEncoder.encode(encrypt, "UTF-8")),
                        object : Subscriber<XYEncryptConfig>() {
                            override fun onCompleted() {
                            }

                            override fun onError(e: Throwable) {
                                Log.d("getWXAppInfo", e.toString())
                                loginError("获取微信配置失败")
                            }

                            override fun onNext(t: XYEncryptConfig) {
                                // The decrypted text is parsed as JSON into XYConfig.
                                val result = AESUtil.Decrypt(t.encryptData.o, "YOUR_AES_KEY", t.encryptData.t)

                                // Storing the config in XYPayCenter lets later logins and
                                // WXEntryActivity's token request reuse it; a missing appId leaves
                                // wxAppId empty.
                                XYPayCenter.config = Gson().fromJson(result, XYConfig::class.java)
                                wxAppId = XYPayCenter.config?.appId ?: ""

                                Log.d("getWXAppInfo appId", wxAppId)

                                realWXLogin(context)
                            }
                        })
            }

        }
    }

    internal fun realWXLogin(context: Context) {
        // The API object is created and registered with the first app id only; a later change to
        // wxAppId does not register again.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, wxAppId, true);
            wxApi!!.registerApp(wxAppId);
        }

        // Without the WeChat client only a toast is shown, and the callback is not notified.
        if (!wxApi!!.isWXAppInstalled) {
            Toast.makeText(context, "未安装微信客户端，请先下载", Toast.LENGTH_SHORT).show()
            return
        }

        uuid = UUID.randomUUID().toString()
        val req = SendAuth.Req()
        // This scope lets the returned code fetch profile data, which WXEntryActivity's profile
        // request relies on.
        req.scope = "snsapi_userinfo"
        req.state = uuid

        // The result arrives asynchronously in WXEntryActivity.onResp.
        wxApi!!.sendReq(req)
    }

    fun logout() {
        // Clearing the stored uid makes isLogined false; the callback and wxApi are kept.
        clearUserInfo()
        this.user = null
    }

    fun isLogined(): Boolean {
        // Needs initConfig to have run first, since context is lateinit.
        return PreferenceUtils.getUid(context).isNotEmpty()
    }

    fun getLoginUser(): XYUserInfo? {
        return this.user
    }

    internal fun loginSuccess(user: XYUserInfo) {
        // Memory and preferences are updated before the callback runs, so isLogined is already
        // true inside onLoginSuccess.
        this.user = user
        saveUserInfo(user)

        callback?.onLoginSuccess(user)
    }

    internal fun loginError(msg: String) {
        callback?.onLoginError(msg)
    }

    internal fun loginCancel() {
        callback?.onLoginCancel()
    }

    /**
     * Writes the six fields that loadUserInfo reads back; the uid stored here is what isLogined
     * checks.
     */
    internal fun saveUserInfo(user: XYUserInfo) {
        PreferenceUtils.setUid(context, user.id)
        PreferenceUtils.setUserName(context, user.nickName)
        PreferenceUtils.setUserImgUrl(context, user.headImgUrl)
        PreferenceUtils.setUserSex(context, user.sex)
        PreferenceUtils.setUserLoginTime(context, user.loginTime)
        PreferenceUtils.setToken(context, user.token)
    }

    internal fun loadUserInfo(): XYUserInfo {
        val id = PreferenceUtils.getUid(context)
        val nickName = PreferenceUtils.getUserName(context)
        val headImgUrl = PreferenceUtils.getUserImgUrl(context)
        val sex = PreferenceUtils.getUserSex(context)
        val loginTime = PreferenceUtils.getUserLoginTime(context)
        val token = PreferenceUtils.getToken(context)

        // Arguments follow the XYUserInfo constructor order, with sex before headImgUrl.
        return XYUserInfo(
                id, nickName, sex, headImgUrl,
                loginTime, token
        )
    }

    internal fun clearUserInfo() {
        // Fields are overwritten with empty strings rather than removed, which isLogined reads as
        // logged out.
        PreferenceUtils.setUid(context, "")
        PreferenceUtils.setUserName(context, "")
        PreferenceUtils.setUserImgUrl(context, "")
        PreferenceUtils.setUserSex(context, "")
        PreferenceUtils.setUserLoginTime(context, "")
        PreferenceUtils.setToken(context, "")
    }

}
