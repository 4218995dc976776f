package com.xy.caryzcatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.xy.caryzcatch.server.AppApi;
import com.xy.caryzcatch.ui.EmptyActivity;
import com.xy.caryzcatch.ui.LoginActivity;
import com.xy.caryzcatch.ui.SettingSysActivity;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.xy.caryzcatch.util.ToastUtil;
import com.xy.xyyou.lib.XYLoginCenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends AppTest {
    private EmptyActivity main;

    // ------------------------------------------------------------------ settings

    @Test
    public void settingsShowProfileCacheAndSwitches() throws Exception {
        SettingSysActivity settings = settings();
        shot(settings, "settings");
        assertEquals(user().nickname, text(settings, R.id.tv_nickname));
        assertTrue(text(settings, R.id.tv_cache).matches("[0-9.]+[KMG]?B"));
        Switch sound = settings.findViewById(R.id.switch_back_sound), push = settings.findViewById(R.id.switch_notification);
        assertTrue(sound.isChecked() && push.isChecked());
        sound.performClick();
        push.performClick();
        settle(100);
        assertFalse(SharedPreferenceUtil.getInstance().getButtonBgm());
        assertFalse(SharedPreferenceUtil.getInstance().getNotification());
        assertFalse((Boolean) field(com.umeng.message.PushAgent.getInstance(app()), "enabled"));
        push.performClick();
        settle(100);
        assertTrue((Boolean) field(com.umeng.message.PushAgent.getInstance(app()), "enabled"));

        gateOpen();
        settings.findViewById(R.id.click_rela_clear).performClick();
        confirm();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0.0B", text(settings, R.id.tv_cache));

        int[] rows = {R.id.click_rela_invitation, R.id.click_rela_aboutus, R.id.click_rela_doll_form, R.id.click_rela_address,
                R.id.click_rela_giftCode, R.id.click_rela_recharge};
        String[] screens = {"InvitationActivity", "AboutUsActivity", "DollOrderActivity", "AddressActivity", "GiftCodeActivity", "RechargeHistoryActivity"};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent started = shadowOf(app()).getNextStartedActivity();
            assertEquals("com.xy.caryzcatch.ui." + screens[i], started.getComponent().getClassName());
        }
    }

    @Test
    public void logoutClearsBothLoginsAndClosesEveryScreen() throws Exception {
        SettingSysActivity settings = settings();
        assertTrue(XYLoginCenter.INSTANCE.isLogined());
        gateOpen();
        settings.findViewById(R.id.logout).performClick();
        confirm();
        assertEquals("登出成功", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing() && main.isFinishing());
        assertFalse(XYLoginCenter.INSTANCE.isLogined());
        assertEquals("", SharedPreferenceUtil.getInstance().getUserId());
        next(LoginActivity.class);
    }

    // ------------------------------------------------------------------ helpers

    /** From the start to the settings, through the user panel. */
    private SettingSysActivity settings() throws Exception {
        main = signIn();
        main.findViewById(R.id.user_info).performClick();
        assertTrue(until(() -> main.findViewById(R.id.userinfo_layout_body).isShown(), 5000));
        main.findViewById(R.id.setting).performClick();
        return next(SettingSysActivity.class);
    }

    private static AppApi.User user() {
        return server.app.user(SharedPreferenceUtil.getInstance().getUserId());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The confirm dialog's positive button. */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
    }

    /** ToastUtil drops messages for 2 s after one is shown; waits until it takes one again. */
    private static void gateOpen() throws Exception {
        Field content = ToastUtil.class.getDeclaredField("toastContent");
        content.setAccessible(true);
        assertTrue(until(() -> {
            try {
                return content.get(null) == null;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }, 3000));
    }

    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
