/*
 * Collects a feedback message and contact details and sends them to the server when the title's
 * right-hand confirm text is tapped. A progress dialog is shown before the request and hidden on
 * success or on a server error. On success the screen closes and a toast confirms it.
 */
package com.xy.caryzcatch.ui;

import android.os.Bundle;
import android.util.ArrayMap;
import android.widget.EditText;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;

public class FeedbackActivity extends BaseActivity {
    EditText edit_feedback;
    EditText edit_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
    }

    @Override
    protected void init() {
        super.init();
        setTitleRightText(getString(R.string.setting_sys_confirm));
        setTitle(getString(R.string.setting_sys_feed_suggestion));
        edit_feedback = findViewById(R.id.edit_feedback);
        edit_phone = findViewById(R.id.edit_phone);
        // Each tap shows the dialog and sends a new request.
        findViewById(R.id.title_right_text).setOnClickListener(v->{
            showProgressDialog();
            doSceneSubmit();
        });
    }

    /**
     * Sends both fields as-is under the keys "content" and "user_info". Empty text is not rejected
     * here.
     */
    private void doSceneSubmit() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("content", TextUtil.getText(edit_feedback));
        params.put("user_info", TextUtil.getText(edit_phone));
        ApiStore.getInstance().submitFeedback(params,new HttpSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                hideProgressDialog();
                finish();
                ToastUtil.showToast(0,getString(R.string.toast_confirm_success));
            }

            @Override
            public void onErrorInfo(ApiStore.ApiError e) {
                super.onErrorInfo(e);
                hideProgressDialog();
                // The failure toast appends the server's error text to the fixed message.
                ToastUtil.showToast(0,getString(R.string.toast_confirm_fail)+e.getInfo());
            }
        });
    }
}
