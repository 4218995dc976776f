/*
 * Launch screen that registers for push notifications, clears stored preferences when the saved
 * version code is below 22, then after one second opens the login screen in normal mode with a
 * fade and closes itself.
 */
package com.xy.caryzcatch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.util.NotificationManage;
import com.xy.caryzcatch.util.SharedPreferenceUtil;

public class SplashScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationManage.getInstance().register();

        // Any stored version code under 22 triggers a full clear of the preference store before
        // the layout is set.
        if (SharedPreferenceUtil.getInstance().getVersionCode() < 22) {
            SharedPreferenceUtil.getInstance().clear();
        }

        setContentView(R.layout.activity_splashscreen);
    }

    @Override
    protected void init() {
        super.init();

        View view_red = findViewById(R.id.view_red);
        // The delayed call is posted through the view, so it runs on the main thread one second
        // after init.
        view_red.postDelayed(this::openLogin, 1000);
    }

    private void openLogin() {
        // The user may have left with back during the delay.
        if (isFinishing()) return;
        startActivity(new Intent(this, LoginActivity.class).putExtra("mType","normal"));
        overridePendingTransition(R.anim.activity_alpha_out, R.anim.activity_alpha_in);
        finish();
    }
}
