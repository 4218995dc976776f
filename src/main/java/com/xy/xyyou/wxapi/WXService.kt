/*
 * Declares Retrofit calls for a WeChat sign-in: exchange an authorization code for a token, fetch
 * the profile with that token and openid, then post the profile fields to the app's own server,
 * each result arriving as an rx Observable.
 */
package com.xy.xyyou.wxapi

import com.xy.xyyou.lib.XYUserInfo
import com.xy.xyyou.lib.xyapi.XYResp
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

interface WXService {

    /**
     * A full URL here overrides the Retrofit base URL, so this call reaches WeChat directly;
     * grantType is fixed to authorization_code unless a caller passes another value.
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    fun getAccessToken(
        @Query("appid") appId: String,
        @Query("secret") secret: String,
        @Query("code") code: String,
        @Query("grant_type") grantType: String = "authorization_code"
    ): Observable<WXAccessToken>

    @GET("https://api.weixin.qq.com/sns/userinfo")
    fun getWXUserInfo(
        @Query("access_token") accessToken: String,
        @Query("openid") openId: String
    ): Observable<WXUserInfo>

    /**
     * The leading slash resolves against the base URL's host root, and although this is a POST,
     * every field goes in the query string rather than a body.
     */
    @POST("/mgsdk/account/wxlogin?nowap=yes")
    fun requestWXLogin(
        @Query("nickname") nickname: String,
        @Query("sex") sex: String,
        @Query("headimgurl") headImgUrl: String,
        @Query("openid") openId: String,
        @Query("unionid") unionId: String,
        @Query("aid") aId: String,
        @Query("appid") appId: String,
        @Query("equip") deviceId: String,
        @Query("access_token") token: String,
        @Query("etype") etype: String = "android"
    ): Observable<XYResp<XYUserInfo>>

}
