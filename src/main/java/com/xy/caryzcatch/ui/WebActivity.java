/*
 * In-app web page screen. Missing title and url extras fall back to the app name and about:blank,
 * and the page loads without cache in a BridgeWebView. The current user id and token are sent to
 * page script through the postUserInfoTojs bridge handler. Progress and page title callbacks from
 * the chrome client are forwarded as messages to a main-looper Handler, which updates the progress
 * bar and the screen title. Back steps through the page history before closing, while the close
 * button finishes at once.
 */
package com.xy.caryzcatch.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.xy.caryzcatch.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {
    private String title;
    private String url;
    private BridgeWebView webView;
    private ProgressBar loadProgress;
    private WebChromeClient webChromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
    }

    /**
     * 获取从上一个界面传过来的数据内容
     */
    private void getBundleData() {
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void init() {
        super.init();
        getBundleData();

        if (TextUtil.isEmpty(title)) {
            title = getString(R.string.app_name);
        }
        if (TextUtil.isEmpty(url)) {
            url = "about:blank";
        }
        setTitle(title);
        webView = getView(R.id.webView);
        loadProgress = getView(R.id.loadProgress);
        webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // mHandler is assigned only at the end of init, so callbacks that arrive before
                // that are skipped by the null check.
                if (mHandler != null) mHandler.obtainMessage(PROGRESS, newProgress).sendToTarget();
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mHandler != null) mHandler.obtainMessage(TITLE, title).sendToTarget();
            }
        };

        //加载webview
        WebSettings webSettings = webView.getSettings();
        // LOAD_NO_CACHE fetches each resource from the network instead of using cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //加载页面
        webView.loadUrl(url);

        webView.setWebChromeClient(webChromeClient);
        setClick(new int[]{R.id.close});

        // The page can call postUserInfoTojs; the handler logs the data and passes it straight
        // back to the page's callback.
        webView.registerHandler("postUserInfoTojs", (data, function) -> {
            LogUtil.e("WebActivity 收到了来自JavaScript的消息:" + data);
            function.onCallBack(data);
        });
        JSONObject jsonObject = new JSONObject();
        try {
            // Sends a JSON object holding userId and token to the page's handler of the same name;
            // the page's reply is only logged.
            jsonObject.put("userId", SharedPreferenceUtil.getInstance().getUserId()).put("token", SharedPreferenceUtil.getInstance().getToken());
            //传数据给js
            webView.callHandler("postUserInfoTojs", jsonObject.toString(), data -> LogUtil.e("WebActivity callback" + data));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //override back button
        setOnBackClickListener(view -> {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        });

        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PROGRESS:
                        int newProgress = (int) msg.obj;
                        // A finished load (100) is shown as 0, so the bar empties when loading is
                        // done instead of staying full.
                        if (newProgress == 100) newProgress = 0;
                        LogUtil.e("WebProgress:" + newProgress);
                        loadProgress.setProgress(newProgress);
                        break;
                    case TITLE:
                        // The page's own title replaces the title given in the extras.
                        setTitle((String) msg.obj);
                        break;
                }
            }
        };
    }

    /**
     * Message codes: PROGRESS carries the percent as an Integer, and TITLE carries the page title
     * String.
     */
    private final int PROGRESS = 0X00;

    private final int TITLE = 0X01;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before super.onDestroy and the field set to null; history is
        // cleared before destroy because a destroyed WebView must not be used.
        webView.setWebViewClient(null);
        webView.clearHistory();

        webView.destroy();
        webView = null;
        super.onDestroy();
    }
}
