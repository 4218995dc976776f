/*
 * Application entry point that sets up process-wide state. onCreate stores the singleton and the
 * MediaProjectionManager, then configures layout scaling, sharing, the game SDK and analytics. It
 * then starts a phone-signal listener and a network-state receiver. onNetStateChange turns each
 * network change into an EventBusMode posted on the global bus, which BaseActivity instances
 * consume. getSignalLevel merges the current network type with a fresh Wi-Fi RSSI reading or the
 * last cached GSM level, giving a level from 0 to 3.
 */
package com.xy.caryzcatch.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.utils.ContextUtil;
import com.xy.caryzcatch.model.EventBusMode;
import com.xy.caryzcatch.util.Contact;
import com.xy.caryzcatch.util.EventBusManager;
import com.xy.caryzcatch.util.KeyTool;
import com.xy.caryzcatch.util.NetState;
import com.xy.caryzcatch.util.NetStateUtil;
import com.xy.xyyou.lib.XYSdk;
import com.zhy.autolayout.config.AutoLayoutConifg;
import com.zhy.autolayout.utils.L;

/**
 * APPlication
 */

public class BaseApp extends Application implements NetStateUtil.OnNetChangeListener {
    /**
     * Set at the start of onCreate, so getBaseApp returns null before the application is created.
     */
    private static BaseApp baseApp;
    private int phoneSignalLevel;
    /**
     * Public static flag for the game SDK sign-in state, reset to false on each start.
     */
    public static boolean isSign;
    private SignalListener signalListener;

    /**
     * Static holders shared across components. The projection stays null until some caller stores
     * one with setMediaProjection.
     */
    private static MediaProjection mMediaProjection;
    private static MediaProjectionManager mediaProjectionManager;

    public static MediaProjection getMediaProjection() {
        return mMediaProjection;
    }

    public static void setMediaProjection(MediaProjection mMediaProjection) {
        BaseApp.mMediaProjection = mMediaProjection;
    }

    public static MediaProjectionManager getMediaProjectionManager() {
        return mediaProjectionManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        baseApp = this;
        mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // The debug and log flags are set before L.debug and UMGameAgent.setDebugMode read them,
        // so this order matters.
        Contact.setDebug(false);
        Contact.setShLog(false);

        AutoLayoutConifg.getInstance().useDeviceSize();
        Config.DEBUG = false;//Umshare 调试日志
        L.debug = Contact.isShLog();//autolayout   true 开启log的写入  日志提示
        //友盟分享
        ContextUtil.setContext(this);//友盟初始化
        //小悦游戏SDK
        XYSdk.init(this, "8");
        //小悦游戏签名状态
        isSign = false;
        //分享
        UMShareConfig config = new UMShareConfig();
        config.isOpenShareEditActivity(true);
        config.isNeedAuthOnGetUserInfo(true);
        config.setSinaAuthType(1);
        config.setFacebookAuthType(1);
        config.setShareToLinkedInFriendScope(0);
        UMShareAPI.get(this).setShareConfig(config);
        PlatformConfig.setWeixin(KeyTool.getWEIXINAPPKEY(), KeyTool.getWEIXINSECRET());
        PlatformConfig.setQQZone(KeyTool.getQQZONEAPPKEY(), KeyTool.getQQZONESECRET());
        //---分享

        //游戏统计
        UMGameAgent.init(this);
        UMGameAgent.setDebugMode(Contact.isDebug());
        UMGameAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_GAME);

        //Umeng
        try {
            // The analytics app key and channel come from manifest meta-data. A
            // NameNotFoundException is only logged, and analytics then does not start.
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;

            MobclickAgent.UMAnalyticsConfig analyticsConfig = new MobclickAgent.
                    UMAnalyticsConfig(this, bundle.getString("UMENG_APPKEY"), bundle.getString("UMENG_CHANNEL"), MobclickAgent.EScenarioType.E_UM_GAME, true);
            MobclickAgent.startWithConfigure(analyticsConfig);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The listener must exist before register(), which passes it to TelephonyManager.listen.
        signalListener = new SignalListener();//信号监听
        register();

        // Makes this object receive onNetStateChange callbacks for the lifetime of the process.
        NetStateUtil.registerNetStateBroadcastReceiver(this, this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load during onCreate.
        MultiDex.install(this);
    }

    public static BaseApp getBaseApp() {
        return baseApp;
    }

    @Override
    public void onNetStateChange(int netWorkState) {//广播网络的变化消息
        EventBusMode eventBusMode = new EventBusMode();
        // Every state other than NETWORK_NONE counts as connected, so Wi-Fi and mobile both post
        // NETWORK_REAL.
        switch (netWorkState) {
            case NetState.NETWORK_NONE:
                // 无网络
                eventBusMode.setType(EventBusMode.NETWORK_NONE);
                break;
            default:
                eventBusMode.setType(EventBusMode.NETWORK_REAL);
                break;
        }
        EventBusManager.getInstance().getGlobalEventBus().post(eventBusMode);
    }
    /***
     * 开启信号监听
     */
    public void register(){
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager, no callbacks arrive and phoneSignalLevel stays at its
        // default of 0.
        if (tm != null) {
            tm.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    /**
     * Updates phoneSignalLevel asynchronously on each signal change, and getSignalLevel reads the
     * latest value. Until the first callback, the level is 0.
     */
    class SignalListener extends PhoneStateListener {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            // GSM strength is in ASU, 0 to 31, and 99 means unknown: 12 and up give 3, 8 to 11
            // give 2, 3 to 7 give 1, and 0 to 2 or unknown give 0.
            int level = signalStrength.getGsmSignalStrength();
            if (level == 99 || level < 3) {
                phoneSignalLevel = 0;
            } else if (level >= 12) {
                phoneSignalLevel = 3;
            } else if (level >= 8) {
                phoneSignalLevel = 2;
            } else {
                phoneSignalLevel = 1;
            }


        }

    }

    private int wifiSignalLevel;
    /**
     * 获取WiFi强度等级
     */
    private void getWifiInfo() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        assert wifiManager != null;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // A null BSSID means no access point is associated, so the level is 0.
        if (wifiInfo == null || wifiInfo.getBSSID() == null) {
            wifiSignalLevel = 0;

        } else {
            // Buckets the RSSI into levels 0 to 3, the levels SignalView shows.
            wifiSignalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);
        }
    }
    /**
     * 获取网络信号等级
     *
     * @return 返回网络信号
     */
    public int getSignalLevel() {
        // Wi-Fi is measured afresh on each call, while mobile uses the cached listener value. Any
        // other state, including no network, returns 0.
        int level = 0;

        switch (NetState.getNetWorkState(this)) {
            case NetState.NETWORK_WIFI:
                // WiFi
                getWifiInfo();
                level = wifiSignalLevel;
                break;
            case NetState.NETWORK_MOBILE:
                // 移动网络
                level = phoneSignalLevel;
                break;
        }
        return level;
    }
}
