/*
 * Shows one recharge item passed in the "recharge" intent extra, lets the user pick a payment
 * type, and asks the server for an order before handing the payment to XYPayCenter. For goods
 * types 20 and 30 the confirm button stays disabled until the user ticks the rule row, and
 * ruleAccepted keeps that toggle. The confirm tap runs pay(), which stores the returned order
 * number in orderNum. When the activity restarts with orderNum set, a dialog that cannot be
 * cancelled asks how the payment went. Either answer opens another activity and finishes this one.
 * PayResultActivity gets the order number, the item and a numeric payment type built from payType.
 */
package com.xy.caryzcatch.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.model.PayModel;
import com.xy.caryzcatch.model.Recharge;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.xyyou.lib.XYPayCallback;
import com.xy.xyyou.lib.XYPayCenter;

import java.util.Objects;

public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

    TextView text_confirm;
    LinearLayout linear_ali_pay, linear_wechat_pay;
    ImageView iv_ali_pay, iv_wechat_pay;
    TextView tv_brilliant, tv_money;
    ImageView icon;
    TextView tv_content;
    LinearLayout rule_layout;
    ImageView rule_checked;
    /**
     * Payment type string handed to the pay SDK. init sets it to "alipay", the two option rows
     * overwrite it, and pay() and onRestart read it.
     */
    private String payType;
    /**
     * Must be present in the intent: init calls its getters with no null check.
     */
    Recharge.GoodsListBean.ItemBean recharge = null;
    /**
     * Stays null until ky_pay replies. A non-empty value is the only thing that makes onRestart
     * show the payment status dialog.
     */
    private String orderNum;
    /**
     * Starts false and flips on each rule row tap. It matters only for types 20 and 30, since
     * other types hide the row and leave confirm enabled.
     */
    private boolean ruleAccepted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_order_activity);
    }

    @Override
    @SuppressLint("HandlerLeak")
    protected void init() {
        super.init();
        setTitle("订单确认");
        payType = "alipay";
        recharge = getIntent().getParcelableExtra("recharge");
        text_confirm = findViewById(R.id.text_confirm);
        linear_ali_pay = findViewById(R.id.linear_ali_pay);
        linear_wechat_pay = findViewById(R.id.linear_wechat_pay);
        iv_ali_pay = findViewById(R.id.iv_ali_pay);
        iv_wechat_pay = findViewById(R.id.iv_wechat_pay);
        tv_brilliant = findViewById(R.id.tv_brilliant);
        tv_money = findViewById(R.id.tv_money);
        icon = findViewById(R.id.icon);
        tv_content = findViewById(R.id.tv_content);
        rule_layout = findViewById(R.id.rule_layout);
        rule_checked = findViewById(R.id.rule_checked);

        // The cash string is shown as received, only prefixed, so "30.00" displays with its
        // decimals even though pay() sends "30".
        tv_money.setText("¥" + recharge.getCash());
        tv_content.setText(recharge.getInfo());
        // Types 20 and 30 start with confirm disabled and dimmed to match ruleAccepted starting
        // false, and show the item name. Every other type hides the rule row and shows the
        // brilliant count instead.
        switch (recharge.getGoods_type()) {
            case 20: {
                setText(R.id.rule_text, "我已阅读周卡购买规则并同意遵守");
                text_confirm.setText("同意遵守后购买");
                text_confirm.setAlpha(0.5f);
                text_confirm.setEnabled(false);
                tv_brilliant.setText(recharge.getName());
            }
            break;
            case 30: {
                setText(R.id.rule_text, "我已阅读月卡购买规则并同意遵守");
                text_confirm.setText("同意遵守后购买");
                text_confirm.setAlpha(0.5f);
                text_confirm.setEnabled(false);
                tv_brilliant.setText(recharge.getName());
            }
            break;
            default: {
                rule_layout.setVisibility(View.GONE);
                tv_brilliant.setText(String.valueOf(recharge.getBrilliant()));
            }
            break;
        }
        setClick(rule_layout);
        linear_ali_pay.setOnClickListener(this);
        linear_wechat_pay.setOnClickListener(this);
        text_confirm.setOnClickListener(this);
        LogUtil.e("init");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Dismisses the progress dialog that the confirm tap opened in onClick.
        hideProgressDialog();
        // A restart before any order was created, or before ky_pay replied, shows nothing.
        if (!TextUtil.isEmpty(orderNum)) {
            new AlertDialog.Builder(this)
                    .setTitle("支付状态").setCancelable(false)
                    .setPositiveButton("已完成支付", (dialogInterface, i) -> {
                        Intent intent = new Intent(activity, PayResultActivity.class);
                        intent.putExtra("orderNum", orderNum);
                        intent.putExtra("recharge", recharge);
                        // Any payType other than "alipay" is reported as 2.
                        intent.putExtra("payType", Objects.equals(payType, "alipay") ? 1 : 2);
                        startActivity(intent);
                        finish();
                    }).setNegativeButton("支付出错", (dialogInterface, i) -> {
                LogUtil.e("ConfirmOrderActivity  支付出错 ");
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", "https://www.agreement-host.example/web/volcano/user_agreement/5");
                intent.putExtra("title", "协议和条款");
                startActivity(intent);
                finish();
            }).show();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.linear_ali_pay: {
                payType = "alipay";
                iv_ali_pay.setVisibility(View.VISIBLE);
                iv_wechat_pay.setVisibility(View.GONE);
            }
            break;
            case R.id.linear_wechat_pay: {
                payType = "wechat";
                iv_wechat_pay.setVisibility(View.VISIBLE);
                iv_ali_pay.setVisibility(View.GONE);
            }
            break;
            case R.id.rule_layout: {
                // The two branches mirror each other, so the button's text, alpha and enabled
                // state always match the flag. Two taps bring it back to the disabled look set in
                // init.
                ruleAccepted = !ruleAccepted;
                if (ruleAccepted) {
                    rule_checked.setSelected(true);
                    text_confirm.setText("购买");
                    text_confirm.setAlpha(1f);
                    text_confirm.setEnabled(true);
                } else {
                    rule_checked.setSelected(false);
                    text_confirm.setText("同意遵守后购买");
                    text_confirm.setAlpha(0.5f);
                    text_confirm.setEnabled(false);
                }
            }
            break;
            case R.id.text_confirm: {
                // The dialog is not closed in pay(). In this file only onRestart hides it.
                showProgressDialog("请求支付中...");
                pay();
            }
            break;
            default:
                break;
        }
    }

    private void pay() {
        // Requests an order for the item's goods id. Only the success path, onNext, is handled
        // here.
        ApiStore.getInstance().ky_pay(new HttpSubscriber<PayModel>() {
            @Override
            public void onNext(PayModel payModel) {
                // Saved before the SDK call so that onRestart can see it when the user comes back
                // to this screen.
                orderNum = payModel.getOrder_num();
                // The amount is the cash string cut before its first '.', for example "30.00"
                // becomes "30". A cash value without '.', such as "30", is passed whole.
                LogUtil.e("TYPE:" + payType + "\nmoney:" + recharge.getCash().split("\\.")[0] + "" + "\nuid:" + SharedPreferenceUtil.getInstance().getKYID() + "\nusername:" + SharedPreferenceUtil.getInstance().getUserName() + "\nproductId:" + recharge.getG_id() + "\nuserid:" + SharedPreferenceUtil.getInstance().getUserId() + "\nsid:24" + "\norderNum:" + payModel.getOrder_num());
                // Arguments in order: activity, callback, payment type, whole-unit amount, KYID,
                // user name, goods id, user id, the constant "1" and the order number from the
                // server.
                XYPayCenter.INSTANCE.pay(activity,
                        new XYPayCallback() {

                            @Override
                            public void onPayComplete(String s) {

                            }

                            @Override
                            public void onPayError(String s) {

                            }
                        },
                        payType,
                        recharge.getCash().split("\\.")[0],
                        SharedPreferenceUtil.getInstance().getKYID(),
                        SharedPreferenceUtil.getInstance().getUserName(),
                        recharge.getG_id(), SharedPreferenceUtil.getInstance().getUserId(),
                        "1", payModel.getOrder_num());
            }
        }, recharge.getG_id());
    }
}
