/*
 * Routes a payment request to a browser page or to a native two-step order flow, based on a server
 * config. initConfig fetches that config once: it encrypts a device query with AESUtil and
 * decrypts the reply into config, and countDownLatch lets pay wait for that first answer. If
 * config is still null after the wait, pay fetches it again and continues in the callback. The
 * native flow chains subscribers: alipay or wxpay creates an XY order, getPayOrder signs and
 * creates the pay order, and its onNext starts the chosen SDK and reports through XYPayCallback.
 */
package com.xy.xyyou.lib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telephony.TelephonyManager
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.switfpass.pay.MainApplication
import com.switfpass.pay.activity.PayPlugin
import com.switfpass.pay.bean.RequestMsg
import com.xy.xyyou.lib.network.NetworkCenter
import com.xy.xyyou.lib.network.asyncNetworkSubscribe
import com.xy.xyyou.lib.util.AESUtil
import com.xy.xyyou.lib.util.MetaUtils
import com.xy.xyyou.lib.util.PreferenceUtils
import com.xy.xyyou.lib.util.StringUtils
import com.xy.xyyou.lib.util.XYPayUtils
import com.xy.xyyou.lib.xyapi.OrderInfo
import com.xy.xyyou.lib.xyapi.OrderPayService
import com.xy.xyyou.lib.xyapi.SignUtil
import com.xy.xyyou.lib.xyapi.XYConfig
import com.xy.xyyou.lib.xyapi.XYEncryptConfig
import com.xy.xyyou.lib.xyapi.XYOrder
import com.xy.xyyou.lib.xyapi.XYResp
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.security.NoSuchAlgorithmException
import java.util.concurrent.CountDownLatch
import kotlin.jvm.JvmField
import org.jetbrains.anko.doAsync
import rx.Subscriber

object XYPayCenter {
    /**
     * Null until a getConfig onNext parses a reply. It is written by initConfig and by pay's
     * fallback, and read by pay and h5Pay.
     */
    internal var config: XYConfig? = null
    /**
     * Created with count 1 only by initConfig. It is released on both success and failure of that
     * fetch. If initConfig never ran it stays null, and pay's safe-call await is skipped.
     */
    internal var countDownLatch: CountDownLatch? = null

    @JvmField
    var TYPE_ALIPAY = "alipay"
    @JvmField
    var TYPE_WECHAT = "wechat"
    /**
     * Each action value is sent to createPayOrder and compared in getPayOrder to pick the SDK.
     * getPaySign drops the action key, so the action is not part of the signature.
     */
    private var ACTION_WECHAT = "swiftpasswechath5xyy"
    private var ACTION_ALIPAY = "swiftpassalipayh5xyy"
    private var DEVICE_TYPE = "android"
    private var APP_KEY = "0"
    /**
     * Set only in initConfig. pay's fallback reads aId and appId, so initConfig must run before
     * any pay that finds config null.
     */
    private lateinit var aId: String
    private lateinit var appId: String
    internal val opService: OrderPayService = NetworkCenter.createService(OrderPayService::class.java)
    internal var gameId = ""

    internal fun initConfig(context: Context, gameId: String) {
        // Repeat calls return here once a config exists. After a failed fetch config is still
        // null, so a later call builds a new latch and retries.
        if (config != null) {
            return
        }
        // The latch is created before the request starts, so a pay call on another thread blocks
        // until this fetch finishes.
        countDownLatch = CountDownLatch(1)
        aId = MetaUtils.getSource(context)
        appId = MetaUtils.getAppID(context)
        this.gameId = gameId

        val uid = PreferenceUtils.getUid(context)
        val imei = PreferenceUtils.getIMEI(context)
        // The same seconds timestamp goes to AESUtil as its third argument and to getConfig as its
        // first parameter, so the two must match.
        val t = (System.currentTimeMillis() / 1000).toString()
        // Builds a query such as "uid=42&aid=…&appid=…&equip=…&etype=android&gameid=7", with no
        // trailing '&' after gameid.
        val data = StringBuilder().append("uid", "=", uid, "&").append("aid", "=", aId, "&")
                .append("appid", "=", appId, "&").append("equip", "=", imei, "&")
                .append("etype", "=", "android", "&").append("gameid", "=", this.gameId).toString()
        val encrypt = getEncrypt(data, t)
        // URL-encoding keeps any reserved characters in the ciphertext intact as a query value.
        val encryptStr = URLEncoder.encode(encrypt, "UTF-8")
        opService.getConfig(t, encryptStr).asyncNetworkSubscribe(object : Subscriber<XYEncryptConfig>() {

            override fun onCompleted() {

            }

            override fun onError(e: Throwable) {
                Log.d("getConfig", e.toString())
                // Counting down on error too lets waiting pay calls resume. They then find config
                // null and take the refetch path.
                countDownLatch?.countDown()

            }

            override fun onNext(t: XYEncryptConfig) {
                // The reply carries its own payload (o) and timestamp (t). Both feed the
                // decryption.
                val result = AESUtil.Decrypt(t.encryptData.o, "YOUR_AES_KEY", t.encryptData.t)
                Log.d("AESUtil.Decrypt.result", result)
                config = Gson().fromJson<XYConfig>(result, XYConfig::class.java)
                countDownLatch?.countDown()
            }
        })
    }

    /**
     * Every outcome is reported through callback, except in the H5 flow, which only opens a URL.
     * The await can block the calling thread until the first config fetch answers.
     */
    fun pay(activity: Activity, callback: XYPayCallback, type: String, payRmb: String, uid: String,
            appUserName: String, productId: String, openUid: String, sid: String, appOrderId: String) {
        if (!XYLoginCenter.isLogined()) {
            callback.onPayError("还未登录任何用户")
            return
        }
        try {
            countDownLatch?.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        // With a config present, its resourceId is used as the resource id. gameId is passed into
        // doPayFromConfig's appId parameter, and the version is always 1.
        config?.apply {
            doPayFromConfig(this, activity, callback, type, payRmb, uid, appUserName, this.resourceId, productId, openUid, this@XYPayCenter.gameId, sid, appOrderId, 1)
        } ?: run {
            // The config request uses the uid stored in preferences. The caller's uid is used only
            // for the payment itself.
            val storedUid = PreferenceUtils.getUid(activity.applicationContext)
            val imei = PreferenceUtils.getIMEI(activity.applicationContext)
            val t = (System.currentTimeMillis() / 1000).toString()
            val data = StringBuilder().append("uid", "=", storedUid, "&").append("aid", "=", aId, "&")
                    .append("appid", "=", appId, "&").append("equip", "=", imei, "&")
                    .append("etype", "=", "android", "&").append("gameid", "=", gameId).toString()
            val encrypt = getEncrypt(data, t)
            val encryptStr = URLEncoder.encode(encrypt, "UTF-8")
            opService.getConfig(t, encryptStr).asyncNetworkSubscribe(object : Subscriber<XYEncryptConfig>() {

                override fun onCompleted() {

                }

                override fun onError(e: Throwable) {
                    Log.d("getConfig", e.toString())
                    // A failed config fetch ends the payment with an error, and no order is
                    // created.
                    callback.onPayError(e.message)
                }

                override fun onNext(t: XYEncryptConfig) {
                    val result = AESUtil.Decrypt(t.encryptData.o, "YOUR_AES_KEY", t.encryptData.t)
                    Log.d("AESUtil.Decrypt.result", result)
                    // Stored so later pay calls use the config path without fetching again.
                    this@XYPayCenter.config = Gson().fromJson<XYConfig>(result, XYConfig::class.java)
                    doPayFromConfig(this@XYPayCenter.config!!, activity, callback, type, payRmb, uid, appUserName, this@XYPayCenter.config!!.resourceId, productId, openUid, gameId, sid, appOrderId, 1)
                }
            })
        }
    }

    @Throws(NoSuchAlgorithmException::class)
    internal fun doPayFromConfig(xyConfig: XYConfig, activity: Activity, callback: XYPayCallback,
                        type: String, payRmb: String, uid: String, appUserName: String, resourceId: String,
                        productId: String, openUid: String, appId: String, sid: String, appOrderId: String, version: Int) {
        // In the native branch, any type other than TYPE_ALIPAY goes to wxpay. Only the H5 branch
        // rejects unknown types.
        if (!xyConfig.isH5Pay()) {
            if (type == TYPE_ALIPAY) {
                alipay(activity, callback, payRmb, uid, appUserName, resourceId, productId, openUid, appId, sid, appOrderId)
            } else {
                wxpay(activity, callback, payRmb, uid, appUserName, resourceId, productId, openUid, appId, sid, appOrderId)
            }
        } else {
            h5Pay(activity, callback, type, payRmb, uid, appUserName, resourceId, productId, openUid, appId, sid, appOrderId, version)
        }
    }

    @Throws(NoSuchAlgorithmException::class)
    internal fun h5Pay(activity: Activity, callback: XYPayCallback,
              type: String, money: String, uid: String, appUserName: String, resourceId: String,
              productId: String, openUid: String, appId: String, sid: String, appOrderId: String, version: Int) {
        val from: String
        if (type == TYPE_ALIPAY) {
            from = "zhifubao"
        } else if (type == TYPE_WECHAT) {
            from = "weixin"
        } else {
            callback.onPayError("不支持的支付类型")
            return
        }
        // The sign input is the fields joined in exactly this order: uid, money, appOrderId, sid,
        // openUid, then the key. Reordering them changes the sign.
        val sign = SignUtil.getSign(uid + money + appOrderId + sid + openUid + "YOUR_SIGN_KEY")
        // If config or payUrl is null, the URL starts with "?nowap=yes&…". Every field except
        // sign, version and from is URL-encoded.
        val payUrl = StringBuilder().append(this.config?.payUrl ?: "").append("?nowap=yes&")
                .append("app_id=", URLEncoder.encode(appId, "UTF-8"), "&").append("uid=", URLEncoder.encode(uid, "UTF-8"), "&")
                .append("app_user_name=", URLEncoder.encode(appUserName, "UTF-8"), "&").append("sid=", URLEncoder.encode(sid, "UTF-8"), "&")
                .append("openuid=", URLEncoder.encode(openUid, "UTF-8"), "&").append("product_id=", URLEncoder.encode(productId, "UTF-8"), "&")
                .append("money=", URLEncoder.encode(money, "UTF-8"), "&").append("resource_id=", URLEncoder.encode(resourceId, "UTF-8"), "&")
                .append("app_order_id=", URLEncoder.encode(appOrderId, "UTF-8"), "&").append("sign=", sign, "&")
                .append("version=", version.toString(), "&").append("from=", from).toString()
        Log.d("real pay url:", payUrl)
        // The URL goes to any activity that handles ACTION_VIEW. Neither onPayComplete nor
        // onPayError is called on this path.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)))
    }

    internal fun wxpay(activity: Activity, callback: XYPayCallback, payRmb: String, uid: String, appUserName: String,
              resourceId: String, productId: String, openUid: String,
              appId: String, sid: String, appOrderId: String) {
        // This body matches alipay except that it passes ACTION_WECHAT to getPayOrder.
        opService.createXYOrder(payRmb, uid, appUserName,
                resourceId, productId, openUid, appId, sid, appOrderId).asyncNetworkSubscribe(object : Subscriber<XYResp<XYOrder>>() {

            override fun onCompleted() {
            }

            override fun onError(e: Throwable) {
                callback.onPayError(e.message)
            }

            override fun onNext(t: XYResp<XYOrder>) {
                val tm = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager //取出IMEI
                val callbackUrl = t.data.callbackUrl
                val wpPid = t.data.wpPid
                val packageName = activity.packageName
                // TelephonyManager.deviceId needs the READ_PHONE_STATE permission and can throw
                // SecurityException without it.
                val imei = tm.deviceId
                // The server's wpPid is passed as getPayOrder's appOrderId. It replaces the
                // caller's appOrderId in the pay order and in XPayArg.
                getPayOrder(activity, callback, ACTION_WECHAT, resourceId,
                        callbackUrl, wpPid, packageName, DEVICE_TYPE, productId, openUid, payRmb, imei, APP_KEY,
                        appUserName, sid)
            }
        })
    }

    internal fun alipay(activity: Activity, callback: XYPayCallback, payRmb: String, uid: String, appUserName: String,
               resourceId: String, productId: String, openUid: String,
               appId: String, sid: String, appOrderId: String) {
        // Creates the XY order, then passes ACTION_ALIPAY so getPayOrder starts PayTask.
        opService.createXYOrder(payRmb, uid, appUserName, resourceId,
                productId, openUid, appId, sid, appOrderId).asyncNetworkSubscribe(object : Subscriber<XYResp<XYOrder>>() {

            override fun onCompleted() {

            }

            override fun onError(e: Throwable) {
                callback.onPayError(e.message)
            }

            override fun onNext(t: XYResp<XYOrder>) {
                val tm = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager //取出IMEI
                val callbackUrl = t.data.callbackUrl
                val wpPid = t.data.wpPid
                val packageName = activity.packageName
                val imei = tm.deviceId
                getPayOrder(activity, callback, ACTION_ALIPAY, resourceId, callbackUrl, wpPid, packageName, DEVICE_TYPE,
                        productId, openUid, payRmb, imei, APP_KEY, appUserName, sid)
            }
        })
    }

    /**
     * The sid and appUserName parameters only reach XPayArg. They are neither sent to
     * createPayOrder nor signed.
     */
    private fun getPayOrder(activity: Activity, callback: XYPayCallback, action: String, resourceId: String,
                            appCallbackUrl: String, appOrderId: String, packageName: String, deviceType: String,
                            productId: String, openUid: String, payRmb: String, imei: String, appKey: String,
                            appUserName: String, sid: String) {
        // The map exists only to compute the signature. getPaySign removes action and resource_id,
        // so app_callback_url, app_order_id, package_name, device_type, product_id, openuid,
        // pay_rmb, imei and app_key remain to be signed.
        val data = mutableMapOf<String, String>()
        data["action"] = action
        data["resource_id"] = resourceId
        data["app_callback_url"] = appCallbackUrl
        data["app_order_id"] = appOrderId
        data["package_name"] = packageName
        data["device_type"] = deviceType
        data["product_id"] = productId
        data["openuid"] = openUid
        data["pay_rmb"] = payRmb
        data["imei"] = imei
        data["app_key"] = appKey
        val sign = getPaySign(data)
        opService.createPayOrder(action, resourceId, appCallbackUrl, appOrderId, packageName, deviceType, productId, openUid, payRmb, imei, appKey, sign)
                .asyncNetworkSubscribe(object : Subscriber<OrderInfo>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {
                        callback.onPayError(e.message)
                    }

                    override fun onNext(t: OrderInfo) {
                        // Inside apply, the bare names refer to XPayArg's fields. For example,
                        // APP_KEY here is the XPayArg field, set from the appKey parameter.
                        val payArg = XPayArg().apply {
                            RESOURCE_ID = resourceId
                            APP_KEY = appKey
                            PRODUCT_ID = productId
                            AMOUNT = payRmb
                            APP_USER_NAME = appUserName
                            APP_ORDER_ID = appOrderId
                            OPEN_UID = openUid
                            SID = sid
                        }
                        if (action == ACTION_ALIPAY) {
                            // PayTask.pay blocks until the payment UI finishes, so it runs off the
                            // main thread. Its result is posted back with runOnUiThread.
                            doAsync {
                                var orderInfo = XYPayUtils.getOrderInfo(payRmb, payArg, t.fid)

                                val signOrigin = XYPayUtils.sign(orderInfo)
                                // If encoding fails, sign stays empty and the payment is still
                                // sent.
                                var sign = ""
                                try {
                                    sign = URLEncoder.encode(signOrigin, "UTF-8")
                                } catch (e: UnsupportedEncodingException) {
                                    e.printStackTrace()
                                }

                                // Gives "orderInfo&sign=\"…\"&" followed by
                                // XYPayUtils.getSignType(), with the sign wrapped in literal
                                // quotes.
                                val payInfo = orderInfo + "&sign=\"" + sign + "\"&" + XYPayUtils.getSignType()
                                val alipay = PayTask(activity)
                                val result = alipay.pay(payInfo, true)
                                activity.runOnUiThread { callback.onPayComplete(result) }

                            }

                        } else if (action == ACTION_WECHAT) {
                            val msg = RequestMsg()
                            msg.tokenId = t.data?.tokenId
                            msg.setTradeType(MainApplication.PAY_WX_WAP)
                            PayPlugin.unifiedH5Pay(activity, msg)
                            // Reports completion with the fixed text "pay_complete" right after
                            // unifiedH5Pay is called, not with a result from PayPlugin.
                            callback.onPayComplete("pay_complete")
                        }
                    }
                })
    }

    /**
     * Both config requests use this, with the same timestamp that is sent with the request.
     */
    internal fun getEncrypt(data: String, t: String): String {
        return AESUtil.Encrypt(data, "YOUR_AES_KEY", t)
    }

    /**
     * Changes the caller's map in place. Removing a key that is absent does nothing. The remaining
     * entries go through XYPayUtils.getSignature, and the MD5 of that string is returned.
     */
    private fun getPaySign(data: MutableMap<String, String>): String {
        data.remove("sign")
        data.remove("key")
        data.remove("paid")
        data.remove("action")
        data.remove("resource_id")
        data.remove("extra_currency")
        data.remove("cash_type")
        data.remove("callback_url")
        data.remove("jump_url")
        data.remove("app_name")
        data.remove("app_user_name")
        data.remove("product_name")
        data.remove("user_ip")
        data.remove("xyzs_order_time")
        data.remove("xyzs_deviceid")
        return StringUtils.md5(XYPayUtils.getSignature(data))
    }
}
