/*
 * Home screen of the app. onCreate requests an upload token and starts the video upload service,
 * records the sign-in for analytics, and loads sounds; init() then binds views, routes clicks to
 * onClick and sets up pull-to-refresh. After that it runs the login checks, the banner and
 * fast-entrance pagers, the two-column series grid and the socket listener, in that order. Paging
 * state (page, hasNext) is moved by each series response, and idList mirrors seriesList so socket
 * updates can find their grid rows. The is-shown flags for the overlays decide what onBackPressed
 * and onKeyDown close first.
 */
package com.xy.caryzcatch.ui;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.game.UMGameAgent;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.adapter.FastEntranceAdapter;
import com.xy.caryzcatch.adapter.MainSeriesAdapter;
import com.xy.caryzcatch.adapter.MyPagerAdapter;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.base.BaseApp;
import com.xy.caryzcatch.game.GameController;
import com.xy.caryzcatch.game.GameControllerHelper;
import com.xy.caryzcatch.model.DollMachineSocket;
import com.xy.caryzcatch.model.DrawBrilliant;
import com.xy.caryzcatch.model.DrawBrilliantCheck;
import com.xy.caryzcatch.model.EventBusMode;
import com.xy.caryzcatch.model.FastEntrance;
import com.xy.caryzcatch.model.IPaddress;
import com.xy.caryzcatch.model.SeriesList;
import com.xy.caryzcatch.model.Signing;
import com.xy.caryzcatch.model.SigningResult;
import com.xy.caryzcatch.model.UpgradeVersion;
import com.xy.caryzcatch.model.UserInfo;
import com.xy.caryzcatch.service.UploadVideoService;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.Contact;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.ImageUtil;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.NetState;
import com.xy.caryzcatch.util.OggMusicUtil;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;
import com.xy.caryzcatch.widget.ShadowTextView;
import com.xy.caryzcatch.widget.SwipeRefreshLayout_touch;
import com.xy.caryzcatch.widget.UserInfoView;

import is.hello.go99.AnimationTZTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页
 **/

@SuppressLint("ClickableViewAccessibility")
public class EmptyActivity extends BaseActivity {

    /**
     * Static so the static sign() can reach the sign dialog. These fields hold the views bound by
     * the latest init() call and stay null until init() has run, so sign() depends on init()
     * having run first.
     */
    private static View signing_empty;
    private static View signing_body;
    private static ShadowTextView signing_day;
    /**
     * Three parallel arrays of seven: index i is the slot for day i + 1. Covers are shown on
     * signed days, slots are enabled or disabled, and the diamond labels show the reward.
     */
    private static View[] signCovers;
    private static View[] signSlots;
    private static ShadowTextView[] signDiamonds;
    /**
     * Indexed directly by Signing.getDay(), so a day of 3 picks index 3. The day must be between 0
     * and 7.
     */
    private static String[] day = {"零", "一", "二", "三", "四", "五", "六", "七"};

    private UserInfoView userInfoView;
    /**
     * The last sign info whose receive flag was 0. The sign-up success handler reads the reward of
     * day getDay() from it, so sign() must have loaded it first.
     */
    private static Signing signInfo;
    /**
     * Static because sign() sets it. onClick, onStart, onBackPressed and the no-network event
     * clear it.
     */
    private static boolean signViewIsShown;
    /**
     * True while the register reward dialog is open. onBackPressed and onKeyDown check it before
     * leaving the screen.
     */
    private boolean registerDiamondIsShown;
    private View register_diamond_empty;
    private View register_diamond_body;
    /**
     * True while the sign-in result dialog is open. onBackPressed closes this dialog before any
     * other overlay.
     */
    private boolean signResultIsShown;
    private View signing_result_empty;
    private View signing_result_body;
    private ShadowTextView signing_result_num;
    private View signing_sign;
    private View noInternet;
    /**
     * True from the start of a pull-to-refresh until the first fast-entrance or series response,
     * success or error. The 10-second fallback stops the spinner only while it is still true.
     */
    private boolean refreshing;
    /**
     * Kept in a field so the same listener instance is registered with GameController. onDestroy
     * removes it.
     */
    private GameControllerHelper giftBoxListener;
    private View giftBox;
    /**
     * The hasnext flag of the last series page that had rows.
     */
    private int hasNext;
    private View userInfo;
    private ShadowTextView drawBrilliant;
    private LinearLayout bannerLayout;
    private SwipeRefreshLayout_touch swipyRefreshLayout;
    private NestedScrollView scrollView;
    /**
     * One-based page number sent with the next series request. initSeriesList moves it after each
     * non-empty response.
     */
    private int page = 1;
    /**
     * Written from the socket callback for each matched series id, and only read right after being
     * set.
     */
    private int index;
    private RecyclerView seriesRecyclerView;
    private List<SeriesList.DataListBean> seriesList;
    private MainSeriesAdapter mainSeriesAdapter;
    private SeriesList seriesPage;
    private ImageView selectedFastDot;
    private ViewPager pager;
    private MyPagerAdapter adapter;
    private Timer adTimer;
    /**
     * Series ids in the same order as seriesList, so an index here is a grid position. Each
     * request replaces it with a new empty list, and the response fills it again.
     */
    private List<String> idList;
    private List<View> viewList;
    /**
     * Banner data. The auto-rotate timer reads it from its own thread to find the wrap-around
     * point.
     */
    private List<FastEntrance.BannerBean> advert;
    private ImageView selectedBannerDot;

    private LinearLayout pointLayout;
    private ViewPager fastViewpager;
    private List<FastEntrance.FastTrackBean> fastList;
    private ArrayList<Fragment> fragments;
    private FastEntranceAdapter fastEntranceAdapter;
    /**
     * Count of fast-entrance items, used to split them into pages of four.
     */
    private int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the stored token at error level before any request.
        LogUtil.e("UserToken:" + SharedPreferenceUtil.getInstance().getToken());
        // The upload service starts only when the upload token request succeeds. A failed request
        // leaves it unstarted.
        ApiStore.getInstance().getQiNiuToken(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                UploadVideoService.startUpload();
            }
        });
        String loginWay = "未知";
        // Maps the stored login type code to a label: "0", "1" and "2" get their labels, and any
        // other code keeps the default. A switch on a String calls hashCode, so the stored type
        // must not be null here.
        switch (SharedPreferenceUtil.getInstance().getLoginType()){
            case "0":
                loginWay = "手机";
                break;
            case "1":
                loginWay = "QQ";
                break;
            case "2":
                loginWay = "微信";
                break;
        }
        // Reports the sign-in with the label and the stored user id.
        UMGameAgent.onProfileSignIn(loginWay, SharedPreferenceUtil.getInstance().getUserId());
        setContentView(R.layout.activity_empty);
        // Loads the sound clips. onDestroy releases them.
        OggMusicUtil.getInstance().loadOgg();
    }

    @Override
    protected void init() {
        super.init();
        bannerLayout = getView(R.id.banner_layout);
        scrollView = getView(R.id.scrollview);
        pager = getView(R.id.view_pager);
        seriesRecyclerView = getView(R.id.recyclerView_series);
        // Cast explicitly to the custom refresh layout type so its touch-aware methods are
        // available.
        swipyRefreshLayout = (SwipeRefreshLayout_touch) getView(R.id.swipyRefreshLayout);
        userInfo = getView(R.id.user_info);
        userInfoView = getView(R.id.userInfo_view);
        giftBox = getView(R.id.gift_box);
        drawBrilliant = getView(R.id.drawBrilliant);
        signing_result_empty = getView(R.id.signing_result_empty);
        signing_result_body = getView(R.id.signing_result_body);
        signing_result_num = getView(R.id.signing_result_num);
        signing_empty = getView(R.id.signing_empty);
        signing_body = getView(R.id.signing_body);
        signing_sign = getView(R.id.signing_sign);
        signing_day = getView(R.id.signing_day);
        register_diamond_empty = getView(R.id.register_diamond_empty);
        register_diamond_body = getView(R.id.register_diamond_body);
        noInternet = getView(R.id.no_internet);
        fastViewpager = getView(R.id.fast_view_pager);
        pointLayout = getView(R.id.layout);
        //signing_empty_*.setVisibility
        signCovers = new View[]{
                getView(R.id.signing_empty_1),
                getView(R.id.signing_empty_2),
                getView(R.id.signing_empty_3),
                getView(R.id.signing_empty_4),
                getView(R.id.signing_empty_5),
                getView(R.id.signing_empty_6),
                getView(R.id.signing_empty_7)};
        //signing_%.setEnabled
        signSlots = new View[]{
                getView(R.id.signing_1),
                getView(R.id.signing_2),
                getView(R.id.signing_3),
                getView(R.id.signing_4),
                getView(R.id.signing_5),
                getView(R.id.signing_6),
                getView(R.id.signing_7)};
        //signing_%.diamond_num.text
        signDiamonds = new ShadowTextView[]{
                (ShadowTextView) getView(R.id.signing_diamond_num_1),
                (ShadowTextView) getView(R.id.signing_diamond_num_2),
                (ShadowTextView) getView(R.id.signing_diamond_num_3),
                (ShadowTextView) getView(R.id.signing_diamond_num_4),
                (ShadowTextView) getView(R.id.signing_diamond_num_5),
                (ShadowTextView) getView(R.id.signing_diamond_num_6),
                (ShadowTextView) getView(R.id.signing_diamond_num_7)};

        // These views get their click listener attached directly, and their clicks land in onClick
        // by view id.
        setClick(new View[]{
                userInfo,
                userInfoView.getSetting(),
                userInfoView.getRecharge(),
                userInfoView.getPlayHistory(),
                userInfoView.getGoldChest(),
                userInfoView.getNotification(),
                register_diamond_empty,
                drawBrilliant,
                giftBox,
                signing_empty,
                signing_sign});

        // The same routing by resource id, for views that are not held in fields. The ids without
        // a case in onClick do nothing when clicked.
        setClick(new int[]{
                R.id.register_diamond_finish,
                R.id.signing_result_finish,
                R.id.contentBg,
                R.id.null_click,
                R.id.register_diamond_null_click,
                R.id.register_diamond_cancel,
                R.id.signing_result_null_click,
                R.id.signing_result_empty,
                R.id.signing_result_cancel,
                R.id.signing_window_cancel});


        // Colors the refresh spinner with the theme color.
        swipyRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme));
        // page was already moved on by the last series response: the next page when it had
        // hasnext 1, back to page 1 when it had 0.
        swipyRefreshLayout.setOnRefreshListener(direction -> {
            // A pull from the top reloads both sections at once. A pull from the bottom reloads
            // the fast entrance now and the series list 500 ms later, with whatever page the
            // previous response left.
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                initFastEntrance();
                initSeriesList();
            } else {
                initFastEntrance();
                seriesRecyclerView.postDelayed(this::initSeriesList, 500);
            }
            // Set after both requests are issued. Any response that arrives sets it back to false.
            refreshing = true;
            // Fallback: if no response has cleared the flag within 10000 ms, the spinner is
            // stopped anyway.
            swipyRefreshLayout.postDelayed(() -> {
                if (refreshing) {
                    swipyRefreshLayout.setRefreshing(false);
                }
            }, 10000);
        });

        // Order matters. initBanner creates viewList, advert and adapter, which every
        // fast-entrance response writes to. initSeries creates seriesList and the adapter. The
        // socket listener looks up idList and seriesList.
        initLogin();
        initBanner();
        initSeries();
        initSocketChange();
    }

    /**
     * 签到
     */
    public static void sign() {
        LogUtil.e("isSign = " + BaseApp.isSign);
        // isSign is shared app-wide. Each fast-entrance response sets it to false, and a
        // successful sign-up sets it to true, so a second tap after signing shows only a toast.
        if (BaseApp.isSign) {
            ToastUtil.showToast("当日已签到,请勿重复点击");
        } else {
            ApiStore.getInstance().getSignInfo(new HttpSubscriber<Signing>() {
                @Override
                public void onNext(Signing signing) {
                    // The dialog is filled and shown only when receive is 0. Any other value
                    // leaves the screen as it was.
                    if (signing.getReceive() == 0) {
                        signInfo = signing;
                        // The day value both names the heading and, later, picks the reward entry
                        // (day - 1) when signing.
                        signing_day.setRealText("第" + day[signing.getDay()] + "日签到");
                        // Entry i drives slot i of the three sign arrays, so the list must
                        // have at most seven entries. Sign 1 marks a signed day: the cover is
                        // shown and the slot is disabled. Sign 0 shows the diamond count. Any
                        // other value leaves the slot as it was.
                        for (int i = 0; i < signing.getSign_list().size(); i++) {
                            Signing.SignListBean sign = signing.getSign_list().get(i);
                            if (sign.getSign() == 1) {
                                signCovers[i].setVisibility(View.VISIBLE);
                                signSlots[i].setEnabled(false);
                            } else if (sign.getSign() == 0) {
                                signCovers[i].setVisibility(View.GONE);
                                signSlots[i].setEnabled(true);
                                signDiamonds[i].setRealText(sign.getBrilliant());
                            }
                        }
                        // The dim backdrop fades in and the dialog body slides in. Clicks on the
                        // backdrop close it through onClick.
                        AnimationTZTools.getInstance().showAlphaAnimation(signing_empty);
                        AnimationTZTools.getInstance().showTransAnimation(signing_body);
                        signViewIsShown = true;
                    }

                }

                @Override
                public void onErrorInfo(ApiStore.ApiError e) {
                    super.onErrorInfo(e);
                    // Error code 4 clears the signed flag, so the next tap requests the sign info
                    // again. The error text is always shown.
                    if (e.getErrorCode() == 4) {
                        BaseApp.isSign = false;
                    }
                    ToastUtil.showToast(e.getInfo());
                }
            });
        }
    }

    /**
     * 初始化登录相关信息
     */
    private void initLogin() {
        // The guide overlay appears only on the first entry. The flag is saved as soon as it is
        // shown, so the overlay does not return even if the app closes before it is tapped away.
        if (!SharedPreferenceUtil.getInstance().getFrist_enter_main()) {
            //添加蒙板
            View usage = findViewById(R.id.usage_main_root);
            usage.setVisibility(View.VISIBLE);
            SharedPreferenceUtil.getInstance().setFrist_enter_main(true);
            usage.setOnClickListener(v -> {
                usage.setVisibility(View.GONE);
            });
        }
        // A stored "1" opens the register reward dialog on every start until one of its close
        // buttons writes "0" in onClick.
        if (SharedPreferenceUtil.getInstance().getFirstLogin().equals("1")) {
            AnimationTZTools.getInstance().showAlphaAnimation(register_diamond_empty);
            AnimationTZTools.getInstance().showTransAnimation(register_diamond_body);
            registerDiamondIsShown = true;
            UMGameAgent.bonus(60, 2);
        }
        // Compares the server's version code with the installed versionCode. Both the upgrade
        // dialog and the no-upgrade path end in the storage permission check and then the
        // screen-capture request.
        ApiStore.getInstance().upgradeVersion(new HttpSubscriber<UpgradeVersion>() {
            @Override
            public void onNext(UpgradeVersion upgradeVersion) {
                try {
                    // Example: server 12 against installed 11 shows the upgrade dialog, while an
                    // equal or lower server code goes straight to the permission check.
                    if (upgradeVersion.getVersion_code() > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                        ToastUtil.showSweetDialog(activity,
                                "版本升级",
                                upgradeVersion.getUpdate_info(),
                                "去下载",
                                upgradeVersion.getSwitch_status() == 0 ? "取消" : "退出应用",
                                3,
                                (btType, btName) -> {
                                    // The dismiss that follows each button press is not a choice.
                                    if (btType == ToastUtil.Button_Dismiss) return;
                                    // Only the positive button opens the download URL in an
                                    // external viewer. If no app can handle it, a toast is shown.
                                    if (btType == ToastUtil.Button_Positive) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        Uri content_url = Uri.parse(upgradeVersion.getUrl());
                                        intent.setData(content_url);
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            ToastUtil.showToast("没有可以打开此链接的应用");
                                        }
                                    }
                                    // With switch_status 1 the negative label reads as leaving the
                                    // app, and the process is ended after either button.
                                    if (upgradeVersion.getSwitch_status() == 1) {
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                    // Without storage permission a reminder dialog is shown, and
                                    // its positive button calls checkPermission. With the
                                    // permission already granted, screen capture is requested
                                    // directly under request code 1000, which onActivityResult
                                    // handles.
                                    if (!RxPermissions.getInstance(activity).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        ToastUtil.showSweetDialog(activity,
                                                "授权提醒",
                                                "为了保障您更好的游戏体验,我们需要在抓取过程中获取您的'录制屏幕读取'和'文件读取'权限，如拒绝表示您将放弃申诉机会，也有可能导致程序无法正常运行!",
                                                "授权",
                                                "放弃申诉权",
                                                3,
                                                (permissionType, permissionName) -> {
                                                    if (permissionType == ToastUtil.Button_Positive) {
                                                        checkPermission();
                                                    }
                                                });
                                    } else {
                                        startActivityForResult(BaseApp.getMediaProjectionManager().createScreenCaptureIntent(), 1000);
                                    }
                                });
                    } else {
                        // The same permission and screen-capture path as after the upgrade dialog,
                        // taken when no upgrade is needed.
                        if (!RxPermissions.getInstance(activity).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ToastUtil.showSweetDialog(activity,
                                    "授权提醒",
                                    "为了保障您更好的游戏体验,我们需要在抓取过程中获取您的'录制屏幕读取'和'文件读取'权限，如拒绝表示您将放弃申诉机会，也有可能导致程序无法正常运行!",
                                    "授权",
                                    "放弃申诉权",
                                    3,
                                    (permissionType, permissionName) -> {
                                        if (permissionType == ToastUtil.Button_Positive) {
                                            checkPermission();
                                        }
                                    });
                        } else {
                            startActivityForResult(BaseApp.getMediaProjectionManager().createScreenCaptureIntent(), 1000);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        ApiStore.getInstance().get_link_url(new HttpSubscriber<IPaddress>() {
            @Override
            public void onNext(IPaddress iPaddress) {
                LogUtil.e("控制socket的地址:" + iPaddress.getControl_url());
                // Hands the control socket address to the game controller singleton.
                GameController.getInstance().setControlUrl(iPaddress.getControl_url());
            }

            // Overridden with an empty body, so API errors on this request skip the base handling.
            @Override
            public void onErrorInfo(ApiStore.ApiError e) {

            }
        });
    }

    /**
     * 判断是否需要抽奖
     */
    private void checkDrawBrilliant() {
        // Any successful response shows the draw button, whatever the list holds, and any error
        // hides it. onStart, the CHECKDRAWBRILLIANT event and a finished draw all call this.
        ApiStore.getInstance().drawBrilliantCheck(new HttpSubscriber<List<DrawBrilliant>>() {
            @Override
            public void onNext(List<DrawBrilliant> drawBrilliantList) {
                // Looks the view up again if the field is null before changing its visibility.
                if (drawBrilliant == null) {
                    drawBrilliant = getView(R.id.drawBrilliant);
                }
                drawBrilliant.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (drawBrilliant == null) {
                    drawBrilliant = getView(R.id.drawBrilliant);
                }
                drawBrilliant.setVisibility(View.GONE);
            }
        });
    }

    private void initSocketChange() {
        // The progress dialog is shown only when no socket id is known yet. The SOCKETSUCCESS
        // event hides it.
        if (Contact.getSocketId() == null) showProgressDialog("连接服务器中...");
        //所有机台信息
        giftBoxListener = new GameControllerHelper() {
            @Override
            public void giftNumChange(int giftNum) {
                // View changes are posted with runOnUiThread, since views may only be touched on
                // the UI thread.
                EmptyActivity.this.activity.runOnUiThread(() -> {
                    // A gift count of 0 clears the selected state of the gift box, and any other
                    // count sets it.
                    if (giftNum == 0) {
                        giftBox.setSelected(false);
                    } else {
                        giftBox.setSelected(true);
                    }
                });
            }

            @Override
            public void dollMachineStatusChange(DollMachineSocket.DollMachineStatus dollMachineStatus) {
                if (dollMachineStatus != null) {
                    // Each series in the update is matched to a grid row through idList. Ids not
                    // on the current page give -1 and are skipped.
                    for (DollMachineSocket.DollMachineStatus.SeriesListBean seriesListBean : dollMachineStatus.getSeries_list()) {
                        index = idList.indexOf(seriesListBean.getSeries_id());
                        if (index > -1) {
                            SeriesList.DataListBean bean = seriesList.get(index);
                            // The two diamond prices come from the top level of the status, so
                            // every matched series gets the same values.
                            bean.setBrilliant(dollMachineStatus.getBrilliant());
                            bean.setL_brilliant(dollMachineStatus.getL_brilliant());
                            // Free and use counts are deltas added to the row's current values and
                            // clamped at zero. Example: free 2 plus a change of -3 gives -1, which
                            // is stored as 0.
                            bean.setFree(bean.getFree() + dollMachineStatus.getFree() < 0 ? 0:bean.getFree() + dollMachineStatus.getFree());
                            bean.setUse(bean.getUse() + dollMachineStatus.getUse() < 0 ? 0:bean.getUse() + dollMachineStatus.getUse());
                            bean.setSeries_id(seriesListBean.getSeries_id());
                            bean.setS_infinite(seriesListBean.getS_infinite());
                            bean.setS_lightning(seriesListBean.getS_lightning());
                            seriesList.set(index, bean);
                            // 取当前位置，避免循环继续时被后续条目覆盖
                            int changedIndex = index;
                            // Refreshes only that one row, passing a payload so the adapter can do
                            // a partial bind.
                            EmptyActivity.this.activity.runOnUiThread(() -> mainSeriesAdapter.notifyItemRangeChanged(changedIndex, 1, "EmptyActivity"));
                        }
                    }
                }
            }
        };
        // Registers the listener so the controller calls it for gift count and machine status
        // changes.
        GameController.getInstance().setGiftBoxListener(giftBoxListener);
    }

    /**
     * 轮播图
     */
    private void initBanner() {
        // Adds a 15 px gap between banner pages.
        pager.setPageMargin(15);
        viewList = new ArrayList<>();
        advert = new ArrayList<>();
        adapter = new MyPagerAdapter(viewList);
        initFastEntrance();
        // Starts firing at once and then every 10000 ms. It runs on the Timer thread, so the page
        // change is posted to the UI thread. onDestroy cancels the timer.
        adTimer = new Timer();
        pager.setAdapter(adapter);
        adTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Rotation needs at least two banners. At the last page it wraps to 0; with three
                // banners, page 2 goes to 0.
                if (advert.size() > 1) {
                    activity.runOnUiThread(() -> {
                        pager.setCurrentItem(pager.getCurrentItem() + 1 == advert.size() ? 0 : pager.getCurrentItem() + 1);
                    });
                }
            }
        }, 0, 10000);
    }

    private void initFastEntrance() {
        ApiStore.getInstance().fastEntrance(new HttpSubscriber<FastEntrance>() {
            @Override
            public void onNext(FastEntrance fastEntrance) {

                // Every fast-entrance response clears the app-wide signed flag, so sign() asks the
                // server again after a refresh.
                BaseApp.isSign = false;
                // Both lists are cleared and rebuilt from the response so that the pager views and
                // the banner data stay index-aligned.
                viewList.clear();
                advert.clear();
                advert.addAll(fastEntrance.getBanner());
                for (int i = 0; i < advert.size(); i++) {
                    ImageView imageView = new ImageView(activity);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageUtil.displayRoundImage(activity, advert.get(i).getPicture(), imageView);
                    viewList.add(imageView);
                    adapter.notifyDataSetChanged();
                    // Copies the loop index into an effectively final local so the click lambda
                    // can capture it.
                    int finalI = i;
                    imageView.setOnClickListener(view -> {
                        FastEntrance.BannerBean advertBean = advert.get(finalI);
                        // Banners with an empty URL ignore clicks. Classification "html" opens an
                        // external viewer; any other value opens the in-app WebActivity with the
                        // URL and the app name as title.
                        if (!TextUtil.isEmpty(advertBean.getUrl())) {
                            if ("html".equals(advertBean.getClassification())) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(advertBean.getUrl());
                                intent.setData(content_url);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    ToastUtil.showToast("没有可以打开此链接的应用");
                                }
                            } else {
                                Intent intent = new Intent(activity, WebActivity.class);
                                intent.putExtra("url", advertBean.getUrl());
                                intent.putExtra("title", getString(R.string.app_name));
                                startActivity(intent);
                            }
                        }
                    });
                }
                // Keeps every banner page alive off-screen, so pages are never rebuilt while
                // swiping.
                pager.setOffscreenPageLimit(viewList.size());

                // Builds one 18 x 18 px indicator dot per banner, each after the first offset 20
                // px to the left.
                bannerLayout.removeAllViews();
                for (int i = 0; i < advert.size(); i++) {
                    ImageView imageView = new ImageView(activity);
                    imageView.setBackground(getResources().getDrawable(R.drawable.banner_normal));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(18, 18);
                    if (i != 0) {
                        params.leftMargin = 20;
                    }
                    imageView.setLayoutParams(params);
                    bannerLayout.addView(imageView);
                }
                // Dot 0 is selected directly, without setting selectedBannerDot.
                if (bannerLayout.getChildCount() > 0) {
                    bannerLayout.getChildAt(0).setBackground(getResources().getDrawable(R.drawable.banner_select));
                }
                // setOnPageChangeListener holds one listener, so each response replaces the
                // previous one.
                pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (selectedBannerDot != null) {
                            selectedBannerDot.setBackground(getResources().getDrawable(R.drawable.banner_normal));
                        }
                        // selectedBannerDot is null before the first page change, so dot 0, which
                        // was selected by hand below, is cleared here when moving to page 1.
                        if (position == 1) {
                            bannerLayout.getChildAt(0).setBackground(getResources().getDrawable(R.drawable.banner_normal));
                        }
                        ImageView currentIv = (ImageView) bannerLayout.getChildAt(position);
                        currentIv.setBackground(getResources().getDrawable(R.drawable.banner_select));
                        selectedBannerDot = currentIv;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                // A fresh list is filled for each response, and the fast-entrance pages are then
                // rebuilt from it.
                fastList = new ArrayList<>();
                fastList.clear();
                fastList.addAll(fastEntrance.getFast_track());
                // Stops the spinner and clears the refresh flag, so the 10-second fallback does
                // nothing.
                swipyRefreshLayout.setRefreshing(false);
                refreshing = false;
                initNewFastEntrance();
            }

            @Override
            public void onError(Throwable e) {
                // On a failed request the spinner stops too, and the banner and fast entrance keep
                // their previous contents.
                super.onError(e);
                swipyRefreshLayout.setRefreshing(false);
                refreshing = false;
            }
        });
    }
    /**
     * Splits the fast-entrance items into pages of four. Example: 10 items give pages 0-3, 4-7 and
     * 8-9 (three fragments); 8 items give two; 3 items give one. With 0 items size % 4 is 0, the
     * loop runs zero times and no pages are made.
     */
    private void initNewFastEntrance() {
        fragments = new ArrayList<>();
        size = fastList.size();

        if (size % 4 == 0) {
            for (int i = 0; i < size / 4; i++) {
                fragments.add(FastFragment.getInstance(fastList.subList(4 * i, 4 * (i+1))));
            }
        } else {
            if (size <4){
                fragments.add(FastFragment.getInstance(fastList.subList(0, size)));
            } else {
                for (int i = 0; i < size / 4; i++) {
                    fragments.add(FastFragment.getInstance(fastList.subList(4 * i, 4 * (i+1))));
                }
                fragments.add(FastFragment.getInstance(fastList.subList(4 * (size / 4), size)));
            }
        }

        // A new adapter and a new fragment list are created on every response.
        fastEntranceAdapter = new FastEntranceAdapter(getSupportFragmentManager(), fragments);
        fastViewpager.setAdapter(fastEntranceAdapter);
        // Keeps all fast-entrance pages alive off-screen.
        fastViewpager.setOffscreenPageLimit(fragments.size());
        // While a finger is down on the pager, pull-to-refresh and the outer scroll view are
        // disabled so a horizontal swipe is not taken as a vertical pull. Returning false lets the
        // pager still handle the touch.
        fastViewpager.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN:
                    swipyRefreshLayout.setEnabled(false);
                    scrollView.setEnabled(false);
                    break;
                case MotionEvent.ACTION_UP:
                    swipyRefreshLayout.setEnabled(true);
                    scrollView.setEnabled(true);
                    break;
            }
            return false;
        });
        // One 20 x 20 px dot per fast-entrance page, centered vertically, with a 20 px gap before
        // each dot after the first.
        pointLayout.removeAllViews();
        for (int i = 0; i < fragments.size(); i++) {
            ImageView imageView = new ImageView(activity);
            imageView.setBackground(getResources().getDrawable(R.drawable.drawable_pick_normal));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            if (i != 0) {
                params.leftMargin = 20;
            }
            params.gravity = Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(params);
            pointLayout.addView(imageView);
        }
        // The first dot starts selected. selectedFastDot stays null until the first page change.
        if (pointLayout.getChildCount() > 0) {
            pointLayout.getChildAt(0).setBackground(getResources().getDrawable(R.drawable.drawable_pick_select));
        }
        fastViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (selectedFastDot != null) {
                    selectedFastDot.setBackground(getResources().getDrawable(R.drawable.drawable_pick_normal));
                }
                // As with the banner: dot 0 was selected without setting selectedFastDot, so it is
                // cleared explicitly on the first move to page 1.
                if (position == 1) {
                    pointLayout.getChildAt(0).setBackground(getResources().getDrawable(R.drawable.drawable_pick_normal));
                }
                ImageView currentIv = (ImageView) pointLayout.getChildAt(position);
                currentIv.setBackground(getResources().getDrawable(R.drawable.drawable_pick_select));
                selectedFastDot = currentIv;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 机台列表
     */
    private void initSeries() {
        // Created before the first request and the adapter. The adapter is given this same list,
        // so later changes need only a notify.
        seriesList = new ArrayList<>();
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                // Odd positions are the right column in the two-column grid, so the outer edges
                // get 30 and the middle gets 15 + 15. Example: position 3 gets left 15 and right
                // 30. Every item gets a top offset of 15, and only the last item gets a bottom
                // offset.
                if (itemPosition % 2 == 1) {
                    outRect.left = TextUtil.getPx(15, TextUtil.Orientation.Width);
                    outRect.right = TextUtil.getPx(30, TextUtil.Orientation.Width);
                } else {
                    outRect.left = TextUtil.getPx(30, TextUtil.Orientation.Width);
                    outRect.right = TextUtil.getPx(15, TextUtil.Orientation.Width);
                }
                outRect.top = TextUtil.getPx(15, TextUtil.Orientation.Width);
                if (itemPosition == seriesList.size() - 1) {
                    outRect.bottom = TextUtil.getPx(15, TextUtil.Orientation.Width);
                }
            }
        };
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        // Nested scrolling is disabled, so the grid does not take scroll gestures for itself.
        seriesRecyclerView.setNestedScrollingEnabled(false);
        seriesRecyclerView.setHasFixedSize(true);
        seriesRecyclerView.setLayoutManager(gridLayoutManager);
        seriesRecyclerView.addItemDecoration(itemDecoration);
        // Issued before the adapter is attached. The response fills seriesList and notifies
        // mainSeriesAdapter.
        initSeriesList();

        mainSeriesAdapter = new MainSeriesAdapter(activity, seriesList);
        seriesRecyclerView.setAdapter(mainSeriesAdapter);
    }

    private void initSeriesList() {
        // Replaced at request time, so socket updates that arrive before the response find no
        // rows.
        idList = new ArrayList<>();
        ArrayMap<String,String> params = new ArrayMap<>();
        // Sends the current page. In debug builds an extra genre parameter of 3 is added.
        params.put("page",String.valueOf(page));
        if (Contact.isDebug()) {
            params.put("genre", "3");
        }
        ApiStore.getInstance().getSeriesList(params, new HttpSubscriber<SeriesList>() {
            @Override
            public void onNext(SeriesList series) {
                seriesPage = series;
                // An empty page leaves the shown list, hasNext and page unchanged.
                if (series.getDataList().size() > 0) {
                    hasNext = seriesPage.getHasnext();
                    seriesList.clear();
                    seriesList.addAll(series.getDataList());
                    mainSeriesAdapter.notifyDataSetChanged();
                    LogUtil.e("seriesList.size = " + seriesList.size() + "hasNext" + hasNext);
                    // Hasnext 1 moves page on by one, and 0 wraps back to 1. Example: page 2
                    // answering 1 makes the next request ask for page 3, and page 3 answering 0
                    // goes back to page 1. Any other value leaves page alone.
                    switch (series.getHasnext()) {
                        case 0:
                            page = 1;
                            break;
                        case 1:
                            page++;
                            break;
                    }
                }
                // idList is rebuilt from whatever seriesList now holds, so after an empty page it
                // again mirrors the rows still shown.
                for (int i = 0; i < seriesList.size(); i++) {
                    idList.add(seriesList.get(i).getSeries_id());
                }
                swipyRefreshLayout.setRefreshing(false);
                refreshing = false;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                swipyRefreshLayout.setRefreshing(false);
                refreshing = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Calls the draw API with no parameters, then runs checkDrawBrilliant again so the
            // button reflects the new state.
            case R.id.drawBrilliant:
                ApiStore.getInstance().drawBrilliant(null, new HttpSubscriber<DrawBrilliantCheck>() {
                    @Override
                    public void onNext(DrawBrilliantCheck drawBrilliantCheck) {
                        checkDrawBrilliant();
                    }
                });
                break;
            case R.id.gift_box:
                Intent intent = new Intent(this, GiftBoxActivity.class);
                startActivity(intent);
                break;
            case R.id.recharge:
                Intent intentRecharge = new Intent(this, RechargeActivity.class);
                startActivity(intentRecharge);
                break;
            case R.id.setting:
                Intent settingIntent = new Intent(this, SettingSysActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.userinfo_play_history:
                Intent intentHistory = new Intent(this, PlayHistoryActivity.class);
                startActivity(intentHistory);
                break;
            case R.id.userinfo_gold_chest:
                Intent intentGold = new Intent(this, DrawChestActivity.class);
                startActivity(intentGold);
                break;
            // All three ways of closing the register reward dialog write "0", so it does not open
            // again on later starts.
            case R.id.register_diamond_finish:
            case R.id.register_diamond_cancel:
            case R.id.register_diamond_empty:
                registerDiamondIsShown = false;
                AnimationTZTools.getInstance().hideAlphaAnimation(register_diamond_empty);
                AnimationTZTools.getInstance().hideTransAnimation(register_diamond_body);
                SharedPreferenceUtil.getInstance().setFirstLogin("0");
                break;
            case R.id.signing_window_cancel:
            // The cancel button and the backdrop close the sign dialog without signing.
            case R.id.signing_empty:
                AnimationTZTools.getInstance().hideAlphaAnimation(signing_empty);
                AnimationTZTools.getInstance().hideTransAnimation(signing_body);
                signViewIsShown = false;
                break;
            case R.id.signing_sign:
                // Plays the press animation before the request. On success the sign dialog is
                // swapped for the result dialog, and isSign is set.
                viewAnimator(signing_sign);
                ApiStore.getInstance().signUp(new HttpSubscriber<SigningResult>() {
                    @Override
                    public void onNext(SigningResult result) {
                        ToastUtil.showToast("签到成功");
                        BaseApp.isSign = true;
                        AnimationTZTools.getInstance().hideAlphaAnimation(signing_empty);
                        AnimationTZTools.getInstance().hideTransAnimation(signing_body);
                        AnimationTZTools.getInstance().showTransAnimation(signing_result_body);
                        AnimationTZTools.getInstance().showAlphaAnimation(signing_result_empty);
                        signResultIsShown = true;
                        signViewIsShown = false;
                        // Takes the reward of the current day from the sign list: day 3 reads
                        // entry 2. The stored reward text must parse as a number.
                        UMGameAgent.bonus(Double.parseDouble(signInfo.getSign_list().get(signInfo.getDay() - 1).getBrilliant()), 3);
                        signing_result_num.setRealText(result.getNotify() + "\n" + result.getNotify_two());
                    }
                });
                break;
            case R.id.signing_result_cancel:
            case R.id.signing_result_empty:
            case R.id.signing_result_finish:
                signResultIsShown = false;
                AnimationTZTools.getInstance().hideTransAnimation(signing_result_body);
                AnimationTZTools.getInstance().hideAlphaAnimation(signing_result_empty);
                break;
            case R.id.user_info:
                // Tapping the user info area fetches fresh info before opening the panel. Its flag
                // tells whether there are new notifications.
                ApiStore.getInstance().getUserInfo(new HttpSubscriber<UserInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtil.showToast("获取用户信息失败");
                    }

                    // Overridden without calling super, so only the toast is shown for API errors.
                    @Override
                    public void onErrorInfo(ApiStore.ApiError e) {
                        ToastUtil.showToast(e.getInfo());
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        userInfoView.showInfo(userInfo.getNew_notify() != 0);
                    }

                });
                break;
            case R.id.userinfo_notification:
                Intent notificationIntent = new Intent(this, SysNotificationActivity.class);
                startActivity(notificationIntent);
                break;
        }
    }

    @Override
    protected void onStart() {
        // Runs on every return to the screen. It shows the offline view when there is no network,
        // closes the sign dialog and the user panel, then refreshes the user info and the draw
        // button.
        super.onStart();
        // noInternet is set to null in onDestroy, so the network views are changed only while the
        // activity is alive.
        if (noInternet != null) {
            switch (NetState.getNetWorkState(this)) {
                case NetState.NETWORK_NONE:
                    swipyRefreshLayout.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                    break;
                default:
                    swipyRefreshLayout.setVisibility(View.VISIBLE);
                    noInternet.setVisibility(View.GONE);
                    break;
            }
        }
        if (signViewIsShown) {
            AnimationTZTools.getInstance().hideAlphaAnimation(signing_empty);
            AnimationTZTools.getInstance().hideTransAnimation(signing_body);
            signViewIsShown = false;
        }
        if (userInfoView.shown()) {
            userInfoView.hidden();
        }
        ApiStore.getInstance().getUserInfo(new HttpSubscriber<UserInfo>() {
            @Override
            public void onNext(UserInfo userInfo) {
                userInfoView.upDataInfo(userInfo.getNew_notify() != 0);
            }
        });
        checkDrawBrilliant();
    }

    @Override
    protected void onDestroy() {
        // Stops the banner timer, releases the upload service and the sounds, unregisters the
        // gift-box listener and shuts the game controller down.
        super.onDestroy();
        noInternet = null;
        adTimer.cancel();
        UploadVideoService.release();
        OggMusicUtil.getInstance().release();
        GameController.getInstance().removeGiftBoxListener();
        GameController.getInstance().destroy();
    }

    /**
     * 签到按钮点击缩放动画
     */
    private void viewAnimator(View view) {
        // Both axes shrink to 0.9 and return to 1 together over 50 ms.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "ScaleX", 1f, 0.9f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "ScaleY", 1f, 0.9f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.setDuration(50);
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);//两个动画同时开始
        animatorSet.start();

    }

    @Override
    public void onBackPressed() {
        // Closes overlays in a fixed order: sign result, register reward, sign dialog, user panel.
        // Only with none open does the default back handling run.
        if (signResultIsShown) {
            callOnClick(new int[]{R.id.signing_result_cancel});
        } else if (registerDiamondIsShown) {
            callOnClick(new int[]{R.id.register_diamond_cancel});
        } else if (signViewIsShown) {
            AnimationTZTools.getInstance().hideAlphaAnimation(signing_empty);
            AnimationTZTools.getInstance().hideTransAnimation(signing_body);
            signViewIsShown = false;
        } else if (userInfoView.shown()) {
            userInfoView.hidden();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onEventMainThread(EventBusMode eventBusMode) {
        // Events arrive on the main thread, so views are changed directly.
        super.onEventMainThread(eventBusMode);
        switch (eventBusMode.getType()) {
            case EventBusMode.SOCKETSUCCESS:
                hideProgressDialog();
                break;
            case EventBusMode.NETWORK_NONE:
                // Network loss swaps the content for the offline view and closes the sign dialog
                // and the user panel, as onStart does.
                if (noInternet != null) {
                    swipyRefreshLayout.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                }
                if (signViewIsShown) {
                    AnimationTZTools.getInstance().hideAlphaAnimation(signing_empty);
                    AnimationTZTools.getInstance().hideTransAnimation(signing_body);
                    signViewIsShown = false;
                }
                if (userInfoView.shown()) {
                    userInfoView.hidden();
                }
                break;
            case EventBusMode.NETWORK_REAL:
                if (noInternet != null) {
                    swipyRefreshLayout.setVisibility(View.VISIBLE);
                    noInternet.setVisibility(View.GONE);
                }
                break;
            case EventBusMode.NOTENOUGHDIAMOND:
                // Not enough diamonds opens the recharge screen through the same click path as the
                // recharge button.
                callOnClick(new int[]{R.id.recharge});
                break;
            case EventBusMode.START_AVATAR:
                startActivity(new Intent(this,SettingPersonalActivity.class));
                break;
            case EventBusMode.CHECKDRAWBRILLIANT:
                checkDrawBrilliant();
                break;

        }
    }

    //检测权限
    private void checkPermission() {
        // On a grant, asks for screen capture under request code 1000. A denial does nothing
        // further.
        RxPermissions.getInstance(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(aBoolean -> {
            if (aBoolean) {
                startActivityForResult(BaseApp.getMediaProjectionManager().createScreenCaptureIntent(), 1000);
            }
        });
    }

    //处理授权结果、初始化 MediaProjection
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 is handled. The stored flag records whether capture was allowed,
        // and the projection is built from the returned intent only when the result is RESULT_OK.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                SharedPreferenceUtil.getInstance().setScreenPermission(true);
                BaseApp.setMediaProjection(BaseApp.getMediaProjectionManager().getMediaProjection(resultCode, data));
            } else {
                SharedPreferenceUtil.getInstance().setScreenPermission(false);
            }
        }
    }

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always gives a large difference and only records the time.
     */
    private long backTime;
    //2秒内连按两次返回键退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An open overlay is closed first (onBackPressed). Otherwise two presses within
            // 2000 ms close the activity; the first press only records the time and shows a hint.
            if (signResultIsShown || registerDiamondIsShown || signViewIsShown || userInfoView.shown()) {
                onBackPressed();
            } else if (System.currentTimeMillis() - backTime < 2000) {
                finish();
            } else {
                backTime = System.currentTimeMillis();
                ToastUtil.showToast("2秒内再次点击返回键退出应用");
            }
            // Every back key press is consumed here, so the system does not also run its own back
            // handling.
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
}
