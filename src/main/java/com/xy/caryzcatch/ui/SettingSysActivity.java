/*
 * Settings screen that shows the stored nickname, avatar, three toggles and image cache size. It
 * writes each toggle change back to SharedPreferenceUtil and routes row taps to other screens or
 * to confirm dialogs. Views are looked up and listeners attached in init. onResume re-reads every
 * stored value, so edits made on screens opened from here show up on return. Cache clearing and
 * logout both go through a ToastUtil confirm dialog and act only on the positive button; logout
 * also posts an ONLogoutSuccess event on the global bus before wiping the stored session.
 */
package com.xy.caryzcatch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.model.EventBusMode;
import com.xy.caryzcatch.util.EventBusManager;
import com.xy.caryzcatch.util.GlideCacheUtil;
import com.xy.caryzcatch.util.ImageUtil;
import com.xy.caryzcatch.util.NotificationManage;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.xy.caryzcatch.util.ToastUtil;
import com.xy.xyyou.lib.XYLoginCenter;

import de.hdodenhof.circleimageview.CircleImageView;

public class SettingSysActivity extends BaseActivity {

    /**
     * Tappable rows; each row passed to setClick is routed by its view id in onClick.
     */
    RelativeLayout click_rela_avatar, click_rela_clear, click_rela_invitation,
            click_rela_aboutus, click_rela_doll_form, click_rela_address, click_rela_notification;
    CircleImageView img_avatar;
    TextView tv_nickname, tv_cache, logout;
    Switch switch_back_music, switch_back_sound, switch_notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_sys_activity);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(getString(R.string.setting_sys_setting));
        click_rela_avatar = findViewById(R.id.click_rela_avatar);
        click_rela_clear = findViewById(R.id.click_rela_clear);
        click_rela_invitation = findViewById(R.id.click_rela_invitation);
        click_rela_aboutus = findViewById(R.id.click_rela_aboutus);
        click_rela_doll_form = findViewById(R.id.click_rela_doll_form);
        click_rela_address = findViewById(R.id.click_rela_address);
        click_rela_notification = findViewById(R.id.click_rela_notification);
        img_avatar = findViewById(R.id.img_avatar);
        tv_nickname = findViewById(R.id.tv_nickname);
        tv_cache = findViewById(R.id.tv_cache);
        logout = findViewById(R.id.logout);
        switch_back_music = findViewById(R.id.switch_back_music);
        switch_back_sound = findViewById(R.id.switch_back_sound);
        switch_notification = findViewById(R.id.switch_notification);
        // Two forms of registration: by view reference and by resource id; the gift code and
        // recharge rows have no field, so they are registered by id only.
        setClick(new View[]{click_rela_avatar, click_rela_invitation, click_rela_aboutus, click_rela_doll_form,
                click_rela_address, logout, click_rela_clear});
        setClick(new int[]{R.id.click_rela_giftCode, R.id.click_rela_recharge});

        // One shared listener serves all three switches and tells them apart by view id.
        switch_back_music.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_back_sound.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_notification.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Values are reloaded on every resume rather than once in init, so changes made on the
        // profile or other screens appear when the user comes back.
        init_view();
    }

    /**
     * 设置初始化数据和显示
     */
    private void init_view() {
        tv_nickname.setText(SharedPreferenceUtil.getInstance().getNickName());
        ImageUtil.displayImage(activity, SharedPreferenceUtil.getInstance().getImg(), img_avatar);

        // When the stored value differs from the switch's current state, setChecked fires the
        // listener attached in init, which writes the same value straight back; for the
        // notification switch this also reruns enablePush or disablePush.
        switch_back_music.setChecked(SharedPreferenceUtil.getInstance().getGameBgm());
        switch_back_sound.setChecked(SharedPreferenceUtil.getInstance().getButtonBgm());
        switch_notification.setChecked(SharedPreferenceUtil.getInstance().getNotification());
        // Shows the cache size text exactly as GlideCacheUtil reports it.
        tv_cache.setText(GlideCacheUtil.getInstance().getCacheSize());
    }

    /**
     * Persists each toggle; the notification switch also turns push delivery on or off through
     * NotificationManage, so the stored flag and the push state change together.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> {
        switch (buttonView.getId()) {
            case R.id.switch_back_music:
                SharedPreferenceUtil.getInstance().setGameBgm(isChecked);
                break;
            case R.id.switch_back_sound:
                SharedPreferenceUtil.getInstance().setButtonBgmn(isChecked);
                break;
            case R.id.switch_notification:
                SharedPreferenceUtil.getInstance().setNotification(isChecked);
                if (isChecked) {
                    //open
                    NotificationManage.getInstance().enablePush();
                } else {
                    //close
                    NotificationManage.getInstance().disablePush();
                }
                break;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listeners are detached from the switches so that later state changes no longer write
        // preferences.
        onCheckedChangeListener = null;

        switch_back_music.setOnCheckedChangeListener(null);
        switch_back_sound.setOnCheckedChangeListener(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_rela_aboutus:
                startActivity(new Intent(activity, AboutUsActivity.class));
                break;
            case R.id.click_rela_address:
                startActivity(new Intent(activity, AddressActivity.class));
                break;
            case R.id.click_rela_avatar:
                startActivity(new Intent(activity, SettingPersonalActivity.class));
                break;
            case R.id.click_rela_invitation:
                startActivity(new Intent(activity, InvitationActivity.class));
                break;
            case R.id.click_rela_clear:
                // The dialog callback gets the pressed button type; only the positive one clears
                // the image disk cache, after which the size label is set to 0.0B directly instead
                // of being measured again.
                ToastUtil.showSweetDialog(activity, getString(R.string.setting_title_toast), getString(R.string.toast_are_you_sure_clear_cache), getString(R.string.setting_clear), getString(R.string.setting_cancel), 3, (bt_type, bt_name) -> {
                    if (bt_type != ToastUtil.Button_Negative && bt_type == ToastUtil.Button_Positive) {
                        GlideCacheUtil.getInstance().clearImageDiskCache();
                        ToastUtil.showToast("清除成功");
                        tv_cache.setText("0.0B");
                    }
                });
                break;
            case R.id.click_rela_doll_form:
                startActivity(new Intent(activity, DollOrderActivity.class));
                break;
            case R.id.logout://退出登录
                // On confirm: end the login session, tell global-bus subscribers that logout
                // succeeded, then clear the stored user data; cancel does nothing.
                ToastUtil.showSweetDialog(activity, getString(R.string.setting_title_logout), getString(R.string.toast_are_you_sure_logout), getString(R.string.setting_log_out), getString(R.string.setting_cancel), 3, (bt_type, bt_name) -> {
                    if (bt_type == ToastUtil.Button_Positive) {
                        ToastUtil.showToast("登出成功");
                        XYLoginCenter.INSTANCE.logout();

                        EventBusMode ebm = new EventBusMode();
                        ebm.setType(EventBusMode.ONLogoutSuccess);
                        EventBusManager.getInstance().getGlobalEventBus().post(ebm);
                        SharedPreferenceUtil.getInstance().logout();
                    }
                });

                break;
            case R.id.click_rela_giftCode:
                startActivity(new Intent(activity, GiftCodeActivity.class));
                break;
            case R.id.click_rela_recharge:
                startActivity(new Intent(activity, RechargeHistoryActivity.class));
                break;
            default:
                break;

        }
    }
}
