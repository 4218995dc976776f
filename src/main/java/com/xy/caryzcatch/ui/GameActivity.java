/*
 * Runs the live room for one claw machine: it loads the machine's details, plays two camera
 * streams, shows chat, scrolling danmaku and a panel of other machines with the same toy, and
 * plays rounds on it. init looks up the views, builds the timers, binds GameController to the
 * device and requests machine info. The machine-info result stores mMachine, sets prices and
 * music, joins the room, registers gameControllerHelper for socket events, and then loads the
 * fast-select list and a recharge offer. A round starts in getControl, which calls the start API;
 * socket game-status events then drive catchTimer, the claw drop and the result panel. retryTimer
 * resends commands until the server answers, and closing the result panel ends the round through
 * gameOver. Shared flags such as playing, machineIsBusy, infinite, currentLogId and destroyed tie
 * these paths together, and onDestroy releases and nulls the timers and players.
 */
package com.xy.caryzcatch.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.adapter.FastSelectListAdapter;
import com.xy.caryzcatch.adapter.MessageAdapter;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.base.BaseApp;
import com.xy.caryzcatch.game.GameController;
import com.xy.caryzcatch.game.GameControllerHelper;
import com.xy.caryzcatch.model.DollMachineSocket;
import com.xy.caryzcatch.model.EventBusMode;
import com.xy.caryzcatch.model.Machine;
import com.xy.caryzcatch.model.MachineInfo;
import com.xy.caryzcatch.model.MachineLog;
import com.xy.caryzcatch.model.Recharge;
import com.xy.caryzcatch.model.ShareGet;
import com.xy.caryzcatch.model.UserInfo;
import com.xy.caryzcatch.service.ScreenRecorder;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.Contact;
import com.xy.caryzcatch.util.EventBusManager;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.ImageUtil;
import com.xy.caryzcatch.util.InputTools;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.NumberDownTimer;
import com.xy.caryzcatch.util.OggMusicUtil;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;
import com.xy.caryzcatch.widget.GameTouchLayout;
import com.xy.caryzcatch.widget.IjkVideoView;
import com.xy.caryzcatch.widget.ShadowTextView;
import com.xy.caryzcatch.widget.SignalView;
import com.zhy.autolayout.config.AutoLayoutConifg;

import de.hdodenhof.circleimageview.CircleImageView;

import is.hello.go99.AnimationTZTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class GameActivity extends BaseActivity implements GameTouchLayout.OnActionListener, View.OnClickListener {


    /**
     * Read from the launching intent's "deviceId" extra. It is the key for binding the controller,
     * joining and leaving the room, filtering chat messages and the server-side gameOver and
     * quitRoom calls.
     */
    private String deviceId;
    private View control_layout;
    /**
     * Holds the left, right, forward, backward and claw pads in that order. onAction indexes this
     * array with touchAction.getValue() for values below 4, so the first four entries must stay in
     * the same order as the direction actions, and index 4 must stay the claw.
     */
    private GameTouchLayout[] controlTouchLayout;
    private ImageView count_down;
    private ShadowTextView game_start_text;
    /**
     * Index 0 is a placeholder. catchTimer looks up indexes 1 to 3 for the 3-2-1 images shown
     * before the round, and it uses index 3 again when the countdown overlay closes.
     */
    private int[] countDownImage;
    private ShadowTextView viewerNum;
    private EditText input;
    private View count_down_layout;
    private TextView game_chat_change;
    private View share_view_gone;
    /**
     * True from startScreenRecording until stopScreenRecording. It stops a second recorder from
     * starting, and it lets the stop path run only once per recording.
     */
    private boolean recording;
    private ScreenRecorder screenRecorder;
    /**
     * Tracks whether the fast-select panel is open. The slide animation flips it when the
     * animation starts, not when it ends, and dollMachineStatusChange updates the list rows only
     * while it is true.
     */
    private boolean fastSelectIsShown;

    /**
     * Built once in init and shown only when loading machine info fails with a transport error. It
     * cannot be cancelled, and its single button closes the screen.
     */
    private AlertDialog.Builder alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_activity);
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void init() {
        super.init();
        alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("您当前网络环境不稳,与娃娃机失去连接")
                .setPositiveButton("退出房间", (dialog, which) -> finish());
        // The chat list starts expanded. Incoming messages therefore refresh and scroll the list
        // right away, and the first call to changeChatListStatus collapses it.
        this.messageIsShown = true;
        // The dialog is hidden either in the machine-info onNext or in onError. An ApiError routed
        // only to onErrorInfo does not hide it in this code.
        showProgressDialog("获取娃娃机信息中");
        countDownImage = new int[]{
                0,
                R.mipmap.countdown_1,
                R.mipmap.countdown_2,
                R.mipmap.countdown_3
        };
        deviceId = getIntent().getStringExtra("deviceId");

        // Created before the adapters, item decorations and socket callbacks that read them. The
        // fast-select decoration uses the list's size to find the last item.
        messageList = new ArrayList<>();
        fastSelectList = new ArrayList<>();

        control_layout = getView(R.id.control_layout);
        status_layout = getView(R.id.status_layout);
        send_layout = getView(R.id.send_layout);
        video_buffer_layout = getView(R.id.video_buffer_layout);
        messageRecycleViewLayout = getView(R.id.messageRecycleViewLayout);
        chat_layout = getView(R.id.chat_layout);
        count_down_layout = getView(R.id.count_down_layout);
        send_layout_empty = getView(R.id.send_layout_empty);

        count_down = getView(R.id.count_down);
        game_start_text = getView(R.id.game_start_text);

        viewerNum = getView(R.id.viewer_num);

        catch_result_layout = getView(R.id.catch_result_layout);
        machine_time_limit = getView(R.id.machine_time_limit);
        catch_result_time_limit = getView(R.id.catch_result_time_limit);
        game_chat_change = getView(R.id.game_chat_change);
        diamond_num = getView(R.id.diamond_num);
        coin_num = getView(R.id.coin_num);
        game_price = getView(R.id.game_price);
        user_head = getView(R.id.user_head);
        mTvUnlimitedDiamond = getView(R.id.tv_unlimited_diamond);
        machineUnlimited = getView(R.id.machine_unlimited);
        mTvChallenge = getView(R.id.tv_challenge);
        catch_result_info = getView(R.id.catch_result_info);
        catch_result_tips = getView(R.id.catch_result_tips);

        catch_result_fast_recharge_layout = getView(R.id.catch_result_fast_recharge_layout);
        catch_result_fast_recharge_info = getView(R.id.catch_result_fast_recharge_info);
        catch_result_unLimit_layout = getView(R.id.catch_result_unLimit_layout);
        catch_result_fast_recharge_wechat = getView(R.id.catch_result_fast_recharge_wechat);

        fastSelectRecyclerView = getView(R.id.fastSelectRecyclerView);
        allFastSelect = getView(R.id.allFastSelect);
        emptyFastSelectTextView = getView(R.id.emptyFastSelectTextView);
        fast_select_layout = getView(R.id.fast_select_layout);
        signal_view = getView(R.id.signal_view);
        fast_select_text = getView(R.id.fast_select_text);

        game_bottom_layout = getView(R.id.game_bottom_layout);

        promptLayout = getView(R.id.prompt_layout);
        promptPrice = getView(R.id.prompt_price);
        gameNewPrice = getView(R.id.game_newprice);
        mIvLine = getView(R.id.iv_line);
        mIvModel = getView(R.id.iv_model);

        point_recharge_info = getView(R.id.point_recharge_info);
        point_recharge_image = getView(R.id.point_recharge_image);
        //分享标签
        share_view_gone = findViewById(R.id.share_view_gone);
        share_view_item = findViewById(R.id.share_view_item);

        share_wechat = findViewById(R.id.share_wechat);
        share_wechat_moments = findViewById(R.id.share_wechat_moments);
        share_qq = findViewById(R.id.share_qq);
        share_qq_zone = findViewById(R.id.share_qq_zone);
        //反馈标签
        item_layout = getView(R.id.item_layout);
        item_empty = getView(R.id.item_empty);

        // The danmaku view starts only after prepare() reports back. danmakuIsReady gates
        // catchStatusChange and playerChange, so events that arrive before that add no danmaku.
        danmakuView = getView(R.id.danmukuView);
        danmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void prepared() {
                danmakuIsReady = true;
                danmakuView.start();
            }

            @Override
            public void updateTimer(DanmakuTimer timer) {

            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {

            }

            @Override
            public void drawingFinished() {

            }
        });

        //弹幕初始化
        danmakuContext = DanmakuContext.create();
        // The parser returns an empty Danmakus, so the view starts blank. Only addDanmaku adds
        // items to it afterwards.
        danmakuView.prepare(parser, danmakuContext);
        danmakuContext.setDanmakuBold(true);

        input = getView(R.id.input);

        controlTouchLayout = new GameTouchLayout[]{
                (GameTouchLayout) getView(R.id.machine_left),//向左
                (GameTouchLayout) getView(R.id.machine_right),//向右
                (GameTouchLayout) getView(R.id.machine_forward),//前进
                (GameTouchLayout) getView(R.id.machine_backward),//后退
                (GameTouchLayout) getView(R.id.machine_claw)//爪子
        };
        // Other code reaches these buttons by position: 1 switches the camera, 2 goes back, 3
        // starts a round, 5 plays again, 7 recharges and 9 toggles fast select. Reordering this
        // array changes which button those indexes refer to.
        gameTouchLayouts = new GameTouchLayout[]{
                (GameTouchLayout) getView(R.id.machine_fix),//报修
                (GameTouchLayout) getView(R.id.machine_change_camera),//切换视角
                (GameTouchLayout) getView(R.id.game_back),//退出游戏
                (GameTouchLayout) getView(R.id.game_start),//开始游戏
                (GameTouchLayout) getView(R.id.game_detail),//查看详情
                (GameTouchLayout) getView(R.id.catch_result_continue),//再来一次
                (GameTouchLayout) getView(R.id.catch_result_share),//分享
                (GameTouchLayout) getView(R.id.game_recharge),//充值
                (GameTouchLayout) getView(R.id.game_chat),//聊天
                (GameTouchLayout) getView(R.id.fast_select),//快速换机
        };

        // Runs only on the first visit. It stores the flag first and then shows two guide overlays
        // in sequence: the first opens the fast-select panel without animation, and the second
        // closes the guide and the panel.
        if (!SharedPreferenceUtil.getInstance().getFrist_enter_game()) {
            SharedPreferenceUtil.getInstance().setFrist_enter_game(true);
            View usageOne = findViewById(R.id.usage_game_root_one);
            View usageTwo = findViewById(R.id.usage_game_root_two);
            usageOne.setVisibility(View.VISIBLE);
            usageOne.setOnClickListener(v -> {
                usageOne.setVisibility(View.GONE);
                usageTwo.setVisibility(View.VISIBLE);
                // fastSelectBottom is read lazily from the layout's bottom margin. The same check
                // appears in the FASTSELECT action, so whichever path runs first captures the
                // original margin before any code overwrites it.
                if (fastSelectBottom == 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fast_select_layout.getLayoutParams();
                    fastSelectBottom = layoutParams.bottomMargin;
                }
                // The panel height is the negated original margin. A margin of -200 gives a
                // 200-pixel panel that is hidden at margin -200 and fully shown at margin 0, which
                // this step sets directly.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, -fastSelectBottom);
                layoutParams.bottomMargin = 0;
                fast_select_layout.setLayoutParams(layoutParams);
                // Flipped by hand because this path skips the animator. The later simulated tap on
                // the fast-select button then sees the panel as open and animates it closed.
                fastSelectIsShown = !fastSelectIsShown;
                fast_select_text.setRealText("收起");
                game_bottom_layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.black_50));
                fast_select_layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.black_50));
            });
            usageTwo.setOnClickListener(v -> {
                usageTwo.setVisibility(View.GONE);
                game_bottom_layout.setBackgroundColor(Color.TRANSPARENT);
                fast_select_layout.setBackgroundColor(Color.TRANSPARENT);
                // Simulates a tap on the fast-select button, so the FASTSELECT action slides the
                // panel closed and restores its label.
                gameTouchLayouts[9].callOnTouch();
            });
        }
        messageRecycleView = getView(R.id.messageRecycleView);
        game_chat_change.setVisibility(View.GONE);
        fastSelectAdapter = new FastSelectListAdapter(fastSelectList, activity);
        fastSelectRecyclerView.setAdapter(fastSelectAdapter);

        // The first item gets 30 scaled pixels on its left. Every item except the last gets 30 on
        // its right, and the last gets 18. With three items, positions 0 and 1 get 30 on the right
        // and position 2 gets 18.
        RecyclerView.ItemDecoration fastItemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                if (itemPosition == 0) {
                    outRect.left = TextUtil.getPx(30, TextUtil.Orientation.Width);
                }
                if (itemPosition != fastSelectList.size() - 1) {
                    outRect.right = TextUtil.getPx(30, TextUtil.Orientation.Width);
                } else {

                    outRect.right = TextUtil.getPx(18, TextUtil.Orientation.Width);
                }
            }
        };
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        fastSelectRecyclerView.setLayoutManager(linearLayoutManager);
        fastSelectRecyclerView.addItemDecoration(fastItemDecoration);
        fastSelectAdapter = new FastSelectListAdapter(fastSelectList, activity);
        // This second adapter carries the click handler and replaces the adapter set just above
        // when it is attached below.
        fastSelectAdapter.setOnItemClickListener((machine) -> {
            // A machine in state 3 cannot be entered. The toast is shown and an UNLOCK event is
            // posted on the global bus instead of switching screens.
            if (machine.getState() == 3) {
                ToastUtil.showToast("娃娃机正在维护，无法进入");
                EventBusManager.getInstance().getGlobalEventBus().post(new EventBusMode().setType(EventBusMode.UNLOCK));
            } else if (!fastSelectAdapter.isLock()
                    && !playing
                    && !chatIsShown
            ) {
                // Opens a new room screen for the chosen device and finishes this one. The normal
                // and infinite music tracks are stopped first so they do not keep playing over the
                // new screen.
                Intent intent = new Intent(activity, GameActivity.class);
                intent.putExtra("deviceId", machine.getDevice_id());
                activity.startActivity(intent);
                OggMusicUtil.getInstance().stopNormalBgm();
                OggMusicUtil.getInstance().stopInfiniteBgm();
                finish();
            }
        });
        fastSelectRecyclerView.setAdapter(fastSelectAdapter);

        // Both button arrays report to onAction through this activity. Presses are told apart by
        // their TouchAction, not by the view.
        for (GameTouchLayout gameTouchLayout : controlTouchLayout) {
            gameTouchLayout.setOnActionListener(this);
        }
        for (GameTouchLayout gameTouchLayout : gameTouchLayouts) {
            gameTouchLayout.setOnActionListener(this);
        }

        // Loads the native player once per process. A failure is only logged and init continues,
        // so later playback calls would run without the native library.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Throwable e) {
            LogUtil.e("------loadLibraries error------");
        }
        videoView_1 = findViewById(R.id.videoView_1);
        videoView_2 = findViewById(R.id.videoView_2);
        // The camera-switch button stays disabled until one of the streams renders its first
        // frame.
        gameTouchLayouts[1].setTouchEnable(false);

        // When the first frame renders, the buffering overlay is hidden and camera switching is
        // enabled. The view is rotated 270 degrees and sized to the full screen width and the
        // screen height minus the status bar. The work is posted to the UI thread because the
        // callback comes from the player.
        videoView_1.setOnRenderFinishListener(new IjkVideoView.OnRenderFinishListener() {
            @Override
            public void OnRenderFinish(IMediaPlayer mp, int msg_code) {
                GameActivity.this.runOnUiThread(() -> {
                    video_buffer_layout.setVisibility(View.GONE);
                    gameTouchLayouts[1].setTouchEnable(true);
                    if (videoView_1 != null) {
                        videoView_1.setPlayerRotation(270);
                        videoView_1.setAspectRatio(1);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                AutoLayoutConifg.getInstance().getScreenWidth(),
                                AutoLayoutConifg.getInstance().getScreenHeight() - TextUtil.getStatusBarHeight());
                        videoView_1.setLayoutParams(layoutParams);
                    }
                });
            }

            @Override
            public void OnRenderStreamError() {
                videoView_1.stopPlayback();
                videoView_1.setPlayerRotation(270);
                videoView_1.setAspectRatio(1);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        AutoLayoutConifg.getInstance().getScreenWidth(),
                        AutoLayoutConifg.getInstance().getScreenHeight() - TextUtil.getStatusBarHeight());
                videoView_1.setLayoutParams(layoutParams);
            }
        });
        videoView_2.setOnRenderFinishListener(new IjkVideoView.OnRenderFinishListener() {
            @Override
            public void OnRenderFinish(IMediaPlayer mp, int msg_code) {
                GameActivity.this.runOnUiThread(() -> {
                    video_buffer_layout.setVisibility(View.GONE);
                    gameTouchLayouts[1].setTouchEnable(true);
                    if (videoView_2 != null) {
                        videoView_2.setPlayerRotation(270);
                        videoView_2.setAspectRatio(1);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                AutoLayoutConifg.getInstance().getScreenWidth(),
                                AutoLayoutConifg.getInstance().getScreenHeight() - TextUtil.getStatusBarHeight());
                        videoView_2.setLayoutParams(layoutParams);
                    }
                });
            }

            @Override
            public void OnRenderStreamError() {
                videoView_2.stopPlayback();
                videoView_2.setPlayerRotation(270);
                videoView_2.setAspectRatio(1);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        AutoLayoutConifg.getInstance().getScreenWidth(),
                        AutoLayoutConifg.getInstance().getScreenHeight() - TextUtil.getStatusBarHeight());
                videoView_2.setLayoutParams(layoutParams);
            }
        });

        // Both views keep the screen awake, whichever camera is visible.
        videoView_1.setKeepScreenOn(true);
        videoView_2.setKeepScreenOn(true);

        messageAdapter = new MessageAdapter(messageList, activity);
        messageRecycleView.setLayoutManager(new LinearLayoutManager(this));
        // Every message except the first gets 15 scaled pixels of space above it.
        RecyclerView.ItemDecoration messageItemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                if (itemPosition != 0) {
                    outRect.top = TextUtil.getPx(15, TextUtil.Orientation.Height);
                }
            }
        };
        messageRecycleView.addItemDecoration(messageItemDecoration);
        messageRecycleView.setAdapter(messageAdapter);

        // Caps a whole round. Its 45-tick default is replaced by the server's total_time in
        // getControl before it starts. If it runs out, the failure result is shown. A win and
        // changeFailureResult both cancel it.
        totalTimer = new NumberDownTimer(45, 1) {
            @Override
            public void onTimerChange(long timerChange) {
                LogUtil.e("diffTimer.timerChange = " + timerChange);
            }

            @Override
            public void onTimerFinish() {
                runOnUiThread(() -> {
                    changeFailureResult();
                });
            }
        };

        // playTime is still 0 when this timer is built. getControl sets the real length with
        // setMillis(playTime + 3), so each round has three extra ticks for the 3-2-1 countdown
        // before play.
        catchTimer = new NumberDownTimer(playTime, 1) {
            @Override
            public void onTimerChange(long timerChange) {
                if (timerChange > playTime) {
                    // While the value is above playTime, value % playTime picks the countdown
                    // image. With playTime 30 the ticks 33, 32 and 31 select indexes 3, 2 and 1.
                    count_down.setImageResource(countDownImage[(int) timerChange % playTime]);
                } else if (timerChange == playTime) {
                    count_down_layout.setVisibility(View.GONE);
                    count_down.setImageResource(countDownImage[3]);
                    startScreenRecording();
                    machine_time_limit.setRealText("倒计时" + playTime + "秒");
                } else {
                    // From this tick on the direction and claw pads are enabled, and the label
                    // counts down the seconds that remain.
                    for (GameTouchLayout layout : controlTouchLayout) {
                        layout.setTouchEnable(true);
                    }
                    machine_time_limit.setRealText("倒计时" + timerChange + "秒");
                }
            }

            @Override
            public void onTimerFinish() {
                runOnUiThread(() -> {
                    controlTouchLayout[4].callOnTouch();
                    switch (machineLogs.getInfinite()) {
                        case 0:
                            machine_time_limit.setRealText("倒计时30秒");
                            break;
                        case 1:
                            machine_time_limit.setRealText("倒计时20秒");
                            break;
                    }
                });
            }
        };

        // Resends the pending command on each tick, chosen by retryType: 0 asks for control of the
        // round after a start, 1 resends the last game action after the claw drop. Success paths
        // cancel it: game status 1, a result, or catchSuccess.
        retryTimer = new NumberDownTimer(8, 2) {
            @Override
            public void onTimerChange(long timerChange) {
                switch (retryType) {
                    case 0:
                        GameController.getInstance().getControl(currentLogId);
                        break;
                    case 1:
                        GameController.getInstance().retryGameAction();
                        break;
                }
            }

            @Override
            public void onTimerFinish() {
                switch (retryType) {
                    case 0:
                        signal_view.setDisConnection(true);
                        break;
                    case 1:
                        GameController.getInstance().checkResult();
                        break;
                }
            }
        };
        // Counts down the 10 seconds the result panel stays open. When it ends, it runs the same
        // close path as the panel's cancel button, which also ends the round.
        catchResultTimer = new NumberDownTimer(10, 1) {
            @Override
            public void onTimerChange(long timerChange) {
                catch_result_time_limit.setRealText("倒计时 " + timerChange + " 秒");
            }

            @Override
            public void onTimerFinish() {
                callOnClick(new int[]{R.id.catch_result_layout_cancel});
            }
        };

        // The share buttons, chat controls, player avatar and quick-recharge button are all routed
        // to onClick.
        setClick(new View[]{
                share_view_gone,
                share_wechat,
                share_wechat_moments,
                share_qq,
                share_qq_zone,
                count_down_layout,
                input,
                send_layout_empty,
                game_chat_change,
                user_head,
                catch_result_fast_recharge_wechat
        });

        // Registered by id because these views are not kept in fields. onClick and callOnClick
        // both use these ids.
        setClick(new int[]{
                R.id.catch_result_layout_cancel,
                R.id.item_empty,
                R.id.reason_1,
                R.id.reason_2,
                R.id.reason_3,
                R.id.reason_4,
                R.id.feedback_cancel,
                R.id.send,
                R.id.catch_result_fast_recharge_alipay,
                R.id.catch_result_layout_empty,
                R.id.point_recharge_cancel,
                R.id.share_cancel
        });

        // Receives socket events for this room. It is registered only after machine info loads,
        // and removed and nulled in onDestroy. Each callback checks destroyed and touches views
        // only inside runOnUiThread.
        gameControllerHelper = new GameControllerHelper() {
            @Override
            public void machineStatusChange(DollMachineSocket dollMachineSocket) {
                if (!destroyed) {
                    runOnUiThread(() -> {
                        // Status 1 frees the machine: the start label turns green and the occupant
                        // avatar is cleared. Status 2 marks it busy and shows the occupant. Other
                        // values leave the busy state unchanged.
                        switch (dollMachineSocket.getMachine_status()) {
                            case 1:
                                machineIsBusy = false;
                                game_start_text.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                game_start_text.setRealText("开始游戏");
                                game_start_text.postInvalidate();
                                user_head.setImageResource(R.color.transparent);
                                user_head.setVisibility(View.GONE);
                                // With no current player, tapping the avatar does nothing, because
                                // onClick opens a profile only for a non-empty id.
                                currentPlayerUID = null;
                                break;
                            case 2:
                                machineIsBusy = true;
                                game_start_text.setTextColor(ContextCompat.getColor(activity, R.color.select));
                                game_start_text.setRealText("使用中");
                                game_start_text.postInvalidate();
                                ImageUtil.displayImage(BaseApp.getBaseApp(), dollMachineSocket.getImg(), user_head);
                                user_head.setVisibility(View.VISIBLE);
                                currentPlayerUID = dollMachineSocket.getUser_id();
                                break;
                        }
                        // Case 2 also shows the discount line and then falls through into case 1,
                        // which shows the prompt layout, the price and the image. Case 0 hides all
                        // of them.
                        switch (dollMachineSocket.getInfinite()) {
                            case 0:
                                promptLayout.setVisibility(View.GONE);
                                mIvLine.setVisibility(View.GONE);
                                gameNewPrice.setRealText("");
                                break;
                            case 2:
                                mIvLine.setVisibility(View.VISIBLE);
                                gameNewPrice.setRealText(dollMachineSocket.getL_brilliant());
                            case 1:
                                promptLayout.setVisibility(View.VISIBLE);
                                promptPrice.setRealText(dollMachineSocket.getL_brilliant());
                                ImageUtil.displayImage(BaseApp.getBaseApp(), dollMachineSocket.getCharacteristic(), machineUnlimited);
                                break;
                        }
                    });
                }
            }

            @Override
            public void dollMachineStatusChange(DollMachineSocket.DollMachineStatus dollMachineStatus) {
                // mMachine must be loaded because the device id below is compared with it. Events
                // that arrive before machine info loads are dropped.
                if (!destroyed && dollMachineStatus != null && mMachine != null) {
                    runOnUiThread(() -> {
                        // Status updates for the fast-select list are applied only while the panel
                        // is shown. The free count changes only when a device becomes free (+1) or
                        // stops being free (-1, never below 0). With 3 free, a device moving from 1
                        // to 2 leaves 2 free; busy to maintenance leaves it as it is.
                        if (fastSelectIsShown) {
                            for (int i = 0; i < fastSelectList.size(); i++) {
                                Machine.DeviceListBean deviceBean = fastSelectList.get(i);
                                if (deviceBean.getDevice_id().equals(dollMachineStatus.getMachine())) {
                                    if (deviceBean.getState() != dollMachineStatus.getStatus()) {
                                        if (dollMachineStatus.getStatus() == 1) {
                                            emptyFastSelect++;
                                        } else if (deviceBean.getState() == 1 && emptyFastSelect > 0) {
                                            emptyFastSelect--;
                                        }
                                    }
                                    emptyFastSelectTextView.setRealText(emptyFastSelect + " 台");
                                    deviceBean.setState(dollMachineStatus.getStatus());
                                    deviceBean.setInfinite(dollMachineStatus.getInfinite());
                                    deviceBean.setL_brilliant(dollMachineStatus.getL_brilliant());
                                    deviceBean.setCharacteristic(dollMachineStatus.getCharacteristic());
                                    fastSelectList.set(i, deviceBean);
                                    fastSelectAdapter.notifyItemChanged(i, "GameActivity");
                                }
                            }
                        }
                        // Only events for the machine in this room change the start button, the
                        // price prompt and the music.
                        if (dollMachineStatus.getMachine().equals(mMachine.getDevice_id())) {
                            switch (dollMachineStatus.getStatus()) {
                                case 1:
                                    machineIsBusy = false;
                                    game_start_text.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                    game_start_text.setRealText("开始游戏");
                                    game_start_text.postInvalidate();
                                    break;
                                case 2:
                                    machineIsBusy = true;
                                    game_start_text.setTextColor(ContextCompat.getColor(activity, R.color.select));
                                    game_start_text.setRealText("使用中");
                                    game_start_text.postInvalidate();
                                    break;
                            }
                            // Stored so that onStart can choose the same music track when the
                            // screen returns to the foreground.
                            infinite = dollMachineStatus.getInfinite();
                            switch (infinite) {
                                case 0:
                                    promptLayout.setVisibility(View.GONE);
                                    mIvLine.setVisibility(View.GONE);
                                    gameNewPrice.setRealText("");
                                    break;
                                case 2:
                                    mIvLine.setVisibility(View.VISIBLE);
                                    gameNewPrice.setRealText(dollMachineStatus.getL_brilliant());
                                    promptLayout.setVisibility(View.VISIBLE);
                                case 1:
                                    promptLayout.setVisibility(View.VISIBLE);
                                    promptPrice.setRealText(dollMachineStatus.getL_brilliant());
                                    ImageUtil.displayImage(BaseApp.getBaseApp(), dollMachineStatus.getCharacteristic(), machineUnlimited);
                                    break;
                            }
                            // Exactly one track plays for each mode: normal for 0, infinite for 1,
                            // and the third track for 2. The other two are stopped first.
                            switch (infinite) {
                                case 0:
                                    OggMusicUtil.getInstance().stopInfiniteBgm();
                                    OggMusicUtil.getInstance().stopThrumdeBgm();
                                    OggMusicUtil.getInstance().startNormalBgm();
                                    break;
                                case 1:
                                    OggMusicUtil.getInstance().stopNormalBgm();
                                    OggMusicUtil.getInstance().stopThrumdeBgm();
                                    OggMusicUtil.getInstance().startInfiniteBgm();
                                    break;
                                case 2:
                                    OggMusicUtil.getInstance().stopNormalBgm();
                                    OggMusicUtil.getInstance().stopInfiniteBgm();
                                    OggMusicUtil.getInstance().startThrumbBgm();
                                    break;
                            }
                        }
                    });
                }
            }

            @Override
            public void gameStatusChange(int status, String log_id) {
                if (!destroyed) {
                    runOnUiThread(() -> {
                        switch (status) {
                            case 1:
                                // The check on catchTimer stops a repeated status-1 event from
                                // restarting the countdown in the middle of a round.
                                if (!catchTimer.isRuning()) {
                                    retryTimer.cancel();
                                    catchTimer.start();//开始计时
                                    count_down_layout.setVisibility(View.VISIBLE);
                                    control_layout.setVisibility(View.VISIBLE);
                                    status_layout.setVisibility(View.GONE);
                                }
                                break;
                            case 2:
                                // Matching log_id against currentLogId ignores results of earlier
                                // rounds. Checking the result timer stops the same result from
                                // opening the panel twice.
                                if (log_id != null && log_id.equals(currentLogId) && !catchResultTimer.isRuning()) {
                                    retryTimer.cancel();
                                    catch_result_tips.setVisibility(View.INVISIBLE);
                                    catch_result_info.setRealText("成功抓到一只娃娃!\n请到娃娃盒查收");
                                    OggMusicUtil.getInstance().catchSuccess();
                                    totalTimer.cancel();
                                    catch_result_layout.setVisibility(View.VISIBLE);
                                    catchResultTimer.start();
                                    mTvChallenge.setVisibility(View.VISIBLE);
                                    catch_result_unLimit_layout.setVisibility(View.GONE);
                                    stopScreenRecording();

                                    // The quick-recharge button for WeChat is shown only if the
                                    // share SDK reports the app as installed.
                                    boolean wechat_suport = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN);
                                    catch_result_fast_recharge_wechat.setVisibility(!wechat_suport ? View.GONE : View.VISIBLE);

                                }
                                break;
                            case 3:
                                // A loss uses the same failure panel that totalTimer shows when it
                                // expires.
                                if (log_id != null && log_id.equals(currentLogId) && !catchResultTimer.isRuning()) {
                                    retryTimer.cancel();
                                    changeFailureResult();
                                }
                                break;
                        }
                    });
                }
            }

            @Override
            public void catchStatusChange(DollMachineSocket.CatchStatus catchStatus) {
                // Catch results from other players are shown as danmaku only while this user is
                // not playing, and only after the danmaku view is ready.
                if (!destroyed && !playing && !TextUtil.isEmpty(catchStatus.getUsername()) && danmakuIsReady) {
                    runOnUiThread(() -> {
                        switch (catchStatus.getStatus()) {
                            case 1:
                                addDanmaku(catchStatus.getUsername() + " 抓到娃娃");
                                break;
                            case 2:
                                addDanmaku(catchStatus.getUsername() + " 差点抓到娃娃");
                                break;
                        }
                    });
                }
            }

            @Override
            public void playerChange(DollMachineSocket.IntoRoomBean intoRoomBean) {
                if (!destroyed && !TextUtil.isEmpty(intoRoomBean.getUsername()) && danmakuIsReady) {
                    runOnUiThread(() -> {
                        switch (intoRoomBean.getStatus()) {
                            case 1:
                                // The viewer count moves by one for each entry (1) or exit (2).
                                // Any other status leaves it as it is but still refreshes the
                                // label.
                                peopleNum++;
                                addDanmaku(intoRoomBean.getUsername() + " 进入房间");
                                break;
                            case 2:
                                peopleNum--;
                                addDanmaku(intoRoomBean.getUsername() + " 退出房间");
                                break;
                        }
                        viewerNum.setRealText(peopleNum + "");
                    });
                }
            }

            @Override
            public void message(DollMachineSocket.MessageInfoBean messageInfoBean) {
                // Only messages whose room equals this deviceId are kept. Objects.equals makes a
                // null room a simple mismatch.
                if (!destroyed && Objects.equals(messageInfoBean.getRoom(), deviceId)) {
                    LogUtil.e("messageInfoBean:" + messageInfoBean.getNickname());
                    runOnUiThread(() -> {
                        messageList.add(messageInfoBean);
                        // The message is stored even when the list is collapsed. The adapter is
                        // refreshed and scrolled to the newest item only while the list is shown.
                        if (messageIsShown) {
                            messageAdapter.notifyDataSetChanged();
                            messageRecycleView.scrollToPosition(messageAdapter.getItemCount() - 1);
                        }
                        // The chat toggle starts hidden in init and appears with the first message
                        // in this room.
                        if (game_chat_change.getVisibility() == View.GONE) {
                            game_chat_change.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void catchSuccess() {
                retryTimer.cancel();
            }

        };

        // Binds the socket controller to the device before machine info is requested, so room
        // events can start while the request runs.
        GameController.getInstance().bindDollMachine(deviceId);

        // Loads the machine's details. Success sets up the whole room, and a transport error
        // offers only the exit dialog.
        ApiStore.getInstance().getMachineInfo(deviceId, new HttpSubscriber<MachineInfo>() {
            @Override
            public void onErrorInfo(ApiStore.ApiError e) {
                LogUtil.e("errorInfo:code:" + e.getErrorCode() + "\ninfo:" + e.getInfo());
                ToastUtil.showToast(activity, e.getInfo());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogUtil.e("code:" + e);
                e.printStackTrace();
                hideProgressDialog();
                // ApiError failures are shown as toasts by onErrorInfo. The exit dialog is only
                // for other errors, and only while the activity has not been destroyed.
                if (!(e instanceof ApiStore.ApiError) && !activity.isDestroyed()) {
                    alertDialog.show();
                }
                fastSelectAdapter.unlock();
            }

            @Override
            public void onNext(MachineInfo machineInfo) {
                if (!destroyed) {
                    fastSelectAdapter.unlock();
                    mMachine = machineInfo;
                    // Seeds infinite from the loaded info. Later socket events and each round
                    // start overwrite it.
                    infinite = mMachine.getInfinite();
                    switch (infinite) {
                        case 0:
                            promptLayout.setVisibility(View.GONE);
                            mIvLine.setVisibility(View.GONE);
                            gameNewPrice.setRealText("");
                            break;
                        case 2:
                            mIvLine.setVisibility(View.VISIBLE);
                            gameNewPrice.setRealText(machineInfo.getL_brilliant());
                            promptLayout.setVisibility(View.VISIBLE);
                        case 1:
                            promptLayout.setVisibility(View.VISIBLE);
                            promptPrice.setRealText(machineInfo.getL_brilliant());
                            ImageUtil.displayImage(BaseApp.getBaseApp(), machineInfo.getCharacteristic(), machineUnlimited);
                            break;
                    }
                    switch (infinite) {
                        case 0:
                            OggMusicUtil.getInstance().stopInfiniteBgm();
                            OggMusicUtil.getInstance().stopThrumdeBgm();
                            OggMusicUtil.getInstance().startNormalBgm();
                            break;
                        case 1:
                            OggMusicUtil.getInstance().stopNormalBgm();
                            OggMusicUtil.getInstance().stopThrumdeBgm();
                            OggMusicUtil.getInstance().startInfiniteBgm();
                            break;
                        case 2:
                            OggMusicUtil.getInstance().stopNormalBgm();
                            OggMusicUtil.getInstance().stopInfiniteBgm();
                            OggMusicUtil.getInstance().startThrumbBgm();
                            break;
                    }

                    // Shows the base price. The prompt layout set above shows the price for the
                    // infinite modes.
                    game_price.setRealText(mMachine.getBrilliant());

                    MachineInfo.UserListBean userListBean = new MachineInfo.UserListBean();
                    userListBean.setUser_id(SharedPreferenceUtil.getInstance().getUserId());
                    userListBean.setImg(SharedPreferenceUtil.getInstance().getImg());
                    // Any employ_info user id other than "100" is treated as an occupant: the
                    // avatar is shown and the id is kept so that tapping the avatar opens that
                    // player's profile.
                    if (!machineInfo.getEmploy_info().getUser_id().equals("100")) {
                        ImageUtil.displayImage(activity, machineInfo.getEmploy_info().getImg(), user_head);
                        user_head.setVisibility(View.VISIBLE);
                        currentPlayerUID = machineInfo.getEmploy_info().getUser_id();
                    }

                    // The count shown is one more than the people_number from the server. Later
                    // room events then add or remove one from it.
                    peopleNum = machineInfo.getPeople_number() + 1;
                    viewerNum.setRealText(peopleNum + "");
                    try {
                        // Both streams start at once, but only the front view is visible.
                        // Switching cameras just swaps visibility, so neither stream has to
                        // reconnect. Any exception here is only printed.
                        videoView_1.setVideoPath(machineInfo.getFront_live());
                        videoView_1.seekTo(0);
                        videoView_1.start();
                        videoView_2.setVideoPath(machineInfo.getSide_live());
                        videoView_2.seekTo(0);
                        videoView_2.start();
                        videoView_1.setVisibility(View.VISIBLE);
                        videoView_2.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The start label is set to in-use here, but machineIsBusy is not. Until a
                    // socket status event arrives, GAMESTART does not block on this state.
                    if (!Objects.equals(machineInfo.getEmploy_info().getUser_id(), "100")) {
                        game_start_text.setTextColor(ContextCompat.getColor(activity, R.color.select));
                        game_start_text.setRealText("使用中");
                        game_start_text.postInvalidate();
                    }
                    // Leaves the room and then joins it again for the same device. setDirection in
                    // between sets the front camera's number, which matches the visible front
                    // stream.
                    GameController.getInstance().outRoom(deviceId);
                    GameController.getInstance().setDirection(machineInfo.getFront_num());
                    GameController.getInstance().intoRoom(mMachine.getDevice_id());
                    hideProgressDialog();
                    //设置主游戏页面代理人监听
                    GameController.getInstance().setMainGameControllerHelper(gameControllerHelper);

                    ArrayMap<String, String> params = new ArrayMap<>();
                    // The fast-select request sends the toy and the device, and expects other
                    // machines with the same toy in return.
                    params.put("toy_id", mMachine.getToy_id());
                    params.put("device_id", mMachine.getDevice_id());
                    ApiStore.getInstance().fastSelect(params, new HttpSubscriber<Machine>() {
                        @Override
                        public void onNext(Machine machine) {
                            allFastSelect.setRealText(machine.getDevice_list().size() + " 台");
                            fastSelectRecyclerView.smoothScrollToPosition(0);
                            fastSelectList.clear();
                            fastSelectList.addAll(machine.getDevice_list());
                            // The server's free count seeds emptyFastSelect. After that,
                            // dollMachineStatusChange adjusts it as machines change state.
                            emptyFastSelect = machine.getFree_num();
                            emptyFastSelectTextView.setRealText(emptyFastSelect + " 台");
                            fastSelectAdapter.notifyDataSetChanged();
                            // The adapter stays locked for one more second after the list
                            // refreshes, which keeps taps from landing on rows that are still
                            // reloading.
                            video_buffer_layout.postDelayed(() -> fastSelectAdapter.unlock(), 1000);
                        }
                    });

                    getPointRecharge();

                }
            }
        });
    }


    /**
     * Shows the failure result for the current round. It reads machineLogs, which is set when a
     * round starts in getControl. The round does not end here: it ends when the result panel is
     * closed.
     */
    public void changeFailureResult() {
        totalTimer.cancel();
        catch_result_info.setRealText("差一点点就抓到了\n再抓一次!");
        catch_result_tips.setVisibility(View.VISIBLE);
        catch_result_tips.setRealText(machineLogs.getPrompt());
        // When surplus is 0, the infinite-mode offer with its price and image replaces the
        // challenge text. Any other value shows the challenge text.
        if (machineLogs.getSurplus() == 0) {
            mTvChallenge.setVisibility(View.GONE);
            catch_result_unLimit_layout.setVisibility(View.VISIBLE);
            mTvUnlimitedDiamond.setRealText(machineLogs.getL_brilliant());
            ImageUtil.displayImage(activity, machineLogs.getCharacteristic(), mIvModel);
        } else {
            mTvChallenge.setVisibility(View.VISIBLE);
            catch_result_unLimit_layout.setVisibility(View.GONE);
        }
        OggMusicUtil.getInstance().catchFailed();
        catch_result_layout.setVisibility(View.VISIBLE);
        catchResultTimer.start();
        stopScreenRecording();
        boolean wechat_suport = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN);
        catch_result_fast_recharge_wechat.setVisibility(!wechat_suport ? View.GONE : View.VISIBLE);
    }

    /**
     * Fetches one recharge offer and fills its image and title. The item is kept in pointGoods.
     */
    private void getPointRecharge() {
        ApiStore.getInstance().pointRecharge(new HttpSubscriber<Recharge.GoodsListBean.ItemBean>() {
            @Override
            public void onNext(Recharge.GoodsListBean.ItemBean goodsListBean) {
                pointGoods = goodsListBean;
                ImageUtil.displayImage(GameActivity.this.activity, pointGoods.getImg(), point_recharge_image);
                point_recharge_info.setRealText(pointGoods.getTitle());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (!destroyed) {
            switch (v.getId()) {
                case R.id.catch_result_layout_cancel:
                    // Closing the result panel resets it for the next round: tips visible,
                    // fast-select button shown, quick recharge hidden and the label back to 10
                    // seconds.
                    catch_result_tips.setVisibility(View.VISIBLE);
                    gameTouchLayouts[9].setVisibility(View.VISIBLE);
                    catch_result_fast_recharge_layout.setVisibility(View.GONE);
                    catch_result_layout.setVisibility(View.GONE);
                    catch_result_time_limit.setRealText("倒计时 10 秒");
                    // The unit is pixels, so the label ends up one pixel larger
                    // than the recharge info text.
                    catch_result_time_limit.setTextSize(TypedValue.COMPLEX_UNIT_PX, catch_result_fast_recharge_info.getTextSize() + 1);
                    // Resets the result countdown to 10 ticks before gameOver clears the round, so
                    // the next result panel counts from the start.
                    catchResultTimer.setMillis(10);
                    gameOver();
                    break;
                case R.id.game_chat_change:
                    changeChatListStatus();
                    break;
                case R.id.item_empty:
                case R.id.feedback_cancel:
                    AnimationTZTools.getInstance().hideAlphaAnimation(item_empty);
                    AnimationTZTools.getInstance().hideTransAnimation(item_layout);
                    break;
                case R.id.reason_1:
                    onReasonClick(repairReasons[0]);
                    break;
                case R.id.reason_2:
                    onReasonClick(repairReasons[1]);
                    break;
                case R.id.reason_3:
                    onReasonClick(repairReasons[2]);
                    break;
                case R.id.reason_4:
                    onReasonClick(repairReasons[3]);
                    break;
                case R.id.send:
                    InputTools.HideKeyboard(input);
                    // An empty input gives a toast, and the keyboard has already been hidden. The
                    // break leaves the chat bar open so the user can type again.
                    if (TextUtil.isEmpty(input)) {
                        ToastUtil.showToast(activity, "输入内容不能为空");
                        break;
                    }
                    // Sends the text to the room of the loaded machine, then clears the input and
                    // returns the bottom area to the status bar.
                    GameController.getInstance().sendIMInfo(TextUtil.getText(input), mMachine.getDevice_id());
                    input.setText("");
                    InputTools.HideKeyboard(input);
                    send_layout.setVisibility(View.GONE);
                    status_layout.setVisibility(View.VISIBLE);
                    chatIsShown = false;
                    send_layout_empty.setVisibility(View.GONE);
                    break;
                case R.id.send_layout_empty:
                    // A tap outside the input closes chat only if it is open. The typed text is
                    // discarded, not sent.
                    if (chatIsShown) {
                        input.setText("");
                        InputTools.HideKeyboard(input);
                        send_layout.setVisibility(View.GONE);
                        status_layout.setVisibility(View.VISIBLE);
                        chatIsShown = false;
                        send_layout_empty.setVisibility(View.GONE);
                    }
                    break;
                // The background and the cancel button both close the share sheet with the same
                // hide animations.
                case R.id.share_view_gone:
                case R.id.share_cancel:
                    AnimationTZTools.getInstance().hideAlphaAnimation(share_view_gone);
                    AnimationTZTools.getInstance().hideTransAnimation(share_view_item);
                    break;
                case R.id.share_wechat:
                    doScene_share(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.share_wechat_moments:
                    doScene_share(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.share_qq:
                    doScene_share(SHARE_MEDIA.QQ);
                    break;
                case R.id.share_qq_zone:
                    doScene_share(SHARE_MEDIA.QZONE);
                    break;
                case R.id.user_head:
                    // Opens the occupant's profile only when currentPlayerUID is set. It is
                    // cleared when the machine becomes free and when a round ends.
                    if (!TextUtil.isEmpty(currentPlayerUID)) {
                        activity.startActivity(new Intent(activity, OtherUserInfoActivity.class)
                                .putExtra("userId", currentPlayerUID)
                                .putExtra("isCurrentPerson", false));
                    }
                    break;
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.e("keycode:" + keyCode);
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                handled = super.onKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_BACK:
                if (playing) {
                    handled = true;
                } else {
                    OggMusicUtil.getInstance().stopNormalBgm();
                    OggMusicUtil.getInstance().stopInfiniteBgm();
                    OggMusicUtil.getInstance().stopThrumdeBgm();
                    handled = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                // When not playing, the result comes from the default handler.
                handled = playing || super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Ends the round on the UI thread, so it can be called from share callbacks and from
     * onDestroy. It clears playing, the occupant and currentLogId, shows the back button and tells
     * the server the round is over.
     */
    private void gameOver() {
        runOnUiThread(() -> {
            machineIsBusy = false;
            playing = false;
            currentPlayerUID = null;
            currentLogId = null;
            gameTouchLayouts[2].setVisibility(View.VISIBLE);
            control_layout.setVisibility(View.GONE);
            status_layout.setVisibility(View.VISIBLE);
            ApiStore.getInstance().gameOver(deviceId);
        });
    }

    /**
     * Shares a web page for the round. The link carries the user id and shareLogId as query
     * parameters. Every outcome, whether success, error or cancel, hides the result panel and ends
     * the round through gameOver.
     */
    private void doScene_share(SHARE_MEDIA share_media) {
        if (!destroyed) {
            // The share sheet is closed before the share request is built, using the same click
            // path as its cancel button.
            callOnClick(new int[]{R.id.share_cancel});
            UMImage thumb = new UMImage(this, R.mipmap.app_icon_round);
            UMWeb web = new UMWeb("https://share.example/web/volcano/video/5?u=" + SharedPreferenceUtil.getInstance().getUserId() + "&ca=" + shareLogId);
            web.setThumb(thumb);
            web.setDescription(getString(R.string.setting_sys_share_content));
            web.setTitle(getString(R.string.app_name));
            new ShareAction(this).withMedia(web).setPlatform(share_media).setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    AnimationTZTools.getInstance().hideAlphaAnimation(share_view_gone);
                    AnimationTZTools.getInstance().hideTransAnimation(share_view_item);
                    // Stopping the result countdown when sharing starts keeps it from closing the
                    // panel while the user is in the share app.
                    catchResultTimer.cancel();
                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    catch_result_layout.setVisibility(View.GONE);
                    gameOver();
                    LogUtil.e("GameActivity  share:" + share_media);
                    // Only shares to moments and to QZone call shareGet, and its response is not
                    // used on this screen.
                    if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE || share_media == SHARE_MEDIA.QZONE) {
                        ApiStore.getInstance().shareGet(new HttpSubscriber<ShareGet>() {
                            @Override
                            public void onNext(ShareGet shareGet) {

                            }
                        });
                    }
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    catch_result_layout.setVisibility(View.GONE);
                    gameOver();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                    catch_result_layout.setVisibility(View.GONE);
                    gameOver();
                }
            }).share();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        OggMusicUtil.getInstance().pauseNormalBgm();
        OggMusicUtil.getInstance().pauseInfiniteBgm();
        OggMusicUtil.getInstance().pauseThrumbBgm();
    }

    @Override
    protected void onStart() {
        super.onStart();
        switch (infinite) {
            case 0:
                OggMusicUtil.getInstance().stopInfiniteBgm();
                OggMusicUtil.getInstance().stopThrumdeBgm();
                OggMusicUtil.getInstance().startNormalBgm();
                break;
            case 1:
                OggMusicUtil.getInstance().stopNormalBgm();
                OggMusicUtil.getInstance().stopThrumdeBgm();
                OggMusicUtil.getInstance().startInfiniteBgm();
                break;
            case 2:
                OggMusicUtil.getInstance().stopNormalBgm();
                OggMusicUtil.getInstance().stopInfiniteBgm();
                OggMusicUtil.getInstance().startThrumbBgm();
                break;
        }
        getUserInfo();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    @Override
    public void onStateNotSaved() {
    }

    /**
     * The balance labels are filled from SharedPreferenceUtil, not from the UserInfo response.
     * They show the stored values whenever the request succeeds.
     */
    private void getUserInfo() {
        ApiStore.getInstance().getUserInfo(new HttpSubscriber<UserInfo>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.showToast("获取用户信息失败");
            }

            @Override
            public void onErrorInfo(ApiStore.ApiError e) {
                ToastUtil.showToast(e.getInfo());
            }

            @Override
            public void onNext(UserInfo userInfo) {
                diamond_num.setRealText(SharedPreferenceUtil.getInstance().getBrilliant());
                coin_num.setRealText(SharedPreferenceUtil.getInstance().getGold());
            }
        });
    }

    /**
     * Starts a round. playAgain is null for a first round and "1" when the player plays again from
     * the result panel. The start button is disabled until the request succeeds or fails outright.
     */
    private void getControl(String playAgain) {
        if (!destroyed) {
            // Disabling the start button while the request is in flight stops a double tap from
            // sending two start requests.
            gameTouchLayouts[3].setTouchEnable(false);
            ApiStore.getInstance().gameStart(mMachine.getDevice_id(), playAgain, new HttpSubscriber<MachineLog>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (!destroyed) {
                        gameTouchLayouts[3].setTouchEnable(true);
                        gameTouchLayouts[5].setTouchEnable(true);
                    }
                }

                @Override
                public void onErrorInfo(ApiStore.ApiError e) {
                    if (!destroyed) {
                        // Server error codes: 2 means another player is using the machine, so it
                        // is marked busy and the round is ended. 3 opens recharge on a first start
                        // only, and always shows the toast. 4 shows the toast and ends the round.
                        // 5 and 6 only show the toast. Other codes are ignored.
                        switch (e.getErrorCode()) {
                            case 2:
                                machineIsBusy = true;
                                ToastUtil.showToast(activity, e.getInfo());
                                game_start_text.setTextColor(ContextCompat.getColor(activity, R.color.select));
                                game_start_text.setRealText("使用中");
                                game_start_text.postInvalidate();
                                gameOver();
                                break;
                            case 3:
                                // The recharge screen opens through a simulated tap on the
                                // recharge button, but only when this is not a play-again request.
                                if (TextUtil.isEmpty(playAgain)) {
                                    gameTouchLayouts[7].callOnTouch();
                                }
                                ToastUtil.showToast(activity, e.getInfo());
                                break;
                            case 4:
                                ToastUtil.showToast(activity, e.getInfo());
                                gameOver();
                                break;
                            case 5:
                            case 6:
                                ToastUtil.showToast(activity, e.getInfo());
                                break;
                        }
                    }
                }

                @Override
                public void onNext(MachineLog machineLog) {
                    // The result panel is reset here too, so a play-again started from the open
                    // panel hides it and restores its defaults.
                    catch_result_time_limit.setRealText("倒计时 10 秒");
                    catch_result_time_limit.setTextSize(TypedValue.COMPLEX_UNIT_PX, catch_result_fast_recharge_info.getTextSize() + 1);
                    catch_result_tips.setVisibility(View.VISIBLE);
                    gameTouchLayouts[9].setVisibility(View.VISIBLE);
                    catch_result_fast_recharge_layout.setVisibility(View.GONE);
                    catch_result_layout.setVisibility(View.GONE);
                    // Stored for later use by the failure panel and catchTimer. Both read its
                    // prompt, surplus, price and infinite mode.
                    machineLogs = machineLog;
                    // Reports one purchase at the machine's base price. Double.parseDouble throws
                    // if the price string is not numeric.
                    UMGameAgent.buy(mMachine.getToy_name(), 1, Double.parseDouble(mMachine.getBrilliant()));
                    if (!destroyed) {
                        // onDestroy nulls the timers: they are set only while the screen lives.
                        catchResultTimer.setMillis(10);
                        currentLogId = machineLog.getLog_id();
                        playTime = machineLog.getPlaytime();
                        machine_time_limit.setRealText("倒计时" + playTime + "秒");
                        // Three extra ticks run the 3-2-1 countdown. With playtime 30, the timer
                        // runs 33 ticks and control is handed over at tick 30.
                        catchTimer.setMillis(playTime + 3);
                        totalTimer.setMillis(machineLog.getTotal_time());
                        totalTimer.start();
                        control_layout.setVisibility(View.VISIBLE);
                        status_layout.setVisibility(View.GONE);
                        // From here on the back button is hidden, key presses are consumed and the
                        // direction pads stay disabled until catchTimer drops below playTime.
                        playing = true;
                        for (GameTouchLayout layout : controlTouchLayout) {
                            layout.setTouchEnable(false);
                        }
                        gameTouchLayouts[2].setVisibility(View.INVISIBLE);
                        // Asks for control of the round and starts retryTimer in mode 0, which
                        // resends the request until the socket reports status 1.
                        GameController.getInstance().getControl(currentLogId);
                        retryType = 0;
                        retryTimer.start();
                        gameTouchLayouts[3].setTouchEnable(true);
                        gameTouchLayouts[5].setTouchEnable(true);

                        // The local balances are updated without asking the server. For mode 0, a
                        // 20-diamond price turns 100 diamonds and 5 gold into 80 and 25. Mode 2
                        // falls through into mode 1 and uses L_brilliant as the price. A
                        // non-numeric stored value makes Integer.parseInt throw.
                        infinite = machineLog.getInfinite();
                        switch (infinite) {
                            case 0:
                                promptLayout.setVisibility(View.GONE);
                                mIvLine.setVisibility(View.GONE);
                                gameNewPrice.setRealText("");
                                SharedPreferenceUtil.getInstance().setBrilliant(String.valueOf(Integer.parseInt(SharedPreferenceUtil.getInstance().getBrilliant()) - Integer.parseInt(machineLog.getBrilliant())));
                                SharedPreferenceUtil.getInstance().setGold(String.valueOf(Integer.parseInt(SharedPreferenceUtil.getInstance().getGold()) + Integer.parseInt(machineLog.getBrilliant())));
                                break;
                            case 2:
                                mIvLine.setVisibility(View.VISIBLE);
                                gameNewPrice.setRealText(machineLog.getL_brilliant());
                                promptLayout.setVisibility(View.VISIBLE);
                            case 1:
                                promptLayout.setVisibility(View.VISIBLE);
                                promptPrice.setRealText(machineLog.getL_brilliant());
                                ImageUtil.displayImage(BaseApp.getBaseApp(), machineLog.getCharacteristic(), machineUnlimited);
                                SharedPreferenceUtil.getInstance().setBrilliant(String.valueOf(Integer.parseInt(SharedPreferenceUtil.getInstance().getBrilliant()) - Integer.parseInt(machineLog.getL_brilliant())));
                                SharedPreferenceUtil.getInstance().setGold(String.valueOf(Integer.parseInt(SharedPreferenceUtil.getInstance().getGold()) + Integer.parseInt(machineLog.getL_brilliant())));
                                break;
                        }
                        switch (infinite) {
                            case 0:
                                OggMusicUtil.getInstance().stopInfiniteBgm();
                                OggMusicUtil.getInstance().stopThrumdeBgm();
                                OggMusicUtil.getInstance().startNormalBgm();
                                break;
                            case 1:
                                OggMusicUtil.getInstance().stopNormalBgm();
                                OggMusicUtil.getInstance().stopThrumdeBgm();
                                OggMusicUtil.getInstance().startInfiniteBgm();
                                break;
                            case 2:
                                OggMusicUtil.getInstance().stopNormalBgm();
                                OggMusicUtil.getInstance().stopInfiniteBgm();
                                OggMusicUtil.getInstance().startThrumbBgm();
                                break;
                        }
                        diamond_num.setRealText(SharedPreferenceUtil.getInstance().getBrilliant());
                        coin_num.setRealText(SharedPreferenceUtil.getInstance().getGold());
                        LogUtil.e("还剩：" + machineLog.getSurplus() + "次进入无限");
                    }
                }
            });
        }
    }

    @Override
    public void onAction(GameTouchLayout.TouchAction touchAction, boolean touched) {
        if (!destroyed) {
            if (touchAction.getValue() < 4) {
                // When touched is false, every pad is disabled except the one that reported, so
                // only one direction can be held at a time.
                if (!touched) {
                    for (GameTouchLayout layout : controlTouchLayout) {
                        layout.setTouchEnable(false);
                    }
                    controlTouchLayout[touchAction.getValue()].setTouchEnable(true);
                } else {
                    // When touched is true, the reporting pad is disabled and all pads are enabled
                    // again 300 ms later, which spaces out repeated presses.
                    controlTouchLayout[touchAction.getValue()].setTouchEnable(false);
                    signal_view.postDelayed(() -> {
                        for (GameTouchLayout layout : controlTouchLayout) {
                            layout.setTouchEnable(true);
                        }
                    }, 300L);
                }
            }
            if (touched) {
                switch (touchAction) {
                    case FIX:
                        openItemLayout();
                        break;
                    case GAMESTART:
                        // The checks run in order: machine info must be loaded, the machine must
                        // not be busy, and a socket id must exist. Only then are the sound played
                        // and the round started. An open fast-select panel is closed first.
                        if (mMachine == null) {
                            ToastUtil.showToast("获取娃娃机信息中...");
                        } else if (machineIsBusy) {
                            ToastUtil.showToast(activity, "其他玩家正在使用");
                        } else if (TextUtil.isEmpty(Contact.getSocketId())) {
                            // Without a socket id, the round is not started, so no diamonds are
                            // spent.
                            ToastUtil.showToast(activity, "本次游戏未上机，没有扣钻");
                        } else {
                            if (fastSelectIsShown) {
                                gameTouchLayouts[9].callOnTouch();
                            }
                            OggMusicUtil.getInstance().gameStart();
                            getControl(null);
                        }
                        break;
                    case FASTSELECT:
                        if (fastSelectBottom == 0) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fast_select_layout.getLayoutParams();
                            fastSelectBottom = layoutParams.bottomMargin;
                        }
                        ValueAnimator valueAnimator;
                        // An open panel animates from margin 0 to fastSelectBottom, which hides
                        // it. A closed panel animates the other way. The height stays at the
                        // negated original margin throughout.
                        if (fastSelectIsShown) {
                            valueAnimator = ValueAnimator.ofInt(0, fastSelectBottom);
                        } else {
                            valueAnimator = ValueAnimator.ofInt(fastSelectBottom, 0);
                        }
                        valueAnimator.addUpdateListener((ValueAnimator animation) -> {
                            int value = (int) animation.getAnimatedValue();
                            // Layout params are set through post, so each animated value is
                            // applied on the UI thread in order.
                            fast_select_layout.post(() -> {
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, -fastSelectBottom);
                                layoutParams.bottomMargin = value;
                                fast_select_layout.setLayoutParams(layoutParams);
                            });
                        });
                        valueAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // The flag and the disabled button change when the animation
                                // starts, so any tap during the 100 ms animation is ignored. The
                                // label is updated at the end.
                                fastSelectIsShown = !fastSelectIsShown;
                                gameTouchLayouts[9].setTouchEnable(false);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (fastSelectIsShown) {
                                    fast_select_text.setRealText("收起");
                                } else {
                                    fast_select_text.setRealText("同款");
                                }
                                gameTouchLayouts[9].setTouchEnable(true);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                gameTouchLayouts[9].setTouchEnable(true);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        valueAnimator.setDuration(100);
                        valueAnimator.start();
                        break;
                    case CATCH:
                        // Releases the claw pad and locks every pad, then sends the claw command.
                        // retryTimer in mode 1 resends the action until a result or catchSuccess
                        // cancels it. catchTimer is cancelled so its timeout cannot drop the claw
                        // a second time.
                        controlTouchLayout[4].callActionUp();
                        for (GameTouchLayout layout : controlTouchLayout) {
                            layout.setTouchEnable(false);
                        }
                        GameController.getInstance().claw();

                        retryType = 1;
                        retryTimer.start();
                        catchTimer.cancel();
                        machine_time_limit.setRealText("已下爪，等待结果");
                        break;
                    case CHANGECAMERA:
                        if (mMachine == null) {
                            ToastUtil.showToast("获取娃娃机信息中...");
                        } else {
                            // The button is locked for 300 ms after each tap so quick taps cannot
                            // toggle twice.
                            gameTouchLayouts[1].setTouchEnable(false);
                            gameTouchLayouts[1].postDelayed(() -> gameTouchLayouts[1].setTouchEnable(true), 300L);
                            try {
                                // currentIndex starts at 1, so the first tap shows the side stream
                                // and sends side_num. The next tap returns to the front stream and
                                // front_num. The controller's direction is switched together with
                                // the view.
                                switch (currentIndex) {
                                    case 0:
                                        videoView_1.setVisibility(View.VISIBLE);
                                        videoView_2.setVisibility(View.GONE);
                                        LogUtil.e("正面-----");
                                        currentIndex = 1;
                                        GameController.getInstance().setDirection(mMachine.getFront_num());
                                        break;
                                    case 1:
                                        videoView_1.setVisibility(View.GONE);
                                        videoView_2.setVisibility(View.VISIBLE);
                                        LogUtil.e("右面-----");
                                        currentIndex = 0;
                                        GameController.getInstance().setDirection(mMachine.getSide_num());
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case BACK:
                        // When chat is open, Back only closes the chat bar and discards the text.
                        // Otherwise it stops the music, locks every button so nothing fires while
                        // the screen closes, and finishes.
                        if (chatIsShown) {
                            input.setText("");
                            InputTools.HideKeyboard(input);
                            send_layout.setVisibility(View.GONE);
                            status_layout.setVisibility(View.VISIBLE);
                            chatIsShown = false;
                            break;
                        }
                        OggMusicUtil.getInstance().stopNormalBgm();
                        OggMusicUtil.getInstance().stopInfiniteBgm();
                        OggMusicUtil.getInstance().stopThrumdeBgm();
                        for (GameTouchLayout layout : controlTouchLayout) {
                            layout.setTouchEnable(false);
                        }
                        for (GameTouchLayout layout : gameTouchLayouts) {
                            layout.setTouchEnable(false);
                        }
                        finish();
                        break;
                    case DETAIL:
                        if (mMachine == null) {
                            ToastUtil.showToast("获取娃娃机信息中...");
                        } else {
                            Intent intent = new Intent(this, DollDetailActivity.class);
                            // The cast requires getDetail_img to return an ArrayList. Another List
                            // type would throw ClassCastException.
                            intent.putStringArrayListExtra("urlList", (ArrayList<String>) mMachine.getDetail_img());
                            startActivity(intent);
                        }
                        break;
                    case CHAT:
                        if (mMachine == null) {
                            ToastUtil.showToast("获取娃娃机信息中...");
                        } else {
                            // Opening chat first closes an open fast-select panel. It then swaps
                            // the status bar for the input bar, shows the tap-outside layer and
                            // focuses the input with the keyboard up.
                            if (fastSelectIsShown) {
                                gameTouchLayouts[9].callOnTouch();
                            }
                            send_layout.setVisibility(View.VISIBLE);
                            status_layout.setVisibility(View.GONE);
                            send_layout_empty.setVisibility(View.VISIBLE);
                            chatIsShown = true;
                            input.setFocusableInTouchMode(true);
                            input.setFocusable(true);
                            input.requestFocus();
                            InputTools.ShowKeyboard(input);
                        }
                        break;
                    case CATCHRESULTSHARE:
                        // Closing the result panel clears currentLogId: the share link keeps it.
                        shareLogId = currentLogId;
                        catch_result_time_limit.setRealText("倒计时 10 秒");
                        catch_result_time_limit.setTextSize(TypedValue.COMPLEX_UNIT_PX, catch_result_fast_recharge_info.getTextSize() + 1);
                        AnimationTZTools.getInstance().showAlphaAnimation(share_view_gone);
                        AnimationTZTools.getInstance().showTransAnimation(share_view_item);
                        callOnClick(new int[]{R.id.catch_result_layout_cancel});
                        break;
                    case CATCHRESULTCONTINUE:
                        // Play-again needs a socket id, just like a first start. It locks the
                        // button and starts the round with playAgain set to "1", which changes how
                        // error code 3 is handled.
                        if (TextUtil.isEmpty(Contact.getSocketId())) {
                            ToastUtil.showToast(activity, "本次游戏未上机，没有扣钻");
                        } else {
                            OggMusicUtil.getInstance().gameStart();
                            gameTouchLayouts[5].setTouchEnable(false);
                            getControl("1");
                        }
                        break;
                    case RECHARGE:
                        Intent intent = new Intent(activity, RechargeActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        }
    }


    /**
     * Shows the repair panel with the same fade and slide pair that onClick and onActivityResult
     * use to hide it.
     */
    private void openItemLayout() {
        AnimationTZTools.getInstance().showAlphaAnimation(item_empty);
        AnimationTZTools.getInstance().showTransAnimation(item_layout);
    }

    private void onReasonClick(String reason) {
        // Does nothing until machine info is loaded, because both branches need the device id.
        if (!destroyed && mMachine != null) {
            // The last entry of repairReasons opens a free-text screen whose result comes back as
            // request 100. The other reasons are sent directly as the repair content.
            if (reason.equals("其他情况")) {
                Intent intent = new Intent(activity, OtherReasonActivity.class);
                intent.putExtra("device_id", mMachine.getDevice_id());
                intent.setType("fix");
                startActivityForResult(intent, 100);
            } else {
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("device_id", mMachine.getDevice_id());
                params.put("content", reason);
                // The panel closes on a server error and on any reply. The toast depends on the
                // boolean the server returns.
                ApiStore.getInstance().repairs(params, new HttpSubscriber<Boolean>() {
                    @Override
                    public void onErrorInfo(ApiStore.ApiError e) {
                        AnimationTZTools.getInstance().hideAlphaAnimation(item_empty);
                        AnimationTZTools.getInstance().hideTransAnimation(item_layout);
                        ToastUtil.showToast(activity, e.getInfo());
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        AnimationTZTools.getInstance().hideAlphaAnimation(item_empty);
                        AnimationTZTools.getInstance().hideTransAnimation(item_layout);
                        if (aBoolean) {
                            ToastUtil.showToast(activity, "申诉成功，我们将尽快为您处理");
                        } else {
                            ToastUtil.showToast(activity, "提交失败");
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!destroyed) {
            destroyed = true;

            stopScreenRecording();

            // Removed before the timers are nulled, so the socket events that use those timers
            // have no registered helper afterwards.
            GameController.getInstance().removeMainGameControllerHelper(gameControllerHelper);
            gameControllerHelper = null;
            danmakuIsReady = false;
            if (danmakuView != null) {
                danmakuView.stop();
                danmakuView.release();
                danmakuView = null;
            }

            // Each timer is released and then nulled. That is why getControl checks destroyed
            // before it calls setMillis and start.
            if (catchTimer != null) {
                catchTimer.release();
                catchTimer = null;
            }
            if (retryTimer != null) {
                retryTimer.release();
                retryTimer = null;
            }
            if (catchResultTimer != null) {
                catchResultTimer.release();
                catchResultTimer = null;
            }
            if (totalTimer != null) {
                totalTimer.release();
                totalTimer = null;
            }

            if (videoView_1 != null) {
                videoView_1.stopPlayback();
                videoView_1.release(true);
                videoView_1 = null;
            }
            if (videoView_2 != null) {
                videoView_2.stopPlayback();
                videoView_2.release(true);
                videoView_2 = null;
            }
            if (signal_view != null) {
                signal_view.destroy();
            }
            // gameOver posts its work to the UI thread, so the server's gameOver call runs after
            // this method returns.
            gameOver();
            ApiStore.getInstance().quitRoom(deviceId);
            GameController.getInstance().outRoom(deviceId);
            EventBusManager.getInstance().getGlobalEventBus().post(new EventBusMode().setType(EventBusMode.UNLOCK));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK gets the result first, so share callbacks still arrive when a share app
        // returns to this screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 100 comes from the other-reason repair screen. A RESULT_OK closes the
                // repair panel and shows the same success toast as a direct repair report.
                case 100:
                    AnimationTZTools.getInstance().hideAlphaAnimation(item_empty);
                    AnimationTZTools.getInstance().hideTransAnimation(item_layout);
                    ToastUtil.showToast(activity, "申诉成功，我们将尽快为您处理");
                    break;
            }
        }
    }

    /**
     * Recording needs a media projection from BaseApp, no recording already running, and the
     * storage permission. The recorder is created with currentLogId at the moment catchTimer
     * reaches playTime.
     */
    private void startScreenRecording() {
        LogUtil.e("startScreenRecording");
        if (BaseApp.getMediaProjection() != null
                && !recording
                && RxPermissions.getInstance(activity).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            LogUtil.e("startScreenRecording success");
            recording = true;
            screenRecorder = new ScreenRecorder(currentLogId);
            screenRecorder.start();
        }
    }

    private void stopScreenRecording() {
        // recording is cleared at once so a repeated stop does nothing. The recorder is quit one
        // second later on a Timer thread, so the recording runs on past the result.
        if (BaseApp.getMediaProjection() != null
                && screenRecorder != null
                && recording
        ) {
            recording = false;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    screenRecorder.quit();
                    screenRecorder = null;
                }
            }, 1000);
        }
    }

    public void changeChatListStatus() {
        // Slides the whole chat block down by the list's height plus 30 scaled pixels to hide it,
        // or back to 0 to show it. The toggle is not clickable while the animation is running.
        ObjectAnimator viewAnimator;
        if (messageIsShown) {
            viewAnimator = ObjectAnimator.ofFloat(chat_layout, "translationY", 0, messageRecycleViewLayout.getHeight() + TextUtil.getPx(30, TextUtil.Orientation.Height));
            game_chat_change.setText("显示聊天");
        } else {
            viewAnimator = ObjectAnimator.ofFloat(chat_layout, "translationY", messageRecycleViewLayout.getHeight() + TextUtil.getPx(30, TextUtil.Orientation.Height), 0);
            game_chat_change.setText("隐藏聊天");
        }
        viewAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                game_chat_change.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                game_chat_change.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The flag is flipped before the animation starts, so new messages stop or resume
        // refreshing the list right away.
        messageIsShown = !messageIsShown;
        viewAnimator.setDuration(250);
        viewAnimator.start();
    }

    /**
     * True while the chat list is expanded. It is set to true in init and flipped in
     * changeChatListStatus.
     */
    private boolean messageIsShown;
    private ShadowTextView coin_num;
    private ShadowTextView diamond_num;
    private ShadowTextView point_recharge_info;
    private ImageView point_recharge_image;
    private ImageView machineUnlimited;
    private CircleImageView user_head;
    private View mIvLine;
    private boolean chatIsShown;
    /**
     * Starts at "-1". gameOver sets it to null, and a successful start sets it to the server's log
     * id. Socket results count only when log_id equals it.
     */
    private String currentLogId = "-1";
    /** The round whose result is being shared. */
    private String shareLogId;
    private View share_qq_zone;
    private View share_qq;
    private View share_wechat_moments;
    private View share_wechat;
    private LinearLayout share_view_item;
    private View catch_result_fast_recharge_layout;
    private ShadowTextView catch_result_fast_recharge_info;

    private View item_layout;
    private View item_empty;
    /**
     * Adds one right-to-left danmaku at the view's current time, with a random color and a white
     * shadow. It returns quietly if the factory gives no item or the view has been released.
     */
    private void addDanmaku(String content) {
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || danmakuView == null) {
            return;
        }
        danmaku.text = content;
        danmaku.priority = 1;  // 一定会显示, 一般用于本机发送的弹幕
        danmaku.padding = 5;
        // Using the view's current time makes the item show up now, not at a time on an earlier
        // timeline.
        danmaku.setTime(danmakuView.getCurrentTime());
        danmaku.textSize = TextUtil.sp2px(15);
        danmaku.textColor = randomColor();
        danmaku.textShadowColor = Color.WHITE;
        danmakuView.addDanmaku(danmaku);
    }

    private int randomColor() {
        // nextInt(255) gives 0 to 254 for each channel, so a channel never reaches full 255.
        Random random = new Random();
        int r = random.nextInt(255);
        int g = random.nextInt(255);
        int b = random.nextInt(255);
        return Color.rgb(r, g, b);
    }

    /**
     * Machine mode: 0 normal, 1 infinite, 2 the third mode. The prompt, the music and the balance
     * deduction all follow it. -1 until a source sets it, and in that state no music case matches.
     */
    private int infinite = -1;
    private boolean danmakuIsReady;
    private DanmakuContext danmakuContext;
    /**
     * Gives the danmaku view an empty starting set, so every item comes from addDanmaku.
     */
    private BaseDanmakuParser parser = new BaseDanmakuParser() {
        @Override
        protected IDanmakus parse() {
            return new Danmakus();
        }
    };
    private DanmakuView danmakuView;

    /**
     * The order matches the reason_1 to reason_4 buttons in onClick, so a new reason needs its own
     * button id and case.
     */
    private String[] repairReasons = {"画面黑屏或定格", "操作按键失灵", "爪子卡住动不了", "其他情况"};

    private ImageView mIvModel;
    /**
     * Records which stream the next camera-switch tap shows: 1 means the side stream comes next, 0
     * means the front stream.
     */
    private int currentIndex = 1;
    private ShadowTextView mTvUnlimitedDiamond;
    private ShadowTextView mTvChallenge;
    private ShadowTextView catch_result_info;
    private ShadowTextView catch_result_tips;
    private View catch_result_unLimit_layout;
    private View promptLayout;
    private ShadowTextView promptPrice;
    private ShadowTextView gameNewPrice;
    private Recharge.GoodsListBean.ItemBean pointGoods;
    private View catch_result_fast_recharge_wechat;

    /**
     * Set once at the start of onDestroy. The callbacks, clicks and network results check it so
     * they do not touch released views or nulled timers.
     */
    private boolean destroyed;

    /**
     * The fast-select layout's original bottom margin, captured on first use. 0 means it has not
     * been read yet.
     */
    private int fastSelectBottom;



    /**
     * Null until machine info loads. GAMESTART, CHANGECAMERA, DETAIL, CHAT, onReasonClick and
     * dollMachineStatusChange all check it or wait for it.
     */
    private MachineInfo mMachine;
    private String currentPlayerUID;


    private NumberDownTimer totalTimer;


    /**
     * Set when a round starts. Until then it is null, and the failure panel and the catchTimer
     * finish both read it.
     */
    private MachineLog machineLogs;


    /**
     * Free machines in the fast-select list. It is seeded from the server's free_num, moves by one
     * per status event, and is not allowed below 0.
     */
    private int emptyFastSelect;

    private FastSelectListAdapter fastSelectAdapter;
    private List<Machine.DeviceListBean> fastSelectList;

    private RecyclerView fastSelectRecyclerView;
    private ShadowTextView fast_select_text;
    private ShadowTextView allFastSelect;
    private ShadowTextView emptyFastSelectTextView;
    private View fast_select_layout;
    private SignalView signal_view;
    private View game_bottom_layout;

    private View status_layout;
    private View chat_layout;
    private RecyclerView messageRecycleView;
    private View messageRecycleViewLayout;

    private MessageAdapter messageAdapter;
    private List<DollMachineSocket.MessageInfoBean> messageList;

    private View video_buffer_layout;

    private GameControllerHelper gameControllerHelper;

    /**
     * Viewer count shown in the room. It is seeded from machine info and moves by one for each
     * enter or leave event.
     */
    private int peopleNum;

    /**
     * Picks what retryTimer resends: 0 requests control after a start, 1 resends the game action
     * after the claw drop.
     */
    private int retryType;

    /**
     * Blocks GAMESTART while true. Socket status 2 and server error 2 set it, while socket status
     * 1 and gameOver clear it.
     */
    private boolean machineIsBusy;

    /**
     * True from a successful start until gameOver. It blocks back-key exit, machine switching and
     * other players' catch danmaku.
     */
    private boolean playing;
    /**
     * Seconds of play from the last MachineLog. catchTimer uses it as the boundary between the
     * 3-2-1 countdown and play.
     */
    private int playTime;

    private GameTouchLayout[] gameTouchLayouts;

    private NumberDownTimer catchTimer;
    private NumberDownTimer retryTimer;
    private NumberDownTimer catchResultTimer;

    private IjkVideoView videoView_1;
    private IjkVideoView videoView_2;

    private ShadowTextView machine_time_limit;
    private ShadowTextView catch_result_time_limit;
    private View catch_result_layout;
    private View send_layout_empty;
    private View send_layout;

    private ShadowTextView game_price;
}
