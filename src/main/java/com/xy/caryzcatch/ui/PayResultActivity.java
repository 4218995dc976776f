/*
 * Shows the details of one recharge order passed in the intent and asks the server for its
 * outcome. init fills in the price, item name and payment method label and icon, then calls
 * payResult with the order number. A success answer carries a payment time in seconds. That time
 * is formatted and shown, the purchase is recorded with UMGameAgent, and a global REFREASHLIST
 * event is posted, which PlayHistoryActivity answers by reloading its list.
 */
package com.xy.caryzcatch.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.game.UMGameAgent;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.model.EventBusMode;
import com.xy.caryzcatch.model.Recharge;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.Contact;
import com.xy.caryzcatch.util.EventBusManager;
import com.xy.caryzcatch.util.HttpSubscriber;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PayResultActivity extends BaseActivity {
    private Recharge.GoodsListBean.ItemBean recharge;
    private String orderNum;
    private ImageView pay_icon;
    private TextView pay_status;
    private TextView pay_price;
    private TextView pay_name;
    private TextView pay_type;
    private TextView pay_time;
    private TextView finish;
    private View pay_time_layout;
    private int payType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
    }

    @Override
    protected void init() {
        super.init();
        setTitle("交易详情");
        setTitleRightText("求助");
        recharge = getIntent().getParcelableExtra("recharge");
        orderNum = getIntent().getStringExtra("orderNum");
        payType = getIntent().getIntExtra("payType", 0);
        pay_icon = getView(R.id.pay_icon);
        pay_status = getView(R.id.pay_status);
        pay_price = getView(R.id.pay_price);
        pay_name = getView(R.id.pay_name);
        pay_type = getView(R.id.pay_type);
        pay_time = getView(R.id.pay_time);
        finish = getView(R.id.finish);
        pay_time_layout = getView(R.id.pay_time_layout);
        setClick(new View[]{finish});
        // payType 1 and 2 choose the label and icon; any other value, including the default 0,
        // leaves whatever the layout shows.
        if (payType == 1) {
            pay_type.setText("支付宝");
            pay_icon.setImageResource(R.mipmap.alipay_icon);
        } else if (payType == 2) {
            pay_type.setText("微信支付");
            pay_icon.setImageResource(R.mipmap.wechatpay_icon);
        }
        pay_price.setText("￥ " + recharge.getCash());
        pay_name.setText(recharge.getName());
        ApiStore.getInstance().payResult(orderNum, new HttpSubscriber<Long>() {
            @Override
            public void onErrorInfo(ApiStore.ApiError e) {
                // Only error code 2 marks the payment as failed and hides the time row; other
                // errors leave the status text unchanged.
                if (e.getErrorCode() == 2) {
                    pay_status.setText("支付失败");
                    pay_time_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNext(Long s) {
                pay_status.setText("支付成功");
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                // The server time is in seconds, so it is scaled to milliseconds for Date.
                Date date = new Date(s * 1000);
                pay_time.setText(simpleDataFormat.format(date));
                pay_time_layout.setVisibility(View.VISIBLE);
                // getCash is parsed with Double.parseDouble, which throws on non-numeric text. The
                // last argument is payType offset by 20, so payType 2 becomes 22.
                UMGameAgent.pay(Double.parseDouble(recharge.getCash()), recharge.getBrilliant(), payType + 20);
                EventBusManager.getInstance().getGlobalEventBus().post(new EventBusMode().setType(EventBusMode.REFREASHLIST));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
                finish();
                break;
            case R.id.title_right_text:
                // Which help page URL opens depends on Contact.isDebug().
                startActivity(new Intent(this, WebActivity.class).putExtra("url", Contact.isDebug() ? "http://bak.app.example//web/welcome/common_problem" : "https://www.app.example//web/welcome/common_problem").putExtra("title", "求助"));
                break;
        }
    }
}
