// Stand-in for the SwiftPass pay SDK (billing service): the H5 payment is never completed, so the
// order stays unpaid.
package com.switfpass.pay.activity;

import android.app.Activity;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {
    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
    }
}
