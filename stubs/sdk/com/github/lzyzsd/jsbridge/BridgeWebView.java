// Stand-in for com.github.lzyzsd.jsbridge.BridgeWebView (JsBridge): a WebView that injects
// window.WebViewJavascriptBridge (registerHandler, callHandler, send, init) into each loaded page
// and passes JSON messages both ways; Java handlers are registered by name, and messages sent
// before the first page has loaded wait until it has.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var h={},c={},u=0,d=null;"
            + "function s(m,cb){if(cb){var id='cb_'+(++u)+'_'+Date.now();c[id]=cb;m.callbackId=id;}"
            + "_jsBridgeNative.send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(f){d=f},registerHandler:function(n,f){h[n]=f},"
            + "callHandler:function(n,x,cb){s({handlerName:n,data:x},cb)},send:function(x,cb){s({data:x},cb)},"
            + "_handleMessageFromNative:function(j){var m=JSON.parse(j);"
            + "if(m.responseId){var f=c[m.responseId];delete c[m.responseId];if(f)f(m.responseData);return;}"
            + "var r=m.callbackId?function(x){s({responseId:m.callbackId,responseData:x})}:function(){};"
            + "var g=m.handlerName?h[m.handlerName]:d;if(g)g(m.data,r);}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private List<JSONObject> startupMessages = new ArrayList<>();
    private long uniqueId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // Page messages arrive here through a JavaScript interface. The library instead queues
        // them behind a custom URL scheme that its WebViewClient intercepts.
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void send(String json) {
                post(() -> receive(json));
            }
        }, "_jsBridgeNative");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                evaluateJavascript(BRIDGE_JS, null);
                List<JSONObject> waiting = startupMessages;
                startupMessages = null;
                if (waiting != null) for (JSONObject m : waiting) dispatch(m);
            }
        });
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) messageHandlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        try {
            JSONObject m = new JSONObject().put("handlerName", handlerName).put("data", data);
            if (callBack != null) {
                String id = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
                responseCallbacks.put(id, callBack);
                m.put("callbackId", id);
            }
            if (startupMessages != null) startupMessages.add(m);
            else dispatch(m);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void dispatch(JSONObject m) {
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(m.toString()) + ");", null);
    }

    /** A message from the page: a response to callHandler, or a call of a registered handler. */
    private void receive(String json) {
        try {
            JSONObject m = new JSONObject(json);
            String responseId = m.optString("responseId", null);
            if (responseId != null) {
                CallBackFunction f = responseCallbacks.remove(responseId);
                if (f != null) f.onCallBack(m.optString("responseData", null));
                return;
            }
            String callbackId = m.optString("callbackId", null);
            CallBackFunction respond = callbackId == null ? data -> { } : data -> {
                try {
                    dispatch(new JSONObject().put("responseId", callbackId).put("responseData", data));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            };
            // A message without handlerName, as sent by the page's send, looks up the handler
            // registered under the empty name. The library instead hands such messages to its
            // default handler.
            BridgeHandler handler = messageHandlers.get(m.optString("handlerName", ""));
            if (handler != null) handler.handler(m.optString("data", null), respond);
        } catch (JSONException ignored) {
            // not a bridge message
        }
    }
}
