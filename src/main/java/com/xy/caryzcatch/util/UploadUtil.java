package com.xy.caryzcatch.util;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.net.URI;

/**
 * 七牛云上传文件方法
 */

public class UploadUtil {

    /**
     * Timeouts in seconds: 30 to connect and 60 for the response. All uploads share them.
     */
    private static Configuration config = new Configuration.Builder().connectTimeout(30).responseTimeout(60)
            .zone(System.getProperty("app.server") == null ? null : new FixedZone(new String[]{URI.create(System.getProperty("app.server")).getAuthority()})).build();

    private static UploadManager uploadManager = new UploadManager(config);

    public static void upLoad(File file,OnUploadCallback mCallback){


        // Without a token nothing is uploaded, and an empty key is delivered through
        // onUploadSuccess: callers take an empty key for a failed upload.
        if (TextUtil.isEmpty(Contact.getQiniuToken())){
            mCallback.onUploadSuccess("");
            return;
        }

        // A null key lets the service name the stored object, and that name is read back from the
        // response.
        uploadManager.put(file.getPath(), null, Contact.getQiniuToken(),
                (key, info, response) -> {
                    if (response !=null){
                        String url = response.optString("key");
                        mCallback.onUploadSuccess(url);
                    }else {
                        // No response (a network error or a rejected token) is a failed upload:
                        // an empty key.
                        mCallback.onUploadSuccess("");
                    }
                },
                new UploadOptions(null, null, false,
                        (key, percent) -> mCallback.uploadProgress((int)(percent*100)), null));
    }

    public interface OnUploadCallback{

        /**
         * 文件上传成功的回调
         * @param fileUrl
         */
        void onUploadSuccess(String fileUrl);

        /**
         * 文件上传的进度
         * @param uploadProgress
         */
        void uploadProgress(int uploadProgress);
    }
}
