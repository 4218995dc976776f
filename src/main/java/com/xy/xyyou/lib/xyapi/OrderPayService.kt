/*
 * Declares Retrofit GET endpoints for creating orders and fetching configuration, each returned as
 * an RxJava Observable. Relative paths resolve against the Retrofit base URL, createPayOrder names
 * its own absolute URL, and encryptTest takes the whole URL per call.
 */
package com.xy.xyyou.lib.xyapi

import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

import rx.Observable

interface OrderPayService {
    @GET("/mgsdk/pay?nowap=yes")
    fun createXYOrder(@Query("pay_rmb") money: String,
                      @Query("uid") uid: String,
                      @Query("app_user_name") appUserName: String,
                      @Query("resource_id") resourceId: String,
                      @Query("product_id") productId: String,
                      @Query("openuid") openUid: String,
                      @Query("app_id") appId: String,
                      @Query("sid") sid: String,
                      @Query("app_order_id") appOrderId: String): Observable<XYResp<XYOrder>>

    /**
     * An absolute URL here overrides the base URL, so this request always goes to this host.
     */
    @GET("http://pay3.vendor.example/index.php")
    fun createPayOrder(@Query("action") action: String,
                       @Query("resource_id") resourceId: String,
                       @Query("app_callback_url") appCallbackUrl: String,
                       @Query("app_order_id") appOrderId: String,
                       @Query("package_name") packageName: String,
                       @Query("device_type") deviceType: String,
                       @Query("product_id") productId: String,
                       @Query("openuid") openUid: String,
                       @Query("pay_rmb") payRmb: String,
                       @Query("imei") imei: String,
                       @Query("app_key") appKey: String,
                       @Query("sign") sign: String): Observable<OrderInfo>

    /**
     * encoded = true sends o unchanged, so the caller must pass an already URL-encoded value;
     * version is 1 when a Kotlin caller omits it.
     */
    @GET("/mgsdk/sdkconfig?nowap=yes")
    fun getConfig(@Query("t") time: String, @Query("o", encoded = true) encryptData: String, @Query("version") version: Int = 1): Observable<XYEncryptConfig>

    @GET
    fun encryptTest(@Url url: String): Observable<String>

}
