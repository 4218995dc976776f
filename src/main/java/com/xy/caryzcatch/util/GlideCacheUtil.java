package com.xy.caryzcatch.util;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.xy.caryzcatch.base.BaseApp;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of Glide's disk cache.
 */
public class GlideCacheUtil {

    private static GlideCacheUtil instance;

    private GlideCacheUtil() {
    }

    public static synchronized GlideCacheUtil getInstance() {
        if (instance == null) {
            instance = new GlideCacheUtil();
        }
        return instance;
    }

    /**
     * The disk cache size, e.g. "0.0B", "12.3KB", "1.2MB".
     */
    public String getCacheSize() {
        double size = folderSize(Glide.getPhotoCacheDir(BaseApp.getBaseApp()));
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? size + units[0] : String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    /**
     * Glide clears its disk cache only off the main thread, so from the main thread this starts a
     * worker.
     */
    public void clearImageDiskCache() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(() -> Glide.get(BaseApp.getBaseApp()).clearDiskCache()).start();
        } else {
            Glide.get(BaseApp.getBaseApp()).clearDiskCache();
        }
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }
}
