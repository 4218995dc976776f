// Stand-in for the SwiftPass pay SDK's constants (billing service).
package com.switfpass.pay;

public class MainApplication {
    public static final String PAY_WX_WAP = "pay.weixin.wappay";
}
