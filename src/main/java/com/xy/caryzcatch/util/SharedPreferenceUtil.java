/*
 * Keeps the signed-in user's profile, session values and app settings in one private preferences
 * file named "userinfo.sai", through a single lazily created instance. Server responses reach the
 * file through upData, which copies every JSON field in as a string under its own key. The typed
 * setters and getters read and write the same file under the key fields below. Writes use apply(),
 * so they are asynchronous. logout and clear wipe the whole file, so every getter then returns its
 * default.
 */
package com.xy.caryzcatch.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.umeng.analytics.game.UMGameAgent;
import com.xy.caryzcatch.base.BaseApp;
import com.xy.caryzcatch.ui.LoginActivity;
import com.xy.xyyou.lib.XYLoginCenter;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class SharedPreferenceUtil {

    private static SharedPreferenceUtil spUtil;

    private SharedPreferenceUtil(){}

    /**
     * Creates the instance on the first call and reuses it after that. The sp field is opened when
     * the instance is built, so BaseApp must already exist before the first call.
     */
    public static SharedPreferenceUtil getInstance(){
        if (spUtil == null){
            spUtil = new SharedPreferenceUtil();
        }
        return spUtil;
    }

    /**
     * The key fields must match the JSON field names the server sends, because upData stores each
     * field under its own name. Values such as token, mobile and hx_username have no setter here
     * and only arrive that way.
     */
    private String USERID = "user_id";
    private String USERNAME = "username";
    private String TOKEN = "token";
    private String NICKNAME = "nickname";
    private String SEX = "sex";
    private String MOBILE = "mobile";
    private String IMG = "img";
    private String BIRTHDAY = "birthday";
    private String SIGNATURE = "signature";
    private String ACCOUNTNUMBER = "account_number";
    private String HXUSERNAME = "hx_username";
    private String HXPASSWORD = "hx_password";
    private String EXPIRESIN = "expires_in";
    private String ISNEWPERSON = "is_newperson";
    private String LOGINTYPE="logintype";
    private String USERAGE="user_age";
    private String CONSTELLATION="constellation";
    private String CONSTELLATIONTYPE="constellation_type";
    private String COUNTRY="country";
    private String PROVINCE="province";
    private String CITY="city";
    private String AREA="area";
    private String FIRSTLOGIN="first_landing";
    private String BRILLIANT="brilliant";
    private String LOCALE="locale";
    private String GOLD="gold";
    private String GAMEBGM="gameBgm";
    private String SCREENPERMISSION="screenpermission";
    private String BUTTONBGM="buttonBgm";
    private String INVITATION="invitation";
    private String NOTIFICATION="notification";
    private String FRIST_ENTER_MAIN="frist_enter_main";
    private String FRIST_ENTER_GAME="frist_enter_game";
    private String VERSIONCODE="version_code";
    private String KYID="kyid";

    private SharedPreferences sp = BaseApp.getBaseApp().getSharedPreferences("userinfo.sai",Context.MODE_PRIVATE);

    /**
     * 更新用户信息
     */
    public void upData(String userInfo){
        // The rename runs on the raw text before parsing, so it rewrites every occurrence of
        // "userid" in the string, in keys and values alike. A null argument throws a
        // NullPointerException here, before the try block.
        if (userInfo.contains("userid")){
            userInfo = userInfo.replace("userid","user_id");
        }
        try {
            // Only this constructor can throw JSONException, so malformed JSON stores nothing at
            // all.
            JSONObject jsonObject = new JSONObject(userInfo);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()){
                String key = keys.next();
                // optString turns numbers and booleans into text, so a field sent as 5 is stored
                // as "5" and can only be read back with getString.
                String value = jsonObject.optString(key);
                // Each field gets its own editor and apply(). Fields are stored one at a time, and
                // existing keys that are missing from the JSON keep their old values.
                sp.edit().putString(key,value).apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setNickName(String nickName){
        sp.edit().putString(NICKNAME,nickName).apply();
    }

    public void setImage(String img){
        sp.edit().putString(IMG,img).apply();
    }

    public void setSex(String sex){ sp.edit().putString(SEX,sex).apply(); }

    public void setBirthday(String birthday){sp.edit().putString(BIRTHDAY,birthday).apply();}

    public void setCountry(String country){sp.edit().putString(COUNTRY,country).apply();}

    public void setProvince(String province){sp.edit().putString(PROVINCE,province).apply();}

    public void setCity(String city){sp.edit().putString(CITY,city).apply();}

    public void setArea(String area){sp.edit().putString(AREA,area).apply();}

    public void setSignaTure(String signaTure){sp.edit().putString(SIGNATURE,signaTure).apply();}

    public void setUserAge(String userAge){sp.edit().putString(USERAGE,userAge).apply();}

    public void setConstellation(String constellation){sp.edit().putString(CONSTELLATION,constellation).apply();}

    public void setConstellationType(String constellationType){sp.edit().putString(CONSTELLATIONTYPE,constellationType).apply();}

    public void setBrilliant(String brilliant){sp.edit().putString(BRILLIANT,brilliant).apply();}

    public String getUserId(){return sp.getString(USERID, "");}

    public String getToken(){
        return sp.getString(TOKEN,"");
    }

    public void setUserName(String userName){sp.edit().putString(USERNAME,userName).apply();}

    public String getUserName(){return sp.getString(USERNAME,"");}


    public String getNickName(){return sp.getString(NICKNAME,"");}

    public String getMobile(){return sp.getString(MOBILE,"");}

    public String getSex(){return sp.getString(SEX,"");}

    public String getImg(){return sp.getString(IMG,"");}

    public String getBirthday(){return sp.getString(BIRTHDAY,"");}

    public String getSignature(){return sp.getString(SIGNATURE, "");}

    public String getHxUserName(){return sp.getString(HXUSERNAME,"");}

    public String getHxPassWord(){return sp.getString(HXPASSWORD,"");}

    public String getExpriesIn(){return sp.getString(EXPIRESIN,"");}

    public String getAccountNumber(){return sp.getString(ACCOUNTNUMBER,"");}

    public String getLoginType(){return sp.getString(LOGINTYPE,"");}

    public String getUserAge(){return sp.getString(USERAGE,"");}

    public String getConstellation(){return sp.getString(CONSTELLATION,"");}

    /**
     * A type that was never stored reads as "0", not as an empty string like the other profile
     * fields.
     */
    public String getConstellationType(){return sp.getString(CONSTELLATIONTYPE,"0");}

    public String getCountry(){return sp.getString(COUNTRY,"");}

    public String getProvince(){return sp.getString(PROVINCE,"");}

    public String getCity(){return sp.getString(CITY,"");}

    public String getArea(){return sp.getString(AREA,"");}

    public String getBrilliant(){return sp.getString(BRILLIANT,"0");}

    /**
     * Clears the file before starting the login screen, so the screen opens with no user id or
     * token stored. Settings such as sound, locale and notification are wiped too.
     */
    public void logout(){
        clear();
        XYLoginCenter.INSTANCE.logout();
        UMGameAgent.onProfileSignOff();
        LogUtil.e("logout");
        Intent intent = new Intent(BaseApp.getBaseApp(), LoginActivity.class);
        // The activity is started from the application context rather than an activity, which
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApp.getBaseApp().startActivity(intent);
    }

    public void clear(){
        sp.edit().clear().apply();
    }

    public void setLocale(Locale locale){
        // The locale is compared by reference, so only the Locale.CHINESE and Locale.ENGLISH
        // constants match. Any other locale leaves the stored value unchanged.
        if (locale == Locale.CHINESE){
            sp.edit().putString(LOCALE,"1").apply();
        }else if (locale == Locale.ENGLISH){
            sp.edit().putString(LOCALE,"2").apply();
        }
    }

    public String getLocale(){
        // The default of "1" is the value setLocale writes for Locale.CHINESE.
        return sp.getString(LOCALE,"1");
    }

    public String getGold(){
        return sp.getString(GOLD,"0");
    }

    public void setGameBgm(boolean isOpen){sp.edit().putBoolean(GAMEBGM,isOpen).apply();}

    public boolean getGameBgm(){return sp.getBoolean(GAMEBGM,true);}

    public void setScreenPermission(boolean isOpen){sp.edit().putBoolean(SCREENPERMISSION,isOpen).apply();}

    public boolean getScreenPermission(){return sp.getBoolean(SCREENPERMISSION,false);}

    public void setButtonBgmn(boolean isOpen){sp.edit().putBoolean(BUTTONBGM,isOpen).apply();}

    public boolean getButtonBgm(){return sp.getBoolean(BUTTONBGM,true);}

    public void setInvitation(String invitation){sp.edit().putString(INVITATION,invitation).apply();}

    public String getInvitation(){return sp.getString(INVITATION,"0");}

    public void setIsNewPerson(int isNewPerson){sp.edit().putInt(ISNEWPERSON,isNewPerson).apply();}

    /**
     * Returns 1 until setIsNewPerson stores another value.
     */
    public int isNewPerson(){return sp.getInt(ISNEWPERSON,1);}

    public void setFrist_enter_main(boolean is){sp.edit().putBoolean(FRIST_ENTER_MAIN,is).apply();}

    public boolean getFrist_enter_main(){return sp.getBoolean(FRIST_ENTER_MAIN,false);}

    public void setFrist_enter_game(boolean is){sp.edit().putBoolean(FRIST_ENTER_GAME,is).apply();}

    public boolean getFrist_enter_game(){return sp.getBoolean(FRIST_ENTER_GAME,false);}

    public void setFirstLogin(String firstLogin){sp.edit().putString(FIRSTLOGIN,firstLogin).apply();}

    public String getFirstLogin(){return sp.getString(FIRSTLOGIN,"0");}

    public boolean getNotification(){return sp.getBoolean(NOTIFICATION,true);}

    public void setNotification(boolean isRecevied){sp.edit().putBoolean(NOTIFICATION,isRecevied).apply();}

    public void setGold(String gold){sp.edit().putString(GOLD,gold).apply();}

    /**
     * Always stores the fixed value 22. getVersionCode returns 0 until this has been called once.
     */
    public void setVersionCode(){sp.edit().putInt(VERSIONCODE,22).apply();}

    public int getVersionCode(){return sp.getInt(VERSIONCODE,0);}

    public String getKYID(){return sp.getString(KYID, "0");}

    public void setKYID(String kyid){sp.edit().putString(KYID,kyid).apply();}
}
