package com.xy.caryzcatch.service;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.xy.caryzcatch.base.BaseApp;
import com.xy.caryzcatch.util.Contact;
import com.xy.caryzcatch.util.LogUtil;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Records the screen during one round into Contact.getVideoDir() + logId + ".mp4", through the
 * MediaProjection that the user granted (BaseApp.getMediaProjection()). While recording the file
 * carries a ".recording" suffix, so UploadVideoService never picks up a half-written video. When
 * the screen cannot be recorded (no projection, another recorder or live app holds it, the encoder
 * fails) an empty logId + ".error" file is left instead, which the upload reports to the server.
 */
public class ScreenRecorder extends Thread {

    private static final int FRAME_RATE = 25;

    private final String logId;
    private final CountDownLatch quit = new CountDownLatch(1);

    public ScreenRecorder(String logId) {
        super("ScreenRecorder-" + logId);
        this.logId = logId;
    }

    /**
     * Ends the recording; the file is finished on the recorder's thread.
     */
    public void quit() {
        quit.countDown();
    }

    @Override
    public void run() {
        String dir = Contact.getVideoDir();
        if (dir.isEmpty()) {
            LogUtil.e("ScreenRecorder: no video directory");
            return;
        }
        File recording = new File(dir, logId + ".recording");
        MediaProjection projection = BaseApp.getMediaProjection();
        MediaProjection.Callback callback = new MediaProjection.Callback() {
            @Override
            public void onStop() {
                quit();
            }
        };
        MediaRecorder recorder = null;
        VirtualDisplay display = null;
        boolean recorded = false;
        try {
            if (projection == null) {
                throw new IllegalStateException("no MediaProjection");
            }
            DisplayMetrics metrics = BaseApp.getBaseApp().getResources().getDisplayMetrics();
            // Half the screen size, rounded down to multiples of 16 for the encoder.
            int width = Math.max(16, metrics.widthPixels / 2 / 16 * 16);
            int height = Math.max(16, metrics.heightPixels / 2 / 16 * 16);
            recorder = new MediaRecorder();
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(recording.getAbsolutePath());
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(FRAME_RATE);
            recorder.setVideoEncodingBitRate(width * height * 4);
            recorder.prepare();
            projection.registerCallback(callback, new Handler(Looper.getMainLooper()));
            display = projection.createVirtualDisplay("ScreenRecorder", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, recorder.getSurface(), null, null);
            recorder.start();
            recorded = true;
            quit.await();
        } catch (Exception e) {
            LogUtil.e("ScreenRecorder " + logId + ": " + e);
        } finally {
            if (recorder != null) {
                if (recorded) {
                    try {
                        recorder.stop();
                    } catch (RuntimeException e) {
                        // stop() fails when no frame was ever written.
                        recorded = false;
                    }
                }
                recorder.release();
            }
            if (display != null) {
                display.release();
            }
            if (projection != null) {
                projection.unregisterCallback(callback);
            }
        }
        if (recorded && recording.renameTo(new File(dir, logId + ".mp4"))) {
            return;
        }
        recording.delete();
        Contact.checkFile(dir + logId + ".error");
    }
}
