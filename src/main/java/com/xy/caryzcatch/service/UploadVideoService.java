/*
 * Runs a background upload loop for recorded videos: a NumberDownTimer built in the constructor
 * calls scanVideoFile on each tick, and the scan takes the file at index offset among the .mp4 and
 * .error files in the video directory. The timer is paused while one file is handled and restarted
 * from every completion path, so files are handled one at a time. A .mp4 goes to storage through
 * UploadUtil and its key is then registered with add_game_video, while a .error marker is reported
 * directly with a default video name. Progress and results go out on the global event bus, and
 * static methods expose the current file name and pause, resume and release controls.
 */
package com.xy.caryzcatch.service;

import android.util.ArrayMap;

import com.xy.caryzcatch.model.EventBusMode;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.Contact;
import com.xy.caryzcatch.util.EventBusManager;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.NumberDownTimer;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.UploadUtil;

import java.io.File;

public class UploadVideoService extends Thread {

    /**
     * The single running instance. startUpload sets it once and nothing here clears it, so the
     * static controls below act on the first instance only.
     */
    private static UploadVideoService uploadVideoService;

    /**
     * Static so the static pause, resume and release methods can reach it. It is assigned in the
     * constructor, so it stays null until the first instance exists.
     */
    private static NumberDownTimer numberDownTimer;

    private File videoRootFile = new File(Contact.getVideoDir());

    /**
     * Base name of the file being handled, sent as log_id. It is empty after a scan finds nothing
     * past offset, and null before the first file.
     */
    private static String currentFileName;

    /**
     * Count of files the scan skips at the start of the list; nothing here lowers it.
     */
    private int offset;

    /**
     * One object is reused for every post, so type, msg and arg1 left by earlier events stay set
     * unless overwritten.
     */
    private EventBusMode eventBusMode = new EventBusMode();//视频上传结果事件


    public UploadVideoService() {
        numberDownTimer = new NumberDownTimer(1) {
            @Override
            public void onTimerChange(long timerChange) {
                scanVideoFile();
            }
        };
    }

    /**
     * Creates and starts the thread only while no instance exists; later calls do nothing.
     */
    public static void startUpload() {
        if (uploadVideoService == null) {
            LogUtil.e("UploadVideoService  startUpload");
            uploadVideoService = new UploadVideoService();
            uploadVideoService.start();
        }
    }

    @Override
    public void run() {
        // The thread only starts the timer; each scan runs from the timer's onTimerChange
        // callback.
        numberDownTimer.start();
    }

    private void scanVideoFile() {
        if (uploadVideoService != null) {
            if (videoRootFile != null) {
                // listFiles returns null when the directory is missing or unreadable, and the null
                // check below then ends the scan without action.
                File[] videoFiles = videoRootFile.listFiles((dir, filename) -> filename.endsWith(".mp4") || filename.endsWith(".error"));
                if (videoFiles != null) {
                    LogUtil.e("UploadVideoService  scanning,length is " + videoFiles.length);
                    // offset only grows when an upload returns an empty key or a handled file
                    // cannot be deleted, so such files are skipped on later scans.
                    if (videoFiles.length > offset) {
                        // Paused so that no further scan starts while this file is in flight;
                        // every branch below, including the asynchronous callbacks, ends in
                        // reStart.
                        numberDownTimer.pause();
                        // A name cannot end in both .error and .mp4, so at most one of these two
                        // branches runs per scan.
                        if (videoFiles[offset].getName().endsWith(".error")) {
                            upLoad(videoFiles[offset]);
                        }
                        if (videoFiles[offset].getName().endsWith(".mp4")) {
                            // Files reporting a size below 1024 are deleted without uploading. One
                            // that cannot be deleted is skipped via offset.
                            if (TextUtil.getFileSize(videoFiles[offset]) < 1024) {
                                if (!videoFiles[offset].delete()) {
                                    offset++;
                                }
                                numberDownTimer.reStart();
                            } else {
                                upLoad(videoFiles[offset]);
                            }
                        }
                    } else {
                        // Nothing is left past offset. The timer is not paused in this branch, so
                        // the next tick scans again.
                        currentFileName = "";
                    }
                }
            }
        }
    }

    private void upLoad(final File file) {
        LogUtil.e("UploadVideoService  startUpload:" + file.getName());
        if (file.getName().contains(".error")) {
            LogUtil.e("UploadVideoService  upload file endWith .error");
            // For example, abc.error is reported with log_id abc, video_name default and a fixed
            // info text.
            currentFileName = file.getName().substring(0, file.getName().indexOf(".error"));
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("video_name", "default");
            params.put("log_id", currentFileName);
            params.put("info", "此用户开启了其他录制/直播软件");
            ApiStore.getInstance().add_game_video(params, new HttpSubscriber<String>() {
                @Override
                public void onNext(String jsonObject) {
                    // The marker file is removed only after the server accepts the report. On
                    // error it stays and is retried on the next scan; a marker that cannot be
                    // deleted is skipped via offset.
                    if (!file.delete()) {
                        offset++;
                    }
                    numberDownTimer.reStart();
                }

                @Override
                public void onError(Throwable e) {
                    // A refusal or a network error: the scan goes on.
                    super.onError(e);
                    numberDownTimer.reStart();
                }
            });
        } else {
            if (file.getName().contains(".mp4")) {
                // For example, clip01.mp4 gets log_id clip01, used when the storage key is
                // registered.
                currentFileName = file.getName().substring(0, file.getName().indexOf(".mp4"));
            } else {
                currentFileName = file.getName();
            }
            UploadUtil.upLoad(file, new UploadUtil.OnUploadCallback() {
                @Override
                public void onUploadSuccess(String key) {
                    LogUtil.e("UploadVideoService  Upload Success in qiniu,key is " + key + ",log_id is " + currentFileName);
                    // An empty key counts as a failed upload. UPLOAD_ERROR is posted, the video
                    // stays on disk and offset moves past it.
                    if (TextUtil.isEmpty(key)) {
                        eventBusMode.setType(EventBusMode.UPLOAD_ERROR);
                        EventBusManager.getInstance().getGlobalEventBus().post(eventBusMode);
                        offset++;
                        numberDownTimer.reStart();
                    } else {
                        ArrayMap<String, String> params = new ArrayMap<>();
                        params.put("video_name", key);
                        params.put("log_id", currentFileName);
                        params.put("info", "正常");
                        // Registers the storage key under the file's log_id, with info marking a
                        // normal recording.
                        ApiStore.getInstance().add_game_video(params, new HttpSubscriber<String>() {
                            @Override
                            public void onNext(String jsonObject) {
                                LogUtil.e("UploadVideoService  Upload Success in http,key is " + key + ",log_id is " + currentFileName);
                                eventBusMode.setType(EventBusMode.UPLOAD_SUCCESS);
                                eventBusMode.setMsg(key);
                                EventBusManager.getInstance().getGlobalEventBus().post(eventBusMode);
                                // The local video is deleted only after both the storage upload
                                // and the server registration succeed. One that cannot be deleted
                                // is skipped via offset.
                                if (!file.delete()) {
                                    offset++;
                                }
                                numberDownTimer.reStart();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // On a failed registration the video is kept and offset is
                                // unchanged, so the next scan uploads the same file again from the
                                // start.
                                numberDownTimer.reStart();
                            }
                        });
                    }
                }

                @Override
                public void uploadProgress(int percent) {
                    // Progress reuses the shared event object, so each UPLOAD_PROGRESS event
                    // carries the percent in arg1.
                    eventBusMode.setType(EventBusMode.UPLOAD_PROGRESS);
                    eventBusMode.setArg1(percent);
                    EventBusManager.getInstance().getGlobalEventBus().post(eventBusMode);
                }
            });
        }
    }

    public static String getCurrentFileName() {
        return currentFileName;
    }

    public static void release() {
        // Checking the instance is enough because the timer is created in the same constructor.
        // release leaves uploadVideoService set, so a later startUpload starts nothing new.
        if (uploadVideoService != null) {
            numberDownTimer.release();
        }
    }

    public static void pauseUpload() {
        if (uploadVideoService != null) {
            // An upload already in flight still finishes, and its callback calls reStart, which
            // undoes this pause.
            numberDownTimer.pause();
        }
    }

    public static void resumeUpload() {
        if (uploadVideoService != null) {
            numberDownTimer.reStart();
        }
    }
}
