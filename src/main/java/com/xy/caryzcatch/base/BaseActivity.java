/*
 * Base Activity that wires shared screen chrome and lifecycle work for its subclasses. Every
 * setContentView overload ends in setContentView(View), which stores the root view and looks up
 * the optional back button, no-network banner, refresh text, title and right-hand title text by
 * id. It then forces portrait and calls init(), which registers on the global event bus and builds
 * the progress dialog. Clicks registered through setClick, and the right title text, go to onClick
 * for subclasses to override. The no-network banner is set from the current state in onStart and
 * toggled by bus events. onDestroy detaches listeners, unregisters from the bus and dismisses the
 * dialog.
 */
package com.xy.caryzcatch.base;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.umeng.analytics.game.UMGameAgent;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.model.EventBusMode;
import com.xy.caryzcatch.util.EventBusManager;
import com.xy.caryzcatch.util.NetState;
import com.xy.caryzcatch.util.NotificationManage;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局activity基类
 */

public class BaseActivity extends AutoLayoutActivity implements View.OnClickListener {


    /**
     * These views are null when the layout lacks the matching id, which is why each use is
     * null-checked.
     */
    private View view, no_internet, back;//父容器 ,网络无效提示
    private TextView title, title_right_text, no_internet_refresh;// 全局标题 No_internet ：网络无效  刷新按钮
    protected Activity activity;//全局activity
    protected Handler mHandler;//Handler
    protected ProgressDialog progressDialog;//加载弹窗
    /**
     * Every view given a listener through setClick, kept so onDestroy can clear those listeners.
     */
    private List<View> clickView;//本局的全部点击view


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMGameAgent.init(this);
        activity = this;
        // The list must exist before any setClick call, which happens after setContentView in
        // subclasses.
        clickView = new ArrayList<>();
        NotificationManage.getInstance().onActivityCreate();
    }

    /**
     * Runs once from setContentView. Subclasses overriding it must call super, or the bus
     * registration and progressDialog are missing.
     */
    @CallSuper
    protected void init() {
        EventBusManager.getInstance().getGlobalEventBus().register(this);//Eventbus 注册
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 设置 text 类型的空间 文字
     *
     * @param id  控件id
     * @param str 文字
     */
    protected void setText(@android.support.annotation.IdRes int id, String str) {
        ((TextView) getView(id)).setText(str);
    }


    /**
     * 设置后退事件
     *
     * @param onBackClickListener 事件
     */
    protected void setOnBackClickListener(View.OnClickListener onBackClickListener) {
        // A null listener is ignored, so the default back action, onBackPressed, stays in place.
        if (onBackClickListener != null) {
            back.setOnClickListener(onBackClickListener);
        }
    }


    /**
     * 设置点击事件
     *
     * @param id 需要点击事件的 view id
     */
    protected void setClick(@android.support.annotation.IdRes int... id) {

        // Each id must exist in the current layout. getView returns null otherwise, and setting
        // the listener then throws.
        for (int anId : id) {
            View view = getView(anId);
            view.setOnClickListener(this);
            clickView.add(view);
        }
    }

    /**
     * 设置点击事件
     *
     * @param view 需要点击事件的view
     */
    protected void setClick(View... view) {
        for (View aView : view) {
            aView.setOnClickListener(this);
            clickView.add(aView);
        }
    }


    /**
     * The supplied LayoutParams are dropped, so every path goes through setContentView(View).
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        setContentView(view);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        this.view = view;
        super.setContentView(view);

        back = getView(R.id.back);

        no_internet = getView(R.id.no_internet);
        no_internet_refresh = getView(R.id.no_internet_refresh);
        if (back != null) {
            // The back button is a square twice the status bar height, for example 48 by 48 px for
            // a 24 px status bar, centred vertically.
            RelativeLayout.LayoutParams backLayoutparams = new RelativeLayout.LayoutParams(TextUtil.getStatusBarHeight() * 2, TextUtil.getStatusBarHeight() * 2);
            backLayoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
            backLayoutparams.setMarginStart(TextUtil.getPx(10, TextUtil.Orientation.Width));
            back.setLayoutParams(backLayoutparams);
            back.setOnClickListener(v -> onBackPressed());
        }
        if (no_internet_refresh != null) {
            no_internet_refresh.setText("请检查您的网络连接并 刷新 页面");
            List<Link> links = new ArrayList<>();
            // The Link styles and makes clickable the word 刷新 inside the message set above.
            Link refreshLink = new Link("刷新");
            refreshLink.setTextColor(ContextCompat.getColor(this, R.color.white_255))
                    .setTextColorOfHighlightedLink(ContextCompat.getColor(this, R.color.hint_theme))
                    .setHighlightAlpha(.4f)
                    .setBold(true)
                    .setUnderlined(false)
                    .setOnClickListener(clickedText -> {
                        // 997: 无网络
                        if (NetState.getNetWorkState(this) == NetState.NETWORK_NONE) {
                            ToastUtil.showToast("无网络连接");
                        } else {
                            // This runs only when some network is present. The default,
                            // onNoInternetRefresh, calls loadInfo, which subclasses override to
                            // reload data.
                            onNoInternetRefresh();
                        }
                    });
            links.add(refreshLink);
            LinkBuilder.on(no_internet_refresh)
                    .addLinks(links)
                    .build();
        }
        title = getView(R.id.title);
        title_right_text = getView(R.id.title_right_text);
        if (title_right_text != null) {
            title_right_text.setOnClickListener(this);
        }



        // Portrait is forced before init, so each subclass using setContentView runs
        // portrait-only.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        init();

    }

    /**
     * The unchecked cast moves type errors to the caller's assignment, which throws
     * ClassCastException. The root view must already be set, or this throws NullPointerException.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T getView(@IdRes int id) {
        return (T) view.findViewById(id);
    }

    /**
     * Empty by default. Subclasses override it to handle clicks from setClick views and
     * title_right_text.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 设置标题
     */
    public void setTitle(String text) {
        if (title != null) {
            title.setText(text);
        }
    }

    /**
     * 设置标题右边的文字 方法
     *
     * @param text title 右边的文字内容
     */
    public void setTitleRightText(String text) {
        if (title_right_text != null) {
            // Empty text hides the right-hand title and removes its listener. Non-empty text shows
            // it and routes its clicks to onClick.
            if (TextUtil.isEmpty(text)) {
                title_right_text.setText("");
                title_right_text.setOnClickListener(null);
                title_right_text.setVisibility(View.GONE);
            } else {
                title_right_text.setText(text);
                title_right_text.setOnClickListener(this);
                title_right_text.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 断网时刷新按钮
     */
    protected void onNoInternetRefresh() {
        loadInfo();
    }


    @Override
    protected void onResume() {
        super.onResume();
        UMGameAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMGameAgent.onPause(this);
    }

    /**
     * 获取父容器
     *
     * @return 父容器
     */
    protected View getRootView() {
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping view references and clearing listeners on views from setClick keeps those views
        // from holding this activity after destruction.
        mHandler = null;
        view = null;
        back = null;
        no_internet = null;
        no_internet_refresh = null;
        title = null;
        title_right_text = null;
        for (View clickedView :
                clickView) {
            clickedView.setOnClickListener(null);
        }
        // clickView is set to null afterwards, so setClick after onDestroy would throw.
        clickView.clear();
        clickView = null;
        EventBusManager.getInstance().getGlobalEventBus().unregister(this);//Eventbus 反注册
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the banner from the current network state on each start. The bus events in
        // onEventMainThread keep it updated while the screen is running.
        if (no_internet != null) {
            switch (NetState.getNetWorkState(this)) {

                case NetState.NETWORK_NONE:
                    // 无网络
                    no_internet.setVisibility(View.VISIBLE);
                    break;

                default:
                    no_internet.setVisibility(View.GONE);

                    break;
            }
        }
    }

    /**
     * 模拟点击
     *
     * @param id 需要点击事件的 view id
     */
    protected void callOnClick(@android.support.annotation.IdRes int... id) {
        for (int anId : id) {
            getView(anId).callOnClick();
        }
    }


    /**
     * 模拟点击
     *
     * @param view 需要点击事件的view
     */
    protected void callOnClick(View... view) {
        for (View aView : view) {
            aView.callOnClick();
        }
    }


    public void showProgressDialog() {
        showProgressDialog("Loading...");
    }

    /**
     * progressDialog is created in init, so these show methods need setContentView to have run
     * first. Hiding is null-checked.
     */
    public void showProgressDialog(String content) {
        progressDialog.setMessage(content);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void  check_permission(){//动态申请权限
        // Runtime permission requests exist only from API 23. Below that, the manifest grants
        // apply and nothing is requested. Results arrive in onRequestPermissionsResult with
        // request code 123.
        if (Build.VERSION.SDK_INT >= 23) {
            String mPermissionList[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP,
                    Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS};
            ActivityCompat.requestPermissions(this, mPermissionList, 123);
        }
    }


    /**
     * Reload hook, empty here. It is called when the user taps refresh while a network is
     * available.
     */
    protected void loadInfo() {

    }

    //公共方法监听处理
    public void onEventMainThread(EventBusMode eb) {
        switch (eb.getType()) {
            case EventBusMode.NETWORK_NONE:
                // 网络断开
                if (no_internet != null) {
                    no_internet.setVisibility(View.VISIBLE);
                }

                break;
            case EventBusMode.NETWORK_REAL:
                // 网络恢复
                if (no_internet != null) {
                    no_internet.setVisibility(View.GONE);
                }
                break;
            case EventBusMode.ONLogoutSuccess:
                finish();
                break;
        }
    }


}
