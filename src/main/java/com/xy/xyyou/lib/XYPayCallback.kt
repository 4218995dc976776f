/*
 * Callback contract through which the outcomes of a payment are reported.
 */
package com.xy.xyyou.lib

interface XYPayCallback {

    /**
     * 支付完成
     */
    fun onPayComplete(result: String)

    fun onPayError(msg: String?)

}
