/*
 * Stores and reads the app's login session, user profile, device identifiers and assorted flags in
 * Android SharedPreferences, with one public getter/setter pair per value. Most values live in the
 * FILENAME file and go through the private string and int helpers; the beta-plugin flag uses the
 * SETTINGS_FILENAME file and the float-window state uses the FLOAT_WINDOW_FILENAME file. Setters
 * ignore a null Context, swallow exceptions and write with a synchronous commit. Getters fall back
 * to a per-key default ("", "-1", false, true or 14) when the key is absent or the Context is
 * null, and most also fall back on exceptions. A few getters (IMEI, MAC address, app id) fall back
 * to device or manifest lookups through other utility classes, and they do not store the value
 * they find.
 */
package com.xy.xyyou.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;

public class PreferenceUtils {
	
	/**
	 * Preference file shared by every value except the beta-plugin flag and the float-window
	 * state; all the private helpers open this file.
	 */
	private final static String FILENAME = "com.xylogin.token";
	/**
	 * Preference file used only by isUseBetaPlugin and setUseBetaPlugin.
	 */
	private final static String SETTINGS_FILENAME = "settings";
	/**
	 * Preference file used only by the float-window showing pair, which keeps that flag apart from
	 * the login data.
	 */
	private final static String FLOAT_WINDOW_FILENAME = "com.xylogin.floatwindow.showing";
	/**
	 * The keys below are stored in the file named next to their accessors, so a key name alone
	 * does not say which file holds it.
	 */
	private final static String USE_BETA_PLUGIN="useBetaPlugin";
	private final static String FORBID_FLOAT_WINDOW_TIP="forbidfloatwintipshow";
	private final static String FLAG_ACTIVATION="activation";
	private final static String FLAG_SDK_ACTIVATION="sdk_activation";
	private final static String FLAG_TOKEN="token";
	private final static String FLAG_MACADDR="macaddr";
	private final static String FLAG_NICK="nick";
	private final static String FLAG_UID="uid";
	private final static String FLAG_USERNAME="userName";
	private final static String FLAG_USER_SEX="userSex";
	private final static String FLAG_USER_IMG_URL="userImgUrl";
	private final static String FLAG_USER_LOGIN_TIME="userLoginTime";
	private final static String FLAG_IMEI="imei";
	private final static String FLAG_APPID="appid";
	private final static String FLAG_USERLIST="userlist";
	private final static String FLAG_LASTUSERLOGIN="lastUserlogin";
	private final static String FLAG_PHONEUSERLIST="phoneuserlist";			//手机登录用户列表
	private final static String FLAG_LASTPHONELOGIN="lastPhoneLogin";	//手机上次登录用户
	/**
	 * Read with a default of true, unlike the other boolean flags, which default to false.
	 */
	private final static String FLAG_LODING="loding";
	/**
	 * Resource id and x_ad keys hold strings and read back as "-1" when never set.
	 */
	private final static String FLAG_RESOURCE_ID="resource_id";
	private final static String FLAG_PUSH_XAD="x_ad";
	
	private final static String FLAG_FLOAT_WINDOW_SHOWING="floatwindow_showing";

	
	/**
	 * Int key, read back as 14 when never set.
	 */
	private final static String PLUGINVERSIONCODE="pluginVersionCode";

	/**
	 * Mode 0 is the numeric value of Context.MODE_PRIVATE, so this opens the same file the setter
	 * writes; returns false when unset, on a null Context or on any exception.
	 */
	public static boolean isUseBetaPlugin(Context context){
		if(context!=null){
			try{
				SharedPreferences refs=context.getSharedPreferences(
						SETTINGS_FILENAME,0);
				return refs.getBoolean(USE_BETA_PLUGIN, false);
			}catch(Exception e){
			}
		}
		return false;
	}
	
	public static void setUseBetaPlugin(Context context,boolean isuse){
		if(context!=null){
			try{
				SharedPreferences refs=context.getSharedPreferences(
						SETTINGS_FILENAME,Context.MODE_PRIVATE);
				Editor editor=refs.edit();
				editor.putBoolean(USE_BETA_PLUGIN,isuse);
				// commit() writes to disk synchronously and its boolean result is ignored, so a
				// failed write goes unnoticed.
				editor.commit();
			}catch(Exception e){
			}
		}
	}

	/**
	 * 是否悬浮窗显示悬浮窗口的提示
	 * @param context
	 * @param isShow
	 */
	public static void setForbidFloatWinTipShow(Context context,boolean isShow){
		if(context!=null){
			try{
				SharedPreferences refs=context.getSharedPreferences(FILENAME,Context.MODE_PRIVATE);
				Editor editor=refs.edit();
				editor.putBoolean(FORBID_FLOAT_WINDOW_TIP,isShow);
				editor.commit();
			}catch(Exception e){
			}
		}
	}
	/**
	 * 是否悬浮窗显示悬浮窗口的提示
	 * @param context
	 * @return
	 */
	public static boolean isForbidFloatWinTipShow(Context context){
		// Returns false when the key was never written, the Context is null or reading fails.
		if(context!=null){
			try{
				SharedPreferences refs=context.getSharedPreferences(FILENAME, 0);
				return refs.getBoolean(FORBID_FLOAT_WINDOW_TIP, false);
			}catch(Exception e){
			}
		}
		return false;
	}

	/**
	 * 应用是否已激活
	 * @param context
	 * @return
	 */
	public static boolean isActivation(Context context) {
		// Returns false until setActivation(true) has been committed, and also on a null Context
		// or any exception.
		if (context != null) {
			try {
				SharedPreferences refs = context.getSharedPreferences(FILENAME,
						0);
				return refs.getBoolean(FLAG_ACTIVATION, false);
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	public static void setActivation(Context context, boolean activation) {
		if (context != null) {
			try {
				SharedPreferences refs = context.getSharedPreferences(FILENAME,
						Context.MODE_PRIVATE);
				Editor editor = refs.edit();
				editor.putBoolean(FLAG_ACTIVATION, activation);

				editor.commit();
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * SDK是否已激活
	 * @param context
	 * @return
	 */
	public static boolean isSDKActivation(Context context) {
		// Separate key from FLAG_ACTIVATION, so app and SDK activation are tracked independently.
		if (context != null) {
			try {
				SharedPreferences refs = context.getSharedPreferences(FILENAME,
						0);
				return refs.getBoolean(FLAG_SDK_ACTIVATION, false);
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	public static void setSDKActivation(Context context, boolean activation) {
		if (context != null) {
			try {
				SharedPreferences refs = context.getSharedPreferences(FILENAME,
						Context.MODE_PRIVATE);
				Editor editor = refs.edit();
				editor.putBoolean(FLAG_SDK_ACTIVATION, activation);

				editor.commit();
			} catch (Exception e) {
			}
		}

	}

	public static String getToken(Context context){
		// The string getters below return "" when the key is missing, the Context is null or
		// reading fails.
		return getStringPreference(context,FLAG_TOKEN,"");
	}
	
	public static void setToken(Context context,String token){
		setStringPreference(context, FLAG_TOKEN, token);
	}
	
	public static String getUserName(Context context){
		return getStringPreference(context, FLAG_USERNAME, "");
	}
	
	public static void setUserName(Context context,String userName){
		setStringPreference(context, FLAG_USERNAME, userName);
	}
	
	public static void setUserSex(Context context,String userSex){
		setStringPreference(context, FLAG_USER_SEX, userSex);
	}
	
	public static String getUserSex(Context context){
		return getStringPreference(context, FLAG_USER_SEX, "");
	}
	
	public static void setUserLoginTime(Context context,String userLoginTime){
		setStringPreference(context, FLAG_USER_LOGIN_TIME, userLoginTime);
	}
	
	public static String getUserLoginTime(Context context){
		return getStringPreference(context, FLAG_USER_LOGIN_TIME, "");
	}
	
	public static void setUserImgUrl(Context context,String imgUrl){
		setStringPreference(context, FLAG_USER_IMG_URL, imgUrl);
	}
	
	public static String getUserImgUrl(Context context){
		return getStringPreference(context, FLAG_USER_IMG_URL, "");
	}
	
	/**
	 * 获取用户ID
	 * @param context
	 * @return
	 */
	public static String getUid(Context context){
		
		return getStringPreference(context, FLAG_UID, "");
	}
	
	/**
	 * 设置用户ID
	 * @param context
	 * @param uid
	 */
	public static void setUid(Context context, String uid){
		
		setStringPreference(context, FLAG_UID, uid);
	}
	
	public static String getNick(Context context){
		return getStringPreference(context, FLAG_NICK, "");
	}

	public static void setNick(Context context,String nick){
		setStringPreference(context, FLAG_NICK, nick);
	}
	
	
	public static String getIMEI(Context context){
		// Lookup order: stored value, then EquipmentUtils.getPhoneID, then getMacAddr; e.g.
		// nothing stored and an empty phone id returns the MAC address result. None of these
		// fallbacks is saved back.
		String imei = "";
		try{
			if (context == null) {
				return imei;
			}
			imei=getStringPreference(context, FLAG_IMEI, "");
			if(StringUtils.isEmpty(imei)) {
				imei = EquipmentUtils.getPhoneID(context);
			}
			if(StringUtils.isEmpty(imei)) {
				imei = getMacAddr(context);
			}
		}catch(Exception e){
			// Any exception in the chain gives "" rather than a partial result.
			return "";
		}
		
		return imei;
	}
	
	public static void setUserList(Context context,String userlist){
		setStringPreference(context, FLAG_USERLIST, userlist);
	}
	
	public static String getUserList(Context context){
		return getStringPreference(context, FLAG_USERLIST, "");
	}
	
	public static void setLastUserLogin(Context context,String lastUserlogin){
		setStringPreference(context, FLAG_LASTUSERLOGIN, lastUserlogin);
	}
	
	public static String getLastUserLogin(Context context){
		return getStringPreference(context, FLAG_LASTUSERLOGIN, "");
	}
	
	public static void setLastPhoneLogin(Context context,String lastPhoneLogin){
		setStringPreference(context, FLAG_LASTPHONELOGIN, lastPhoneLogin);
	}
	
	public static String getLastPhoneLogin(Context context){
		return getStringPreference(context, FLAG_LASTPHONELOGIN, "");
	}
	
	public static void setPhoneUserList(Context context,String phoneuserlist){
		setStringPreference(context, FLAG_PHONEUSERLIST, phoneuserlist);
	}
	
	public static String getPhoneUserList(Context context){
		return getStringPreference(context, FLAG_PHONEUSERLIST, "");
	}

	public static void setIMEI(Context context,String imei){
		setStringPreference(context, FLAG_IMEI, imei);
	}
	
	public static String getMacAddr(Context context){
		// Calls EquipmentUtils only when the stored value is exactly ""; the address found there
		// is returned but not saved.
		String macaddr = getStringPreference(context, FLAG_MACADDR, "");
		if ("".equals(macaddr)) {
			macaddr = EquipmentUtils.getLocalMacAddress(context);
		}
		
		return macaddr;
	}

	public static void setMacAddr(Context context,String macaddr){
		setStringPreference(context, FLAG_MACADDR, macaddr);
	}
	
	public static boolean getLoding(Context context){
		if (context != null) {
			try {
				SharedPreferences refs = context.getSharedPreferences(
						FILENAME, Context.MODE_PRIVATE);
				// Defaults to true both for a missing key and when the Context is null or reading
				// fails.
				return refs.getBoolean(FLAG_LODING, true);
			} catch (Exception e) {
			}
		}
		return true;
	}
	
	public static void setLoding(Context context,Boolean loding){
		if (context != null) {
			try {
				SharedPreferences refs = context.getSharedPreferences(
						FILENAME, Context.MODE_PRIVATE);
				Editor editor = refs.edit();
				// The Boolean is auto-unboxed here; a null argument throws a NullPointerException
				// that the catch absorbs, so nothing is written.
				editor.putBoolean(FLAG_LODING, loding);
				editor.commit();
			} catch (Exception e) {
			}
		}
	}
	
	public static String getAppid(Context context){
		String appid = "";
		try {
			if (context == null) {
				MetaUtils.getAppID(context);
			}
			context.getSharedPreferences(FILENAME,
					Context.MODE_PRIVATE);
			// Stored app id comes first; MetaUtils.getAppID is consulted only when it is "".
			appid = getStringPreference(context, FLAG_APPID, "");

			if ("".equals(appid)) {
				appid = MetaUtils.getAppID(context);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Both a missing package and any other exception give "".
			appid = "";
		} catch (Exception e) {
			appid = "";
		}
		return appid;
	}
	
	/**
	 * Writes the same FLAG_APPID key in FILENAME that getAppid reads first.
	 */
	public static void setAppid(Context context,String appid){
		if (context != null) {
			try {
				SharedPreferences pref = context.getSharedPreferences(FILENAME,
						Context.MODE_PRIVATE);
				Editor editor = pref.edit();
				editor.putString(FLAG_APPID, appid);
				editor.commit();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Shared writer for every string setter that has no body of its own; values always go to
	 * FILENAME.
	 */
	private static void setStringPreference(Context context,String flag,String value){
		if (context != null) {
			try {
				SharedPreferences pref = context.getSharedPreferences(FILENAME,
						Context.MODE_PRIVATE);
				Editor editor = pref.edit();
				editor.putString(flag, value);
				editor.commit();
			} catch (Exception e) {
			}
		}
	}
	
	private static String getStringPreference(Context context,String flag,String defaultValue){
		if (context != null) {
			try {
				SharedPreferences pref = context.getSharedPreferences(FILENAME,
						Context.MODE_PRIVATE);
				// SharedPreferences.getString throws ClassCastException if the key holds a
				// non-string; the catch turns that into the default.
				return pref.getString(flag, defaultValue);
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}
	
	/**
	 * Int counterpart of the string helpers; here only the plugin version code uses it.
	 */
	private static void setIntPreference(Context context,String flag,int value){
		if (context != null) {
			try {
				SharedPreferences pref = context.getSharedPreferences(FILENAME,
						Context.MODE_PRIVATE);
				Editor editor = pref.edit();
				editor.putInt(flag, value);
				editor.commit();
			} catch (Exception e) {
			}
		}
	}
	
	private static int getIntPreference(Context context,String flag,int defaultValue){
		if (context != null) {
			try {
				SharedPreferences pref = context.getSharedPreferences(FILENAME,
						Context.MODE_PRIVATE);
				return pref.getInt(flag, defaultValue);
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}
	
	
	public static void setResourceId(Context context, String rescourceid){
		if (context != null) {
			try {
				SharedPreferences refs = context.getSharedPreferences(
						FILENAME, Context.MODE_PRIVATE);
				Editor editor = refs.edit();
				editor.putString(FLAG_RESOURCE_ID, rescourceid);
				editor.commit();
			} catch (Exception e) {
				 
			}
		}
	}
	
	public static String getResourceId(Context context){
		String resourceId="-1";
		try{
			if(context==null){
				return resourceId;
			}
			SharedPreferences refs=context.getSharedPreferences(FILENAME,
					Context.MODE_PRIVATE);
			// "-1" is both the missing-key default and the result on a null Context or failure, so
			// callers cannot tell these apart.
			resourceId=refs.getString(FLAG_RESOURCE_ID, "-1");
		}catch(Exception e){
			
		}
		return resourceId;
	} 
	
	/**
	 * 获取渠道号。cpl号
	 * @param context
	 * @return
	 */
	public static String getAds(Context context){
		String ads="";
		try{
			if(context==null){
				return ads;
			}
			// Reads from MetaUtils.getSource, not from preferences; only NameNotFoundException is
			// caught, which prints its trace and yields "".
			ads=MetaUtils.getSource(context);
			return ads;
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 获取保存的ad
	 * @param context
	 * @return
	 */
	public static String getAd(Context context){
		String ad="-1";
		try{
			if(context==null){
				return ad;
			}
			SharedPreferences refs=context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
			// Same "-1" default as getResourceId, read from the x_ad key.
			ad=refs.getString(FLAG_PUSH_XAD, "-1");
		}catch(Exception e){
		}
		return ad;
	}
	
	/**
	 * 保存ad，对应x_ad字段，默认值为"-1"
	 * @param context
	 * @param ad
	 */
	public static void setAd(Context context,String ad){
		if(context!=null){
			try{
				SharedPreferences refs=context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
				Editor editor=refs.edit();
				editor.putString(FLAG_PUSH_XAD,ad);
				editor.commit();
				
			}catch(Exception e){
				
			}
			
		}
	}
	
	/**
	 * 设置悬浮窗的显示状态
	 * @param context
	 * @param isShow悬浮窗是否显示
	 */
	public static void setFloatWindowShowing(Context context,
			boolean isShow){
		if(context!=null){
			try{
				// Uses its own file with mode 0 (private), matching isFloatWindowShowing.
				SharedPreferences refs=context.getSharedPreferences(FLOAT_WINDOW_FILENAME, 0);
				Editor editor=refs.edit();
				editor.putBoolean(FLAG_FLOAT_WINDOW_SHOWING,isShow);
				editor.commit();
				
			}catch(Exception e){
				
			}
			
		}
	}
	/**
	 * 悬浮窗的显示状态，返回true，悬浮窗显示,返回false,悬浮窗不显示
	 * 默认不显示
	 * @param context
	 * @return
	 */
	public static boolean isFloatWindowShowing(Context context){
		if(context!=null){
			try{
				SharedPreferences refs=context.getSharedPreferences(FLOAT_WINDOW_FILENAME, 0);
				return refs.getBoolean(FLAG_FLOAT_WINDOW_SHOWING,false);
			}catch(Exception e){
				
			}
			
		}
		return false;
	}
	
	/**
	 * 返回插件的版本号
	 * @param context 
	 */
	public static int getPluginVerionCode(Context context){
		// 14 is returned until setPluginVersionCode stores a value, and also on a null Context or
		// read failure.
		return getIntPreference(context, PLUGINVERSIONCODE, 14);
	}
	
	/**
	 * 保存插件的版本号
	 * @param context
	 * @param pluginVersionCode 插件的版本号
	 */
	public static void setPluginVersionCode(Context context,int pluginVersionCode){
		setIntPreference(context, PLUGINVERSIONCODE, pluginVersionCode);
	}
}
