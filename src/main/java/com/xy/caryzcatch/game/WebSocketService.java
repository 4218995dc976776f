package com.xy.caryzcatch.game;

import com.google.gson.Gson;
import com.xy.caryzcatch.model.DollMachineSocket;
import com.xy.caryzcatch.util.Contact;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.NumberDownTimer;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.xy.caryzcatch.util.TextUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import rx.Single;
import rx.SingleSubscriber;

/**
 * 游戏链接
 */
class WebSocketService extends Thread {

    private final String TAG = "WebSocketService";
    private String url = "";
    private Request request;
    private Gson gson = new Gson();


    /**
     * 定时发送的状态
     */
    private final int SEND = 1;
    /**
     * 重新链接的状态
     */
    private final int LINK = 2;
    /**
     * 重新授权的状态
     */
    private final int AUTHORIZE = 3;
    /**
     * 关闭的状态
     */
    private final int CLOSE = 0;
    /**
     * 当前的socket状态
     */
    private int STATUS = CLOSE;


    private WebSocket mWebSocket;

    /**
     * 重试次数
     */
    private int retryCount = 6;
    private OkHttpClient okHttpClient;

    private NumberDownTimer numberDownTimer;
    private SingleSubscriber<DollMachineSocket> socketSingleSubscriber;

    WebSocketService() {
        // Starting in LINK makes the first timer tick after run() open the connection.
        STATUS = LINK;
        okHttpClient = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写的超时时间
                .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                .build();
        numberDownTimer = new NumberDownTimer(2) {
            @Override
            public void onTimerChange(long value) {
                LogUtil.e("WebSocketServiceSTATUS:" + STATUS);
                switch (STATUS) {
                    // Heartbeat: each tick sends type 3 and moves to AUTHORIZE. A type 6 reply moves
                    // the state back to SEND. If no reply comes before the next tick, the token is
                    // re-sent and the socket id is cleared.
                    case SEND: {
                        //发送
                        String callTo = "{\"data_type\":\"3\"}";
                        sendMessage(callTo);
                        STATUS = AUTHORIZE;
                        break;
                    }
                    case AUTHORIZE: {
                        //重新授权
                        authorize();
                        Contact.setSocketId(null);
                        break;
                    }
                    // Reconnect restores the full retry budget and the short interval. It reuses
                    // the last socket's request if one was opened, otherwise the URL from
                    // setUrl(). One socket is opened, then the ticks wait for its login as AUTHORIZE
                    // does; a failure or the spent retries bring LINK back.
                    case LINK: {
                        //重试连接
                        retryCount = 6;
                        numberDownTimer.setInterval(2);
                        numberDownTimer.start();
                        okHttpClient.newWebSocket(mWebSocket == null ? request : mWebSocket.request(), webSocketListener);
                        STATUS = AUTHORIZE;
                        break;
                    }
                    case CLOSE: {
                        if (numberDownTimer != null) {
                            numberDownTimer.cancel();
                            numberDownTimer = null;
                        }
                    }
                }
            }
        };
    }

    /**
     * 重新设置链接
     *
     * @param url
     */
    protected void setUrl(String url) {
        this.url = url;
        request = new Request.Builder().url(this.url).build();
    }

    /**
     * 发信
     *
     * @param str
     */
    void sendMessage(String str) {
        // Messages sent before onOpen or after a disconnect are dropped without notice.
        if (mWebSocket != null) {
            LogUtil.e(TAG + " send:" + str);
            mWebSocket.send(str);
        }
    }

    /**
     * 发送登陆信息（不写入日志，避免泄露token）
     */
    void sendToken() {
        String callTo = "{\"data_type\":\"1\",\"user_token\":\"" + SharedPreferenceUtil.getInstance().getToken() + "\"}";
        if (mWebSocket != null) {
            mWebSocket.send(callTo);
        }
    }

    /**
     * 请求授权
     */
    private void authorize() {
        sendToken();
        // The counter starts at 6, so the sixth call without success reaches 0. That call cancels
        // all calls and returns to LINK, and only a LINK tick resets the counter.
        retryCount--;
        if (retryCount == 0) {
            STATUS = LINK;
            okHttpClient.dispatcher().cancelAll();
        }
    }

    void setOnSocketStringCallback(SingleSubscriber<DollMachineSocket> socketSingleSubscriber) {
        this.socketSingleSubscriber = socketSingleSubscriber;
    }

    /**
     * 释放自己
     */
    synchronized void releaseSelf() {
        // A second call does nothing, because STATUS is already CLOSE.
        if (STATUS != CLOSE) {
            STATUS = CLOSE;
            Contact.setSocketId(null);
            if (!socketSingleSubscriber.isUnsubscribed()) {
                socketSingleSubscriber.unsubscribe();
            }

            if (numberDownTimer != null) {
                numberDownTimer.release();
                numberDownTimer = null;
            }

            if (mWebSocket != null) {
                mWebSocket.close(1000, "正常退出");
            }

            if (okHttpClient != null) {
                okHttpClient.dispatcher().cancelAll();
                okHttpClient.dispatcher().executorService().shutdown();
                okHttpClient = null;
            }
        }
    }

    private WebSocketListener webSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            LogUtil.e(TAG + " onOpen");
            // The socket must be stored before authorize(), since sendToken() skips sending while
            // mWebSocket is null.
            mWebSocket = webSocket;
            authorize();
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            LogUtil.e(TAG + " receive:" + text);
            // Empty frames and the literal text error are ignored.
            if (mWebSocket != null && !TextUtil.isEmpty(text) && !text.equals("error")) {
                DollMachineSocket dollMachineSocket = gson.fromJson(text, DollMachineSocket.class);
                switch (dollMachineSocket.getData_type()) {
                    //登录结果
                    case 4: {
                        // A failed login retries the token and uses up one of the retries. Success
                        // switches to the heartbeat with the longer interval, unless releaseSelf
                        // has closed the service meanwhile (it runs on another thread).
                        if (dollMachineSocket.getLogin_info() != 1) {
                            authorize();
                        } else {
                            synchronized (WebSocketService.this) {
                                if (STATUS != CLOSE) {
                                    Contact.setSocketId(dollMachineSocket.getClient_id());
                                    //重新更新发送时间间隔时间
                                    STATUS = SEND;
                                    numberDownTimer.setInterval(5);
                                    numberDownTimer.start();
                                }
                            }
                        }
                        break;
                    }
                    case 6: {
                        synchronized (WebSocketService.this) {
                            if (STATUS != CLOSE) {
                                STATUS = SEND;
                            }
                        }
                        break;
                    }
                    default: {
                        Single.just(dollMachineSocket).subscribe(socketSingleSubscriber);
                        break;
                    }
                }
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            LogUtil.e(TAG + "onFailure:" + t.getMessage());
            //不等于停止等同于断开
            if (STATUS != CLOSE) {
                STATUS = LINK;
                Contact.setSocketId(null);
            }
        }
    };

    @Override
    public synchronized void run() {
        numberDownTimer.start();
    }
}
