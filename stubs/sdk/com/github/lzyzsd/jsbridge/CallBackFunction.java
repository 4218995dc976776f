// Stand-in for com.github.lzyzsd.jsbridge.CallBackFunction (JsBridge): carries a response back
// to the other side.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
