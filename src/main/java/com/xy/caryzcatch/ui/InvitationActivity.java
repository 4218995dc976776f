/*
 * Shows the user's own invitation code, lets them redeem someone else's code, and shares an invite
 * link to social platforms. init binds the views and hides share targets whose apps are not
 * installed. It shows the redeem row only when the stored invitation flag is "0", then starts the
 * request that fills myCode and the explanation text. onClick routes taps: the rules text opens a
 * web page, redeem goes through fill_in_invite, and the share buttons either toggle the animated
 * share sheet or call doScene_share, which refuses to share until myCode has arrived.
 */
package com.xy.caryzcatch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.model.InviteModle;
import com.xy.caryzcatch.model.ShareGet;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;

import is.hello.go99.AnimationTZTools;

/**
 * @description 邀请码页面
 */

public class InvitationActivity extends BaseActivity {

// ===========================================================

// Fields

// ===========================================================

    EditText edit_code;
    TextView tv_share, tv_exchange, tv_code;//邀请码
    /**
     * Guards fill_in_invite. It is set false when a redeem request starts and set back to true
     * only in the onError override, so extra taps send no duplicate request while one is pending.
     */
    private boolean canTouch;
    
    /**
     * Faded in and out together with share_view_item; tapping it toggles the sheet exactly like
     * the cancel and share buttons.
     */
    View share_view_gone;
    /**
     * linear_exchange_gone is the redeem row. It shows only when the stored invitation flag is "0"
     * and is hidden after a successful redeem.
     */
    LinearLayout share_view_item,linear_exchange_gone;
    View share_cancel;// 取消
    View share_wechat;// 微信好友
    View share_wechat_moments;// 朋友圈
    View share_qq;// QQ
    View share_qq_zone;// QQ空间
    /**
     * Empty until show_invite replies; doScene_share checks it and shows a toast instead of
     * sharing while it is empty.
     */
    String myCode="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitation_activity);
    }
    
    @Override
    protected void init() {
        super.init();

        canTouch = true;
        setTitle(getString(R.string.setting_sys_invitation_code));
        setTitleRightText("规则");
        check_permission();

        edit_code = findViewById(R.id.edit_code);
        tv_share = findViewById(R.id.tv_share);
        tv_exchange = findViewById(R.id.tv_exchange);
        tv_code = findViewById(R.id.tv_code);
        share_view_gone = findViewById(R.id.share_view_gone);
        share_view_item = findViewById(R.id.share_view_item);
        linear_exchange_gone = findViewById(R.id.linear_exchange_gone);
        share_cancel = findViewById(R.id.share_cancel);
        share_wechat = findViewById(R.id.share_wechat);
        share_wechat_moments = findViewById(R.id.share_wechat_moments);
        share_qq = findViewById(R.id.share_qq);
        share_qq_zone = findViewById(R.id.share_qq_zone);
        setClick(new View[]{tv_exchange, tv_share, share_cancel, share_view_gone, share_wechat, share_wechat_moments, share_qq, share_qq_zone});
        init_view();
        //判断qq是否支持该功能
        boolean qq_suport = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ);
        // Targets whose app is not installed are removed from the sheet, so the user can only pick
        // platforms that can take the share; WeChat below uses the same rule.
        share_qq.setVisibility(qq_suport ? View.VISIBLE : View.GONE);
        share_qq_zone.setVisibility(qq_suport ? View.VISIBLE : View.GONE);

        //判断微信是否支持该功能
        boolean wechat_suport = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN);
        share_wechat.setVisibility(wechat_suport ? View.VISIBLE : View.GONE);
        share_wechat_moments.setVisibility(wechat_suport ? View.VISIBLE : View.GONE);

        // "0" offers redeeming, and any other stored value hides the redeem row from the start.
        if (SharedPreferenceUtil.getInstance().getInvitation().equals("0")){
            linear_exchange_gone.setVisibility(View.VISIBLE);
        }else{
            linear_exchange_gone.setVisibility(View.GONE);
        }
    }

    /**
     * 获取邀请信息
     */
    private void init_view() {
        // Asynchronous: until onNext runs, myCode stays empty and the code and explanation views
        // keep their layout text.
        ApiStore.getInstance().show_invite(new HttpSubscriber<InviteModle>() {
            @Override
            public void onNext(InviteModle inviteModle) {
                myCode=inviteModle.getInvitation_code();
                tv_code.setText(inviteModle.getInvitation_code());
                setText(R.id.explain, inviteModle.getExplain());
            }
        });
    }
    
    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens WebActivity with the rules page, passing the "url" and "title" extras it
            // reads.
            case R.id.title_right_text://规则
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "https://www.app.example/web/volcano/welfare_rule/5");
                intent.putExtra("title", "规则");
                startActivity(intent);
                break;
            // An empty field only shows a toast. Otherwise the trimmed-or-raw text from TextUtil
            // goes to fill_in_invite, which still drops the tap if an earlier redeem is pending.
            case R.id.tv_exchange:
                //输入邀请码兑换
                if (TextUtil.isEmpty(edit_code)) {
                    ToastUtil.showToast(-1,getString(R.string.toast_code_null));
                } else {
                    fill_in_invite(TextUtil.getText(edit_code));
                }
                break;
            // Backdrop, cancel and share all toggle the sheet by checking isShown. doScene_share
            // reaches here through callOnClick on share_cancel to close the open sheet.
            case R.id.share_view_gone:
            case R.id.share_cancel:
            case R.id.tv_share:
                //分享
                if (share_view_item.isShown()) {
                    AnimationTZTools.getInstance().hideAlphaAnimation(share_view_gone);
                    AnimationTZTools.getInstance().hideTransAnimation(share_view_item);
                } else {
                    AnimationTZTools.getInstance().showAlphaAnimation(share_view_gone);
                    AnimationTZTools.getInstance().showTransAnimation(share_view_item);
                }
                break;
            // Each platform button maps to its SHARE_MEDIA constant; the same constant later
            // decides whether the server is notified.
            case R.id.share_wechat:
                doScene_share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share_wechat_moments:
                doScene_share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.share_qq:
                doScene_share(SHARE_MEDIA.QQ);
                break;
            case R.id.share_qq_zone:
                doScene_share(SHARE_MEDIA.QZONE);
                break;
            default:
                break;
        }
    }

    /**
     * 分享到指定平台
     */
    private void doScene_share(SHARE_MEDIA share_media) {
        //关闭弹框
        callOnClick(new int[]{R.id.share_cancel});

        // Checked after the sheet is closed, so the sheet closes even when sharing is refused
        // because the invitation request has not returned.
        if (TextUtil.isEmpty(myCode)){
            ToastUtil.showToast(-1,"暂未获取到邀请码");
            return;
        }

        UMImage image = new UMImage(this, R.mipmap.app_icon_round);
        // The shared link carries the stored user id as the u parameter, with the round app icon
        // as thumbnail, the share text as description and the app name as title.
        UMWeb web = new UMWeb("https://www.app.example/index.php/web/volcano/share/5?u=" + SharedPreferenceUtil.getInstance().getUserId());
        web.setThumb(image);  //缩略图
        web.setDescription(getString(R.string.setting_sys_share_content));//描述
        web.setTitle(getString(R.string.app_name));//标题

        // Only onResult acts; start, error and cancel callbacks are left empty, so failed or
        // cancelled shares give no feedback.
        new ShareAction(this)
                .withMedia(web)
                .setPlatform(share_media)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        LogUtil.e("GameActivity  share:"+share_media);
                        //分享到朋友圈或QQ空间后通知服务器
                        if (share_media==SHARE_MEDIA.WEIXIN_CIRCLE
                                ||share_media==SHARE_MEDIA.QZONE) {
                            // Only successful moments and Qzone shares call shareGet, and its
                            // reply is ignored. Shares to a WeChat friend or a QQ chat are only
                            // logged.
                            ApiStore.getInstance().shareGet(new HttpSubscriber<ShareGet>() {
                                @Override
                                public void onNext(ShareGet shareGet) {
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                }).share();
    }

    /**
     * 输入邀请码兑换
     */
    private void fill_in_invite(final String mCode) {
        // While canTouch is false the call returns silently. For example, a second tap during a
        // pending request sends nothing.
        if(canTouch){
            canTouch = false;
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("invitation_code", mCode);
            ApiStore.getInstance().fill_in_invite(params, new HttpSubscriber<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {
                    ToastUtil.showToast("兑换成功");
                    // Hiding the row stops a second redeem from this screen; canTouch stays false
                    // after success.
                    linear_exchange_gone.setVisibility(View.GONE);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Only a thrown error re-enables redeeming, so the user can retry after a
                    // network failure.
                    canTouch = true;
                }

                @Override
                public void onErrorInfo(ApiStore.ApiError e) {
                    super.onErrorInfo(e);
                    // The server's error info is appended to the localized failure prefix.
                    ToastUtil.showToast(-1,getString(R.string.toast_exchange_fail) + e.getInfo());
                }
            });
        }
    }
}
