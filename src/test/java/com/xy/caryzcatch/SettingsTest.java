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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.xy.caryzcatch.server.AppApi;
import com.xy.caryzcatch.ui.EmptyActivity;
import com.xy.caryzcatch.ui.LoginActivity;
import com.xy.caryzcatch.ui.NicknameActivity;
import com.xy.caryzcatch.ui.SettingPersonalActivity;
import com.xy.caryzcatch.ui.SettingSysActivity;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.xy.caryzcatch.util.ToastUtil;
import com.xy.xyyou.lib.XYLoginCenter;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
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

    // ------------------------------------------------------------------ personal settings, nickname

    @Test
    public void personalSettingsChangeAvatarGenderAndRegion() throws Exception {
        SettingSysActivity settings = settings();
        settings.findViewById(R.id.click_rela_avatar).performClick();
        SettingPersonalActivity personal = next(SettingPersonalActivity.class);

        personal.findViewById(R.id.click_rela_gender).performClick();
        pick(1);
        assertEquals("女", text(personal, R.id.tv_gender));
        assertTrue(until(() -> "2".equals(user().sex), 5000));
        assertEquals("2", SharedPreferenceUtil.getInstance().getSex());

        assertTrue(until(() -> {
            personal.findViewById(R.id.click_rela_place).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        }, 10000));
        pick(1, 0, 1);
        String[] place = text(personal, R.id.tv_place).split("-");
        assertEquals(3, place.length);
        assertTrue(until(() -> place[2].equals(user().area), 5000));
        assertEquals(place[0], user().province);
        assertEquals(place[1], SharedPreferenceUtil.getInstance().getCity());

        // The album picks an image, the device crops it, and the crop goes up to Qiniu.
        personal.findViewById(R.id.click_rela_avatar).performClick();
        Intent album = started();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File picked = new File(app().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(personal).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = started();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked.getPath(), ((Uri) crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.copy(picked.toPath(), new File(cropped.getPath()).toPath());
        shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        assertTrue(until(() -> !TextUtils.isEmpty(SharedPreferenceUtil.getInstance().getImg()) && SharedPreferenceUtil.getInstance().getImg().matches("[0-9a-f]{40}"), 10000));
        assertEquals(SharedPreferenceUtil.getInstance().getImg(), user().img);
        assertEquals(getString(R.string.toast_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nicknameIsChangedStoredAndShownInTheSettings() throws Exception {
        ActivityController<SettingSysActivity> settings = settingsController();
        settings.get().findViewById(R.id.click_rela_avatar).performClick();
        SettingPersonalActivity personal = next(SettingPersonalActivity.class);
        personal.findViewById(R.id.click_rela_nickname).performClick();
        NicknameActivity nickname = next(NicknameActivity.class);
        ((EditText) nickname.findViewById(R.id.edit_nickname)).setText("抓抓小能手");
        nickname.findViewById(R.id.title_right_text).performClick();
        assertTrue(until(nickname::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(nickname).getResultCode());
        assertEquals("抓抓小能手", user().nickname);
        shadowOf(personal).receiveResult(nickname.getIntent(), Activity.RESULT_OK, null);
        assertEquals("抓抓小能手", text(personal, R.id.tv_nickname));
        settings.pause().resume();
        assertEquals("抓抓小能手", text(settings.get(), R.id.tv_nickname));
    }

    @Test
    public void emptyNicknameIsRefused() throws Exception {
        SettingSysActivity settings = settings();
        String before = user().nickname;
        settings.findViewById(R.id.click_rela_avatar).performClick();
        next(SettingPersonalActivity.class).findViewById(R.id.click_rela_nickname).performClick();
        NicknameActivity nickname = next(NicknameActivity.class);
        nickname.findViewById(R.id.title_right_text).performClick();
        settle(300);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(nickname.isFinishing());
        assertEquals(before, user().nickname);
    }

    // ------------------------------------------------------------------ helpers

    /** The settings screen with its controller, to pause and resume it. */
    private ActivityController<SettingSysActivity> settingsController() throws Exception {
        main = signIn();
        main.findViewById(R.id.user_info).performClick();
        assertTrue(until(() -> main.findViewById(R.id.userinfo_layout_body).isShown(), 5000));
        main.findViewById(R.id.setting).performClick();
        ActivityController<SettingSysActivity> c = Robolectric.buildActivity(SettingSysActivity.class, started()).setup();
        settle(100);
        return c;
    }

    /** The next intent the app started. */
    private static Intent started() {
        Intent[] intent = new Intent[1];
        assertTrue(until(() -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null, 10000));
        return intent[0];
    }

    /** Turns the wheels of the picker dialog to these rows, as a finger does, and submits. */
    private static void pick(int... rows) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        views(dialog.getWindow().getDecorView(), views);
        int wheel = 0;
        for (View v : views) {
            if (v instanceof NumberPicker && wheel < rows.length) {
                ReflectionHelpers.callInstanceMethod(v, "setValueInternal",
                        ReflectionHelpers.ClassParameter.from(int.class, rows[wheel++]), ReflectionHelpers.ClassParameter.from(boolean.class, true));
            }
        }
        for (View v : views) {
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) v.performClick();
        }
        settle(100);
    }

    private static void views(View v, List<View> into) {
        into.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), into);
    }

    private static String getString(int id) {
        return app().getString(id);
    }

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
