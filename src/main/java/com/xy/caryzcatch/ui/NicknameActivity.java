/*
 * Edits the user's nickname. The title's confirm button checks the field, then posts it through
 * upDataNickname while a progress dialog shows. On success it stores the nickname locally, returns
 * RESULT_OK and closes; server errors hide the dialog and toast the message.
 */
package com.xy.caryzcatch.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;

import org.json.JSONObject;

/**
 * Describe:修改昵称
 */

public class NicknameActivity extends BaseActivity {

    EditText edit_nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nickname_activity);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(getString(R.string.setting_title_change_nickname));
        setTitleRightText(getString(R.string.setting_sure));
        edit_nickname = findViewById(R.id.edit_nickname);
        findViewById(R.id.title_right_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only shows a toast and sends nothing.
                if (TextUtil.isEmpty(edit_nickname))
                    ToastUtil.showToast(-1, getString(R.string.setting_nickname_null));
                else {
                    showProgressDialog();
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("nickname", TextUtil.getText(edit_nickname));
                    ApiStore.getInstance().upDataNickname(params, new HttpSubscriber<JSONObject>() {
                        @Override
                        public void onNext(JSONObject o) {
                            hideProgressDialog();
                            // Reads the field again when the reply arrives, so this is the text in
                            // the field at that moment, not necessarily the text that was sent.
                            SharedPreferenceUtil.getInstance().setNickName(TextUtil.getText(edit_nickname));
                            // RESULT_OK tells the launching screen that the nickname changed.
                            setResult(Activity.RESULT_OK);
                            finish();
                            ToastUtil.showToast(0, getString(R.string.toast_success));
                        }

                        @Override
                        public void onErrorInfo(ApiStore.ApiError e) {
                            super.onErrorInfo(e);
                            hideProgressDialog();
                            ToastUtil.showToast(0, e.getInfo());
                        }
                    });
                }
            }
        });
    }
}
