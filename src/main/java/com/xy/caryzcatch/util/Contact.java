/*
 * Holds process-wide static state: debug and log switches, tokens and ids set at runtime, and
 * folder paths under one directory on external storage. The folder getters build on rootDir and
 * create any missing folder through checkDir when called, so no setup call is needed first. The
 * version lookups read the installed package through BaseApp, which must be available when they
 * run.
 */
package com.xy.caryzcatch.util;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.xy.caryzcatch.base.BaseApp;
import com.xy.caryzcatch.model.EventBusMode;

import java.io.File;
import java.io.IOException;

public class Contact {
    public static final int CHANGEIMAGEBYABULM = 9;
    public static final int CHANGEIMAGEBYCAMERA = 10;
    public static String HANDIMAGENAME = "handimage.png";
    private static boolean isDebug;
    private static boolean shLog;
    /**
     * Resolved once at class load; the trailing slash lets the folder getters append names
     * directly.
     */
    private static String rootDir = Environment.getExternalStorageDirectory() + "/DollMachine/";
    private static String qiniuToken;
    private static String socketId;

    public static void setDebug(boolean isDebug) {
        Contact.isDebug = isDebug;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * Attempts creation on every call, yet returns the path even if mkdirs fails.
     */
    public static String getRootDir() {
        Contact.checkDir(rootDir);
        return rootDir;
    }

    public static boolean isRelease() {
        return false;
    }

    /**
     * Gives an empty string when the folder cannot be created, so callers must check for it. The
     * path has no trailing slash, e.g. ".../DollMachine/imagecache".
     */
    public static String getImageCacheDir() {
        String path = getRootDir() + "imagecache";
        boolean fileStatue = checkDir(path);
        if (!fileStatue) {
            path = "";
        }
        return path;
    }

    /**
     * True when the path already exists, even as a directory, or when createNewFile made it; null
     * or empty paths and an IOException give false.
     */
    public static boolean checkFile(String path) {
        boolean fileExists = false;
        if (!(path == null | TextUtils.isEmpty(path))) {
            File file = new File(path);
            if (!file.exists()) {
                try {
                    fileExists = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                fileExists = true;
            }
        }
        return fileExists;
    }

    public static boolean checkDir(String path) {
        boolean fileExists = false;
        if (!(path == null | TextUtils.isEmpty(path))) {
            File file = new File(path);
            if (!file.exists()) {
                return file.mkdirs();
            } else {
                fileExists = true;
            }
        }
        return fileExists;
    }

    public static String getVideoDir() {
        // The result ends with a slash, e.g. ".../DollMachine/.history/", or is empty if creation
        // fails.
        String path = getRootDir() + ".history/";
        boolean fileStatue = checkDir(path);
        if (!fileStatue) {
            path = "";
        }
        return path;
    }

    public static String getQiniuToken() {
        return qiniuToken;
    }

    public static void setQiniuToken(String qiniuToken) {
        Contact.qiniuToken = qiniuToken;
    }

    public static String getSocketId() {
        return socketId;
    }

    /**
     * Only a non-empty id posts SOCKETSUCCESS on the global bus; an empty one is still stored over
     * the old id. The post happens before the assignment.
     */
    public static void setSocketId(String socketId) {
        LogUtil.e("socketId:" + socketId);
        if (!TextUtil.isEmpty(socketId)) {
            EventBusManager.getInstance().getGlobalEventBus().post(new EventBusMode().setType(EventBusMode.SOCKETSUCCESS));
        }
        Contact.socketId = socketId;
    }

    /**
     * Falls back to 0 when the package lookup throws.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = BaseApp.getBaseApp().getPackageManager().getPackageInfo(BaseApp.getBaseApp().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Falls back to "1.0.0" on the same failure.
     */
    public static String getVersionName() {
        String versionName = "1.0.0";
        try {
            versionName = BaseApp.getBaseApp().getPackageManager().getPackageInfo(BaseApp.getBaseApp().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private static String UMToken;

    public static String getUMToken() {
        return UMToken;
    }

    public static void setUMToken(String UMToken) {
        Contact.UMToken = UMToken;
    }


    public static boolean isShLog() {
        return shLog;
    }

    public static void setShLog(boolean shLog) {
        Contact.shLog = shLog;
    }

    private static String chatId;

    public static String getChatId() {
        return chatId;
    }

    public static void setChatId(String chatId) {
        Contact.chatId = chatId ;
    }
}
