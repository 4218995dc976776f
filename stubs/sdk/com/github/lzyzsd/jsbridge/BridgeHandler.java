// Stand-in for com.github.lzyzsd.jsbridge.BridgeHandler (JsBridge): a named handler for messages
// from the page.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
