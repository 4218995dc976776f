/*
 * Lets the user redeem a welfare code. The exchange button sends the entered code, lowercased, to
 * ApiStore.exchangeCode and then shows either the server's error info or a success toast. The "规则"
 * title text opens WebActivity on the rules page.
 */
package com.xy.caryzcatch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;

// 福利码
public class GiftCodeActivity extends BaseActivity {

    private EditText edit_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giftcodeactivity);
    }

    @Override
    protected void init() {
        super.init();
        setTitle("福利码");
        setTitleRightText("规则");

        edit_code = getView(R.id.edit_code);
        setClick(new int[]{R.id.tv_exchange});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exchange:
                // An empty field stops here with a toast, so no request is sent.
                if (TextUtil.isEmpty(edit_code)) {
                    ToastUtil.showToast("福利码不能为空");
                } else {
                    // Codes typed in any case are sent the same way, for example "AbC" goes out as
                    // "abc".
                    String exchangeCode = TextUtil.getText(edit_code).toLowerCase(); // 转换成小写
                    ApiStore.getInstance().exchangeCode(exchangeCode, new HttpSubscriber<Boolean>() {
                        @Override
                        public void onErrorInfo(ApiStore.ApiError e) {
                            // Shows the server-supplied message from the ApiError.
                            ToastUtil.showToast(e.getInfo());
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            ToastUtil.showToast("兑换成功");
                            // The field is cleared only on success, so a rejected code stays in
                            // place for editing.
                            edit_code.setText("");
                        }
                    });
                }
                break;
            case R.id.title_right_text:
                // Opens the rules page in WebActivity, passing the address and title as extras.
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "https://www.catch.example/web/volcano/welfare_rule/5");
                intent.putExtra("title", "规则");
                startActivity(intent);
                break;
        }
    }
}
