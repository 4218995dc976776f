/*
 * A screen shows the details of one play record passed in the launch intent and lets the user
 * appeal it, share it, copy its order number or watch its video. Choosing an appeal type picks a
 * reason list and a category code, then openItemLayout fills a RecyclerView from those two fields.
 * Picking a reason posts feedback; picking the last entry hands off to a free-text screen. A doll
 * appeal needs a video first: the code waits on the background uploader's bus events, registers a
 * marker file, or uploads the local file itself, pausing the background uploader. The bus events
 * feed back through onEventMainThread, which shares mProgressDialog, uploadStatus and playHistory
 * with the click handlers.
 */
package com.xy.caryzcatch.ui;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.base.BaseApp;
import com.xy.caryzcatch.model.EventBusMode;
import com.xy.caryzcatch.model.PlayHistory;
import com.xy.caryzcatch.model.ShareGet;
import com.xy.caryzcatch.service.UploadVideoService;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.Contact;
import com.xy.caryzcatch.util.EventBusManager;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.ImageUtil;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;
import com.xy.caryzcatch.util.UploadUtil;

import is.hello.go99.AnimationTZTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Objects;

public class CatchFailedFeedbackActivity extends BaseActivity {
    //显示内容
    private View item_layout, item_empty;
    //recycleView
    private RecyclerView recyclerView;
    //玩偶图片
    private ImageView doll_thumb, doll_play;
    //顶部文字
    private TextView doll_name, doll_status, doll_time, order_num;

    //抓取记录
    private PlayHistory.LogListBean.ArrayChildBean playHistory;

    //分享界面
    private LinearLayout share_view_item;
    /**
     * share_view_gone is the dimmed backdrop behind the share sheet; a tap on it closes the sheet
     * like the cancel button. The other four views each start a share to one platform.
     */
    private View share_view_gone, share_wechat, share_wechat_moments, share_qq, share_qq_zone;

    //退还钻石的反馈选项
    private String[] diamondReasons = {"画面黑屏或定格", "操作按键失灵", "爪子卡住动不了", "其他情况"};
    //玩偶反馈
    private String[] dollReasons = {"抓取成功系统判定失败", "其他情况"};
    //抓取结果
    private String[] outcome = {null, "抓取成功", "抓取失败"};
    //商品状况
    private String[] at_last = {null, null, null, "寄送中", "已兑换", "申诉中", "申诉成功", "申诉失败"};

    //当前选择的类型
    private String[] currentReasons;
    //请求的类型
    private String feedType;

    //等待视频上传
    private AlertDialog alertDialog;
    /**
     * Non-null only while an upload progress dialog is on screen. Every close path sets it back to
     * null, so later bus events and callbacks skip the dismiss and the progress update.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Holds the type of the last upload event seen from the bus: 15 is progress, 16 is success, 17
     * is failure (these two only for this record's upload). It stays 0 until one arrives.
     */
    private int uploadStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up in init must exist in this layout; init runs after setContentView.
        setContentView(R.layout.catchfailed_feedback_activity);
    }

    @Override
    protected void init() {
        super.init();
        setTitle("抓取详情");
        setTitleRightText("分享");
        // Every line below reads playHistory, so the launching screen must put a record under the
        // key "playHistory".
        playHistory = getIntent().getParcelableExtra("playHistory");
        item_layout = getView(R.id.item_layout);
        item_empty = getView(R.id.item_empty);
        recyclerView = getView(R.id.recycleView);
        doll_name = findViewById(R.id.doll_name);
        doll_status = findViewById(R.id.doll_status);
        doll_time = findViewById(R.id.doll_time);
        doll_thumb = findViewById(R.id.doll_thumb);
        doll_play = findViewById(R.id.doll_play);
        share_view_gone = findViewById(R.id.share_view_gone);
        share_view_item = findViewById(R.id.share_view_item);
        share_wechat = findViewById(R.id.share_wechat);
        share_wechat_moments = findViewById(R.id.share_wechat_moments);
        share_qq = findViewById(R.id.share_qq);
        share_qq_zone = findViewById(R.id.share_qq_zone);
        order_num = findViewById(R.id.order_num);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // These clicks, and the views on the next line, are routed to onClick below, which
        // switches on the view id.
        setClick(new int[]{R.id.return_diamond, R.id.return_doll, R.id.cancel, R.id.item_empty, R.id.share_cancel});
        setClick(new View[]{share_view_gone, share_wechat, share_wechat_moments, share_qq, share_qq_zone});
        // Minute precision without seconds, for example 2018-03-05 14:07.
        SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        doll_name.setText(playHistory.getToy_name());
        // Outcome indexes the outcome array, whose index 0 is null. A won game adds a delivery
        // label only for at_last 3 or 4; a lost game adds an appeal label only for 5, 6 or 7. Any
        // other outcome leaves the status text unset.
        switch (playHistory.getOutcome()) {
            case 1:
                if (playHistory.getAt_last() == 3 || playHistory.getAt_last() == 4) {
                    // Example: outcome 1 and at_last 4 give the outcome label, two spaces, then
                    // the at_last label at index 4.
                    doll_status.setText(String.format("%s  %s", outcome[playHistory.getOutcome()], at_last[playHistory.getAt_last()]));
                } else {
                    doll_status.setText(outcome[playHistory.getOutcome()]);
                }
                break;
            case 2:
                if (playHistory.getAt_last() == 5 || playHistory.getAt_last() == 6 || playHistory.getAt_last() == 7) {
                    doll_status.setText(String.format("%s  %s", outcome[playHistory.getOutcome()], at_last[playHistory.getAt_last()]));
                } else {
                    doll_status.setText(outcome[playHistory.getOutcome()]);
                }
                break;
        }
        // Assumes getGrab_id returns text; the long-press handler below copies whatever this view
        // shows.
        order_num.setText(playHistory.getGrab_id());

        order_num.setOnLongClickListener(v -> {
            //获取剪切板管理器
            ClipboardManager cm = (ClipboardManager) BaseApp.getBaseApp().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                ClipData clipData = ClipData.newPlainText("text", order_num.getText().toString());
                cm.setPrimaryClip(clipData);
                ToastUtil.showToast("已复制到剪切板");
            }
            // Returning false leaves the long press unconsumed, so other long-click handling can
            // still run.
            return false;
        });

        // The record's time is in seconds and the formatter needs milliseconds: 1520000000 becomes
        // 1520000000000.
        doll_time.setText(simpleDataFormat.format(playHistory.getCreate_time() * 1000L));
        ImageUtil.displayImage(activity, playHistory.getFront_cover(), doll_thumb);
        doll_play.setOnClickListener(v -> {
            // An empty video or the placeholder "default" (written when a marker file is
            // registered) has nothing to play.
            if (TextUtil.isEmpty(playHistory.getVideo()) || Objects.equals(playHistory.getVideo(), "default")) {
                ToastUtil.showToast("暂时无法播放视频");
            } else {
                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                intent.putExtra("video_path", playHistory.getVideo());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_text:
                //显示浮窗
                AnimationTZTools.getInstance().showAlphaAnimation(share_view_gone);
                // There is no break here: after the share sheet opens, control falls into the
                // cancel case and also hides the reason panel.
                AnimationTZTools.getInstance().showTransAnimation(share_view_item);
            case R.id.cancel:
            case R.id.item_empty:
                //取消
                AnimationTZTools.getInstance().hideAlphaAnimation(item_empty);
                AnimationTZTools.getInstance().hideTransAnimation(item_layout);
                break;
            case R.id.return_diamond:
                //退还钻石
                currentReasons = diamondReasons;
                // This category code goes to feedBack and OtherReasonActivity; "1" is the diamond
                // refund, "2" the doll appeal.
                feedType = "1";
                openItemLayout();
                break;
            case R.id.return_doll:
                //申诉玩偶
                currentReasons = dollReasons;
                feedType = "2";
                // Only a record with no video needs an upload first; otherwise the reason list
                // opens at once.
                if (TextUtil.isEmpty(playHistory.getVideo())) {
                    alertDialog = new AlertDialog.Builder(this).setTitle("此次申诉需要上传视频").setMessage("是否确认上传?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("上传", (dialog, which) -> {
                        // The background uploader is already sending this record's file, so the
                        // dialog only tracks the bus events handled in onEventMainThread.
                        if (Objects.equals(playHistory.getLog_id(), UploadVideoService.getCurrentFileName())) {
                            mProgressDialog = new ProgressDialog(this);
                            mProgressDialog.setTitle("上传中...");
                            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            mProgressDialog.setCanceledOnTouchOutside(false);
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.setMax(100);
                            // The dialog cannot be cancelled by touch or back; only a result event
                            // or a callback closes it.
                            mProgressDialog.show();
                            // If this record's result event arrived before the dialog opened,
                            // uploadStatus already holds 16 or 17 and the dialog closes at once
                            // with the matching toast. Otherwise it stays open for later events.
                            switch (uploadStatus) {
                                case EventBusMode.UPLOAD_SUCCESS:
                                    uploadStatus = EventBusMode.UPLOAD_SUCCESS;
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                        mProgressDialog = null;
                                    }
                                    ToastUtil.showToast("上传成功");
                                    break;
                                case EventBusMode.UPLOAD_ERROR:
                                    uploadStatus = EventBusMode.UPLOAD_ERROR;
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                        mProgressDialog = null;
                                    }
                                    ToastUtil.showToast("上传失败");
                                    break;
                            }
                        } else {
                            //此视频不在上传中，查找本地文件上传
                            File rootFile = new File(Contact.getVideoDir());
                            // Looks for this record's video or its marker file, both named after
                            // the log id. A null from listFiles, for example when the folder is
                            // missing, is handled below like an empty result.
                            File[] files = rootFile.listFiles((dir, name) -> {
                                return Objects.equals(name, playHistory.getLog_id() + ".mp4") || Objects.equals(name, playHistory.getLog_id() + ".error");
                            });
                            // With no file there is nothing to upload, so the user is told and the
                            // progress dialog is never shown.
                            if (files == null || files.length == 0) {
                                //未找到视频文件
                                new AlertDialog.Builder(this).setTitle("未找到视频!").setCancelable(true).setPositiveButton("确定", null).show();
                            } else {
                                mProgressDialog = new ProgressDialog(this);
                                mProgressDialog.setTitle("上传中...");
                                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                mProgressDialog.setCanceledOnTouchOutside(false);
                                mProgressDialog.setCancelable(false);
                                mProgressDialog.setMax(100);
                                mProgressDialog.show();
                                // If both files match, listFiles order decides which one wins. A
                                // marker file means no real video exists; the record is registered
                                // with the placeholder name instead of uploading anything.
                                if (files[0].getName().contains(".error")) {
                                    //使用默认视频上传记录
                                    String currentFileName = files[0].getName().substring(0, files[0].getName().indexOf(".error"));
                                    // The log id comes from the file name, for example "123.error"
                                    // gives "123".
                                    ArrayMap<String, String> params = new ArrayMap<>();
                                    params.put("video_name", "default");
                                    params.put("log_id", currentFileName);
                                    params.put("info", "此用户开启了其他录制/直播软件");
                                    // Registers the video name on the server for this log id; no
                                    // file transfer happens in this branch.
                                    ApiStore.getInstance().add_game_video(params, new HttpSubscriber<String>() {
                                        @Override
                                        public void onNext(String s) {
                                            // The record is marked as having a video only when
                                            // the marker file is actually deleted; the dialog
                                            // closes and the uploader resumes either way.
                                            if (files[0].delete()) {
                                                // The HTTP callback may run off the main thread, so
                                                // the dialog and panel work is posted to the UI
                                                // thread.
                                                runOnUiThread(() -> {
                                                    if (mProgressDialog != null) {
                                                        mProgressDialog.dismiss();
                                                        mProgressDialog = null;
                                                    }
                                                    playHistory.setVideo("default");
                                                    openItemLayout();
                                                    EventBusManager.getInstance().getGlobalEventBus().post(new EventBusMode().setType(EventBusMode.REFREASHLIST));
                                                });
                                                // The background uploader is resumed after either
                                                // result, so it is not left stopped.
                                                UploadVideoService.resumeUpload();
                                            } else {
                                                runOnUiThread(() -> {
                                                    if (mProgressDialog != null) {
                                                        mProgressDialog.dismiss();
                                                        mProgressDialog = null;
                                                    }
                                                });
                                                UploadVideoService.resumeUpload();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // The user gets no toast on this error path; only the
                                            // dialog closes.
                                            super.onError(e);
                                            if (mProgressDialog != null) {
                                                mProgressDialog.dismiss();
                                                mProgressDialog = null;
                                            }
                                            UploadVideoService.resumeUpload();
                                        }
                                    });
                                } else {
                                    String currentFileName;
                                    if (!files[0].getName().contains(".mp4")) {
                                        currentFileName = files[0].getName();
                                    } else {
                                        // Strips the extension to get the log id, for example
                                        // "123.mp4" gives "123".
                                        currentFileName = files[0].getName().substring(0, files[0].getName().indexOf(".mp4"));
                                    }
                                    // The background uploader is paused so this file goes up
                                    // alone. Each outcome below calls resumeUpload.
                                    UploadVideoService.pauseUpload();
                                    // UploadUtil sends the file and reports the storage key
                                    // through onUploadSuccess, which is then registered with the
                                    // server.
                                    UploadUtil.upLoad(files[0], new UploadUtil.OnUploadCallback() {
                                        @Override
                                        public void onUploadSuccess(String key) {
                                            // With no storage key the upload failed: nothing is
                                            // registered and the file is kept.
                                            if (TextUtil.isEmpty(key)) {
                                                // An empty key counts as failure: no server call is
                                                // made and the local file stays for a later try.
                                                runOnUiThread(() -> {
                                                    if (mProgressDialog != null) {
                                                        mProgressDialog.dismiss();
                                                        mProgressDialog = null;
                                                    }
                                                    ToastUtil.showToast("上传失败");
                                                });
                                                UploadVideoService.resumeUpload();
                                                return;
                                            }
                                            // Unlike the marker path, the real storage key is sent
                                            // as the video name, with a normal-status info text.
                                            ArrayMap<String, String> params = new ArrayMap<>();
                                            params.put("video_name", key);
                                            params.put("log_id", currentFileName);
                                            params.put("info", "正常");
                                            ApiStore.getInstance().add_game_video(params, new HttpSubscriber<String>() {
                                                @Override
                                                public void onNext(String s) {
                                                    // The local file is deleted only after the server
                                                    // has recorded the key; the result is logged because
                                                    // a failed delete changes the path taken.
                                                    boolean result = files[0].delete();
                                                    LogUtil.e("result:" + result);
                                                    if (result) {
                                                        runOnUiThread(() -> {
                                                            if (mProgressDialog != null) {
                                                                mProgressDialog.dismiss();
                                                                mProgressDialog = null;
                                                            }
                                                            // Storing the key means the next tap on the doll
                                                            // appeal skips the upload prompt and opens the
                                                            // reasons directly.
                                                            playHistory.setVideo(key);
                                                            openItemLayout();
                                                            // REFREASHLIST asks the other listening screens to
                                                            // reload so the record shows its new video.
                                                            EventBusManager.getInstance().getGlobalEventBus().post(new EventBusMode().setType(EventBusMode.REFREASHLIST));
                                                        });
                                                        UploadVideoService.resumeUpload();
                                                    } else {
                                                        runOnUiThread(() -> {
                                                            if (mProgressDialog != null) {
                                                                mProgressDialog.dismiss();
                                                                mProgressDialog = null;
                                                            }
                                                        });
                                                        UploadVideoService.resumeUpload();
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    super.onError(e);
                                                    if (mProgressDialog != null) {
                                                        mProgressDialog.dismiss();
                                                        mProgressDialog = null;
                                                    }
                                                    ToastUtil.showToast("上传失败");
                                                    UploadVideoService.resumeUpload();
                                                }
                                            });
                                        }

                                        @Override
                                        public void uploadProgress(int progress) {
                                            // Upload progress may arrive off the main thread; the
                                            // dialog's maximum of 100 means the value is treated
                                            // as a percentage.
                                            runOnUiThread(() -> {
                                                if (mProgressDialog != null) {
                                                    mProgressDialog.setProgress(progress);
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        }
                    }).setCancelable(true).show();
                } else {
                    //直接进入申诉
                    openItemLayout();
                }
                break;
            case R.id.share_view_gone:
            case R.id.share_cancel:
                //取消分享
                AnimationTZTools.getInstance().hideAlphaAnimation(share_view_gone);
                AnimationTZTools.getInstance().hideTransAnimation(share_view_item);
                break;
            case R.id.share_wechat:
                //微信分享
                doScene_share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share_wechat_moments:
                //微信朋友圈
                doScene_share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.share_qq:
                //QQ
                doScene_share(SHARE_MEDIA.QQ);
                break;
            case R.id.share_qq_zone:
                //QQ空间
                doScene_share(SHARE_MEDIA.QZONE);
                break;
        }
    }

    //分享
    private void doScene_share(SHARE_MEDIA shareMedia) {
        // Closes the share sheet through the same click path as the cancel button before the share
        // starts.
        callOnClick(new int[]{R.id.share_cancel});
        UMImage thumb = new UMImage(this, R.mipmap.app_icon_round);
        // The shared link carries the signed-in user's id and this record's log id as query
        // values.
        UMWeb web = new UMWeb("https://www.share.example/web/volcano/video/5?u=" + SharedPreferenceUtil.getInstance().getUserId() + "&ca=" + playHistory.getLog_id());
        web.setThumb(thumb);
        web.setDescription(getString(R.string.setting_sys_share_content));
        web.setTitle(getString(R.string.app_name));//标题

        new ShareAction(this).withMedia(web).setPlatform(shareMedia).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                //隐藏分享界面
                AnimationTZTools.getInstance().hideAlphaAnimation(share_view_gone);
                AnimationTZTools.getInstance().hideTransAnimation(share_view_item);
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                LogUtil.e("GameActivity  share:" + share_media);
                // Only the two feed-style targets report the share to the server; the response is
                // not used.
                if ((share_media == SHARE_MEDIA.WEIXIN_CIRCLE) || share_media == SHARE_MEDIA.QZONE) {
                    //网络请求
                    ApiStore.getInstance().shareGet(new HttpSubscriber<ShareGet>() {
                        @Override
                        public void onNext(ShareGet shareGet) {

                        }
                    });
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        }).share();
    }

    //打开选择界面
    private void openItemLayout() {
        // The adapter reads the currentReasons field whenever it binds or is clicked, so the list
        // always reflects the last chosen appeal type.
        recyclerView.setAdapter(new RecyclerView.Adapter() {

            // Rows are plain TextViews built in code, so no item layout file is needed.
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView textView = new TextView(activity);
                // The row width and height are converted through TextUtil.getPx along the width
                // and height axes respectively.
                ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(TextUtil.getPx(1122.0F, TextUtil.Orientation.Width), TextUtil.getPx(171.0F, TextUtil.Orientation.Height));
                textView.setLayoutParams(new RecyclerView.LayoutParams(marginLayoutParams));
                textView.setTextColor(Color.parseColor("#007aff"));

                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                textView.setGravity(Gravity.CENTER);
                // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(textView) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                //设置监听
                holder.itemView.setOnClickListener(v -> {
                    // The last entry is always the free-text option. Example: dollReasons has 2
                    // entries, so position 0 posts that reason and position 1 opens
                    // OtherReasonActivity.
                    if (position != currentReasons.length - 1) {
                        //点击了选项
                        onReasonClick(currentReasons[position]);
                    } else {
                        //其他情况
                        Intent intent = new Intent(activity, OtherReasonActivity.class);
                        // Concatenating with an empty string turns the log id into text even when
                        // it is null.
                        intent.putExtra("log_id", "" + playHistory.getLog_id());
                        intent.putExtra("category", feedType);
                        intent.setType("feedback");
                        startActivity(intent);
                    }
                });
                ((TextView) holder.itemView).setText(currentReasons[position]);
            }

            @Override
            public int getItemCount() {
                // The count follows currentReasons, so this method must run only after a click has
                // set it; otherwise binding would fail on null.
                return currentReasons.length;
            }
        });
        // Opens the backdrop and the sliding panel; the cancel and empty-area clicks in onClick
        // hide them again.
        AnimationTZTools.getInstance().showAlphaAnimation(this.item_empty);
        AnimationTZTools.getInstance().showTransAnimation(item_layout);
    }

    //点击了选项
    private void onReasonClick(String reason) {
        // The server gets the record, the category code set by the last appeal click, and the
        // reason text as it was shown.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("log_id", playHistory.getLog_id());
        params.put("category", feedType);
        params.put("content", reason);
        // On error the panel stays open, so the user can pick another reason or cancel.
        ApiStore.getInstance().feedBack(params, new HttpSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                AnimationTZTools.getInstance().hideAlphaAnimation(item_empty);
                AnimationTZTools.getInstance().hideTransAnimation(item_layout);

                ToastUtil.showToast("申诉成功，我们将尽快为您处理");
                //发送记录更新请求
                EventBusMode eventBusMode = new EventBusMode();
                // When delivered back here, onEventMainThread finishes this screen; other
                // listeners can use it to refresh their record lists.
                eventBusMode.setType(EventBusMode.FEEDBACKSUCCESS);
                EventBusManager.getInstance().getGlobalEventBus().post(eventBusMode);

            }

            @Override
            public void onErrorInfo(ApiStore.ApiError e) {
                // The server's message is shown as is, and the panel stays open.
                ToastUtil.showToast(e.getInfo());
            }

        });
    }

    @Override
    public void onEventMainThread(EventBusMode eb) {
        super.onEventMainThread(eb);
        // Events of other types are left to the base class call above.
        switch (eb.getType()) {
            case EventBusMode.FEEDBACKSUCCESS:
                finish();
                break;
            case EventBusMode.NETWORK_NONE:
                // A change in network state in either direction closes the reason panel.
                AnimationTZTools.getInstance().hideAlphaAnimation(item_empty);
                AnimationTZTools.getInstance().hideTransAnimation(item_layout);
                break;
            case EventBusMode.NETWORK_REAL:
                AnimationTZTools.getInstance().hideAlphaAnimation(item_empty);
                AnimationTZTools.getInstance().hideTransAnimation(item_layout);

                break;
            // Result events count only when the background uploader's current file is this record,
            // so other uploads do not close the dialog.
            case EventBusMode.UPLOAD_ERROR: if (Objects.equals(playHistory.getLog_id(), UploadVideoService.getCurrentFileName())) {
                uploadStatus = EventBusMode.UPLOAD_ERROR;
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                ToastUtil.showToast("上传失败");
            }
            break;
            case EventBusMode.UPLOAD_SUCCESS: if (Objects.equals(playHistory.getLog_id(), UploadVideoService.getCurrentFileName())) {
                uploadStatus = EventBusMode.UPLOAD_SUCCESS;
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                ToastUtil.showToast("上传成功");
                // The event's message is stored as the video name, so the record no longer asks
                // for an upload.
                playHistory.setVideo(eb.getMsg());
                // An identity check: the list reopens only if the user chose the doll appeal,
                // which set currentReasons to dollReasons.
                if (currentReasons == dollReasons) {
                    openItemLayout();
                }
                // Asks the other screens to reload the record list with the new video.
                EventBusManager.getInstance().getGlobalEventBus().post(new EventBusMode().setType(EventBusMode.REFREASHLIST));
            }
            break;
            case EventBusMode.UPLOAD_PROGRESS: {
                // Progress is not checked against this record, but it only shows while a dialog is
                // open.
                uploadStatus = EventBusMode.UPLOAD_PROGRESS;
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(eb.getArg1());
                }
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the upload prompt so it is not left attached to a destroyed activity; a
        // progress dialog that is still open is not closed here.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
}
