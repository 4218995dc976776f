// Stand-in for com.yanzhenjie.album.Album (Album 1.x): startAlbum opens the device's image
// picker for a result; parseResult reads the picked file paths from the result intent (the
// album's path list extra, or the picked file URIs).
package com.yanzhenjie.album;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public class Album {
    public static final String KEY_OUTPUT_IMAGE_PATH_LIST = "KEY_OUTPUT_IMAGE_PATH_LIST";

    public static void startAlbum(Activity activity, int requestCode, int limitCount, int toolbarColor, int statusBarColor) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limitCount > 1)
                .putExtra("KEY_INPUT_REQUEST_LIMIT_COUNT", limitCount)
                .putExtra("KEY_INPUT_TOOLBAR_COLOR", toolbarColor)
                .putExtra("KEY_INPUT_STATUS_COLOR", statusBarColor);
        activity.startActivityForResult(intent, requestCode);
    }

    public static ArrayList<String> parseResult(Intent intent) {
        ArrayList<String> paths = intent.getStringArrayListExtra(KEY_OUTPUT_IMAGE_PATH_LIST);
        if (paths != null) return paths;
        paths = new ArrayList<>();
        ClipData clip = intent.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) addPath(paths, clip.getItemAt(i).getUri());
        } else {
            addPath(paths, intent.getData());
        }
        return paths;
    }

    private static void addPath(ArrayList<String> paths, Uri uri) {
        if (uri != null && uri.getPath() != null) paths.add(uri.getPath());
    }
}
