/*
 * Drives the login screen under Robolectric. Each test starts LoginActivity with the base class
 * helpers and then taps views or feeds a WeChat answer. It checks which activity starts next,
 * which toast shows, and whether a token or an SDK login is left behind. Tests that change a
 * test-server flag set it back in a finally block, so later tests meet the default server.
 */
package com.xy.caryzcatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.xy.caryzcatch.ui.EmptyActivity;
import com.xy.caryzcatch.ui.LoginActivity;
import com.xy.caryzcatch.ui.SplashScreenActivity;
import com.xy.caryzcatch.ui.WebActivity;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.xy.caryzcatch.wxapi.WXEntryActivity;
import com.xy.xyyou.lib.XYLoginCenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The login screen's jobs: the terms box, the terms page, WeChat refusing or cancelling, a stored session. */
public class LoginTest extends AppTest {

    @Test
    public void theTermsBoxGatesTheWechatButton() {
        LoginActivity login = start();
        View box = login.findViewById(R.id.rule_checked_layout);
        View wechat = login.findViewById(R.id.login_wechat);
        // The box toggles: the first click unticks it and disables the WeChat button, and the
        // second ticks it again and enables it.
        box.performClick();
        assertFalse(wechat.isEnabled());
        box.performClick();
        assertTrue(wechat.isEnabled());
    }

    @Test
    public void theTermsLinkOpensTheAgreement() {
        LoginActivity login = start();
        TextView rule = login.findViewById(R.id.rule);
        // The terms text holds ClickableSpans across its whole length. The first span is taken as
        // the agreement link and called directly with the TextView as its widget.
        ClickableSpan[] links = ((Spanned) rule.getText()).getSpans(0, rule.length(), ClickableSpan.class);
        links[0].onClick(rule);
        WebActivity web = next(WebActivity.class);
        assertEquals("协议和条款", ((TextView) web.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aRefusedOrCancelledWechatLeavesTheUserOnTheLoginScreen() throws Exception {
        // Both refusal codes go through the same flow. Each pass starts a fresh LoginActivity, so
        // the first pass leaves nothing for the second.
        for (int answer : new int[]{BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL}) {
            LoginActivity login = start();
            configLoaded();
            login.findViewById(R.id.login_wechat).performClick();
            wechatAnswers(answer);
            WXEntryActivity entry = next(WXEntryActivity.class);
            assertTrue(entry.isFinishing());
            // Time passes after the callback finishes, so any delayed start would show up in the
            // next check.
            settle(300);
            assertNull(shadowOf(app()).getNextStartedActivity());
            assertFalse(login.isFinishing());
            // A refused login leaves the stored token as the empty string, not null.
            assertEquals("", SharedPreferenceUtil.getInstance().getToken());
            assertFalse(XYLoginCenter.INSTANCE.isLogined());
        }
    }

    @Test
    public void aLoginThePlatformRefusesLeavesTheUserOnTheLoginScreen() throws Exception {
        // loginRefusal makes the platform login reject the user. The finally block resets it to
        // null so other tests log in normally.
        server.xy.loginRefusal = "账号已冻结";
        try {
            LoginActivity login = start();
            configLoaded();
            login.findViewById(R.id.login_wechat).performClick();
            wechatAnswers(BaseResp.ErrCode.ERR_OK);
            WXEntryActivity entry = next(WXEntryActivity.class);
            // The callback activity finishes only after the platform answer arrives, so the test
            // waits up to 10 s rather than asserting at once.
            assertTrue(until(entry::isFinishing, 10000));
            settle(300);
            assertNull(shadowOf(app()).getNextStartedActivity());
            // A platform refusal shows no toast, unlike the app-server refusal in the next test.
            assertNull(ShadowToast.getTextOfLatestToast());
            assertFalse(XYLoginCenter.INSTANCE.isLogined());
        } finally {
            server.xy.loginRefusal = null;
        }
    }

    @Test
    public void aRefusedAppLoginClearsTheSdkLoginSoTheButtonWorksAgain() throws Exception {
        // registrationClosed makes the app server refuse the login after WeChat has already
        // answered ERR_OK.
        server.app.registrationClosed = true;
        try {
            LoginActivity login = start();
            configLoaded();
            login.findViewById(R.id.login_wechat).performClick();
            wechatAnswers(BaseResp.ErrCode.ERR_OK);
            next(WXEntryActivity.class);
            assertTrue(until(() -> "暂停注册新用户".equals(ShadowToast.getTextOfLatestToast()), 10000));
            // The refusal toast must be the long one.
            assertEquals(android.widget.Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
            assertFalse(XYLoginCenter.INSTANCE.isLogined());
            // Because the SDK login was cleared, a second press starts WeChat again: the next
            // started activity belongs to the com.tencent.mm package.
            login.findViewById(R.id.login_wechat).performClick();
            assertEquals("com.tencent.mm", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
        } finally {
            server.app.registrationClosed = false;
        }
    }

    @Test
    public void aStoredSessionSkipsTheLoginScreen() throws Exception {
        // signIn followed by quitApp leaves a stored session behind. A new LoginActivity then
        // finishes at once and opens the main screen with its series grid shown.
        signIn();
        quitApp();
        LoginActivity login = start();
        assertTrue(login.isFinishing());
        assertTrue(next(EmptyActivity.class).findViewById(R.id.recyclerView_series).isShown());
    }

    @Test
    public void backOnTheSplashLeavesTheAppClosed() {
        SplashScreenActivity splash = launch(SplashScreenActivity.class, new Intent(app(), SplashScreenActivity.class));
        splash.onBackPressed();
        // Moving the clock by a second gives any delayed start time to fire. None may fire.
        later(1000);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
