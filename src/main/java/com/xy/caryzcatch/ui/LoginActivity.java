/*
 * Signs the user in through XYLoginCenter's WeChat login and then registers the session with the
 * app server. onCreate jumps straight to EmptyActivity when a token is already stored. init sets
 * up the agreement checkbox, which enables or disables the login button, and turns the agreement
 * phrase into a link to a web page. A successful third-party login passes id, token, sex, avatar
 * and nickname to loginToServer; when the server accepts them, the uid and version code are stored
 * and the app moves on to EmptyActivity.
 */
package com.xy.caryzcatch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gcssloop.encrypt.oneway.MD5Util;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.umeng.socialize.UMShareAPI;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.model.EventBusMode;
import com.xy.caryzcatch.model.UserInfo;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.Contact;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.MacUtils;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;
import com.xy.xyyou.lib.XYLoginCallback;
import com.xy.xyyou.lib.XYLoginCenter;
import com.xy.xyyou.lib.XYUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {
    private ImageView rule_checked, login_wechat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // A stored token counts as already logged in; finish removes this screen so Back does not
        // return to it.
        if (!TextUtil.isEmpty(SharedPreferenceUtil.getInstance().getToken())) {
            Intent intent = new Intent(this, EmptyActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void init() {
        super.init();
        setTitle("登录");
        TextView rule = getView(R.id.rule);
        rule_checked = getView(R.id.rule_checked);
        login_wechat = getView(R.id.login_wechat);
        // The agreement starts accepted, so login is enabled until the user unticks it.
        rule_checked.setSelected(true);
        login_wechat.setEnabled(true);
        setClick(new View[]{login_wechat});
        setClick(new int[]{R.id.rule_checked_layout});

        // LinkBuilder finds the link phrase inside this text, so both strings must keep the same
        // wording or the link is not applied.
        rule.setText("登录时表明你同意 服务条款与隐私政策");
        List<Link> links = new ArrayList<>();
        Link agreementLink = new Link("服务条款与隐私政策");
        agreementLink.setTextColor(ContextCompat.getColor(this, R.color.hint_theme))
                .setTextColorOfHighlightedLink(ContextCompat.getColor(this, R.color.text_color))
                .setHighlightAlpha(.4f)
                .setBold(true)
                .setUnderlined(false)
                .setOnClickListener(clickedText -> {
                    startActivity(new Intent(this, WebActivity.class)
                            .putExtra("url", "https://www.app.example/web/volcano/user_agreement/5")
                            .putExtra("title", "协议和条款"));
                });
        links.add(agreementLink);
        LinkBuilder.on(rule)
                .addLinks(links)
                .build();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears any progress dialog still showing when the activity comes back to the front.
        hideProgressDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_wechat:
                LogUtil.e("LoginActivity   start");
                // onLoginCancel does nothing and onLoginError only logs, so in both cases the user
                // stays on this screen with no message.
                XYLoginCenter.INSTANCE.wxLogin(this, new XYLoginCallback() {
                    @Override
                    public void onLoginSuccess(XYUserInfo xyUserInfo) {
                        LogUtil.e("LoginActivity   nickname:" + xyUserInfo.getNickName()
                                + "\nsex:" + xyUserInfo.getSex()
                                + "\nimg:" + xyUserInfo.getHeadImgUrl()
                                + "\nid:" + xyUserInfo.getId());

                        loginToServer(xyUserInfo.getId(), xyUserInfo.getToken(), xyUserInfo.getSex(), xyUserInfo.getHeadImgUrl(), xyUserInfo.getNickName());
                    }

                    @Override
                    public void onLoginCancel() {

                    }

                    @Override
                    public void onLoginError(String s) {
                        LogUtil.e("LoginActivity   error:" + s);
                    }
                });
                break;
            case R.id.rule_checked_layout:
                // The login button's enabled state always follows the checkbox.
                rule_checked.setSelected(!rule_checked.isSelected());
                login_wechat.setEnabled(rule_checked.isSelected());
                break;
        }
    }

    private void loginToServer(String uid, String accesstoken, String sex, String img, String nickname) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("uid", uid);
        // The "imei" value is an MD5 of the MAC address with a fixed salt; a fixed placeholder
        // text is sent when the hash comes back empty.
        String imei = MD5Util.md5(MacUtils.getMacAddressFromIp(), "MD5slat");
        if (TextUtil.isEmpty(imei)) imei = "No Mac or IMEI";
        LogUtil.e("imei====" + imei);
        params.put("imei", imei);
        params.put("logintype", "5");
        params.put("simgex", sex);
        params.put("img", img);
        params.put("nickname", nickname);
        params.put("access_token", accesstoken);
        ApiStore.getInstance().login(params, new HttpSubscriber<UserInfo>() {
            @Override
            public void onErrorInfo(ApiStore.ApiError e) {
                super.onErrorInfo(e);
                // A rejected server login also logs out of the third-party session, so the next
                // tap starts a fresh login.
                XYLoginCenter.INSTANCE.logout();
                hideProgressDialog();
                ToastUtil.showToastLong(e.getInfo());
            }

            @Override
            public void onNext(UserInfo userInfo) {
                ToastUtil.showToast("登陆成功");
                hideProgressDialog();
                LogUtil.e("userId:" + userInfo.getUserid());
                // The push token is uploaded only when one is already held.
                if (!TextUtil.isEmpty(Contact.getUMToken())) {
                    ApiStore.getInstance().uploadUMToken(Contact.getUMToken());
                }
                // Stores the third-party uid and the current version code before leaving for
                // EmptyActivity.
                SharedPreferenceUtil.getInstance().setKYID(uid);
                SharedPreferenceUtil.getInstance().setVersionCode();
                Intent intent = new Intent(activity, EmptyActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to UMShareAPI so the share SDK receives the results of
        // activities it launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty override: this screen ignores all event-bus events.
     */
    @Override
    public void onEventMainThread(EventBusMode eb) {

    }

}
